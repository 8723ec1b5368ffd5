/*
 * Parses and writes ten-byte signal records, one byte per signal index in order. Each parse method
 * creates the matching Signals subclass with its default values. It then copies the bytes in
 * through that subclass's set, so a byte outside the allowed values throws
 * IllegalArgumentException. Writing copies the stored bytes out as they are.
 */
package net.syralia.edp.common.ts;

public class SignalsMessage
{
    /**
     * Ten bytes, one for each index from 0 to 9.
     */
    public static final int LENGTH = Signals.MAX_INDEX + 1;
    
    private SignalsMessage()
    {
    }
    
    public static SignalsReadReply parseReadReply(byte[] data, int offset)
            throws IllegalArgumentException
    {
        return (SignalsReadReply) fillIn(new SignalsReadReply(), data, offset);
    }
    
    public static SignalsWriteRequest parseWriteRequest(byte[] data, 
            int offset)
            throws IllegalArgumentException
    {
        return (SignalsWriteRequest) 
                fillIn(new SignalsWriteRequest(), data, offset);
    }
    
    public static SignalsWriteReply parseWriteReply(byte[] data, int offset)
            throws IllegalArgumentException
    {
        return (SignalsWriteReply) fillIn(new SignalsWriteReply(), data, 
                offset);
    }
    
    public static SignalsAlertMask parseAlertMask(byte[] data, int offset)
            throws IllegalArgumentException
    {
        return (SignalsAlertMask) fillIn(new SignalsAlertMask(), data, offset);
    }
    
    public static SignalsAlert parseAlert(byte[] data, int offset)
            throws IllegalArgumentException
    {
        return (SignalsAlert) fillIn(new SignalsAlert(), data, offset);
    }
    
    /**
     * fillIn returns the same object it was given, which is what makes the casts in the parse
     * methods hold.
     */
    private static Signals fillIn(Signals signals, byte[] data, int offset)
            throws IllegalArgumentException
    {
        if ((data.length - offset) < LENGTH)
            throw new IllegalArgumentException(
                    "Data length + offset must be at least " + LENGTH + 
                    " bytes long.");
        // A failing set throws before the partly filled object can be returned.
        for (int index = 0; index < LENGTH; index++)
            signals.set(index, data[offset + index]);
        return signals;
    }
    
    public static void writeMessage(Signals signals, byte[] data, int offset)
    {
        if ((data.length - offset) < LENGTH)
            throw new IllegalArgumentException(
                    "Data length + offset must be at least " + LENGTH + 
                    " bytes long.");
        // The bytes are copied out without any value check.
        for (int index = 0; index < LENGTH; index++)
            data[offset + index] = signals.get(index);
    }
}
