import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * main application class
 */
public class SmallFacesMidlet extends MIDlet {

	/**
	 * display object used by application screens
	 */
	private Display display;

	/***
	 * initial main menu screen
	 */
	private MainMenuScreen menuScreen = null;

	/**
	 * Splash screen
	 */
	private SplashScreen splashScreen = null;

	/**
	 * default constructor
	 */
	public SmallFacesMidlet() {
		// cleans up memory
		System.gc();
	}

	/**
	 * start the game
	 */
	public void startApp() {
		// get the display object
		display = Display.getDisplay(this);
		// open the splash screen
		splashScreen = new SplashScreen();
		// The splash screen is opened before it is made current, while showMenu opens the menu
		// only after setCurrent; keep each order as it is.
		splashScreen.open(this, null);
		// show the splash screen
		display.setCurrent(splashScreen);
		// clean up memory
		System.gc();
	}

	/**
	 * show the main menu
	 */
	public void showMenu() {
		// release the splash screen
		splashScreen = null;
		// clean up memory
		System.gc();
		// open the menu screen
		menuScreen = new MainMenuScreen();
		// show the screen
		display.setCurrent( menuScreen );
		// initialize the screen after it has been set as current
		menuScreen.open(this, null);
	}


	/**
	 * pause the game
	 */
	public void pauseApp() {
		// get the current screen
		Displayable current = display.getCurrent();
		// if there is a game in progress
		if (((BaseScreen)current).getScreenId() == 1) {
			// tell the game screen to pause
			((GameScreen)current).pauseGame();
		}
	} 


	/**
	 * exit the game
	 * @param unconditional not used
	 */
	public void destroyApp(boolean unconditional) {
		// get the current screen
		Displayable current = display.getCurrent();
		// ask the current screen to release resources
		((BaseScreen)current).saveRecord();
		((BaseScreen)current).releaseSounds();
		// release the display
		display.setCurrent(null);
	}


	/**
	 * quit the game
	 */   
	public void quit() {
		// get the current screen
		Displayable current = display.getCurrent();
		// ask the current screen to release resources
		((BaseScreen)current).saveRecord();
		((BaseScreen)current).releaseSounds();
		// tell the system the application is done
		notifyDestroyed();
		// release resources
		menuScreen = null;
		// The display is cleared after notifyDestroyed, so this screen must not be painted or
		// given keys again once quit has run.
		display = null;

		// clean up memory
		System.gc();
	}

}
