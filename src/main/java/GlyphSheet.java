import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A image that contains multiple glyphs
 */
public class GlyphSheet {

	/**
	 * glyph capacity constant
	 */
	private final int capacity = 20;


	/**
	 * the image
	 */
	private Image image = null;

	/**
	 * x offset of glyphs
	 */
	private int [] xOffsets = null;

	/**
	 * width of glyphs
	 */
	private int [] widths = null;

	/**
	 * glyph heights
	 */
	private int imageHeight;

	/**
	 * count of glyphs
	 */
	private int glyphCount;

	/**
	 * image clipping region
	 */
	private int clipWidth, clipHeight;


	/**
	 * default constructor,
	 */
	public GlyphSheet() {
		super();
	}


	/**
	 * load an image set from a file
	 * @param filename filename of the image set to load
	 * @param clipWidth width of clipping region
	 * @param clipHeight height of clipping region
	 */
	public void load(String filename, int clipWidth, int clipHeight) {

		// copy the clipping region size
		this.clipWidth = clipWidth;
		this.clipHeight = clipHeight;

		// open the stream
		try {
			// open the image file
			DataInputStream dis = new DataInputStream( 
					getClass().getResourceAsStream(filename)
			);
			// load and read both store the clip size, because read can also be called directly by
			// BitmapFont.
			read(dis, clipWidth, clipHeight);
			dis.close();
		} 
		catch (IOException e) {e.printStackTrace();}
	}


	/**
	 * read the image name and glyph table from a stream
	 * @param dis stream to read from
	 * @param clipWidth width of clipping region
	 * @param clipHeight height of clipping region
	 */
	public void read(DataInputStream dis, int clipWidth, int clipHeight) {

		// copy the clipping region size
		this.clipWidth = clipWidth;
		this.clipHeight = clipHeight;

		try {
			// create a new string to write into
			StringBuffer buffer = new StringBuffer(15);

			// load the sprite image
			BaseScreen.readString(dis, buffer);
			// The stream starts with the image resource name, then an int count, then offset and
			// width int pairs, one pair per glyph.
			image = Image.createImage(buffer.toString());
			// get the image height
			imageHeight = image.getHeight();

			// get glyph count
			glyphCount = dis.readInt();

			// allocate offset and width arrays
			xOffsets = new int [glyphCount];
			// If an IOException is thrown partway through the table, the entries not yet read stay
			// 0.
			widths = new int [glyphCount];

			// read the glyph table
			for (int i=0; i<glyphCount; i++) {

				// read the glyph x offset
				xOffsets[i] = dis.readInt();

				// read the glyph width
				widths[i] = dis.readInt();
			} 
		} 
		catch (IOException e) {e.printStackTrace();}
	}


	/**
	 * get the width of a glyph
	 * @param number	glyph number
	 * @return the width of the specified glyph
	 */
	public int glyphWidth(int number) {
		// Out-of-range glyph numbers yield width 0, so unknown characters take no space.
		if (number < 0 || number >= glyphCount) {return 0;}
		return widths[number];
	}


	/**
	 * height of the glyphs in the image
	 * (they are supposed to be all the same)
	 * @return the glyphs height, in pixels
	 */
	public int getImageHeight() {
		// This height is the line height used by BitmapFont for every glyph.
		return  imageHeight;
	}


	/**
	 * draw a specific glyph
	 * @param g	graphics context
	 * @param number	number of glyph to be drawn
	 * @param x	x screen coordinate of drawing position
	 * @param y	y screen coordinate of drawing position
	 */
	public void drawGlyph (Graphics g, int number, int x, int y) {

		// exit on invalid number
		if (number < 0 || number >= glyphCount) {return;}

		// clip the glyph out
		g.setClip(
				x, y,
				widths[number], imageHeight
		);
		// finally draw the glyph
		g.drawImage(image, x-xOffsets[number], y, 
				Graphics.TOP | Graphics.LEFT
		);
		// restore the clipping
		g.setClip(0, 0, clipWidth, clipHeight);
	}


	/**
	 * unload an image set 
	 */
	public void release() {
		// set all element references to null
		xOffsets = null;
		widths = null;
		image = null;
		// clean up memory
		System.gc();
	}

}
