/**
 * Moves a selection between two places in steps. x/y walk toward targetX/targetY in direction,
 * and phase holds the next job.
 */
public class SlideAnimator {
    public short phase;
    public short piece;
    public short direction;
    /* Metrics */
    public short pendingPiece;
    public short x;
    public short y;
    public short startX;
    public short startY;
    public short targetX;
    public short targetY;
    public short stepSize;
    public int[] counters;
    public boolean changed;
    /**
     * Swaps each direction with its opposite (0 and 1, 2 and 3), so a queued job replays the
     * current one in reverse.
     */
    public final static short[] reverseMap = new short[]{ 1, 0, 3, 2 };

    /**
     * counters must be allocated before reset() runs, because reset() writes into all four slots.
     */
    public SlideAnimator() {
        counters = new int[4];
        reset();
    }
    /**
     * Reset animator to its idle state
     */
    public void reset() {
        // -1 in piece, direction and phase means "none"; advance() and queue() test for this
        // value.
        piece = -1;
        direction = -1;
        phase = -1;
        x = 0;
        y = 0;
        targetX = 0;
        targetY = 0;
        stepSize = 0;
        pendingPiece = 0;
        startX = 0;
        startY = 0;
        counters[ 0 ] = 0;
        counters[ 1 ] = 0;
        counters[ 2 ] = 0;
        counters[ 3 ] = 0;
        changed = true;
    }
    /**
     * True if animation is at destination metrics 
     */
    public boolean isSettled() {
        // An idle animator (direction -1) is never settled, even though its coordinates are equal.
        return ( direction != -1 &&
                x == targetX &&
                y == targetY );
    }
    /**
     * Progress to next job
     */
    public boolean advance() {
        boolean endAll = false;
        switch( phase ) {
            case -1:
                endAll = true;
                direction = -1;
                targetX = 0;
                targetY = 0;
                stepSize = 0;
                break;
            // Phase 5 is the clean-up after a reversed job. It moves pendingPiece into piece
            // only once the reverse run is over.
            case 5:
                endAll = false;
                phase = -1;
                direction = -1;
                targetX = 0;
                targetY = 0;
                stepSize = 0;
                piece = pendingPiece;

                break;
            default:
                endAll = false;
                // The queued job starts from the previous target and heads to startX/startY.
                // configure() sets those to the starting coordinates, so a reverse job goes back to
                // where the first job began.
                direction = phase; // Get current job step
                phase = 5;  // Next intended to be single job, just clean up after
                x = targetX; // Start from the previous target
                y = targetY;
                targetX = startX; // Set new target coordinates
                targetY = startY;
                stepSize = 1;     // Restart at the slowest speed
                break;
        }
        return endAll;
    }

    /**
     * Queue next job
     */
    public void queue( short nextPiece ) {
        // Nothing can be queued while idle or during direction 4, since reverseMap has only four
        // entries and 4 would index past its end.
        if( direction == -1 || direction == 4 )
            return; // Only during active job, can additional be queued
        phase = reverseMap[ direction ]; // Queue to perform 'backwards'
        pendingPiece = nextPiece; // Queue for updating when animation completes
    }
    /**
     * Step by step increase
     */
    public void step() {
        switch( direction ) {
            case 4:
                y += stepSize;
                if( y > targetY )
                    y = targetY;
                break;
            case 1:
                y += stepSize;
                if( y > targetY )
                    y = targetY;
                break;
            case 0:
                y -= stepSize;
                if( y < targetY )
                    y = targetY;
                break;
            case 2:
                x -= stepSize;
                if( x < targetX )
                    x = targetX;
                break;
            case 3:
                x += stepSize;
                if( x > targetX )
                    x = targetX;
                break;
            default:
                break;
        }
        // The speed grows by one each step up to 10. Starting from 1, the step sizes go 1, 2, 3
        // and so on, so the motion speeds up.
        if( stepSize < 10 )
            ++stepSize; 
        changed = true;
    }
    /**
     * Set animation metrics directly 
     */
    public void configure( short piece, short direction,
            short sx, short sy, short dx, short dy, short stepSize )
    {
        this.piece = piece;
        this.direction = direction;
        x = sx; // Current animation coordinates
        y = sy;
        targetX = dx; // Limit
        targetY = dy;
        this.stepSize = stepSize; // Current step size
        // phase -1 makes the next advance() end the animation unless queue() runs first.
        phase = -1;  // Next is end
        startX = x; // Configure current coordinates as destination
        startY = y; // -- to stay in place until queued
        counters[ 0 ] = 0;
        counters[ 1 ] = 0;
        counters[ 2 ] = 0;
        counters[ 3 ] = 0;

        changed = true;
    }

    /**
     * Keeps the current piece and replaces everything else.
     */
    public void reconfigure( short direction, short sx, short sy, short dx, short dy, short stepSize )
    {
        configure( piece, direction, sx, sy, dx, dy, stepSize );
    }
}
