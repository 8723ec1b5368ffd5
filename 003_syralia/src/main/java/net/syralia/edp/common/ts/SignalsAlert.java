/*
 * A Signals variant whose values must be LOW, HIGH, UNAVAILABLE or UNDEFINED. A new instance marks
 * each defined signal UNAVAILABLE and every other index UNDEFINED.
 */
package net.syralia.edp.common.ts;

public class SignalsAlert extends Signals
{
    public SignalsAlert()
    {
        super();
        for (int index = 0; index <= MAX_INDEX; index++)
        {
            if (isDefined(index))
                set(index, Signals.UNAVAILABLE);
            else
                set(index, Signals.UNDEFINED);
        }
    }
    
    /**
     * Only the value is checked, not whether it suits the index.
     */
    public void set(int index, byte value)
    {
        if (value != Signals.LOW &&
            value != Signals.HIGH &&
            value != Signals.UNAVAILABLE &&
            value != Signals.UNDEFINED)
            throw new IllegalArgumentException("Bad value.");
        super.set(index, value);
    }
}
