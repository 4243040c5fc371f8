/*
 * A two-state on-screen button: state 0 is idle and 1 is pressed, and that byte indexes both the
 * image pair and the fallback colour pair that paint uses. handlePress hit-tests a point and arms
 * the button. handleRelease disarms it and reports a click only when the release point still lands
 * inside, so a release returns false unless a press armed the button first. With no image array,
 * paint fills a plain rectangle and draws the text label instead.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Button {
   int posX;
   int posY;
   int width;
   int height;
   /**
    * Only 0 and 1 are valid here, since frames and fallbackColors each have two slots.
    */
   byte state = 0;
   private byte collisionMode = 1;
   Image[] frames;
   private Sprite hitSprite;
   private int[] fallbackColors;
   String label;
   int labelX;
   int labelY;
   /**
    * Shared by every instance made through the two argument constructors, so labels run button1,
    * button2 and so on in creation order.
    */
   private static byte instanceCount;
   boolean scrollable;
   int pressY;

   public final void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   public Button() {
      this.fallbackColors = new int[]{0, 16711680};
      this.label = "button";
      this.frames = new Image[2];
   }

   public Button(int x, int width, int height) {
      this.fallbackColors = new int[]{0, 16711680};
      this.label = "button";
      this.posX = x;
      this.posY = 90;
      this.width = width;
      this.height = height;
      // With -1 in both slots paint skips the fill, so this rectangle button shows only its label.
      this.fallbackColors[0] = -1;
      this.fallbackColors[1] = -1;
      this.collisionMode = 1;
      ++instanceCount;
      this.label = "button" + instanceCount;
      this.labelX = x + 5;
      this.labelY = 95;
   }

   public Button(int x, int y, String normalImagePath, String pressedImagePath) {
      this.fallbackColors = new int[]{0, 16711680};
      this.label = "button";
      this.posX = x;
      this.posY = y;
      if(this.frames == null) {
         this.frames = new Image[2];
      }

      try {
         this.frames[0] = Image.createImage(normalImagePath);
      } catch (Exception e) {
      }

      try {
         this.frames[1] = Image.createImage(pressedImagePath);
      } catch (Exception e) {
      }

      // A missing pressed image reuses the normal one, so the button still draws while it is held.
      if(this.frames[1] == null && this.frames[0] != null) {
         this.frames[1] = this.frames[0];
      }

      if(this.frames[0] != null) {
         this.width = this.frames[0].getWidth();
         this.height = this.frames[0].getHeight();
      } else if(this.frames[1] != null) {
         this.width = this.frames[1].getWidth();
         this.height = this.frames[1].getHeight();
      }

      this.collisionMode = 1;
      ++instanceCount;
      this.label = "button" + instanceCount;
   }

   public final boolean handlePress(int x, int y) {
      boolean pressed = false;
      if(this.state == 0) {
         boolean hit;
         // Mode 2 tests pixel overlap between a 2 by 2 sprite at the touch point and the opaque
         // pixels of the idle image placed at the button's position; any other mode uses the
         // bounding box.
         if(this.collisionMode == 2 && this.frames != null) {
            if(this.hitSprite == null) {
               this.hitSprite = new Sprite(Image.createImage(2, 2));
            }

            this.hitSprite.setPosition(x, y);
            if(this.frames[0] != null) {
               hit = this.hitSprite.collidesWith(this.frames[0], this.posX, this.posY, true);
            } else {
               hit = this.hitSprite.collidesWith(this.frames[1], this.posX, this.posY, true);
            }
         } else {
            // The bounds are exclusive: with posX 10 and width 20, only x from 11 to 29 counts as
            // a hit.
            hit = x > this.posX && x < this.posX + this.width && y > this.posY && y < this.posY + this.height;
         }

         pressed = hit;
         if(hit) {
            this.state = 1;
            this.pressY = y;
         }
      }

      return pressed;
   }

   public final boolean handleRelease(int x, int y) {
      // State is cleared first so that the nested handlePress runs the hit test again; that call
      // sets state back to 1, and overwrites pressY, only when the release point is inside.
      if(this.state == 1) {
         this.state = 0;
         this.handlePress(x, y);
         if(this.state == 1) {
            this.state = 0;
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   public final void paint(Graphics g) {
      if(this.frames != null) {
         if(this.frames[this.state] != null) {
            g.drawImage(this.frames[this.state], this.posX, this.posY, Graphics.TOP | Graphics.LEFT);
         }

      } else {
         if(this.fallbackColors[this.state] != -1) {
            g.setColor(this.fallbackColors[this.state]);
            g.fillRect(this.posX, this.posY, this.width, this.height);
         }

         g.setColor(0);
         g.drawString(this.label, this.labelX, this.labelY, Graphics.TOP | Graphics.LEFT);
      }
   }
}
