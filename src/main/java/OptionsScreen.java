import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * options screen
 */
public class OptionsScreen extends BaseScreen {

	// menu item indexes
	private final int  difficultyRow = 0;
	/**
	 * These row indexes must match the order in which refreshItems fills the menu.
	 */
	private final int  soundRow      = 1;
	private final int  vibrationRow  = 2;

	/**
	 * menu
	 */
	private MenuList  menu = null;

	/**
	 * text buffer used to build the items
	 */
	private StringBuffer buffer = null;

	// labels to reuse
	private static StringBuffer titleLabel      = new StringBuffer("Options");
	private static StringBuffer difficultyLabel = new StringBuffer("Difficulty ");
	private static StringBuffer soundsLabel     = new StringBuffer("Sounds ");
	private static StringBuffer vibrationLabel  = new StringBuffer("Vibration ");
	private static StringBuffer onLabel         = new StringBuffer("on");
	private static StringBuffer offLabel        = new StringBuffer("off");

	/**
	 * redraw flag of this screen
	 */
	private boolean needsRedraw;


	/**
	 *  default constructor
	 */
	public OptionsScreen () {
		super();
	}


	/**
	 * initialize the screen
	 */
	public void open(SmallFacesMidlet midlet, BaseScreen previous) {

		super.midlet = midlet;
		super.previous = previous;
		// The value 4 is this screen's id.
		super.screenId = 4;

		// create the menu
		menu = new MenuList(colorFont, 3, width, height);
		// allocate the text buffer
		buffer = new StringBuffer(15);

		// refresh the options list
		refreshItems();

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
	 * refresh the values of menu items
	 */
	private void refreshItems() {

		// create the title
		menu.setTitle(titleLabel);

		// reconstruct the difficulty string
		buffer.setLength(0);
		buffer.append(difficultyLabel);
		// Difficulty is shown as the lives count, kept between 1 and 9.
		buffer.append(lives);
		menu.setItem(difficultyRow, buffer, false);

		// reconstruct the sound string
		buffer.setLength(0);
		buffer.append(soundsLabel);
		if (soundEnabled) {
			buffer.append(onLabel);
		}
		else {
			buffer.append(offLabel);
		}
		menu.setItem(soundRow, buffer, false);

		// reconstruct the vibration string
		buffer.setLength(0);
		buffer.append(vibrationLabel);
		if (vibrationEnabled) {
			buffer.append(onLabel);
		}
		else {
			buffer.append(offLabel);
		}
		menu.setItem(vibrationRow, buffer, false);

		// recompute layout
		menu.layout();

		// request redraw
		needsRedraw = true;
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

			// draw the menu
			menu.markAllDirty();
			// A full redraw is forced each time, because the whole screen was just cleared.
			dirty = true;
			menu.render(g);

			// draw the button bar
			drawOverlay(g);

			// reset the redraw flag
			needsRedraw = false;
		}
	}


	/**
	 * respond to user input events
	 */
	public void keyPressed(int keyCode) {

		// tell the paint() method that the screen needs a redraw
		needsRedraw = true;

		// determine UI action
		switch (keyCode) {
		case -2 : 
		case Canvas.KEY_NUM8 :
			// switch to the next item
			playSound(3);
			menu.selectNext();
			break;
		case -1 :
		case Canvas.KEY_NUM2 : 
			// switch to the previous item
			playSound(3);
			menu.selectPrevious();
			break;
		// -7 goes back. Any other key falls through to the per-row handling below.
		case -7 : 
			// go back to the menu
			goBack(); 
			break;
		default : 
			// update the selected item
			switch ( menu.getSelected() ) {
			case difficultyRow :
				// augment difficulty
				if (keyCode == -4  ||  keyCode == Canvas.KEY_NUM6) {
					// check for max
					if (lives < 9) {
						// Changes happen only within 1 to 9. At a limit the key is ignored and no
						// sound plays.
						lives++;
						playSound(3);
						refreshItems();
					}
				}
				// decrease difficulty
				else if (keyCode == -3  ||  keyCode == Canvas.KEY_NUM4) {
					// check for min
					if (lives > 1) {
						lives--;
						playSound(3);
						refreshItems();
					}
				}
				break;
			case soundRow : 
				// sound enablement toggle
				if (keyCode == Canvas.KEY_NUM4  ||  keyCode == Canvas.KEY_NUM6  ||
						keyCode == -3  ||  keyCode == -4) {
					// invert sound state
					if (soundEnabled) {
						soundEnabled = false;
					}
					else {
						soundEnabled = true;
					}
					// refresh items
					refreshItems();
					// play confirm sound
					playSound(3);
				}
				break;
			case vibrationRow : 
				// vibration enablement toggle
				if (keyCode == Canvas.KEY_NUM4  ||  keyCode == Canvas.KEY_NUM6  ||
						keyCode == -3  ||  keyCode == -4) {
					// invert vibration state
					if (vibrationEnabled) {
						vibrationEnabled = false;
					}
					else {
						vibrationEnabled = true;
					}
					// refresh items
					refreshItems();
					// play confirm sound
					playSound(3);
				}
				break;
			}
		}
	}


	/**
	 * release resources of the screen
	 */
	public void release() {
		// clean up memory
		buffer = null;
		// The menu is released before it is set to null; paint must not run after this call.
		menu.release();
		menu = null;
		System.gc();
	}

}
