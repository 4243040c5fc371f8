/*
 * Draws digit and plus-sign strings from bitmap strips, picking each glyph by clipping to one cell
 * of a strip image and shifting the strip so that cell lands on the pen position. The constructor
 * loads the strips, and drawText walks the string left to right, right to left, or twice for
 * centring. Characters missing from glyphs are skipped without moving the pen. The caller's clip
 * is saved on entry and put back after every character and on exit.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text using custom bitmaps.
 */
public final class BitmapFont
{
	private Image fontImages[];
	/**
	 * Indexed by the font argument of drawText; each image holds its glyph cells side by side in
	 * the order of glyphs.
	 */
	private Image numberImages[];
	private String glyphs = "0123456789+";
	/**
	 * Advance width per font and glyph, in glyphs order; drawText adds one pixel of spacing after
	 * each glyph.
	 */
	private byte[][] glyphWidths =
	{ {7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7}, {11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11}};
	/**
	 * Cell width and height pairs, found at font*2 and font*2+1: font 0 is 10x14 and font 1 is
	 * 11x17. The width is also the stride between cells in the strip.
	 */
	private byte[] glyphSizes =
	{10, 14, 11, 17};

	public BitmapFont()
	{
		try
		{
			fontImages = new Image[1];
			fontImages[0] = Image.createImage("/res/drawstring/font0.png");

			numberImages = new Image[2];
			numberImages[0] = Image.createImage("/res/drawstring/number0.png");
			numberImages[1] = Image.createImage("/res/drawstring/number2.png");
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Draws the glyphs of text with the given number font. Alignment 0 draws
	 * left to right from x, 2 draws from the last glyph leftwards and 1 centres
	 * the text on x.
	 */
	public final void drawText(String text,
							   Graphics graphics,
							   int x,
							   int y,
							   int font,
							   int alignment)
	{
		// Saved because clipRect only narrows the current clip, so it must be reset before the
		// next glyph's cell.
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipW = graphics.getClipWidth();
		int clipH = graphics.getClipHeight();
		int glyphLookup;

		if (alignment == 0)
		{
			for (byte c = 0; c < text.length(); c++)
			{
				if ((glyphLookup = glyphs.indexOf(text.charAt(c))) >= 0)
				{
					graphics.clipRect(x, y, glyphSizes[(font << 1)], glyphSizes[(font << 1) + 1]);
					// The strip is drawn left of x by index*cellWidth so only the wanted cell
					// shows: for "12" in font 0 at x=50, '1' draws the strip at 40, then x becomes
					// 58 and '2' draws it at 38.
					graphics.drawImage(numberImages[font], x - glyphLookup * glyphSizes[(font << 1)], y, Graphics.TOP | Graphics.LEFT);
					x += glyphWidths[font][glyphLookup] + 1;
				}

				graphics.setClip(clipX, clipY, clipW, clipH);
			}
		}
		else if (alignment == 2)
		{
			// Right alignment draws the last character first at x and moves the pen left, so x is
			// the left edge of the last glyph's cell.
			for (int j = text.length() - 1; j >= 0; j--)
			{
				if ((glyphLookup = glyphs.indexOf(text.charAt(j))) >= 0)
				{
					graphics.clipRect(x, y, glyphSizes[(font << 1)], glyphSizes[(font << 1) + 1]);
					graphics.drawImage(numberImages[font], x - glyphLookup * glyphSizes[(font << 1)], y, Graphics.TOP | Graphics.LEFT);

					if (alignment == 2)
					{
						x -= glyphWidths[font][glyphLookup] + 1;
					}
				}

				graphics.setClip(clipX, clipY, clipW, clipH);
			}
		}
		else if (alignment == 1)
		{
			int totalWidth = 0;

			for (byte c = 0; c < text.length(); c++)
			{
				if ((glyphLookup = glyphs.indexOf(text.charAt(c))) >= 0)
				{
					totalWidth += glyphWidths[font][glyphLookup] + 1;
				}
			}

			// Pen starts half the summed advance left of x: "12" in font 0 sums 8+8=16, so drawing
			// starts at x-8.
			int xd = x - (totalWidth >> 1);

			for (byte c = 0; c < text.length(); c++)
			{
				if ((glyphLookup = glyphs.indexOf(text.charAt(c))) >= 0)
				{
					graphics.clipRect(xd, y, glyphSizes[(font << 1)], glyphSizes[(font << 1) + 1]);
					graphics.drawImage(numberImages[font], xd - glyphLookup * glyphSizes[(font << 1)], y, Graphics.TOP | Graphics.LEFT);
					xd += glyphWidths[font][glyphLookup] + 1;
				}

				graphics.setClip(clipX, clipY, clipW, clipH);
			}
		}

		graphics.setClip(clipX, clipY, clipW, clipH);
	}
}
