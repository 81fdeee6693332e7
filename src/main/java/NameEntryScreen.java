import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * screen for entering the player name after a record
 */
public class NameEntryScreen extends BaseScreen {

	/**
	 * footer element
	 */
	private BorderBox footer = null;

	/**
	 * text border
	 */
	private BorderBox nameBox = null;

	/**
	 * text buffer used for drawing
	 */
	private StringBuffer buffer = null;

	/**
	 * array with chars to rotate
	 */
	private char[] letters = null;

	/**
	 * index of the current char
	 */
	private int  cursor;

	/**
	 * redraw flag
	 */
	private boolean  needsRedraw;

	private static StringBuffer recordLabel  = new StringBuffer("Record!");
	private static StringBuffer pointsLabel  = new StringBuffer(" pts");
	private static StringBuffer levelLabel   = new StringBuffer("Level ");
	private static StringBuffer insertLabel  = new StringBuffer("Insert");
	private static StringBuffer nameLabel    = new StringBuffer("your name");


	/**
	 *  default constructor
	 */
	public NameEntryScreen () {
		super();
	}


	/**
	 * initialize the screen
	 */
	public void open(SmallFacesMidlet midlet, BaseScreen previous) {

		super.midlet = midlet;
		super.previous = previous;
		// The value 5 is this screen's id; pauseApp looks for the game screen's id, 1.
		super.screenId = 5;

		// create a new string to write into
		buffer = new StringBuffer(15);

		// allocate and initialize the char array
		letters = new char[3];
		// The name is always three characters and starts as "aaa"; the cursor ranges from 0 to 2.
		for (int i=0; i<letters.length; i++) {
			letters[i] = 'a';
		}

		// point to the first char
		cursor = 0;

		// footer
		footer = new BorderBox(width, height);
		// The footer is centred in the height left above the select button image.
		footer.center(
				width,
				height - selectImage.getHeight()
		);

		// create the name frame
		nameBox = new BorderBox(width, height);
		// This frame encloses the letter strip that paint clears at 30,80 with size 68x20.
		nameBox.setBounds(
				26, 76, 76, 28
		);

		// show the select button on the button bar
		showSelectButton();

		// clean up memory
		System.gc();

		// request full redraw
		needsRedraw = true;

		// start the thread
		try {
			// The thread is started last, after every field that paint reads has been set.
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

		// if a refresh is needed
		if (needsRedraw) {

			// clear the screen first
			g.setColor(0xffffff);
			g.fillRect(0, 0, width, height);

			// draw the footer
			footer.draw(g);

			// draw the name border
			nameBox.draw(g);

			// draw the title
			colorFont.setShadowColor(0xff0000);
			// Static part, drawn only when needsRedraw is set: title, score, level and prompt.
			colorFont.drawAligned(
					g, recordLabel, width>>1, 10,
					Graphics.HCENTER
			);

			// recreate the string with score and points
			buffer.setLength(0);
			buffer.append(score);
			buffer.append(pointsLabel);
			colorFont.setShadowColor(0x8080ff);
			colorFont.drawAligned(
					g, buffer, width>>1, 22,
					Graphics.HCENTER
			);

			// recreate the string with the level
			buffer.setLength(0);
			buffer.append(levelLabel);
			buffer.append(level);
			colorFont.drawAligned(
					g, buffer, width>>1, 34,
					Graphics.HCENTER
			);

			// draw the user prompt
			colorFont.setShadowColor(0x91f37c);
			colorFont.drawAligned(
					g, insertLabel, width>>1, 52,
					Graphics.HCENTER
			);
			colorFont.drawAligned(
					g, nameLabel, width>>1, 64,
					Graphics.HCENTER
			);


			// reset the flag
			needsRedraw = false;
		}

		// The letter strip is redrawn on every paint, so cursor and letter changes show without a
		// full redraw.
		g.setColor(0xffffff);
		g.fillRect(30,80, 68, 20);

		// start position
		int x = 43;

		// draw the characters
		for (int i=0; i<letters.length; i++) {
			// add the char
			buffer.setLength(0);
			buffer.append(letters[i]);
			// draw a box
			if (i == cursor) {
				// marker box
				g.setColor(0x000000);
				// The underline is 12 px wide, from x-5 to x+7; the letters are centred at 43, 63
				// and 83.
				g.fillRect(x-5, 96, 12, 2);
				// draw the current char
				colorFont.setShadowColor(0xff0000);
				colorFont.drawAligned(
						g, buffer, x, 83,
						Graphics.HCENTER
				);
			}
			else { 
				// draw the current char
				colorFont.setShadowColor(0x91f37c);
				colorFont.drawAligned(
						g, buffer, x, 83,
						Graphics.HCENTER
				);
			}

			// add spacing
			x += 20;
		}

		// draw the button bar
		drawOverlay(g);
	}


	/**
	 * respond to user input events
	 */
	public void keyPressed(int keyCode) {
		// determine UI action
		switch (keyCode) {
		// Codes -4 and KEY_NUM6 move the cursor right, and -3 and KEY_NUM4 move it left; the cursor
		// stops at each end instead of wrapping.
		case -4 : 
		case Canvas.KEY_NUM6 :
			// if the cursor is not on the last char
			if (cursor < letters.length-1 ) {
				// move to the next char
				cursor++;
				playSound(3);
			}
			break;
		case -3 :
		case Canvas.KEY_NUM4 : 
			// if the cursor is not on the first char
			if (cursor > 0 ) {
				// move to the previous char
				cursor--;
				playSound(3);
			}
			break;
		// Selecting stores the three letters with the score and then returns to the previous
		// screen.
		case -6: 
		case -5: 
		case Canvas.KEY_NUM5:
			// accept the name
			insertScore(letters, true);
			// go back to the menu
			goBack(); 
			break;
		case -1:
		case Canvas.KEY_NUM2:
			// change the character
			letters[cursor] = colorFont.nextChar(letters[cursor]);
			playSound(3);
			break;
		case -2:  
		case Canvas.KEY_NUM8:
			// change the character
			letters[cursor] = colorFont.prevChar(letters[cursor]);
			playSound(3);
			break;
		}
	}


	/**
	 * release resources of the screen
	 */
	public void release() {
		// clean up memory
		footer = null;
		System.gc();
	}

}
