import javax.microedition.lcdui.Graphics;

/**
 * Elegant timer for animation and pause. 
 * 
 */
public class TimerBar {
    private long duration;
    private long msPerUnit; // Milliseconds per one pixel
    private long lastUpdate; 
    private int maxWidth;
    private int barHeight;
    private int width;
    private boolean paused;
    private boolean needsRedraw;

    private long now;
    private long delta;

    
    public TimerBar( long duration, int maxWidth, int barHeight ) {
        this.duration = duration; // In milliseconds
        this.maxWidth = maxWidth; // In pixels
        this.barHeight = barHeight;
        this.reset( duration );
        this.paused = false;
    }

    public void reset( long remaining ) {
        duration = remaining;
        // For example, 60000 ms over 100 px gives 600 ms per pixel. Integer division drops any
        // remainder.
        msPerUnit = duration / maxWidth; // Size in milliseconds per visual pixels
        now = 0;
        width = maxWidth; // Visual size in pixels
        lastUpdate = System.currentTimeMillis();
    }

    public long getDuration() {
        return duration;
    }

    public void setDirty( boolean dirty ) {
        this.needsRedraw = dirty;
    }

    public void setWidth( int width ) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void addTime( long extra ) {
        lastUpdate = System.currentTimeMillis();
        // Extra time turns into whole pixels, so 1500 ms at 600 ms/px adds 2 px. The width is
        // capped at maxWidth.
        this.width += extra / msPerUnit;
        if( this.width > maxWidth )
            this.width = maxWidth;

    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        // Restarting the clock stops the paused time from counting down.
        lastUpdate = System.currentTimeMillis();
    }

    public boolean isEmpty() {
        return width == 0;
    }

    public void draw( Graphics g, int x, int y ) {
        if( !paused && !isEmpty() ) {
            now = System.currentTimeMillis(); 
            delta = now - lastUpdate;
            // Elapsed time is spent in whole pixels. The remainder stays for the next step, so
            // 1000 ms at 600 ms/px removes 1 px and the other 400 ms counts toward the next.
            if( delta > msPerUnit ) { // Shrink once at least one pixel of time has passed
                lastUpdate = now - delta % msPerUnit;
                this.width -= delta / msPerUnit;
                if( this.width < 0 )
                    this.width = 0;
                needsRedraw = true;
            }
        }
        if( needsRedraw ) { // Only needed for increase/decrease
            // The green channel falls with the width, so the bar shifts from yellow at full to red
            // near empty.
            g.setColor( 0xff, 0xff * width / maxWidth, 0 );
            g.fillRect( x, y, width, barHeight );
            g.setColor( 0xffffff );
            // Blanks the used part on the right, so no full clear is needed.
            g.fillRect( x + width, y, maxWidth - width, barHeight );
            needsRedraw = false;
        }
    }
}
