/*
 * A Signals variant that starts at NO_CHANGE on every index. Its set rejects any value other than
 * LOW, HIGH and NO_CHANGE.
 */
package net.syralia.edp.common.ts;

public class SignalsWriteRequest extends Signals
{
    public SignalsWriteRequest()
    {
        super();
        setAll(Signals.NO_CHANGE);
    }

    public void set(int index, byte value)
    {
        if (value != Signals.LOW &&
            value != Signals.HIGH &&
            value != Signals.NO_CHANGE)
            throw new IllegalArgumentException("Bad value.");
        super.set(index, value);
    }
}
