/*
 * Per-signal result of a write. Every index starts at NO_CHANGE, and set accepts only NO_CHANGE,
 * CHANGED, UNAVAILABLE, UNDEFINED, READ_ONLY or ILLEGAL_VALUE, throwing on anything else.
 */
package net.syralia.edp.common.ts;

public class SignalsWriteReply extends Signals
{
    public SignalsWriteReply()
    {
        super();
        setAll(Signals.NO_CHANGE);
    }

    public void set(int index, byte value)
    {
        if (value != Signals.NO_CHANGE && 
            value != Signals.CHANGED &&
            value != Signals.UNAVAILABLE &&
            value != Signals.UNDEFINED &&
            value != Signals.READ_ONLY &&
            value != Signals.ILLEGAL_VALUE)
            throw new IllegalArgumentException("Bad value.");
        super.set(index, value);
    }
}
