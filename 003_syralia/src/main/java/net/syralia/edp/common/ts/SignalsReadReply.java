/*
 * Follows the same value rules and defaults as SignalsAlert: LOW, HIGH, UNAVAILABLE or UNDEFINED,
 * with defined signals starting at UNAVAILABLE and the rest at UNDEFINED.
 */
package net.syralia.edp.common.ts;

public class SignalsReadReply extends Signals
{
    public SignalsReadReply()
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
     * Rejecting any other byte here is what makes SignalsMessage.parseReadReply fail on it.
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
