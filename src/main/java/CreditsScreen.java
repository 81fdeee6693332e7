import javax.microedition.lcdui.Graphics;

/**
 * scrolling credits screen
 */
public class CreditsScreen extends BaseScreen {

	/**
	 * lines of credits
	 */
	private static StringBuffer lines[] = new StringBuffer[] {
		new StringBuffer("Credits"),
		new StringBuffer("Acme Games"),
		
		new StringBuffer("Programming"),
		new StringBuffer("Mario Bianchi"),
		new StringBuffer("Graphics & sounds"),
		new StringBuffer("Mario Bianchi"),
		new StringBuffer("Extra graphics"),
		new StringBuffer("Jane Roe"),
		new StringBuffer("Music"),
		new StringBuffer("Anna Verdi"),
	
		new StringBuffer("Project manager"),
		new StringBuffer("Paolo Neri"),
		
		new StringBuffer("Example Software"),

		new StringBuffer("Project manager"),
		new StringBuffer("Laura Gialli")
	};

	/**
	 * colors of the credits lines
	 */
	private static int colors[] = new int[] {
		0xbcffb5,
		0xdedbff,
		
		0xf7bd21,
		0xffffff,

		0xf7bd21,
		0xffffff,

		0xf7bd21,
		0xffffff,

		0xf7bd21,
		0xffffff,

		0xf7bd21,
		0xffffff,

		0xdedbff,
		0xf7bd21,
		0xffffff,

		0xffffff
	};
	
	/**
	 * spacings of the credits lines
	 */
	private static int spacings[] = new int[] {
		42,
		14,

		0,
		14,

		0,
		14,

		0,
		14,

		0,
		14,

		0,
		42,

		14,
		0,
		14
	};

	/**
	 * total height of the listing
	 */
	private int totalHeight;

	/**
	 * height of a line
	 */
	private int lineHeight;

	/**
	 * current scroll position
	 */
	private int scrollY;


	public void open(SmallFacesMidlet midlet, BaseScreen previous) {

		super.midlet = midlet;
		super.previous = previous;
		// The value 7 is this screen's id.
		super.screenId = 7;

		// start scrolling at the bottom of the screen
		scrollY = height;

		// cache values
		lineHeight = colorFont.getLineHeight();

		// compute total height
		totalHeight = 0;
		// The total height counts one line height plus the spacing after it for each entry in
		// spacings.
		for (int i=0; i<spacings.length; i++) {
			totalHeight += lineHeight + spacings[i];
		}

		// show the back button on the button bar
		showBackButton();
		// clean up memory
		System.gc();

		// start the thread
		try {
			thread = new Thread(this);
			thread.start();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * paints the screen
	 */
	public void paint(Graphics g) {

		// clear the screen first
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);

		// walk and draw the lines
		int y = scrollY;
		for (int i=0; i<lines.length; i++) {
			// draw only lines on screen
			if (y+lineHeight >= 0  &&  y-lineHeight < height) {
				colorFont.setShadowColor(colors[i]);
				colorFont.drawAligned(
						g, lines[i], width>>1, y,
						Graphics.HCENTER
				);
			}
			// advance to the next line
			y += spacings[i] + lineHeight;
		}

		// move up
		scrollY--;

		// if off screen
		if (scrollY < -totalHeight) {
			// restart scrolling at the bottom
			scrollY = height + 5;
		}

		// set the dirty flag
		dirty = true;

		// draw the button bar
		drawOverlay(g);
	}


	/**
	 * respond to user input events
	 */
	public void keyPressed(int keyCode) {

		// determine UI action
		switch (keyCode) {
		case -7 : 
			// go back to the previous screen
			goBack(); 
			break;
		}
	}


	/**
	 * release resources of the screen
	 */
	public void release() {
		// clean up memory
		System.gc();
	}

}
