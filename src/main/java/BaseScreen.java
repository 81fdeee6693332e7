/*
 * Shared base for the game's full-screen canvases: the first instance built loads fonts, sounds,
 * saved data and images into static fields that every later screen reuses. Screens are chained
 * through previous and next; goBack shows the previous screen or quits, and showing a screen again
 * releases every screen opened after it. run() is a repaint loop that a subclass starts on its own
 * thread, pacing frames at about 20 ms. High scores, settings and an optional saved grid persist
 * as one record, written by saveRecord and read back in the same field order by loadRecord.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Base class for all game screens and platform dependant functions.
 * 
 */
public abstract class BaseScreen extends FullCanvas implements Runnable {
    public final int cellSize = 20;
    private final int lineWidth = 2;
    public final int gridSize = cellSize;
    /**
     * Set by the subclass in open(); goBack uses it to reach the Display and to quit.
     */
    public SmallFacesMidlet midlet;
    /**
     * Screen shown before this one; goBack returns to it and releaseNextScreens walks back along
     * it.
     */
    public BaseScreen previous;
    /**
     * A screen opened after this one; when non-null, showNotify releases the whole chain beyond
     * this screen.
     */
    public BaseScreen next;
    /**
     * Read once in the constructor and passed on to fonts, sprite sheets and layout code.
     */
    public int width;
    public int height;
    /**
     * Created by subclasses in open() to drive run().
     */
    public Thread thread;

    /**
     * Static resources shared by every screen, loaded only by the first constructor call.
     */
    public static GlyphSheet tileSprites;
    public static GlyphSheet hArrowSprites;
    public static GlyphSheet vArrowSprites;
    public static Image selectOnImage;
    public static Image selectOffImage;
    public static Image[] uiImages;
    public static Image selectImage;
    public static Image backImage;
    public static Image menuImage;
    public static BitmapFont colorFont;
    public static BitmapFont solidFont;
    public static BitmapFont smallFont;
    public static Font systemFont;
    /**
     * Guards the one-time loading in the constructor.
     */
    private static boolean initialized = false;
    // Sounds
    private static byte soundData0[] = { 2, 74, 58, 64, 4, 0, 49, 28, 74, 5, 96, -125, -112, 73, 88, 18, -127, 88, 32, -28, 18, 86, 4, -96, 86, 4, -32, 74, 8, 53, 3, -112, 73, 40, 19, -127, 86, 0, 0 };
    /**
     * Each array is handed to Sound with FORMAT_TONE in loadSounds, one per effect id.
     */
    private static byte soundData1[] = { 2, 74, 58, 64, 4, 0, 9, 28, -126, 80, 41, 0, 0 };
    private static byte soundData2[] = { 2, 74, 58, 64, 4, 0, 13, 30, -126, -112, 39, 2, -112, 34, -64, 0 };
    private static byte soundData3[] = { 2, 74, 58, 64, 4, 0, 9, 28, -126, 80, 41, 0, 0 };
    private static byte soundData4[] = { 2, 74, 58, 64, 4, 0, 47, 28, -125, 13, 57, 2, -19, 57, 4, -111, -127, 88, 32, -28, 18, 78, 8, 53, 4, -111, -126, 12, 64, -28, 11, -76, -44, 12, 32, 0 };

    /**
     * playTone indexes this table, clamping indexes past the end to the last entry.
     */
    private static int noteFrequencies[] = {
        988, 1047, 1109, 1175, 1245, 1319, 1397, 1480, 1568, 1661,
        1760, 1865, 1976, 2093, 2217, 2349, 2489, 2637, 2794, 2960,
        3136, 3322, 3520, 3729, 3951, 4186, 4434, 4698
    };
    /**
     * Five effects addressed by id 0 to 4 in playSound.
     */
    private static Sound[] sounds;
    /**
     * One Sound reinitialised with a new frequency on each playTone call.
     */
    private static Sound tone;

