import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.junit.Assert;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs SmallFacesMidlet once per JVM in MicroEmulator's headless host, presses the
 * phone's keys and keeps what the game prints (the speaker and vibra stand-ins write there).
 */
public class Phone {
	/**
	 * The host's key codes for the soft keys, select and the four arrows.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5;
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	/**
	 * Positions in the main menu; open() presses right this many times from the first.
	 */
	static final int NEW_GAME = 0, RESUME = 1, PRACTICE = 2, HISCORE = 3, OPTIONS = 4, HELP = 5, CREDITS = 6;

	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private static boolean started = false;
	static long splashShownAt;

	/**
	 * Both test classes call this; the flag keeps a second host from starting in one JVM.
	 */
	static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		final PrintStream console = System.out;
		// Tees standard output; the game's thread writes while tests read, hence the lock on
		// printed.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				synchronized (printed) {
					printed.write(b);
				}
				console.write(b);
			}
		}, true));
		// A daemon thread, so the host never keeps the JVM alive after the tests.
		Thread host = new Thread(() -> Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
				"--resizableDevice", "128", "128", "SmallFacesMidlet" }));
		host.setDaemon(true);
		host.start();
		waitFor("the splash screen", () -> current() instanceof SplashScreen);
		splashShownAt = System.currentTimeMillis();
	}

	static MIDletAccess midlet() {
		return MIDletBridge.getMIDletAccess();
	}

	static Displayable current() {
		MIDletAccess access = midlet();
		// Null before the display exists and after the MIDlet has ended.
		return access == null || access.getDisplayAccess() == null ? null : access.getDisplayAccess().getCurrent();
	}

	static void press(int... keys) {
		for (int key : keys) {
			midlet().getDisplayAccess().keyPressed(key);
			// Gives the game time to handle each key before the next arrives.
			sleep(40);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				Assert.fail("timed out waiting for " + what + ", showing " + current());
			}
			sleep(20);
		}
	}

	static void waitForScreen(Class<?> screen) {
		waitFor(screen.getName(), () -> screen.isInstance(current()));
	}

	/** Opens a main menu item as a player does: back to the first item, right to it, select. */
	static void open(int item) {
		waitForScreen(MainMenuScreen.class);
		// Seven lefts reach the first of the seven items from wherever the cursor is.
		for (int i = 0; i < 7; i++) {
			press(LEFT);
		}
		for (int i = 0; i < item; i++) {
			press(RIGHT);
		}
		press(LEFT_SOFT);
	}

	/** Opens a main menu item and waits for its screen. */
	static Object open(int item, Class<?> screen) {
		open(item);
		waitForScreen(screen);
		return current();
	}

	/** Stores a timed game in the fields that GameScreen.saveState writes and restoreState reads. */
	static void storeGame(int[][] board, int level, int score, int nextLevelScore, long duration, int timerWidth) {
		for (int row = 0; row < 6; row++) {
			System.arraycopy(board[row], 0, BaseScreen.grid[row], 0, 7);
		}
		BaseScreen.savedLevel = level;
		BaseScreen.savedScore = score;
		BaseScreen.savedNextLevelScore = nextLevelScore;
		BaseScreen.savedDropInterval = duration;
		BaseScreen.savedTimerWidth = timerWidth;
		BaseScreen.hasSavedGrid = true;
	}

	/** Continues the stored game through the menu's Resume, waiting for its first update. */
	static void resume() {
		open(RESUME, GameScreen.class);
		sleep(300);
	}

	/** Leaves the running game with the right soft key, which stores it. */
	static void leave() {
		press(RIGHT_SOFT);
		waitForScreen(MainMenuScreen.class);
	}

	/**
	 * Clears what it returns, so the next call sees only newer output.
	 */
	static String takePrinted() {
		synchronized (printed) {
			String text = printed.toString();
			printed.reset();
			return text;
		}
	}
}
