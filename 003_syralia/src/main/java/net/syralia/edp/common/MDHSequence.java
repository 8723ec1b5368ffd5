package net.syralia.edp.common;

/**
 * Ensures that message sequences are in the correct order.
 *
 */
public class MDHSequence
{
    /**
     * Sequence numbers run from 0 to MAXSEQ inclusive, then wrap to 0.
     */
    public static final int MAXSEQ  = 32767;
    public static final int HALF    = 16383;

    protected int seq = 0;

    public MDHSequence ()
    {
    }

	public void bump ()
    {
        // After 32767 the next value is 0, so bump never leaves the range 0..MAXSEQ.
        if ( seq < MAXSEQ )
            seq++;
        else
            seq = 0;
    }

	/**
	 * @return true if this sequence comes before the given seq,
	 * 	allowing for wrap-around.
	 */

	public boolean isPreviousTo ( int seq )
	{
	    // Equal numbers are neither before nor after each other.
	    if ( this.seq == seq ) return ( false );
	    // A gap of under HALF counts as forward and one of over HALF as wrapped, e.g. this.seq
	    // 32760 is previous to 5 because 32760 - 5 > 16383; a gap of exactly HALF is false both
	    // ways.
	    return (
			( this.seq < seq && seq - this.seq < HALF ) ||
            ( this.seq > seq && this.seq - seq > HALF )
        );
	}

	/**
	 * @return true if the given seq directly follows this sequence.
	 */

	public boolean hasNext ( int seq )
	{
	    // The successor of MAXSEQ is 0, matching bump.
	    return ( ( ( this.seq < MAXSEQ ) ? this.seq + 1 : 0 ) == seq );
	}

	/**
	 * @return true if the given seq matches this sequence.
	 */

	public boolean matches ( int seq )
	{
	    return ( this.seq == seq );
	}
	
    public int getSeq ()
    {
        return ( seq );
    }
}