    // Scores
    private static String recordStoreName = "SmallFaces";
    /**
     * Parallel seven-entry high score table, kept in descending score order by insertScore.
     */
    public static int[] scores;
    public static int[] levels;
    public static char[][] initials;
    /**
     * Lives and the two settings are persisted by saveRecord and reset by resetData.
     */
    public static int lives;
    public static boolean soundEnabled;
    public static boolean vibrationEnabled;

    // Grid data
    public static int level;
    public static int score;
    /**
     * When true, grid and the saved* fields are part of the stored record.
     */
    public static boolean hasSavedGrid;
    /**
     * Six rows of seven ints, every cell set to -1 by initData before loading.
     */
    public static int[][] grid;
    public static int savedLevel;
    public static int savedScore;
    public static int savedNextLevelScore;
    public static long savedDropInterval;
    public static int savedTimerWidth;

    // Overlay
    public boolean showSelect;
    public boolean showBack;
    /**
     * drawOverlay draws the icons only while this is set and then clears it; showBackButton and
     * showSelectButton set it.
     */
    public boolean dirty;
    public int screenId;

    /**
     * Every screen reads its size here; only the first one loads the shared fonts, sounds, data
     * and images, then asks for a collection to free loading garbage.
     */
    public BaseScreen() {
        width = getWidth();
        height = getHeight();
        showSelect = false;
        showBack = false;
        dirty = true;
        screenId = 0;
        if( !initialized ) {
            colorFont = new BitmapFont( "font_color.bft", true, width, height );
            solidFont = new BitmapFont( "font_solid.bft", false, width, height );
            smallFont = new BitmapFont( "font_small.bft", false, width, height );
            systemFont = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL );
            loadSounds();
            initData();
            loadImages();
            System.gc();
            initialized = true;
        }
    }

    public int getScreenId() {
        return screenId;
    }
    /**
     * Called from screen manager when screen is pushed on stack, so that
     * instances can pass pointers on to each other.
     */
    public abstract void open( SmallFacesMidlet midlet, BaseScreen back );
    /**
     * Redraw display
     */
    public abstract void paint( Graphics g );
    /**
     * Get resources to workable levels. Allow to call garbage collector not to
     * fail when loading sprites.
     */
    public abstract void release(); 
    /**
     * Show game overlay/labels shared among most drawing screens. Basicly
     * select image and back image icon.
     * @param g
     */
    public void drawOverlay( Graphics g ) {
        // Icons are drawn once per dirty flag, so a subclass that clears the background must set
        // dirty again to get them back.
        if( dirty ) {
            if( showSelect ) {
                int x = 0;
                // Select icon anchored at the bottom-left corner.
                int y = height - selectImage.getHeight();
                g.drawImage( selectImage, x, y, Graphics.TOP | Graphics.LEFT );
            }
            if( showBack ) {
                // Back icon anchored at the bottom-right corner.
                int x = width - backImage.getWidth();
                int y = height - backImage.getHeight();
                g.drawImage( backImage, x, y, Graphics.TOP | Graphics.LEFT );
            }
            dirty = false;
        }
    }
    /**
     * Activate back icon
     */
    public void showBackButton() {
        showBack = true;
        dirty = true;
    }
    /**
     * Activate select icon
     */
    public void showSelectButton() {
        showSelect = true;
        dirty = true;
    }
    /**
     * Free up memory of the screens opened after this one when it is shown again.
     */
    public void showNotify() {
        // Runs when this canvas becomes visible again, so screens opened after it give up their
        // memory.
        if( next != null )
            releaseNextScreens();
    }
    /**
     * With no previous screen the application quits.
     */
    public void goBack() {
        if( previous != null )
            Display.getDisplay( midlet ).setCurrent( previous );
        else
            midlet.quit();
    }

    /**
     * Expects next to be non-null. It walks to the newest screen, then calls release() on each
     * one back toward this screen, newest first, leaving this screen alone.
     */
    public void releaseNextScreens() {
        // First loop finds the newest screen in the chain.
        BaseScreen s = next;
        while( s.next != null ) {
            s = s.next;
        }
        // Walks back toward this screen, reading previous before calling release on each one.
        while( s != this ) {
            BaseScreen prev = s;
            s = s.previous;
            prev.release();
        }
        System.gc();
    }
    /**
     * Never returns. Example: a repaint taking 5 ms waits 15 ms; one taking 25 ms only yields.
     */
    public void run() {
        while( true ) {
            long arriveTime = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            long waitTime = System.currentTimeMillis() - arriveTime;
            if( waitTime < 20 ) {
                // wait() needs the monitor of this; any interruption is ignored and the loop
                // carries on.
                synchronized( this ) {
                    try {
                        wait( 20 - waitTime );
                    } catch( Exception e ) {
                    }
                }
            } else {
                Thread.yield();
            }
        }
    }
    /**
     * An IOException from any load skips every load after it and is only printed.
     */
    private void loadImages() {
        try {
            tileSprites = new GlyphSheet();
            tileSprites.load( "/tiles.spr", width, height );
            hArrowSprites = new GlyphSheet();
            hArrowSprites.load( "/harrows.spr", width, height );
            vArrowSprites = new GlyphSheet();
            vArrowSprites.load( "/varrows.spr", width, height );
            uiImages = new Image[ 4 ];
            uiImages[ 0 ] = Image.createImage( "/ui0.png" );
            uiImages[ 1 ] = Image.createImage( "/ui1.png" );
            uiImages[ 2 ] = Image.createImage( "/ui2.png" );
            uiImages[ 3 ] = Image.createImage( "/ui3.png" );
            selectOnImage = Image.createImage( "/selOn.png" );
            selectOffImage = Image.createImage( "/selOff.png" );
            backImage = Image.createImage( "/back.png" );
            selectImage = Image.createImage( "/select.png" );
            menuImage = Image.createImage( "/menu.png" );
        } catch( IOException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Builds five tone sequences and one 600 Hz, 100 ms tone, all at gain 250; any exception is
     * printed.
     */
    private void loadSounds() {
        try {
            sounds = new Sound[ 5 ];
            sounds[ 0 ] = new Sound( soundData0, Sound.FORMAT_TONE );
            sounds[ 0 ].setGain( 250 );
            sounds[ 1 ] = new Sound( soundData1, Sound.FORMAT_TONE );
            sounds[ 1 ].setGain( 250 );
            sounds[ 2 ] = new Sound( soundData2, Sound.FORMAT_TONE );
            sounds[ 2 ].setGain( 250 );
            sounds[ 3 ] = new Sound( soundData3, Sound.FORMAT_TONE );
            sounds[ 3 ].setGain( 250 );
            sounds[ 4 ] = new Sound( soundData4, Sound.FORMAT_TONE );
            sounds[ 4 ].setGain( 250 );
            
            tone = new Sound( 600, 100 );
            tone.setGain( 250 );
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * sfxId must be 0 to 4. Any effect still playing is stopped first so one effect plays at a
     * time, then the chosen one plays once.
     */
    public void playSound( int sfxId ) {
        if( soundEnabled ) {
            try {
                for( int i = 0; i < 5; ++i ) {
                    if( sounds[ i ].getState() == Sound.SOUND_PLAYING )
                        sounds[ i ].stop();
                }
                sounds[ sfxId ].play( 1 );
            } catch ( IllegalArgumentException e ) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Example: index 30 is clamped to 27, the last entry, giving 4698 for 100 ms. Indexes below
     * zero are not clamped.
     */
    public void playTone( int index ) {
        if( soundEnabled) {
            if( index >= noteFrequencies.length ) {
                index = noteFrequencies.length - 1;
            }
            try {
                tone.init( noteFrequencies[index], 100 );
                tone.play( 1 );
            } catch( IllegalArgumentException e ) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases all five effects and the tone.
     */
    public void releaseSounds() {
        for( int i = 0; i < 5; ++i ) {
            sounds[ i ].release();
        }
        tone.release();
    }

    /**
     * Intensity above 100 is capped, so 150 becomes 100; any exception from the device call is
     * swallowed.
     */
    public void vibrate( int intensity, int duration ) {
        if( vibrationEnabled ) {
            try {
                if( intensity > 100 )
                    intensity = 100;
                DeviceControl.startVibra( intensity, duration );
            } catch( Exception e ) {
            }
        }
    }
    /**
     * Monolite structure for all data
     */
    public void initData() {
        // Arrays are allocated before loadRecord because it writes into them; a failed load falls
        // back to resetData.
        scores = new int[7];
        levels = new int[7];
        initials = new char[7][];
        for( int row = 0; row < 7; ++row ) {
            initials[row] = new char[3];
        }
        grid = new int[6][];
        for( int row = 0; row < 6; ++row ) {
            grid[ row ] = new int[7];
            for( int col = 0; col < 7; ++col ) {
                grid[ row ][ col ] = -1;
            }
        }
        if( !loadRecord() )
            resetData();
    }
    /**
     * Reset scores and settings to their defaults
     */
    public void resetData() {
        // Defaults for settings, progress and the high score table; the grid itself is left as it
        // is.
        lives = 4;
        soundEnabled = true;
        vibrationEnabled = true;
        level = 1;
        score = 0;
        hasSavedGrid = false;
        for( int i = 0; i < 7; ++i ) {
            scores[ i ] = 0;
            levels[ i ] = 0;
            // Each entry gets a fresh three-char array holding the default initials.
            initials[ i ] = new char[3];
            initials[ i ][ 0 ] = 'r';
            initials[ i ][ 1 ] = '3';
            initials[ i ][ 2 ] = 'd';
        }
    }

    /**
     * Returns true only when every field was read; a missing store returns false without printing.
     */
    public boolean loadRecord() {
        boolean success = false;
        RecordStore store = null;
        try {
            // false means the store is not created if it does not exist.
            store = RecordStore.openRecordStore( recordStoreName, false );
            // The newest record id is one less than the next id, the same id saveRecord
            // overwrites.
            int id = store.getNextRecordID() - 1;
            byte[] data = store.getRecord( id );
            ByteArrayInputStream bi = new ByteArrayInputStream( data );
            DataInputStream in = new DataInputStream( bi );
            // Read order must match saveRecord field for field, or every later value is misread.
            try {
                level = in.readInt();
                score = in.readInt();
                lives = in.readInt();
                soundEnabled = in.readBoolean();
                vibrationEnabled = in.readBoolean();
                for( int i = 0; i < 7; ++i ) {
                    for( int j = 0; j < 3; ++j )
                        initials[ i ][ j ] = in.readChar();
                    scores[ i ] = in.readInt();
                    levels[ i ] = in.readInt();
                }
                hasSavedGrid = in.readBoolean();
                // The grid and the stored game's level, score, next level score, drop interval and
                // timer width are stored only when hasSavedGrid was written as true.
                if( hasSavedGrid ) {
                    for( int row = 0; row < 6; ++row ) {
                        for( int col = 0; col < 7; ++col ) {
                            grid[ row ][ col ] = in.readInt();
                        }
                    }
                    savedLevel = in.readInt();
                    savedScore = in.readInt();
                    savedNextLevelScore = in.readInt();
                    savedDropInterval = in.readLong();
                    savedTimerWidth = in.readInt();
                }
                // A record that ends early throws IOException before this line, so success stays
                // false.
                success = true;
                in.close();
                bi.close();
            } catch( IOException e ) {
                e.printStackTrace();
            }
        } catch( RecordStoreNotFoundException nfe ) {
        } catch( RecordStoreException e ) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure, so the store is always closed once opened.
            closeStore( store );
        }
        return success;
    }
    /**
     * Closes a store that was opened, also when a read or write on it failed
     */
    private void closeStore( RecordStore store ) {
        try {
            if( store != null )
                store.closeRecordStore();
        } catch( RecordStoreException e ) {
            e.printStackTrace();
        }
    }
    /**
     * Save current data to permanent storage
     */
    public void saveRecord() {
        RecordStore store = null;
        try {
            // true creates the store on first save.
            store = RecordStore.openRecordStore( recordStoreName, true );
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream( bo );
            // Write order must mirror loadRecord exactly.
            out.writeInt( level );
            out.writeInt( score );
            out.writeInt( lives );
            out.writeBoolean( soundEnabled );
            out.writeBoolean( vibrationEnabled );
            for( int i = 0; i < 7; ++i ) {
                for( int j = 0; j < 3; ++j )
                    out.writeChar( initials[ i ][ j ] );
                out.writeInt( scores[ i ] );
                out.writeInt( levels[ i ] );
            }
            out.writeBoolean( hasSavedGrid );
            if( hasSavedGrid ) {
                for( int row = 0; row < 6; ++row ) {
                    for( int col = 0; col < 7; ++col ) {
                        out.writeInt( grid[ row ][ col ] );
                    }
                }
                out.writeInt( savedLevel );
                out.writeInt( savedScore );
                out.writeInt( savedNextLevelScore );
                out.writeLong( savedDropInterval );
                out.writeInt( savedTimerWidth );
            }

            // The whole record is built in memory and stored in one call.
            byte[] data = bo.toByteArray();
            // Each save replaces the newest record, which loadRecord() reads, so the store keeps one.
            if( store.getNumRecords() > 0 )
                store.setRecord( store.getNextRecordID() - 1, data, 0, data.length );
            else
                store.addRecord( data, 0, data.length );
            out.close();
            bo.close();
        } catch( IOException e ) {
            e.printStackTrace();
        } catch( RecordStoreException e ) {
            e.printStackTrace();
        } finally {
            closeStore( store );
        }
    }
    /**
     * Check whether the current score makes the high score table and,
     * if replace is set, insert it there
     * @return true if the score qualifies
     */
    public boolean insertScore( char[] playerInitials, boolean replace ) {
        // Scans from the top for the first entry the score strictly beats. Example: scores
        // 50,40,30,0,… and score 35 qualify at index 2; with replace, entries 2 to 5 move to 3 to
        // 6, the old seventh entry is dropped and 35 goes in at 2. A tie ranks below the existing
        // entry.
        boolean ready = false;
        for( int i = 0; i < scores.length && !ready; ++i ) { // While I haven't placed
            if( score > scores[ i ] ) { // It's a high score?
                if( replace ) { // Add?
                    // Copies from the bottom up so each entry is moved before it is overwritten.
                    for( int j = scores.length - 1; j > i; --j ) {
                        scores[ j ] = scores[ j - 1 ];
                        levels[ j ] = levels[ j - 1 ];
                        // Copies the chars into the existing arrays rather than sharing them.
                        System.arraycopy( initials[ j - 1 ], 0, initials[ j ], 0, initials[ j ].length );
                    }
                    scores[ i ] = score;
                    levels[ i ] = level;
                    // playerInitials must hold at least three chars.
                    System.arraycopy( playerInitials, 0, initials[ i ], 0, initials[ i ].length );
                }
                ready = true;
            }
        }
        return ready;
    }

    /**
     * Clears str, reads an int length, then that many single bytes, each widened to a char.
     * Example: length 3 followed by two bytes and end of stream leaves two chars in str and
     * returns false.
     */
    public static boolean readString( DataInputStream in, StringBuffer str ) {
        boolean success = true;
        try {
            str.setLength( 0 );
            int length = in.readInt();
            for( int i = 0; i < length && success; ++i ) {
                int c = in.read();
                if( c == -1 )
                    success = false;
                else
                    str.append( (char)c );
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

}
