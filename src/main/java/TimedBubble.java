import javax.microedition.lcdui.Graphics;

/**
 * A speech bubble with a timeout
 */
public class TimedBubble extends BorderBox {

	/**
	 * Padding around text inside the bubble, in pixels
	 */
	private final int padding = 4;

	/**
	 * Font used to render the bubble text
	 */
	private BitmapFont font = null;

	/**
	 * Text content of the bubble
	 */
	private StringBuffer text = null;

	/**
	 * Time the bubble stays up, as passed to setStartTime(), in milliseconds
	 */
	private long delay;

	/**
	 * Time at which setStartTime() was called, in milliseconds
	 */
	private long startTime;

	/**
	 * Text width, in pixels
	 */
	private int textWidth;

	/**
	 * Anchor point for text positioning
	 */
	private int anchorX, anchorY;

	/**
	 * True if the bubble is drawn as a boxed dialog
	 */
	private boolean boxed;

	/**
	 * True if the visual needs to be refreshed
	 */
	private boolean dirty;


	/**
	 * Creates a new timed bubble
	 * @param font	font used to render the text
	 * @param text	text content
	 * @param delay	time the bubble stays up, in milliseconds
	 * @param boxed true if the bubble is boxed
	 * @param x	x coordinate of the center point
	 * @param y	y coordinate of the center point
	 * @param screenWidth	current screen width, in pixels
	 * @param screenHeight	current screen height, in pixels
	 */
	public TimedBubble (
			BitmapFont font, StringBuffer text, long delay, 
			boolean boxed, 
			int x, int y, 
			int screenWidth, int screenHeight
	) {
		// call the base class constructor
		super(screenWidth, screenHeight);

		// allocate the text buffer
		this.text = new StringBuffer(10);
		// set initial position and text and start time
		setText(text, font, boxed, x, y);
		// The bubble expires once the time since startTime exceeds delay.
		setStartTime(delay);
	}


	/**
	 * is the bubble expired?
	 */
	public boolean isExpired() {
		// The result depends on the clock at the moment of the call, so expiry is checked on every
		// call.
		return (System.currentTimeMillis()-startTime > delay);
	}


	/**
	 * compute the bubble layout around a center point
	 * @param x	x coordinate of the center point
	 * @param y	y coordinate of the center point
	 */
	public void layout (int x, int y) {
		// measure the width
		width = textWidth + padding*2;
		// measure the height
		height = font.getLineHeight() + padding*2;

		// if the bubble is boxed
		if (boxed) {
			// adjust the width and height
			width += BorderBox.tileSize<<1;
			// In boxed mode one border tile is added on each side, and the size is then rounded
			// down to whole tiles. For example, with tileSize 8 and a 30 px inner width: 30+16=46,
			// which rounds down to 40.
			height += BorderBox.tileSize<<1;

			// round to the size of a tile
			width = (width/BorderBox.tileSize)*BorderBox.tileSize;
			height = (height/BorderBox.tileSize)*BorderBox.tileSize;
		}

		// copy the coordinates
		this.x = x - (width>>1);
		this.y = y - (height>>1);
		this.anchorX = x;
		// The anchor sits half a line above the centre, so the centred text straddles the centre
		// point.
		this.anchorY = y - (font.getLineHeight()>>1);

		// trigger a redraw
		dirty = true;
	}


	/**
	 * reset the timeout
	 * @param delay	time the bubble stays up, in milliseconds
	 */
	public void setStartTime( long delay ) {
		this.delay = delay;
		startTime = System.currentTimeMillis();
	}


	/**
	 * set text content and layout
	 * @param text	text content
	 * @param font	font used to render the text
	 * @param boxed true if the bubble is boxed
	 * @param x	x coordinate of the center point
	 * @param y	y coordinate of the center point
	 */
	public void setText (StringBuffer text, BitmapFont font, boolean boxed, int x, int y ) {
		// if not boxed, or already expired
		if (this.boxed == false || isExpired()) {
			// copy the text content
			this.text.setLength(0);
			this.text.append(text);
			this.font = font;
			// measure the text and set the boxed/unboxed state
			this.textWidth = font.measure(this.text);
			this.boxed = boxed;
			// set the new position
			layout(x, y);
		}
	}


	/**
	 * set the redraw flag
	 */
	public void setDirty(boolean redraw) {
		this.dirty = redraw;
	}


	/**
	 * retrieve the bubble x position
	 */
	public int getX() {
		// In unboxed mode the position and size describe the text alone: the anchor point, the
		// text width and one line height.
		if (boxed) {
			return x;
		}
		else {
			return anchorX;
		}
	}


	/**
	 * retrieve the bubble y position
	 */
	public int getY() {
		if (boxed) {
			return y;
		}
		else {
			return anchorY;
		}
	}


	/**
	 * retrieve the bubble width
	 */
	public int getWidth() {
		if (boxed) {
			return width;
		}
		else {
			return textWidth;
		}
	}


	/**
	 * retrieve the bubble height
	 */
	public int getHeight() {
		if (boxed) {
			return height;
		}
		else {
			return font.getLineHeight();
		}
	}


	/**
	 * draw the bubble
	 * @param g graphics context
	 */
	public void render(Graphics g) {

		// if the bubble needs redrawing
		if (dirty) {
			// if the bubble is drawn as a boxed dialog
			if (boxed) {
				// clear the area first
				g.setColor(0xffffff);
				g.fillRect(x, y, width, height);

				// draw the border
				draw(g);

				// set text color to green
				font.setShadowColor(0x91f37c);
			}

			// draw the text
			font.drawAligned(
					g, text, anchorX, anchorY, 
					Graphics.HCENTER
			);

			// no redraw needed until the next change
			dirty = false;
		}

	}

}
