/*
 * Checks the record store in a host of its own, where the first start finds no store. The quit
 * test changes the options, the top score and a left game, ends the MIDlet and expects loadRecord
 * to bring them all back. The rule test runs after it by name order, first on the record that quit
 * wrote and then with no store at all.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The record store, in a host of its own: the first start finds no store, and quitting ends the
 * MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PersistenceTest {

	@BeforeClass
	public static void startHost() {
		Phone.start();
	}

	@Test
	public void job12QuitWritesSettingsTableAndStoredGameForTheNextStart() throws Exception {
		// defaults when no store exists
		assertEquals(4, BaseScreen.lives);
		assertTrue(BaseScreen.soundEnabled && BaseScreen.vibrationEnabled);
		assertFalse(BaseScreen.hasSavedGrid);
		assertEquals("r3d", new String(BaseScreen.initials[6]));

		Phone.press(Phone.SELECT, Phone.SELECT);
		Phone.open(Phone.OPTIONS, OptionsScreen.class);
		// Two rights take difficulty from 4 to 6, then down moves to sound and right switches it
		// off, the values the asserts after the quit expect.
		Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.RIGHT_SOFT);
		BaseScreen.scores[0] = 900;
		Phone.open(Phone.NEW_GAME, GameScreen.class);
		Phone.leave();
		// Cloning an int[][] copies only the row references, so each row is cloned too; otherwise
		// the write to grid[2][3] below would reach the copy as well.
		int[][] stored = BaseScreen.grid.clone();
		for (int row = 0; row < 6; row++) {
			stored[row] = stored[row].clone();
		}
		// Kept before the quit, since once the MIDlet ends the display no longer shows a
		// BaseScreen to call loadRecord on.
		BaseScreen screen = (BaseScreen) Phone.current();
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the MIDlet to end", () -> !(Phone.current() instanceof BaseScreen));

		// what the next start reads
		BaseScreen.lives = 1;
		BaseScreen.soundEnabled = true;
		BaseScreen.scores[0] = 0;
		BaseScreen.hasSavedGrid = false;
		BaseScreen.grid[2][3] = -1;
		assertTrue(screen.loadRecord());
		assertEquals(6, BaseScreen.lives);
		assertFalse(BaseScreen.soundEnabled);
		assertEquals(900, BaseScreen.scores[0]);
		assertTrue(BaseScreen.hasSavedGrid);
		assertArrayEquals(stored, BaseScreen.grid);
		// 200000 / 6 = 33333, the interval a game started at difficulty 6 stores.
		assertEquals(200000 / 6, BaseScreen.savedDropInterval);
	}

	@Test
	public void ruleRecordWithoutStoredGameKeepsTheGridAndNoStoreGivesDefaults() throws Exception {
		BaseScreen screen = new HelpScreen();
		BaseScreen.hasSavedGrid = false;
		BaseScreen.level = 5;
		BaseScreen.initials[1] = "abc".toCharArray();
		// a save replaces the record that the quit above wrote, so the store does not fill up
		screen.saveRecord();
		RecordStore store = RecordStore.openRecordStore("SmallFaces", false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();
		BaseScreen.level = 0;
		BaseScreen.grid[0][0] = 4;
		BaseScreen.initials[1] = "zzz".toCharArray();
		assertTrue(screen.loadRecord());
		assertEquals(5, BaseScreen.level);
		assertEquals("abc", new String(BaseScreen.initials[1]));
		assertFalse(BaseScreen.hasSavedGrid);
		assertEquals(4, BaseScreen.grid[0][0]);

		RecordStore.deleteRecordStore("SmallFaces");
		assertFalse(screen.loadRecord());
		// With no store to read, initData sets the defaults the first start showed.
		screen.initData();
		assertEquals(4, BaseScreen.lives);
		assertEquals(1, BaseScreen.level);
		assertEquals("r3d", new String(BaseScreen.initials[1]));
		assertEquals(-1, BaseScreen.grid[0][0]);
	}
}
