/**
 * Moves a selection between two places in steps. fromA/fromB walk toward limitA/limitB, stepIndex
 * picks the direction, and phase holds the next job.
 */
public class SlideAnimator {
    public short phase;
    public short originIndex;
    public short stepIndex;
    /* Metrics */
    public short pendingValue;
    public short fromA;
    public short fromB;
    public short toA;
    public short toB;
    public short limitA;
    public short limitB;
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
        // -1 in originIndex, stepIndex and phase means "none"; advance() and queue() test for this
        // value.
        originIndex = (short)-1;
        stepIndex = (short)-1;
        phase = (short)-1;
        fromA = 0;
        fromB = 0;
        limitA = 0;
        limitB = 0;
        stepSize = 0;
        pendingValue = 0;
        toA = 0;
        toB = 0;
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
        // An idle animator (stepIndex -1) is never settled, even though its coordinates are equal.
        return ( stepIndex != (short)-1 &&
                fromA == limitA &&
                fromB == limitB );
    }
    /**
     * Progress to next job
     */
    public boolean advance() {
        boolean endAll = false;
        switch( phase ) {
            case -1:
                endAll = true;
                stepIndex = (short)-1;
                limitA = 0;
                limitB = 0;
                stepSize = 0;
                break;
            // Phase 5 is the clean-up after a reversed job. It moves pendingValue into originIndex
            // only once the reverse run is over.
            case 5:
                endAll = false;
                phase = (short)-1;
                stepIndex = (short)-1;
                limitA = 0;
                limitB = 0;
                stepSize = 0;
                originIndex = pendingValue;

                break;
            default:
                endAll = false;
                // The queued job starts from the previous target and heads to toA/toB. configure()
                // sets those to the starting coordinates, so a reverse job goes back to where the
                // first job began.
                stepIndex = phase; // Get current job step
                phase = (short)5;  // Next intended to be single job, just clean up after
                fromA = limitA; // Start from the previous target
                fromB = limitB;
                limitA = toA; // Set new target coordinates
                limitB = toB;
                stepSize = 1;     // Restart at the slowest speed
                break;
        }
        return endAll;
    }

    /**
     * Queue next job
     */
    public void queue( short stateValue ) {
        // Nothing can be queued while idle or during direction 4, since reverseMap has only four
        // entries and 4 would index past its end.
        if( stepIndex == (-1) || stepIndex == 4 )
            return; // Only during active job, can additional be queued
        phase = reverseMap[ stepIndex ]; // Queue to perform 'backwards'
        pendingValue = stateValue; // Queue for updating when animation completes
    }
    /**
     * Step by step increase
     */
    public void step() {
        switch( stepIndex ) {
            case 4:
                fromB += stepSize;
                if( fromB > limitB )
                    fromB = limitB;
                break;
            case 1:
                fromB += stepSize;
                if( fromB > limitB )
                    fromB = limitB;
                break;
            case 0:
                fromB -= stepSize;
                if( fromB < limitB )
                    fromB = limitB;
                break;
            case 2:
                fromA -= stepSize;
                if( fromA < limitA )
                    fromA = limitA;
                break;
            case 3:
                fromA += stepSize;
                if( fromA > limitA )
                    fromA = limitA;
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
    public void configure( short index, short toIndex,
            short sx, short sy, short dx, short dy, short offset )
    {
        originIndex = index;
        stepIndex = toIndex;
        fromA = sx; // Current animation coordinates
        fromB = sy;
        limitA = dx; // Limit
        limitB = dy;
        stepSize = offset; // Current offset
        // phase -1 makes the next advance() end the animation unless queue() runs first.
        phase = -1;  // Next is end
        toA = fromA; // Configure current coordinates as destination
        toB = fromB; // -- to stay in place until queued
        counters[ 0 ] = 0;
        counters[ 1 ] = 0;
        counters[ 2 ] = 0;
        counters[ 3 ] = 0;

        changed = true;
    }

    /**
     * Keeps the current originIndex and replaces everything else.
     */
    public void reconfigure( short toIndex, short sx, short sy, short dx, short dy, short offset )
    {
        configure( originIndex, toIndex, sx, sy, dx, dy, offset );
    }
}
