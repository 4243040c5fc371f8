/*
 * Draws strings of digits and '+' from horizontal strip images in which every glyph sits in a
 * fixed-size cell. For each character, the clip is narrowed to one cell at the pen position and
 * the strip is drawn shifted so that cell lines up; the caller's clip is then restored before the
 * next character. Characters not in digitChars are skipped without moving the pen.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFont {
   private Image[] fontImages;
   private Image[] numberImages;
   /**
    * A character's index in this string is its cell number in the strip, so '+' uses cell 10.
    */
   private String digitChars = "0123456789+";
   private byte[][] digitWidths = {{7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7}, {11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11}};
   /**
    * Cell width and height pairs per font index: font 0 has 10 by 14 cells and font 1 has 11 by
    * 17, so fontIndex must be 0 or 1.
    */
   private byte[] clipSizes = {10, 14, 11, 17};

   public ImageFont() {
      try {
         this.fontImages = new Image[1];
         this.fontImages[0] = Image.createImage("/res/drawstring/font0.png");
         this.numberImages = new Image[2];
         this.numberImages[0] = Image.createImage("/res/drawstring/number0.png");
         this.numberImages[1] = Image.createImage("/res/drawstring/number2.png");
      } catch (Exception e) {
      }

   }

   // align: 0 draws left to right from x, 1 centres on x, 2 draws right to left from x
   public final void drawNumberString(String text, Graphics g, int x, int y, int fontIndex, int align) {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      if(align == 0) {
         for(byte i = 0; i < text.length(); ++i) {
            int digit;
            if((digit = this.digitChars.indexOf(text.charAt(i))) >= 0) {
               g.clipRect(x, y, this.clipSizes[fontIndex << 1], this.clipSizes[(fontIndex << 1) + 1]);
               // Shifts the strip left by digit times the cell width so that only this digit's
               // cell lies inside the clip. Digit 3 in font 0 draws the image at x - 30.
               g.drawImage(this.numberImages[fontIndex], x - digit * this.clipSizes[fontIndex << 1], y, Graphics.TOP | Graphics.LEFT);
               // The pen advances by the glyph width plus one, 8 pixels for font 0, which is less
               // than the 10-pixel cell, so neighbouring clips overlap.
               x += this.digitWidths[fontIndex][digit] + 1;
            }

            // clipRect only ever shrinks the clip, so without this reset the next glyph's clip
            // would be intersected with this one.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
         }
      } else if(align == 2) {
         // Walks the text backwards, drawing each cell at x and then stepping left, so the last
         // character starts at x: '12' in font 0 at x 100 puts '2' at 100 and '1' at 92.
         for(int i = text.length() - 1; i >= 0; --i) {
            int digit;
            if((digit = this.digitChars.indexOf(text.charAt(i))) >= 0) {
               g.clipRect(x, y, this.clipSizes[fontIndex << 1], this.clipSizes[(fontIndex << 1) + 1]);
               g.drawImage(this.numberImages[fontIndex], x - digit * this.clipSizes[fontIndex << 1], y, Graphics.TOP | Graphics.LEFT);
               if(align == 2) {
                  x -= this.digitWidths[fontIndex][digit] + 1;
               }
            }

            g.setClip(clipX, clipY, clipWidth, clipHeight);
         }
      } else if(align == 1) {
         int totalWidth = 0;

         for(byte i = 0; i < text.length(); ++i) {
            int digit;
            if((digit = this.digitChars.indexOf(text.charAt(i))) >= 0) {
               totalWidth += this.digitWidths[fontIndex][digit] + 1;
            }
         }

         // totalWidth includes the gap after the last glyph: '12' in font 0 gives 16, so drawing
         // starts 8 pixels left of x.
         x -= totalWidth >> 1;

         for(byte i = 0; i < text.length(); ++i) {
            int digit;
            if((digit = this.digitChars.indexOf(text.charAt(i))) >= 0) {
               g.clipRect(x, y, this.clipSizes[fontIndex << 1], this.clipSizes[(fontIndex << 1) + 1]);
               g.drawImage(this.numberImages[fontIndex], x - digit * this.clipSizes[fontIndex << 1], y, Graphics.TOP | Graphics.LEFT);
               x += this.digitWidths[fontIndex][digit] + 1;
            }

            g.setClip(clipX, clipY, clipWidth, clipHeight);
         }
      }

      g.setClip(clipX, clipY, clipWidth, clipHeight);
   }
}
