import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends BaseScreen {

	//	 Menus
	private MenuList gameOverMenu = null;
	private MenuList pauseMenu = null;
	// texts for the menus' titles and items
	private static StringBuffer gameOverText = new StringBuffer("Game Over");
	private static StringBuffer quitText = new StringBuffer("Quit");
	private static StringBuffer pauseText = new StringBuffer("Pause");
	private static StringBuffer resumeText = new StringBuffer("Resume");
	// Game state
	private boolean started;
	// Constants
	private final int maxLives = 3;
	private final int initialHints = 2;
	private final int tileKinds = 5;
	private final int scoreStep = 10;
	private final int levelScoreStep = 2000;
	private final int bonusCells = 4;
	private final int boardRows = 6;
	// Hint cursor state
	private int hintCol;
	private int hintRow;
	private int hintCount;
	private boolean hintActive;
	// Timing
	private final long popupDelay = 800;
	private final long levelPopupDelay = 3500;
	private final long startPopupDelay = 1000;
	private final long initialDropInterval = 200000;
	private final long minDropInterval = 5000;
	private final long dropIntervalStep = 2500;
	private long dropInterval;
	// Board grid
	private SlideAnimator[][] board = null;
	private int[] columnFill = null;
	// Board/viewport metrics
	private int cellWidth;
	private int cellHeight;
	private int boardWidth;
	private int boardHeight;
	private int popupX;
	private int popupY;
	// Random
	private Random random = null;
	// Dirty rectangles
	private static boolean[] dirtyFlags = null;
	private static boolean scoreTextDirty;
	private int prevCursorX;
	private int prevCursorY;
	// positions of the status area images
	private static final int[][] statusImagePositions = {
			{ 0, 0 },
			{ 120, 0 },
			{ 0, 96 },
			{ 52, 116 }
	};
	// board and status bar layout
	private final int boardX = 8;
	private final int boardY = 0;
	private final int timerX = 9;
	private final int timerY = 99;
	private final int timerBarX = 110;
	private final int timerBarY = 3;
	private final int scoreX = 44;
	private final int scoreY = 106;
	private final int levelX = 101;
	private final int levelY = 106;
	// start phases
	private final int stateIdle = 0;
	private final int stateActive = 1;
	private final int stateDone = 2;
	private int phase;
	private int cursorX;
	private int cursorY;
	private int selectedX;
	private int selectedY;
	//	Board state
	private boolean selecting;
	private boolean tilesMoving;
	private boolean paused;
	private boolean timeUp;
	private boolean endless;
	private boolean warned;
	private int comboCount;
	private int nextLevelScore;
	//	Board cell state
	private final int emptyTile = -1;
	//	Neighbor constants
	private final int dirUp = 0;
	private final int dirDown = 1;
	private final int dirLeft = 2;
	private final int dirRight = 3;
	private final int[][] directionOffsets = {
			{ 0, -1 },
			{ 0, 1 },
			{ -1, 0 },
			{ 1, 0 }
	};
	/**
	 * Index i holds the reverse of direction i: up and down are 0 and 1, left and right are 2 and
	 * 3.
	 */
	private final int[] oppositeDirection = { 1, 0, 3, 2 };
	//	Neighbor counts
	private static int[] neighborCounts = { 0, 0, 0, 0 };
	//	Score display buffer
	private StringBuffer scoreBuffer;
	//	Timers
	private TimerBar timer;
	private TimedBubble popup;
	private boolean popupShowing;
	// some more texts
	private static StringBuffer levelPrefix = new StringBuffer("Level ");
	private static StringBuffer shortLevelPrefix = new StringBuffer("Lv ");
	private static StringBuffer pointsSuffix = new StringBuffer(" pts");
	private static StringBuffer startText = new StringBuffer("Start!");
	private static StringBuffer practiceText = new StringBuffer("Practice");
	private static StringBuffer dashText = new StringBuffer("-");

	/**
	 * Constructor
	 */
	public GameScreen() {

	}

	/**
	 * Opens the screen with the given parent
	 *
	 * @param	midlet	the main midlet instance
	 * @param	previous	the previous screen
	 */
	public void open(SmallFacesMidlet midlet, BaseScreen previous) {

		// store midlet and previous screen
		this.midlet = midlet;
		this.previous = previous;

		screenId = 1;

		showBackButton();
		showSelectButton();

		// and last the menus
		gameOverMenu = new MenuList(colorFont, 1, width, height);
		gameOverMenu.setTitle(gameOverText);
		gameOverMenu.setItem(0, quitText, false);
		gameOverMenu.layout();

		pauseMenu = new MenuList(colorFont, 2, width, height);
		pauseMenu.setTitle(pauseText);
		pauseMenu.setItem(0, resumeText, false);
		pauseMenu.setItem(1, quitText, false);
		pauseMenu.layout();

		// initialize thread
		try {
			// start screen thread
			thread = new Thread(this);
			thread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Draws the screen.
	 *
	 * @param	g	Graphics device to draw on
	 */
	public void paint(Graphics g) {

		// check if game over
		if (started) {
			// check if paused
			if (paused) {
				// render the (resume) menu
				pauseMenu.render(g);
			} else {
				// check if the time is up
				if (timeUp) {
					// play sound
					playSound(4);
					// check for a highscore
					if (insertScore(null, false)) {
						// yes: enter name
						NameEntryScreen entry = new NameEntryScreen();
						entry.open(midlet, this);
						// show the new screen
						Display.getDisplay(midlet).setCurrent(entry);
					}
					// clean up
					started = false;
					// no more continuing
					hasSavedGrid = false;
				} else {
					// Game loop ...
					// update the timer, ...
					updateGame();
					// ... and render the main screen
					drawBoard(g);
				}
			}
		} else {
			// render the (game over) menu
			gameOverMenu.render(g);
		}

		// render the menu buttons
		drawOverlay(g);
	}

	/**
	 * Invoked when this screen is displayed; forces a full repaint.
	 */
	public void showNotify() {

		// mark whole screen dirty
		markAllDirty();
	}

	/**
	 * Called when a key is pressed.
	 *
	 * @param	key	the key code of the key that was pressed
	 */
	public void keyPressed(int key) {
		// check if paused or game over
		if (paused) {
			// Handle menu actions depending on the selected item
			switch (key) {
				case -7:
					// right soft key: resume game
					playSound(3);
					// The menu area is marked dirty so the board cells under it are redrawn after
					// resuming.
					markDirtyRegion(pauseMenu.getX(), pauseMenu.getY(), pauseMenu.getWidth(), pauseMenu.getHeight());
					resumeGame();
					break;
				case -6:
				case -5:
				case Canvas.KEY_NUM5:
					if (pauseMenu.getSelected() == 0) {
						playSound(3);
						// resume game
						markDirtyRegion(pauseMenu.getX(), pauseMenu.getY(), pauseMenu.getWidth(), pauseMenu.getHeight());
						resumeGame();
					} else {
						// leave the game
						goBack();
					}
					break;
				case -1:
				case Canvas.KEY_NUM2:
					// move cursor
					playSound(3);
					pauseMenu.selectPrevious();
					break;
				case -2:
				case Canvas.KEY_NUM8:
					// move cursor
					playSound(3);
					pauseMenu.selectNext();
					break;
				default:
					break;  // do nothing
			}
		} else {
			// check if game over
			if (!started) {
				// press any key to continue
				goBack();
			} else {
				switch (key) {
					case -7:
						// right soft key: leave the game
						goBack();
						break;
					case -6:
					case -5:
					case Canvas.KEY_NUM5:
						// toggle the current selection
						if (!timeUp) {
							toggleSelection();
						}
						break;
					case Canvas.KEY_NUM0:
						// use keypad "0" to pause the game
						playSound(3);
						pauseGame();
						break;
					default:
						// move cursor
						if (!timeUp) {
							moveCursor(key);
						}
						break;
				}
			}
		}
	}

	/**
	 * Deallocates resources needed by the screen. Called directly before the
	 * screen quits, so the arrays and instances can be removed by the garbage collector.
	 */
	public void release() {

		// release board
		for (int i = 0; i < boardRows; i++) {
			board[i] = null;
		}
		board = null;

		// release menus
		if (gameOverMenu != null) {
			gameOverMenu.release();
			gameOverMenu = null;
		}
		if (pauseMenu != null) {
			pauseMenu.release();
			pauseMenu = null;
		}
		dirtyFlags = null;
		scoreBuffer = null;
		timer = null;
		popup = null;
		random = null;

		// call garbage collector
		System.gc();
	}

	/**
	 * Leaves the game and returns to the previous screen,
	 * storing a running game first.
	 */
	public void goBack() {

		// check if the game is running
		if (started) {
			// save game
			saveState();
		}

		// return to previous screen
		Display.getDisplay(midlet).setCurrent(previous);
	}

	/**
	 * Starts the game.
	 * This should be called after the screen is opened
	 * to allocate the other resources.
	 *
	 * @param practiceMode true to play without timer and levels
	 * @param loadGame     true to continue the stored game
	 */
	public void startGame(boolean practiceMode, boolean loadGame) {

		// create random number generator
		random = new Random(System.currentTimeMillis());

		// create dirty flags array
		dirtyFlags = new boolean[4];

		// get metrics
		cellWidth = tileSprites.glyphWidth(0);
		cellHeight = tileSprites.getImageHeight();
		boardWidth = cellWidth * (boardRows + 1);
		boardHeight = cellHeight * boardRows;
		cursorX = cellWidth * (boardRows >> 1);
		cursorY = cellHeight * (boardRows >> 1);
		prevCursorX = cursorX;
		prevCursorY = cursorY;
		// The popup is centered on the board, offset by boardX and boardY.
		popupX = (boardWidth >> 1) + boardX;
		popupY = (boardHeight >> 1) + boardY;

		// reset game data
		selecting = false;
		paused = false;
		timeUp = false;
		tilesMoving = true;
		phase = stateIdle;
		warned = false;
		hintCount = 0;
		hintRow = 0;
		hintCol = 0;
		hintActive = false;
		score = 0;
		comboCount = 0;
		level = 1;
		nextLevelScore = levelScoreStep;

		// create and initialize the board
		initBoard();

		// init timer
		dropInterval = initialDropInterval / lives;
		endless = practiceMode;

		// check if practice mode
		if (!endless) {
			// create the timer
			timer = new TimerBar(dropInterval, timerBarX, timerBarY);
			// The timer stays paused until the start popups finish in updateGame.
			timer.pause();
			timer.setDirty(true);
		}

		// check if game should be loaded
		// (or start new / default game)
		if (loadGame) {
			// This must run after the timer is created, because restoring the game resets the
			// timer and sets its width.
			restoreState();
		}

		// create level/score display buffer
		scoreBuffer = new StringBuffer(15);
		scoreBuffer.setLength(0);

		// check if practice mode
		if (!endless) {
			// no: get level info
			scoreBuffer.append(levelPrefix);
			scoreBuffer.append(level);
		} else {
			// yes: get practice info
			scoreBuffer.append(practiceText);
		}

		// create the level popup
		popup = new TimedBubble(
				colorFont, scoreBuffer,
				levelPopupDelay, true,
				popupX, popupY, width, height);
		playSound(0);
		popupShowing = true;
		// mark whole screen dirty
		markAllDirty();
		// mark game started
		started = true;
		// clean up
		System.gc();
	}

	/**
	 * Initializes board.
	 */
	private void initBoard() {

		// reset random generator
		random.setSeed(System.currentTimeMillis());

		// create tiles array
		board = new SlideAnimator[boardRows][];
		for (int i = 0; i < boardRows; i++) {
			board[i] = new SlideAnimator[boardRows + 1];
			for (int j = 0; j < boardRows + 1; j++) {
				board[i][j] = new SlideAnimator();
			}
		}
		columnFill = new int[boardRows + 1];
		// Every column starts with a count of 6 empty cells, so the first fillBoard fills the
		// whole board.
		columnFill[0] = columnFill[1] = columnFill[2] = columnFill[3] = columnFill[4]
				= columnFill[5] = columnFill[6] = boardRows;

		// fill board
		fillBoard();
	}

	/**
	 * Marks the whole Screen as dirty, forcing a full repaint.
	 * This is called, for instance, when returning to the game,
	 * or when a popup has expired.
	 */
	public void markAllDirty() {

		// mark all tiles dirty
		for (int col = 0; col < boardRows + 1; col++) {
			for (int row = 0; row < boardRows; row++) {
				board[row][col].changed = true;
			}
		}
		// mark status bar dirty
		for (int i = 0; i < dirtyFlags.length; i++) {
			dirtyFlags[i] = true;
		}
		scoreTextDirty = true;
	}

	/**
	 * Marks rectangular region of the Screen as dirty, to be repainted.
	 *
	 * @param x      the x coordinate of the region to be marked dirty
	 * @param y      the y coordinate of the region to be marked dirty
	 * @param width  the width of the region to be marked dirty
	 * @param height the height of the region to be marked dirty
	 */
	public void markDirtyRegion(int x, int y, int width, int height) {

		// Converts a screen rectangle into board cells. Coordinates to the left of or above the
		// board give negative indexes, and the range check below skips them.
		int startCol = (x - boardX) / cellWidth;
		int startRow = (y - boardY) / cellHeight;
		// The extra column and the remainder bump below cover partial cells at both edges.
		// Example: cellWidth 16, x = 20, width = 20 gives startCol 0 and cols 3.
		int cols = (width / cellWidth) + 1;
		int rows = (height / cellHeight) + 1;
		int x2 = x + width;

		// check if the status border areas are dirty
		if ((x < boardX) && (x2 > 0)) {
			dirtyFlags[0] = true;
		}
		if ((x2 > statusImagePositions[1][0]) && (x < this.width)) {
			dirtyFlags[1] = true;
		}

		// correct column and row count
		if (width % cellWidth != 0) {
			cols++;
		}
		if (height % cellHeight != 0) {
			rows++;
		}

		// mark the tiles in the region dirty
		for (int row = startRow; row < startRow + rows; row++) {
			for (int col = startCol; col < startCol + cols; col++) {
				if ((row >= 0) && (row < boardRows) && (col >= 0) && (col < (boardRows + 1))) {
					board[row][col].changed = true;
				}
			}
		}
	}

	/**
	 * Renders the Screen.
	 *
	 * @param g the Graphics object used to render the Screen
	 */
	public void drawBoard(Graphics g) {

		int x;
		int y;

		// repaint the cursor area if it has moved
		if ((prevCursorX != cursorX) || (prevCursorY != cursorY)) {
			// The cursor image is drawn offset by half a cell, so it overlaps the cells to the
			// right, below and lower right. Those cells are repainted when it moves.
			int cursorCol = prevCursorX / cellWidth;
			int cursorRow = prevCursorY / cellHeight;
			// set the tile on the right dirty
			if (cursorCol == boardRows) {
				dirtyFlags[1] = true;
			} else {
				board[cursorRow][cursorCol + 1].changed = true;
			}
			// set the tile at the bottom dirty
			if (cursorRow == boardRows - 1) {
				dirtyFlags[2] = true;
				scoreTextDirty = true;
				if (!endless) {
					timer.setDirty(true);
				}
			} else {
				board[cursorRow + 1][cursorCol].changed = true;
			}
			// set the tile at the lower right dirty
			if ((cursorCol < boardRows) &&
					(cursorRow < boardRows - 1)) {
				board[cursorRow + 1][cursorCol + 1].changed = true;
			}
			// set the tile itself dirty
			board[cursorRow][cursorCol].changed = true;
			prevCursorX = cursorX;
			prevCursorY = cursorY;
		}


		// redraw the status screen parts
		if (dirtyFlags[0]) {
			g.drawImage(uiImages[0], statusImagePositions[0][0], statusImagePositions[0][1], Graphics.TOP | Graphics.LEFT);
			dirtyFlags[0] = false;
		}
		if (dirtyFlags[1]) {
			g.drawImage(uiImages[1], statusImagePositions[1][0], statusImagePositions[1][1], Graphics.TOP | Graphics.LEFT);
			dirtyFlags[1] = false;
		}
		if (dirtyFlags[2]) {
			g.drawImage(uiImages[2], statusImagePositions[2][0], statusImagePositions[2][1], Graphics.TOP | Graphics.LEFT);
			dirtyFlags[2] = false;
		}
		if (dirtyFlags[3]) {
			g.drawImage(uiImages[3], statusImagePositions[3][0], statusImagePositions[3][1], Graphics.TOP | Graphics.LEFT);
			dirtyFlags[3] = false;
		}

		// draw the board background
		y = boardY;
		for (int row = 0; row < boardRows; row++) {
			x = boardX;
			for (int col = 0; col < boardRows + 1; col++) {
				// The background glyph is drawn only under cells with an active animation step, so
				// sliding tiles do not leave trails.
				if (board[row][col].direction != emptyTile) {
					// board background
					tileSprites.drawGlyph(g, 15, x, y);
				}
				x += cellWidth;
			}
			y += cellHeight;
		}

		// draw the board tiles
		y = boardY;
		for (int row = 0; row < boardRows; row++) {
			x = boardX;
			for (int col = 0; col < boardRows + 1; col++) {
				switch (board[row][col].direction) {
					case emptyTile:
						// draw hint correctly
						if (hintActive &&
								(hintCol == col) &&
								(hintRow == row)) {
							if (hintCount > 0) {
								tileSprites.drawGlyph(g, 10 + board[row][col].piece, x, y);
								hintCount--;
								board[row][col].changed = false;
							} else {
								hintActive = false;
								board[row][col].changed = true;
							}
						} else {
							// check if tile changed
							if ((board[row][col].piece != emptyTile) &&
									(board[row][col].changed)) {
								// yes: draw changed tile
								tileSprites.drawGlyph(g, 0 + board[row][col].piece, x, y);
								board[row][col].changed = false;
							}
						}
						break;
					// Step value 4 is the falling animation set by configure in fillBoard and
					// collapseColumn, and it uses the glyph set at 5 + type.
					case 4:
						// draw falling tile
						tileSprites.drawGlyph(g,
								5 + board[row][col].piece,
								board[row][col].x + boardX, board[row][col].y + boardY);
						break;
					default:
						// draw sliding tile
						tileSprites.drawGlyph(g,
								0 + board[row][col].piece,
								board[row][col].x + boardX, board[row][col].y + boardY);
				}
				x += cellWidth;
			}
			y += cellHeight;
		}

		// write score text
		if (scoreTextDirty) {
			// reset the buffer
			scoreBuffer.setLength(0);
			scoreBuffer.append(score);
			scoreBuffer.append(pointsSuffix);
			smallFont.drawAligned(g, scoreBuffer, scoreX, scoreY, Graphics.HCENTER);
			// check if practice mode
			scoreBuffer.setLength(0);
			if (endless) {
				// yes: draw dash
				scoreBuffer.append(dashText);
			} else {
				// no: draw level info
				scoreBuffer.append(shortLevelPrefix);
				scoreBuffer.append(level);
			}
			smallFont.drawAligned(g, scoreBuffer, levelX, levelY, Graphics.HCENTER);
			scoreTextDirty = false;
		}
		// update the timer
		if (!endless) {
			timer.draw(g, timerX, timerY);
		}

		// draw the cursors
		if (selecting) {
			g.drawImage(selectOnImage, selectedX + boardX, selectedY + boardY, Graphics.TOP | Graphics.LEFT);
		}
		// Offsetting by half a cell places the cursor image across cell corners rather than on one
		// cell.
		g.drawImage(selectOffImage, cursorX + (cellWidth >> 1) + boardX, cursorY + (cellHeight >> 1) + boardY, Graphics.TOP | Graphics.LEFT);

		// draw the popup text
		if (popupShowing) {
			// check if popup expired
			if (popup.isExpired()) {
				// yes: mark screen dirty
				markAllDirty();
				popupShowing = false;
			} else {
				// no: redraw the text
				popup.setDirty(true);
				popup.render(g);
			}
		}
	}

	/**
	 * Selects the tile at the cursor, or swaps it with the selected one.
	 */
	public void toggleSelection() {

		// ignore while tiles are moving
		if (tilesMoving) {
			// cannot select
			return;
		}
		if (selecting) {
			// get cursor position
			int x0 = cursorX / cellWidth;
			int y0 = cursorY / cellHeight;
			// get last selected gem tile
			int x1 = selectedX / cellWidth;
			int y1 = selectedY / cellHeight;
			// try to swap them
			swapTiles(x0, y0, x1, y1);
			// end selection
			selecting = false;
			warned = false;
			// set the selected tile marked dirty
			board[y1][x1].changed = true;
		} else {
			// select the current tile
			selectedX = cursorX;
			selectedY = cursorY;
			selecting = true;
		}
	}

	/**
	 * Swaps tiles.
	 *
	 * @param x0 origin X
	 * @param y0 origin Y
	 * @param x1 dest X
	 * @param y1 dest Y
	 */
	public void swapTiles(int x0, int y0, int x1, int y1) {

		int dir;
		short movedPiece;

		// check if the cursor field is next to the selected field
		dir = directionIndex(x0, y0, x1, y1);
		if (dir != -1) {
			// get id of the moved slice
			movedPiece = board[y0][x0].piece;
			// swap tiles on the board
			board[y0][x0].piece = board[y1][x1].piece;
			board[y1][x1].piece = movedPiece;
			// set origin and destination for swapping
			board[y0][x0].reconfigure(
					(short) dir,
					(short) selectedX, (short) selectedY,
					(short) cursorX, (short) cursorY,
					(short) 2);
			board[y1][x1].reconfigure(
					(short) oppositeDirection[dir],
					(short) cursorX, (short) cursorY,
					(short) selectedX, (short) selectedY,
					(short) 2);
			// play sound
			playSound(1);
			// swap back if neither tile forms a match
			if (!createsMatch(board[y0][x0].piece, x0, y0) &&
					!createsMatch(board[y1][x1].piece, x1, y1)) {
				board[y0][x0].queue(board[y1][x1].piece);
				board[y1][x1].queue(board[y0][x0].piece);
			}
		}
	}

	/**
	 * Detects whether a match will be created for the
	 * slice at the given position.
	 *
	 * @param piece slice type
	 * @param x     X coordinate
	 * @param y     Y coordinate
	 */
	private boolean createsMatch(int piece, int x, int y) {

		boolean matches = false;
		int d;

		// count all directions
		d = 0;
		while (d < 4) {
			neighborCounts[d] = countAligned(d, piece, x, y);
			d++;
		}

		// a run of three or more in either axis is a match
		if ((neighborCounts[dirUp] + neighborCounts[dirDown] + 1 >= 3) ||
				(neighborCounts[dirLeft] + neighborCounts[dirRight] + 1 >= 3)) {
			matches = true;
		}

		//  All Done
		return matches;
	}

	/**
	 * Count the number of neighbor slices of the same type as
	 * found in a particular direction of the slice at the given position.
	 *
	 * @param dir   direction index
	 * @param piece slice type
	 * @param x     X coordinate
	 * @param y     Y coordinate
	 */
	private int countAligned(int dir, int piece, int x, int y) {

		boolean stopped = false;
		int count = 0;
		int myX = x;
		int myY = y;
		do {
			// get board coordinates in current direction
			myX += directionOffsets[dir][0];
			myY += directionOffsets[dir][1];
			// check if we can move
			if ((myX >= 0) &&
					(myX < boardRows + 1) &&
					(myY >= 0) &&
					(myY < boardRows)) {
				// check if it matches the one we're looking for
				if (board[myY][myX].piece != piece) {
					stopped = true;
				} else {
					count++;
				}
			} else {
				stopped = true;
			}
		} while (!stopped);
		// return via common return point
		return count;
	}

	/**
	 * Forms collections of horizontal and vertical
	 * slices that meet the number-in-a-row requirement.
	 */
	private boolean clearMatches() {

		boolean foundScore = false;

		// reset use counters for the columns
		for (int i = 0; i < boardRows + 1; i++) {
			columnFill[i] = 0;
		}

		// for each column
		// while we haven't scored...
		int x = 0;
		while (x < boardRows + 1 && (!foundScore)) {
			columnFill[x] = 0;
			// for each row
			// while we haven't scored
			int y = 0;
			while (y < boardRows && (!foundScore)) {
				if (scoreAt(x, y)) {
					if (comboCount >= 1) {
						// play sound and vibrate
						playTone(comboCount);
						vibrate(comboCount << 3, 100);
					}
					foundScore = true;
				}
				y++;
			}
			x++;
		}

		//  All Done
		return foundScore;
	}

	/**
	 * Scores and removes the runs through the tile at the given position.
	 *
	 * @param x column of the tile
	 * @param y row of the tile
	 */
	private boolean scoreAt(int x, int y) {

		int myX;
		int myY;
		int extent;
		boolean scored = false;
		int total;

		if (board[y][x].piece == emptyTile) {
			return false;
		}

		// points earned
		total = 0;

		// get the neighbor counts stored in the tile
		neighborCounts[dirUp] = board[y][x].counters[dirUp];
		neighborCounts[dirDown] = board[y][x].counters[dirDown];
		neighborCounts[dirLeft] = board[y][x].counters[dirLeft];
		neighborCounts[dirRight] = board[y][x].counters[dirRight];
		// position of the score popup
		myX = 0;
		myY = 0;

		// get slice counts
		// (up and down)
		extent = neighborCounts[dirUp] + neighborCounts[dirDown] + 1;
		if (extent >= 3) {
			// valid slice, calc position
			int top = y - neighborCounts[dirUp];
			int bottom = y + neighborCounts[dirDown];
			// calc center of slice in screen coordinates
			myX = x * cellWidth + (cellWidth >> 1) + boardX;
			// The popup is centered on the middle of the run in screen pixels. The half-cell
			// offset moves it from a cell's corner to its center.
			myY = ((top * cellHeight + bottom * cellHeight) >> 1) + (cellHeight >> 1) + boardY;
			// remove the run and let the tiles above fall
			collapseColumn(x, top, bottom);
			comboCount++;
			// give multiplied points
			total = total + (comboCount * extent) * ((lives + 1) >> 1);
			scored = true;
		}

		// get slice counts
		// (left and right)
		extent = neighborCounts[dirLeft] + neighborCounts[dirRight] + 1;
		if (extent >= 3) {
			int left = x - neighborCounts[dirLeft];
			int right = x + neighborCounts[dirRight];
			// calc center of slice in screen coordinates
			myX = ((right * cellWidth + left * cellWidth) >> 1) + (cellWidth >> 1) + boardX;
			myY = y * cellHeight + (cellHeight >> 1) + boardY;
			// left wall up to right wall
			for (int col = left; col <= right; col++) {
				// the shared tile already went with the vertical run
				if (col != x || !scored) {
					collapseColumn(col, y, y);
				}
			}
			// give multiplied points
			comboCount++;
			total = total + (comboCount * extent) * ((lives + 1) >> 1);
			scored = true;
		}

		// check if anything scored
		// (i.e. check more than zero points)
		if (total > 0) {
			// get points ....
			total = total * scoreStep;
			// ...and add them to the score
			score += total;
			scoreTextDirty = true;
			dirtyFlags[2] = true;
			// update the timer
			if (!endless) {
				// The time bonus is 100 per point. Example: 60 points adds 6000 to the timer.
				timer.addTime(total * 100);
			}
			// remove the current popup
			if (popupShowing) {
				// The old popup area is marked dirty before the text is replaced, so leftover
				// pixels are repainted.
				markDirtyRegion(popup.getX(), popup.getY(), popup.getWidth(), popup.getHeight());
			}
			// create the pop up text
			scoreBuffer.setLength(0);
			scoreBuffer.append(total);
			popup.setText(scoreBuffer, solidFont, false, myX, myY);
			popup.setStartTime(popupDelay);
			popupShowing = true;
		}
		// report whether anything matched
		return scored;
	}

	/**
	 * Removes a vertical part of a column and lets the tiles above fall down.
	 *
	 * @param x      column of slice removal
	 * @param top    top of slice removed
	 * @param bottom bottom of slice removed
	 */
	private void collapseColumn(int x, int top, int bottom) {

		int colHeight;

		// get height of removed slice
		colHeight = bottom - top + 1;
		// count the removed tiles of this column
		for (int y = top; y <= bottom; y++) {
			if (board[y][x].piece != emptyTile) {
				columnFill[x]++;
			}
		}

		// let every tile above the removed part fall down
		int row = top - 1;
		while (row >= 0) {

			board[row + colHeight][x].configure(board[row][x].piece, (short) 4, (short) (x * cellWidth),
					(short) (row * cellHeight),
					(short) (x * cellWidth), (short) ((row + colHeight) * cellHeight), (short) 1);
			row--;
		}

		// reset the top "colHeight" slices in this column
		for (int loop = 0; loop < colHeight; loop++) {
			board[loop][x].reset();
		}
	}

	/**
	 * This is where gem swapping, flipping and settling happens.
	 */
	public void updateGame() {

		int scored = 0;

		// handle the start phases
		if (phase != stateDone) {
			// check if tiles are moving
			if (!tilesMoving) {
				// no: check if practice mode
				if (!endless) {
					// check if popup ended
					if (popup.isExpired()) {
						// yes: change the game state
						if (phase == stateIdle) {
							// show the start popup
							phase = stateActive;
							popup.setText(startText, colorFont, true, popupX, popupY);
							popup.setStartTime(startPopupDelay);
							popupShowing = true;
						} else {
							// start the timer
							phase = stateDone;
							timer.resume();
						}
					}
				}
			}
		}
		// occasionally let a random resting tile flash
		if (!hintActive) {
			// Gives about a 4 percent chance per update to start a hint flash when none is
			// running.
			if (((random.nextInt() >>> 1) % 100) < 4) {
				// generate new hint tile
				int retry = 0;
				boolean cancel = false;
				// The hint tile is drawn for 6 frames. drawBoard counts this down and then redraws
				// the normal tile.
				hintCount = 6;
				do {
					hintCol = (random.nextInt() >>> 1) % (boardRows + 1);
					hintRow = (random.nextInt() >>> 1) % boardRows;
					// After 12 random picks, the hint is dropped rather than searching on until a
					// resting cell is found.
					if (retry++ > 10) {
						cancel = true;
					}
				} while ((board[hintRow][hintCol].direction != emptyTile) && (!cancel));
				hintActive = !cancel;
			}
		}

		// check if time is left
		if (endless || (!timer.isEmpty())) {
			// check if tiles are moving
			if (!tilesMoving) {
				// no: reset combo
				comboCount = 0;
			}
			// check if level finished
			if ((score >= nextLevelScore) &&
					(!endless)) {
				// remove the current popup
				if (popupShowing) {
					markDirtyRegion(popup.getX(), popup.getY(), popup.getWidth(), popup.getHeight());
				}
				// yes: move to new level
				// update level
				level++;
				scoreTextDirty = true;
				dirtyFlags[2] = true;
				// The level target grows linearly: 2000 points for level 2, 4000 for level 3, and
				// so on.
				nextLevelScore = levelScoreStep * level;
				// successively raise the difficulty ...
				if (dropInterval > minDropInterval) {
					// Each level shortens the interval by dropIntervalStep / lives using integer
					// division. With 3 lives that is 2500 / 3 = 833. The change stops once the
					// interval is no longer above minDropInterval.
					dropInterval -= (dropIntervalStep / lives);
					timer.reset(dropInterval);
				}
				// set up a level popup
				scoreBuffer.setLength(0);
				scoreBuffer.append(levelPrefix);
				scoreBuffer.append(level);
				popup.setText(scoreBuffer, colorFont, true, popupX, popupY);
				popup.setStartTime(levelPopupDelay);
				popupShowing = true;
			}
			// assume no tile is moving
			tilesMoving = false;
			// for every column in every row...
			int row = 0;
			while (row < boardRows) {
				int col = 0;
				// The board is indexed [row][col] with boardRows rows and boardRows + 1
				// columns, 6 by 7. Every loop over the board uses these bounds.
				while (col < boardRows + 1) {
					// nothing to do if the tile is at rest
					if (board[row][col].direction == emptyTile) {
						col++;
						continue;
					}

					// has the tile come to rest?
					if (board[row][col].isSettled()) {
						// Once a tile lands, its four run lengths are stored in counters. scoreAt
						// reads these stored values instead of counting again.
						if (board[row][col].advance()) {
							// store the neighbor counts of the tile
							short piece = board[row][col].piece;
							board[row][col].counters[dirUp] = countAligned(dirUp, piece, col, row);
							board[row][col].counters[dirDown] = countAligned(dirDown, piece, col, row);
							board[row][col].counters[dirLeft] = countAligned(dirLeft, piece, col, row);
							board[row][col].counters[dirRight] = countAligned(dirRight, piece, col, row);
							scored = 1;
						} else {
							// play sound and vibrate once
							if (!warned) {
								playSound(2);
								vibrate(50, 100);
								warned = true;
							}
						}
					} else {
						// keep sliding
						board[row][col].step();
					}
					// there are still moving tiles
					tilesMoving = true;
					col++;
				}
				row++;
			}
			// Matches are cleared only in an update where at least one tile just landed.
			// clearMatches stops at the first scoring cell, so chain reactions resolve one match
			// per landing.
			if (scored == 1) {
				// remove matches and refill the board
				if (clearMatches()) {
					fillBoard();
				}
			}
		} else {
			// time is up: end the game
			timeUp = true;
		}
	}

	/**
	 * Fills the board with gems.
	 */
	private void fillBoard() {

		int row;
		int piece;

		// refill the emptied cells of every column
		int col = 0;
		while (col < boardRows + 1) {
			row = 0;
			while (row < columnFill[col] && row < boardRows) {
				// pick a random tile that does not form a match
				do {
					piece = (random.nextInt() >>> 1) % tileKinds;
				} while (createsMatch(piece, col, row));

				// Each refilled tile starts (cellHeight + 10) per missing tile above its target,
				// so a column of new tiles drops in staggered. Example: columnFill 2, cellHeight
				// 16 gives rows 0 and 1 start y values of -52 and -26.
				board[row][col].configure((short) piece, (short) 4,
						(short) (col * cellWidth), (short) ((row - columnFill[col]) * (cellHeight + 10)),
						(short) (col * cellWidth), (short) (row * cellHeight), (short) 1);
				row++;
			}
			// Resetting the count here keeps a later fillBoard from refilling the same column
			// again.
			columnFill[col] = 0;
			col++;
		}
	}

	/**
	 * This method checks to see if two objects on a grid are themselves
	 * neighbors on that grid.  We consider "neighbor" to be a piece which
	 * lies in a legal orthogonal position to the piece considered
	 * "current".
	 *
	 * @param x     the current object's X coordinate
	 * @param y     the current object's Y coordinate
	 * @param nextX the comparison object's X coordinate
	 * @param nextY the comparison object's Y coordinate
	 * @return a direction value for the comparison object that indicates
	 * whether it is to the left, right, above, or below the current
	 * object, or an empty value if it is not a neighbor at all.
	 */
	private int directionIndex(int x, int y, int nextX, int nextY) {

		int result;

		// compare the object's coordinates in turn to its neighbors'
		result = -1;
		int dir = 0;
		// The returned direction leads from (nextX, nextY) to (x, y). oppositeDirection gives the
		// reverse, and it relies on the up/down and left/right pairs sitting next to each other in
		// directionOffsets.
		while (dir < 4 && result == -1) {
			int myX = nextX + directionOffsets[dir][0];
			int myY = nextY + directionOffsets[dir][1];
			// if one of them is a match, we have the direction we are interested in
			if ((x == myX) && (y == myY)) {
				// bag the result
				result = dir;
			}
			dir++;
		}

		// all done
		return result;
	}

	/**
	 * Moves the cursor.
	 *
	 * @param input the key code that moves the cursor
	 */
	public void moveCursor(int input) {

		// remember the old cursor position
		prevCursorX = cursorX;
		prevCursorY = cursorY;

		// move according to the key
		switch (input) {
			case -4:
			case Canvas.KEY_NUM6:
				// move cursor right
				if (cursorX < boardWidth - cellWidth) {
					cursorX += cellWidth;
				}
				break;
			case -3:
			case Canvas.KEY_NUM4:
				// move cursor left
				if (cursorX > 0) {
					cursorX -= cellWidth;
				}
				break;
			case -1:
			case Canvas.KEY_NUM2:
				// move cursor up
				if (cursorY > 0) {
					cursorY -= cellHeight;
				}
				break;
			case -2:
			case Canvas.KEY_NUM8:
				// move cursor down
				if (cursorY < boardHeight - cellHeight) {
					cursorY += cellHeight;
				}
				break;
			case Canvas.KEY_NUM1:
				// move cursor up left
				if (cursorY > 0 && cursorX > 0) {
					cursorY -= cellHeight;
					cursorX -= cellWidth;
				}
				break;
			case Canvas.KEY_NUM3:
				// move cursor up right
				if ((cursorY > 0) && (cursorX < boardWidth - cellWidth)) {
					cursorY -= cellHeight;
					cursorX += cellWidth;
				}
				break;
			case Canvas.KEY_NUM7:
				// move cursor down left
				if ((cursorY < boardHeight - cellHeight) && (cursorX > 0)) {
					cursorY += cellHeight;
					cursorX -= cellWidth;
				}
				break;
			case Canvas.KEY_NUM9:
				// move cursor down right
				if ((cursorY < boardHeight - cellHeight) &&
						(cursorX < boardWidth - cellWidth)) {
					cursorY += cellHeight;
					cursorX += cellWidth;
				}
				break;
			default:
				// nothing to do
				break;
		}
	}

	/**
	 * Pause the game.
	 */
	public void pauseGame() {
		// set paused state
		paused = true;
		// make whole menu dirty
		pauseMenu.markAllDirty();
		// check if practice mode
		if (!endless) {
			// no: pause the timer
			timer.pause();
		}
	}

	/**
	 * Resume the game.
	 */
	public void resumeGame() {
		// set unpaused state
		paused = false;
		// check if practice mode
		if (!endless) {
			// no: continue the timer
			timer.resume();
		}
	}

	/**
	 * Stores the running game so it can be continued.
	 */
	public void saveState() {


		// check if practice mode
		if (!endless) {
			// no: save the game
			for (int row = 0; row < boardRows; row++) {
				for (int col = 0; col < boardRows + 1; col++) {
					// Only the tile types are stored. Any animation in progress is lost, and
					// restoreState resets each cell.
					grid[row][col] = board[row][col].piece;
				}
			}
			hasSavedGrid = true;
			savedLevel = level;
			savedScore = score;
			savedNextLevelScore = nextLevelScore;
			savedDropInterval = timer.getDuration();
			savedTimerWidth = timer.getWidth();
		}

	}

	/**
	 * Restores the stored game.
	 */
	public void restoreState() {

		// check if a stored game exists
		if (hasSavedGrid) {
			// restore grid
			for (int row = 0; row < boardRows; row++) {
				for (int col = 0; col < boardRows + 1; col++) {
					board[row][col].reset();
					board[row][col].piece = (short) grid[row][col];
				}
			}
			// restore other data
			level = savedLevel;
			score = savedScore;
			nextLevelScore = savedNextLevelScore;
			dropInterval = savedDropInterval;
			timer.reset(dropInterval);
			timer.setWidth(savedTimerWidth);
		}
	}
}
