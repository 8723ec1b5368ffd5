/*
 * A Signals variant that accepts LOW, HIGH, ANY_CHANGE and IGNORE_CHANGES. Every index starts at
 * IGNORE_CHANGES, set through the checked set method.
 */
package net.syralia.edp.common.ts;

public class SignalsAlertMask extends Signals
{
    public SignalsAlertMask()
    {
        super();
        setAll(Signals.IGNORE_CHANGES);
    }
    
    public void set(int index, byte value)
    {
        if (value != Signals.LOW &&
            value != Signals.HIGH &&
            value != Signals.ANY_CHANGE &&
            value != Signals.IGNORE_CHANGES)
            throw new IllegalArgumentException("Bad value.");
        super.set(index, value);
    }
}
