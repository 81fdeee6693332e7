import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A font for displaying text
 */
public class BitmapFont {

	/**
	 * horizontal spacing, in pixels
	 */
	private final int spacing = 1;

	/**
	 * vertical spacing, in pixels
	 */
	private final int gap = 3;


	/**
	 * glyph set
	 */
	private GlyphSheet glyphs = null;

	/**
	 * set of characters
	 */
	private char[] charset = null;

	/**
	 * height of the font lines
	 */
	private int lineHeight;

	/**
	 * shadow flag
	 */
	private boolean shadow;

	/**
	 * shadow color
	 */
	private int shadowColor;


	/**
	 * create a new font by loading the
	 * glyphs from a file
	 * @param filename	name of the file where the glyphs are stored
	 * @param shadow	true if a shadow must be rendered
	 * @param clipWidth	width of the clipping region
	 * @param clipHeight	height of the clipping region
	 */
	public BitmapFont(String filename, boolean shadow, int clipWidth, int clipHeight) {

		// load the glyphs and the charset
		try {

			// open the image file
			DataInputStream dis = new DataInputStream( 
					getClass().getResourceAsStream(filename)
			);
			// create a new string to write into
			StringBuffer buffer = new StringBuffer(15);

			// load the glyphs
			glyphs = new GlyphSheet();
			// The stream holds the glyph sheet first and then the charset string. Charset index k
			// matches glyph k.
			glyphs.read(dis, clipWidth, clipHeight);
			// get the line height
			lineHeight = glyphs.getImageHeight();

			// read the charset
			BaseScreen.readString(dis, buffer);
			// If loading fails, charset stays null and every later measure or draw call will
			// throw.
			charset = new char[buffer.length()];
			buffer.getChars(0, buffer.length(), charset, 0);

			// close the stream
			dis.close();
		} 
		catch (IOException e) {e.printStackTrace();}


		// set the shadow
		this.shadow = shadow;
		// set the shadow color
		shadowColor = 0xffffff;
	}


	/**
	 * measure the size of a string.
	 * only works for one-line strings
	 * @param text	the string to measure the size of
	 * @return the width of the string, in pixels
	 */
	public int measure(StringBuffer text) {

		int count = 0;
		char key;
		// walk the text
		for (int i=0; i<text.length(); i++) {
			key = text.charAt(i);
			// stop at newlines
			if (key == '\n') {
				break;
			}

			// look for the char
			for (int k=0; k<charset.length; k++) {
				if (key == charset[k]) {
					// Each character adds its glyph width plus 1 px of spacing, so the total
					// includes a trailing 1 px. Characters missing from the charset add nothing.
					count += glyphs.glyphWidth(k) + spacing;
				}
			}
		}

		return count;
	}


	/**
	 * get the next char in the charset
	 * @param code	code of char to get the next of
	 * @return the code of the next char
	 */
	public char nextChar(char code) {
		// '/' is returned when the code is not in the charset. The last match wins if a character
		// appears twice.
		char result = '/';
		for (int k=0; k<charset.length; k++) {
			if (code == charset[k]) {
				if (k < charset.length-1) {
					result = charset[k+1]; 
				}
				else {
					result = charset[0]; 
				}
			}
		}
		return result;
	}


	/**
	 * get the previous char in the charset
	 * @param code code of char to get the previous of
	 * @return the code of the previous char
	 */
	public char prevChar(char code) {
		char result = '/';
		for (int k=0; k<charset.length; k++) {
			if (code == charset[k]) {
				if (k > 0) {
					result = charset[k-1]; 
				}
				else {
					result = charset[charset.length-1]; 
				}
			}
		}
		return result;
	}


	/**
	 * get the font's line height
	 */
	public int getLineHeight() {
		return lineHeight;
	}


	/**
	 * set the shadow color
	 */
	public void setShadowColor(int color) {
		shadowColor = color;
	}


	/**
	 * draw a text at the specified location
	 * @param g graphics context
	 * @param text text to draw
	 * @param x x coordinate of the drawing position
	 * @param y y coordinate of the drawing position
	 */
	public void draw(Graphics g, StringBuffer text, int x, int y) {
		drawAligned(g, text, x, y, 0);
	}


	/**
	 * draw a text at the specified location,
	 * with optional horizontal centering
	 * around the x coordinate
	 * @param g graphics context
	 * @param text text to draw
	 * @param x x coordinate of the drawing position
	 * @param y y coordinate of the drawing position
	 * @param alignment 0 for left aligned, Graphics.HCENTER for centered
	 */
	public void drawAligned(
			Graphics g, StringBuffer text, 
			int x, int y, int alignment) {

		// x coordinate of the glyph to draw
		int drawX;
		// compensate alignment
		switch (alignment) {
		case 0 :
			drawX = x;
			break;
		case Graphics.HCENTER :
			// Centring shifts left by half the width of the first line only. Any later line
			// restarts at the raw x and is not centred.
			drawX = x - (measure(text) >> 1);
			break;
		// Any alignment other than 0 or HCENTER starts drawing at x=0.
		default : 
			drawX = 0;
			break;
		}
		int drawY = y;

		// char to be drawn
		char key;

		// walk the text
		for (int i=0; i<text.length(); i++) {
			key = text.charAt(i);

			// if the char is a newline char
			if (key == '\n') {
				// move it down,
				// then pen up to the starting position
				drawY += lineHeight + gap;
				// After a newline, drawing returns to x, which loses the centring offset applied
				// to the first line.
				drawX = x;
			} 
			else {
				// look for the char
				for (int k=0; k<charset.length; k++) {
					// if char found
					if (key == charset[k]) {
						// get the glyph width
						int width = glyphs.glyphWidth(k); 
						// if shadow flag is on
						if (shadow) {
							// draw the shadow
							g.setColor(shadowColor);
							// With shadow enabled, the full glyph cell is filled with the shadow
							// colour behind the glyph.
							g.fillRect(drawX, drawY, width, lineHeight);
						}

						// draw the glyph
						glyphs.drawGlyph(g, k, drawX, drawY);

						// advance to the next position
						drawX += width + spacing;
					}
				}

			}
		}
	}

}
