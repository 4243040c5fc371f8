package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextWrapper {
   private static Font smallBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
   private static Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   public static Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
   private static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

   /**
    * Draws lines at x 10 with the graphics' current font, breaking at spaces or '\n' within
    * maxWidth. It stops once y passes the bottom of the clip.
    */
   public static void drawWrappedText(String text, Graphics graphics, int y, int maxWidth) {
      int clipY = graphics.getClipY();
      int clipHeight = graphics.getClipHeight();
      int start = 0;
      int end = 0;
      Font font = graphics.getFont();

      while(text != null && text.length() > 0 && start < text.length()) {
         int searchFrom = start;

         while(end < text.length()) {
            int previousEnd = end;
            // end grows one word at a time, and searchFrom moves past each word that still fits.
            if((end = text.indexOf(' ', searchFrom)) == -1) {
               end = text.length();
            }

            int newlineIndex = text.substring(start, end).indexOf('\n');
            int spaceIndex = text.substring(start, end).indexOf(' ');
            // A newline ends the line there. If the text before it is already too wide, the line
            // falls back to the previous word end and the newline is dealt with on the next line;
            // with no earlier word on the line, the word is cut as below.
            if(newlineIndex != -1) {
               end = start + newlineIndex;
               if(font.substringWidth(text, start, end - start) <= maxWidth) {
                  break;
               }

               if(previousEnd > start) {
                  end = previousEnd;
                  break;
               }
            }

            if(font.substringWidth(text, start, end - start) <= maxWidth) {
               searchFrom = end + 1;
               continue;
            }

            // Too wide with a space inside means the last word overflowed, so the line falls back
            // to the previous word boundary.
            if(spaceIndex != -1) {
               end = previousEnd;
               break;
            }

            // a single word wider than the line is cut where it stops fitting
            int charCount;
            // Counts up to the first length that reaches maxWidth and draws one character fewer.
            // If 7 characters reach maxWidth, 6 are drawn.
            for(charCount = 1; font.substringWidth(text, start, charCount) < maxWidth; ++charCount) {
            }

            end = start + charCount - 1;
            graphics.drawSubstring(text, start, end - start, 10, y, 0);
            start = end;
            y += font.getHeight();
            searchFrom = start;
         }

         graphics.drawSubstring(text, start, end - start, 10, y, 0);
         // Skips the space or newline that ended the line.
         start = end + 1;
         if((y += font.getHeight()) > clipY + clipHeight) {
            return;
         }
      }

   }

}
