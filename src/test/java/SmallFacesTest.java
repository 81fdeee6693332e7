/*
 * Plays the game through the running MIDlet and checks its screens and BaseScreen's static fields.
 * Tests run by name, so the job tests run in number order before the rule tests, and most end back
 * on the main menu where the next one begins. Games are set up with storeGame and opened through
 * Resume, so each starts on a known board from board, while setTable fills the score table and
 * value reads private screen fields by reflection.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of the game, played through the MIDlet in MicroEmulator's headless host, then the
 * rules they rest on. The host starts once, so job 1 runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmallFacesTest {

	@BeforeClass
	public static void startHost() {
		Phone.start();
	}

	@Before
	public void settings() {
		BaseScreen.lives = 4;
		BaseScreen.soundEnabled = true;
		BaseScreen.vibrationEnabled = true;
	}

	/** A board with no two equal neighbours, then the given {col, row, type} cells. */
	static int[][] board(int[]... cells) {
		int[][] board = new int[6][7];
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 7; col++) {
				// Across a row neighbours differ by 2 mod 5, down a column by 1 and diagonally by
				// 3 or 4, so no two touching tiles match; row 0 reads 0 2 4 1 3 0 2.
				board[row][col] = (row + 2 * col) % 5;
			}
		}
		for (int[] cell : cells) {
			// Cells are {col, row, type}, while the array is indexed [row][col].
			board[cell[1]][cell[0]] = cell[2];
		}
		return board;
	}

	static Field field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		}
	}

	static Object value(Object owner, String name) {
		try {
			return field(owner, name).get(owner);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static void setTable(int... points) {
		for (int i = 0; i < 7; i++) {
			BaseScreen.scores[i] = points[i];
			BaseScreen.levels[i] = i + 1;
			// Initials run pxx, qxx, rxx and so on, so a test can see where each entry moved.
			BaseScreen.initials[i] = new char[] { (char) ('p' + i), 'x', 'x' };
		}
	}

	@Test
	public void job01SplashShowsEachLogoForItsTimeThenTheMenu() {
		// a key late on the first logo skips to the second, which still stays its 4 s
		Phone.sleep(Math.max(0, Phone.splashShownAt + 3000 - System.currentTimeMillis()));
		Phone.press(Phone.SELECT);
		Phone.sleep(2000);
		assertTrue(Phone.current() instanceof SplashScreen);
		Phone.waitForScreen(MainMenuScreen.class);
	}

	@Test
	public void job02MenuOpensEachItemAndRefusesResumeWithoutAStoredGame() {
		BaseScreen.hasSavedGrid = false;
		Phone.open(Phone.RESUME);
		Phone.sleep(300);
		assertTrue(Phone.current() instanceof MainMenuScreen);

		Class<?>[] screens = { HiscoreScreen.class, OptionsScreen.class, HelpScreen.class, CreditsScreen.class };
		for (int i = 0; i < screens.length; i++) {
			Phone.open(Phone.HISCORE + i, screens[i]);
			Phone.press(Phone.RIGHT_SOFT);
		}
		Phone.waitForScreen(MainMenuScreen.class);
	}

	@Test
	public void job03NewGameStartsLevelOneAndItsTimerRuns() {
		BaseScreen.lives = 9;
		Phone.open(Phone.NEW_GAME, GameScreen.class);
		// the timer starts once the level and start popups are over
		Phone.sleep(6500);
		Phone.leave();
		assertTrue(BaseScreen.hasSavedGrid);
		assertEquals(1, BaseScreen.savedLevel);
		assertEquals(0, BaseScreen.savedScore);
		// 200000 / 9 = 22222 ms, the interval for difficulty 9.
		assertEquals(200000 / 9, BaseScreen.savedDropInterval);
		// 110 is the full width other tests store, so a smaller value shows the timer ran.
		assertTrue(BaseScreen.savedTimerWidth < 110);
	}

	@Test
	public void job04PracticeHasNoTimerAndStoresNoGame() {
		BaseScreen.hasSavedGrid = false;
		Phone.open(Phone.PRACTICE, GameScreen.class);
		Phone.press(Canvas.KEY_NUM0, Phone.RIGHT_SOFT);
		Phone.leave();
		assertFalse(BaseScreen.hasSavedGrid);
	}

	@Test
	public void job05PauseStopsTheTimerUntilResumedOrQuit() {
		// a 3 s timer: without the pauses it runs out long before the game is left
		Phone.storeGame(board(), 1, 0, 2000, 3000, 110);
		Phone.resume();
		Phone.sleep(4700);
		Phone.press(Canvas.KEY_NUM0);
		Phone.sleep(3000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.midlet().pauseApp();
		Phone.sleep(3000);
		Phone.press(Phone.LEFT_SOFT, Canvas.KEY_NUM0, Phone.DOWN, Phone.LEFT_SOFT);
		Phone.waitForScreen(MainMenuScreen.class);
		assertTrue(BaseScreen.hasSavedGrid);
		// About 11 s of sleeps pass between resume and leaving, so a width above zero shows the 3
		// s timer did not run out.
		assertTrue(BaseScreen.savedTimerWidth > 0);
	}

	@Test
	public void job06LeftGameResumesWithItsBoardLevelScoreAndTimer() {
		// Stores level 3, score 1500, the next level at 6000, a 40 s timer and width 70; leaving
		// at once must write the same values back.
		Phone.storeGame(board(), 3, 1500, 6000, 40000, 70);
		Phone.resume();
		Phone.leave();
		assertArrayEquals(board(), BaseScreen.grid);
		assertEquals(3, BaseScreen.savedLevel);
		assertEquals(1500, BaseScreen.savedScore);
		assertEquals(6000, BaseScreen.savedNextLevelScore);
		assertEquals(40000, BaseScreen.savedDropInterval);
		assertEquals(70, BaseScreen.savedTimerWidth);
	}

	@Test
	public void job07EmptyTimerOpensNameEntryOnlyForARecord() throws Exception {
		setTable(700, 600, 500, 400, 300, 200, 100);
		// A 1.1 s timer at width 1 ends soon after the game starts; 550 falls between 600 and 500,
		// so it ranks third.
		Phone.storeGame(board(), 3, 550, 6000, 1100, 1);
		Phone.resume();
		Phone.waitForScreen(NameEntryScreen.class);
		assertFalse(BaseScreen.hasSavedGrid);
		// c, then b, then the third letter stays a
		Phone.press(Phone.UP, Canvas.KEY_NUM2, Phone.RIGHT, Phone.UP, Canvas.KEY_NUM6, Phone.DOWN, Canvas.KEY_NUM2,
				Canvas.KEY_NUM6, Phone.LEFT_SOFT);
		Phone.waitForScreen(GameScreen.class);
		// 550 goes in at index 2, the rest move down one and 100 falls off the end.
		assertArrayEquals(new int[] { 700, 600, 550, 500, 400, 300, 200 }, BaseScreen.scores);
		assertArrayEquals(new int[] { 1, 2, 3, 3, 4, 5, 6 }, BaseScreen.levels);
		assertEquals("cba", new String(BaseScreen.initials[2]));
		assertEquals("rxx", new String(BaseScreen.initials[3]));
		assertEquals("uxx", new String(BaseScreen.initials[6]));
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(MainMenuScreen.class);

		// a score below the whole table ends the game with no name entry
		Phone.storeGame(board(), 1, 50, 2000, 1100, 1);
		Phone.resume();
		Phone.waitFor("the game over", () -> !BaseScreen.hasSavedGrid);
		Phone.sleep(300);
		assertTrue(Phone.current() instanceof GameScreen);
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(MainMenuScreen.class);
		assertEquals(200, BaseScreen.scores[6]);
	}

	@Test
	public void job08HiScoreShowsPaddedPointsAndLevels() throws Exception {
		setTable(123456, 4200, 300, 20, 1, 0, 0);
		Object screen = Phone.open(Phone.HISCORE, HiscoreScreen.class);
		StringBuffer[] points = (StringBuffer[]) value(screen, "pointsText");
		StringBuffer[] levels = (StringBuffer[]) value(screen, "levelText");
		assertEquals(7, points.length);
		assertEquals("123456", points[0].toString());
		// Points are padded with zeros to six digits and levels to two.
		assertEquals("004200", points[1].toString());
		assertEquals("000000", points[6].toString());
		assertEquals("02", levels[1].toString());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(MainMenuScreen.class);
	}

	@Test
	public void job09OptionsChangeDifficultyWithinOneToNineAndToggleSoundAndVibration() {
		Phone.open(Phone.OPTIONS, OptionsScreen.class);
		// From 4, right and key 6 each raise difficulty by one, to 6.
		Phone.press(Phone.RIGHT, Canvas.KEY_NUM6);
		assertEquals(6, BaseScreen.lives);
		for (int i = 0; i < 8; i++) {
			Phone.press(Phone.RIGHT);
		}
		assertEquals(9, BaseScreen.lives);
		for (int i = 0; i < 10; i++) {
			Phone.press(Canvas.KEY_NUM4);
		}
		assertEquals(1, BaseScreen.lives);
		// Down moves to sound and left switches it off; key 8 and right then do the same for
		// vibration.
		Phone.press(Phone.DOWN, Phone.LEFT);
		assertFalse(BaseScreen.soundEnabled);
		Phone.press(Canvas.KEY_NUM8, Phone.RIGHT);
		assertFalse(BaseScreen.vibrationEnabled);
		// Two presses of key 2 climb back to difficulty, where right raises 1 to 2.
		Phone.press(Canvas.KEY_NUM2, Canvas.KEY_NUM2, Phone.RIGHT);
		assertEquals(2, BaseScreen.lives);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(MainMenuScreen.class);
	}

	@Test
	public void job10HelpScrollsItsLinesAndTellsTheCursorKeys() throws Exception {
		Object screen = Phone.open(Phone.HELP, HelpScreen.class);
		for (int i = 0; i < 40; i++) {
			Phone.press(Phone.DOWN);
		}
		// Forty downs stop at 28, the last first line the help can show.
		assertEquals(28, value(screen, "firstLine"));
		Phone.midlet().getDisplayAccess().keyRepeated(Phone.UP);
		Phone.midlet().getDisplayAccess().keyRepeated(Canvas.KEY_NUM2);
		Phone.press(Canvas.KEY_NUM2, Canvas.KEY_NUM8);
		// Two repeats and key 2 move up three lines and key 8 down one: 28 - 3 + 1 = 26.
		assertEquals(26, value(screen, "firstLine"));
		String help = java.util.Arrays.toString((StringBuffer[]) value(screen, "helpLines"));
		// the keypad's diagonals as GameScreen.moveCursor takes them
		for (String line : new String[] { "1 -> Upleft", "3 -> Upright", "7 -> Downleft", "9 -> Downright" }) {
			assertTrue(line, help.contains(line));
		}
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(MainMenuScreen.class);
	}

	@Test
	public void job11CreditsScrollUpAndLoop() throws Exception {
		Object screen = Phone.open(Phone.CREDITS, CreditsScreen.class);
		int start = (Integer) value(screen, "scrollY");
		Phone.waitFor("the credits to scroll", () -> (Integer) value(screen, "scrollY") < start - 5);
		// Setting scrollY to minus the total height puts the text just past its end.
		field(screen, "scrollY").set(screen, -(Integer) value(screen, "totalHeight"));
		// Above 100 again means the credits started over from below.
		Phone.waitFor("the credits to start again", () -> (Integer) value(screen, "scrollY") > 100);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(MainMenuScreen.class);
	}

	@Test
	public void job13SoundAndVibraOnlyWhileSwitchedOn() {
		Phone.waitForScreen(MainMenuScreen.class);
		BaseScreen.hasSavedGrid = false;
		Phone.takePrinted();
		Phone.open(Phone.RESUME);
		String printed = Phone.takePrinted();
		assertTrue(printed.contains("Sound: "));
		assertTrue(printed.contains("Vibra: "));

		BaseScreen.soundEnabled = false;
		BaseScreen.vibrationEnabled = false;
		Phone.open(Phone.RESUME);
		printed = Phone.takePrinted();
		assertFalse(printed.contains("Sound: "));
		assertFalse(printed.contains("Vibra: "));
	}

	@Test
	public void ruleSwapsThatMakeRunsScoreByComboLengthAndDifficulty() {
		// row 5: 0 0 4 with a 0 above the 4, and a 0 diagonal to it
		BaseScreen.lives = 5;
		// Row 5 starts 0 2 4 in the plain board, so the cells make it 0 0 4; (2,4) becomes 0 and
		// (3,4) is 0 already.
		Phone.storeGame(board(new int[] { 1, 5, 0 }, new int[] { 2, 4, 0 }), 1, 0, 2000, 50000, 110);
		Phone.resume();
		Phone.takePrinted();
		// from (3,3): down-left, down, select; up-right to the diagonal 0, select: no neighbour
		Phone.press(Canvas.KEY_NUM7, Phone.DOWN, Phone.LEFT_SOFT, Canvas.KEY_NUM3, Phone.SELECT);
		Phone.sleep(500);
		assertEquals(0, BaseScreen.score);
		// Left to (2,4), select, down, select swaps the 0 and the 4, so row 5 reads 0 0 0.
		Phone.press(Phone.LEFT, Canvas.KEY_NUM5, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
		Phone.waitFor("the horizontal run to score", () -> BaseScreen.score > 0);
		Phone.sleep(1000);
		// One run of three tiles at difficulty 5, whose factor is 3: 1 × 3 × 3 × 10 = 90.
		assertEquals(1 * 3 * 3 * 10, BaseScreen.score);
		String printed = Phone.takePrinted();
		assertTrue(printed.contains("Sound: 1047 Hz"));
		assertTrue(printed.contains("Vibra: 8%"));
		Phone.leave();

		// column 6: 1 1 under a 0 with a 1 left of it
		BaseScreen.lives = 3;
		Phone.storeGame(board(new int[] { 6, 5, 1 }, new int[] { 5, 3, 1 }), 1, 0, 2000, 50000, 110);
		Phone.resume();
		// Selects (5,3) and swaps it right into (6,3), making column 6 read 1 1 1 from row 3 down.
		Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.SELECT, Canvas.KEY_NUM6, Phone.SELECT);
		Phone.waitFor("the vertical run to score", () -> BaseScreen.score > 0);
		Phone.sleep(1000);
		// The same run, but difficulty 3 uses factor 2: 1 × 3 × 2 × 10 = 60.
		assertEquals(1 * 3 * 2 * 10, BaseScreen.score);
		Phone.leave();

		// an L of 1s with its corner at (2,4): both runs clear and column 2 keeps its other tiles
		BaseScreen.lives = 4;
		Phone.storeGame(board(new int[] { 2, 0, 0 }, new int[] { 2, 1, 2 }, new int[] { 2, 3, 1 },
				new int[] { 0, 4, 1 }, new int[] { 1, 4, 1 }, new int[] { 2, 5, 1 }), 1, 0, 2000, 50000, 110);
		Phone.resume();
		// Swapping (2,4) with the 1 below it makes row 4 and column 2 each a run of three 1s
		// meeting at (2,4).
		Phone.press(Canvas.KEY_NUM7, Phone.SELECT, Phone.DOWN, Phone.SELECT);
		Phone.waitFor("the L to score", () -> BaseScreen.score > 0);
		Phone.sleep(1000);
		Phone.leave();
		// Each run counts three tiles, the second at twice the first's weight: (3 + 6) × 2 × 10 =
		// 180.
		assertEquals((1 * 3 + 2 * 3) * 2 * 10, BaseScreen.savedScore);
		// Rows 2 to 4 clear, and the 0 and 2 from rows 0 and 1 fall to rows 3 and 4 above the 3
		// left in row 5.
		assertArrayEquals(new int[] { 0, 2, 3 }, new int[] { BaseScreen.grid[3][2], BaseScreen.grid[4][2], BaseScreen.grid[5][2] });
	}

	@Test
	public void ruleSwapWithoutRunSwapsBackAndKeepsTheScore() {
		Phone.storeGame(board(), 1, 100, 2000, 50000, 110);
		Phone.resume();
		Phone.takePrinted();
		Phone.press(Phone.SELECT, Phone.RIGHT, Phone.SELECT);
		// The 50% vibra marks the swap back; each check of the wait also drains the printed text.
		Phone.waitFor("the swap back", () -> Phone.takePrinted().contains("Vibra: 50%"));
		Phone.sleep(1000);
		Phone.leave();
		assertArrayEquals(board(), BaseScreen.grid);
		assertEquals(100, BaseScreen.savedScore);
	}

	@Test
	public void ruleLevelUpAtTwoThousandPerLevelShortensTheTimer() {
		// Score 2000 already meets the next level's 2000, so level 2 comes at once.
		Phone.storeGame(board(), 1, 2000, 2000, 50000, 60);
		Phone.resume();
		Phone.waitFor("level 2", () -> BaseScreen.level == 2);
		Phone.leave();
		assertEquals(2, BaseScreen.savedLevel);
		assertEquals(4000, BaseScreen.savedNextLevelScore);
		// At difficulty 4 the interval falls by 2500 / 4 = 625 ms, to 49375.
		assertEquals(50000 - 2500 / 4, BaseScreen.savedDropInterval);
		assertEquals(110, BaseScreen.savedTimerWidth);
	}

	@Test
	public void ruleTimerBarEmptiesInItsDuration() {
		javax.microedition.lcdui.Graphics g = Image.createImage(128, 128).getGraphics();
		TimerBar timer = new TimerBar(1000, 100, 3);
		long start = System.currentTimeMillis();
		while (!timer.isEmpty()) {
			timer.draw(g, 0, 0);
			Phone.sleep(15);
		}
		long took = System.currentTimeMillis() - start;
		// The bar is given 1000 ms; the upper bound leaves room for the 15 ms steps and the
		// drawing time.
		assertTrue("took " + took, took >= 990 && took < 1250);
	}
}
