/*
 * Converts a Break to and from its two-byte wire form at a given offset. Byte 0 holds the level
 * and byte 1 holds the multiplier.
 */
package net.syralia.edp.common.ts;

public class BreakMessage
{
    private static final int LEVEL_INDEX = 0;
    private static final int LEVEL_LENGTH = 1;
    
    private static final int PERIOD_INDEX = LEVEL_INDEX + LEVEL_LENGTH;
    private static final int PERIOD_LENGTH = 1;
    
    public static final int LENGTH = LEVEL_LENGTH + PERIOD_LENGTH;
    
    private static final byte MARK_VALUE = 0;
    private static final byte SPACE_VALUE = 1;
    
    private BreakMessage()
    {
    }
    
    /**
     * A level byte of 0 gives MARK_LEVEL and 1 gives SPACE_LEVEL; any other value throws. A zero
     * multiplier byte also throws, from Break.setMultiplier.
     */
    public static Break parseMessage(byte[] data, int offset)
            throws IllegalArgumentException
    {
        // For example, a 5-byte array with offset 4 leaves 1 byte, which is fewer than LENGTH 2,
        // so this throws.
        if ((data.length - offset) < LENGTH)
            throw new IllegalArgumentException(
                    "Data length + offset must be at least " + LENGTH + 
                    " bytes long.");
        Break breakObject = new Break();
        byte breakLevel = data[offset + LEVEL_INDEX];
        if (breakLevel == MARK_VALUE)
            breakObject.setLevel(Break.MARK_LEVEL);
        else if (breakLevel == SPACE_VALUE)
            breakObject.setLevel(Break.SPACE_LEVEL);
        else
            throw new IllegalArgumentException("Unrecognized level '" + 
                    breakLevel + "'.");
        breakObject.setMultiplier(data[offset + PERIOD_INDEX]);
        return breakObject;
    }
    
    public static void writeMessage(Break breakObject, byte[] data, int offset)
    {
        if ((data.length - offset) < LENGTH)
            throw new IllegalArgumentException(
                    "Data length + offset must be at least " + LENGTH + 
                    " bytes long.");
        boolean level = breakObject.getLevel();
        // The level is a boolean, so one of these two branches always writes byte 0.
        if (level == Break.MARK_LEVEL)
            data[offset + LEVEL_INDEX] = MARK_VALUE;
        else if (level == Break.SPACE_LEVEL)
            data[offset + LEVEL_INDEX] = SPACE_VALUE;
        data[offset + PERIOD_INDEX] = breakObject.getMultiplier();
    }
}
