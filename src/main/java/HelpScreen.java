/*
 * Scrollable help text with a drawn scroll bar. open() links the screen into the chain, builds a
 * bordered box, shows the back icon and starts the base repaint thread. paint draws only when
 * redraw is set, showing up to eight lines from firstLine, and key presses move firstLine by one
 * and recompute the thumb position. release drops the box and the static help text.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Information on how to play and operate the game
 */
public class HelpScreen extends BaseScreen {
    /**
     * Returned through getScreenId once open has run.
     */
    private final int helpScreenId = 8;

    private BorderBox border = null;
    private static StringBuffer TITLE = new StringBuffer( ".:: SmallFaces Help ::." );
    /**
     * Static, so shared by all instances; release sets it to null.
     */
    private static StringBuffer[] helpLines = new StringBuffer[] {
        new StringBuffer( "Smallfaces is a familiar" ),
        new StringBuffer( "type of puzzle game" ),
        new StringBuffer( "where you move blocks" ),
        new StringBuffer( "so that if similar blocks" ),
        new StringBuffer( "are joined in sets of" ),
        new StringBuffer( "three or more, they" ),
        new StringBuffer( "disappear." ),
        new StringBuffer( "As these blocks" ),
        new StringBuffer( "disappear, more fall" ),
        new StringBuffer( "down from above and" ),
        new StringBuffer( "you gain extra time." ),
        new StringBuffer( "There is a practice" ),
        new StringBuffer( "mode without timer to" ),
        new StringBuffer( "begin with." ),
        new StringBuffer( "" ),
        new StringBuffer( "Keys:" ),
        new StringBuffer( "Pad -> 4 directions" ),
        new StringBuffer( "SoftKey1 -> Select" ),
        new StringBuffer( "SoftKey2 -> Back" ),
        new StringBuffer( "2 -> Up" ),
        new StringBuffer( "8 -> Down" ),
        new StringBuffer( "4 -> Left" ),
        new StringBuffer( "6 -> Right" ),
        new StringBuffer( "1 -> Upleft" ),
        new StringBuffer( "3 -> Upright" ),
        new StringBuffer( "7 -> Downleft" ),
        new StringBuffer( "9 -> Downright" ),
        new StringBuffer( "5 -> Select" ),
        new StringBuffer( "0 -> Pause" )
    };    
    /**
     * Set in open from the line count.
     */
    private int thumbHeight ;
    private int thumbOffset ;
    /**
     * Index of the topmost visible help line.
     */
    private int firstLine = 0;
    private final int thumbColor = 0xebebd0; // RGB
    private final int origin = 0;
    private final int trackColor = 0xc0c0c0; // RGB 
    /**
     * Scroll bar layout in pixels: the track spans 22 to 101, between the up arrow at 16 and the
     * down arrow at 101.
     */
    private final int scrollX = 111;
    private final int upArrowY = 16;
    private final int downArrowY = 101;
    private final int trackX = 111;
    private final int trackY = 22;
    private final int trackWidth = 8;
    private final int trackHeight = 79;
    /**
     * Set when content changes; paint skips all drawing while it is false.
     */
    private boolean redraw;


    public HelpScreen()
    {
    }

    public void open( SmallFacesMidlet m, BaseScreen back )
    {
        midlet = m;
        previous = back;
        screenId = helpScreenId;
        border = new BorderBox( width, height );
        // The box size is rounded down to whole tiles by setBounds.
        border.setBounds( 4, 12, 120, 100 );
        // Integer division: 632 / 29 lines gives a 21 px thumb.
        thumbHeight = 632 / helpLines.length;
        thumbOffset = 0;
        redraw = true;
        firstLine = 0;

        showBackButton();

        System.gc();
        try {
            // The thread runs BaseScreen.run, repainting about every 20 ms.
            thread =  new Thread( this );
            thread.start();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }
    /**
     * Draw canvas on display
     */
    public void paint( Graphics g )
    {
        if( redraw ){
            g.setColor( 0xffffff );
            g.fillRect( 0, 0, width, height );
            border.draw( g );
            smallFont.setShadowColor( 0xff0000 );
            // Title at half the screen width with a red shadow; the body lines use a green shadow.
            smallFont.drawAligned( g, TITLE, width >> 1, 3, 1 );
            smallFont.setShadowColor( 0x91f37c );
            int x = 10;
            int y = 19;
            for( int i = firstLine; i < firstLine + 8 &&
                    i < helpLines.length; ++i )
            {
                smallFont.drawAligned( g, helpLines[ i ], x, y, 0 );
                y += smallFont.getLineHeight() + 4;
            }
            vArrowSprites.drawGlyph( g, 0, scrollX, upArrowY ); // Scroll up
            vArrowSprites.drawGlyph( g, 1, scrollX, downArrowY ); // Scroll down
            g.setColor( trackColor );
            g.fillRect( trackX, trackY, trackWidth, trackHeight );
            g.setColor( 0 );
            g.drawRect( trackX, trackY, trackWidth, trackHeight );
            g.setColor( thumbColor );
            g.fillRect( trackX, trackY + thumbOffset, trackWidth, thumbHeight );
            g.setColor( 0 );
            g.drawRect( trackX, trackY + thumbOffset, trackWidth, thumbHeight );
            redraw = false;
            // The background was just cleared, so dirty is set to make drawOverlay redraw the back
            // icon.
            dirty = true;
            drawOverlay( g );
        }
    }

    public void keyPressed( int keyCode )
    {
        switch( keyCode ) {
            // -7 goes back; -1 and -2 act with keys 2 and 8 as scroll up and down.
            case (-7):
                goBack();
                break;
            case Canvas.KEY_NUM2:
            case (-1):
                if( firstLine > 0 ) {
                    --firstLine;
                    // Example: firstLine 1 gives (1 * (79 - 21)) / 29 = 2; the last index, 28,
                    // gives 56, keeping the thumb inside the track.
                    thumbOffset = (firstLine * (trackHeight - thumbHeight)) / helpLines.length;
                    redraw = true;
                }
                break;
            case Canvas.KEY_NUM8:
            case (-2):
                // Scrolling stops when the last line is at the top.
                if( firstLine < helpLines.length - 1 ) {
                    ++firstLine;
                    thumbOffset = (firstLine * (trackHeight - thumbHeight)) / helpLines.length;
                    redraw = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holding a key scrolls repeatedly.
     */
    public void keyRepeated( int keyCode )
    {
        keyPressed( keyCode );
    }
    /**
     * Free up memory
     */
    public void release() {
        border = null;
        helpLines = null;
        System.gc();
    }

}
