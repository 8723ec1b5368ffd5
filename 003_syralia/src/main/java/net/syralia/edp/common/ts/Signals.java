/*
 * Holds one byte per serial line signal, indexed 0 to MAX_INDEX (9), plus static tables giving
 * which indexes are defined, which are read, and their display names. Only six indexes name
 * signals. Indexes 0, 2, 3 and 5 are unused but still take slots, so the array and its wire form
 * stay ten bytes. The byte constants are status and request codes that subclasses restrict to
 * their own subsets, while this base class stores any byte unchecked.
 */
package net.syralia.edp.common.ts;

public class Signals
{
    public static final int CARRIER_DETECT = 1;
    public static final int DATA_TERMINAL_READY = 4;
    public static final int DATA_SET_READY = 6;
    public static final int REQUEST_TO_SEND = 7;
    public static final int CLEAR_TO_SEND = 8;
    public static final int RING_INDICATOR = 9;
    
    public static final int MAX_INDEX = 9;
    
    public static final int CD = CARRIER_DETECT;
    public static final int DTR = DATA_TERMINAL_READY;
    public static final int DSR = DATA_SET_READY;
    public static final int RTS = REQUEST_TO_SEND;
    public static final int CTS = CLEAR_TO_SEND;
    public static final int RI  = RING_INDICATOR;
    
    /**
     * All three tables have MAX_INDEX + 1 entries. Entries not set in the static block stay false
     * or null.
     */
    private static final boolean[] DEFINED;
    private static final boolean[] READ;
    private static final String[] NAMES;
    
    static
    {
        DEFINED = new boolean[MAX_INDEX + 1];
        DEFINED[CARRIER_DETECT] = true;
        DEFINED[DATA_TERMINAL_READY] = true;
        DEFINED[DATA_SET_READY] = true;
        DEFINED[REQUEST_TO_SEND] = true;
        DEFINED[CLEAR_TO_SEND] = true;
        DEFINED[RING_INDICATOR] = true;
        
        // DTR and RTS are defined but not marked as read; the other four signals are.
        READ = new boolean[MAX_INDEX + 1];
        READ[CARRIER_DETECT] = true;
        READ[DATA_SET_READY] = true;
        READ[CLEAR_TO_SEND] = true;
        READ[RING_INDICATOR] = true;
        
        NAMES = new String[MAX_INDEX + 1];
        NAMES[CARRIER_DETECT] = "Carrier Detect";
        NAMES[DATA_TERMINAL_READY] = "Data Terminal Ready";
        NAMES[DATA_SET_READY] = "Data Set Ready";
        NAMES[REQUEST_TO_SEND] = "Request To Send";
        NAMES[CLEAR_TO_SEND] = "Clear To Send";
        NAMES[RING_INDICATOR] = "Ring Indicator";
    }
    
    public static final byte LOW = 0;
    public static final byte HIGH = 1;
    
    public static final byte UNAVAILABLE = 16;
    public static final byte UNDEFINED = 17;

    public static final byte NO_CHANGE = 32;
    public static final byte CHANGED = 48;
    public static final byte READ_ONLY = 49;
    public static final byte ILLEGAL_VALUE = 50;
    
    public static final byte ANY_CHANGE = 64;
    public static final byte IGNORE_CHANGES = 65;
    
    private byte[] signals;
    
    /**
     * A new instance holds 0, which equals LOW, at every index.
     */
    public Signals()
    {
        signals = new byte[MAX_INDEX + 1];
    }
    
    /**
     * The index is not range-checked, so a value outside 0 to 9 throws
     * ArrayIndexOutOfBoundsException.
     */
    public byte get(int index)
    {
        return signals[index];
    }
    
    public void set(int index, byte value)
    {
        signals[index] = value;
    }
    
    /**
     * This goes through set, so a subclass's value check applies to every index.
     */
    public void setAll(byte value)
    {
        for (int index = 0; index < signals.length; index++)
            set(index, value);
    }

    public boolean isDefined(int index)
    {
        return DEFINED[index];
    }
    
    public boolean isRead(int index)
    {
        return READ[index];
    }
    
    /**
     * For an index that is not defined, this returns null.
     */
    public String getName(int index)
    {
        return NAMES[index];
    }
}
