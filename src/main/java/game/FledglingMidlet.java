/*
 * MIDlet entry point: the constructor stores itself in a static field and creates or reads the
 * score record store, and startApp makes the GameCanvas the current display. The canvas is static
 * and built only when it is null, so a later startApp call reuses the same canvas with its state.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class FledglingMidlet extends MIDlet {
   static FledglingMidlet instance;
   public static GameCanvas canvas;
   Display display;

   public FledglingMidlet() {
      instance = this;
      getHighScores();
   }

   public final void startApp() {
      if(canvas == null) {
         canvas = new GameCanvas(instance);
      }

      this.display = Display.getDisplay(instance);
      this.display.setCurrent(canvas);
   }

   public final void pauseApp() {
   }

   public final void destroyApp(boolean unconditional) {
   }

   // Creates the score store with a zero record, or reads through the stored scores.
   private static void getHighScores() {
      try {
         RecordStore store = RecordStore.openRecordStore("SCORE", true);
         if(store.getNumRecords() == 0) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(60);
            DataOutputStream output = new DataOutputStream(buffer);
            output.writeInt(0);
            output.flush();
            output.close();
            byte[] data = buffer.toByteArray();
            buffer.close();
            store.addRecord(data, 0, data.length);
         } else {
            // Record IDs start at 1, so this walks from the highest ID ever issued down to 1; each
            // record's leading int is read and then discarded.
            for(int recordId = store.getNextRecordID() - 1; recordId > 0; --recordId) {
               byte[] record = store.getRecord(recordId);
               DataInputStream input = new DataInputStream(new ByteArrayInputStream(record, 0, record.length));
               input.readInt();
               input.close();
            }
         }

         store.closeRecordStore();
      } catch (Exception e) {
      }
   }
}
