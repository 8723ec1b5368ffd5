package net.syralia.util.comm;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration-like class for flow control.
 */
public class FlowControl {

    // integer version of no flow control
    public static final int NONE_NUMBER    = 0;
    // integer version of software flow control
    public static final int SOFTWARE_NUMBER = 1;
    // integer version of flow control with hardware
    public static final int HARDWARE_NUMBER   = 2;

    /**
     * Lower-cased copies of these are the lookup keys, so matching ignores case; the display form
     * keeps its capitals.
     */
    private static final String NONE_STRING = "None";
    private static final String SOFTWARE_STRING = "Software";
    private static final String HARDWARE_STRING = "Hardware";

    // table used to convert from int values to strings
    private static final String[] STRING_TABLE = 
	{ NONE_STRING, SOFTWARE_STRING, HARDWARE_STRING };

    // table used to convert from strings to int values
    private static final Map stringMap = new HashMap();
 
    static {
	// The map must be filled before the constants below are built; static initializers run in text
	// order.
	stringMap.put( NONE_STRING.toLowerCase(), new Integer( FlowControl.NONE_NUMBER ) );
	stringMap.put( SOFTWARE_STRING.toLowerCase(), 	new Integer( FlowControl.SOFTWARE_NUMBER ) );
	stringMap.put( HARDWARE_STRING.toLowerCase(), 	new Integer( FlowControl.HARDWARE_NUMBER ) );
    }
  
    public static final FlowControl NONE = new FlowControl( NONE_NUMBER );
    public static final FlowControl SOFTWARE = new FlowControl( SOFTWARE_NUMBER );
    public static final FlowControl HARDWARE = new FlowControl( HARDWARE_NUMBER );

    // used to retain the value of this particular param
    private int flowControl;
    
    /**
     * Construct a FlowControl from a String value.
     *
     * Caps are ignored, so "None" and "none" will return the same FlowControl
     *
     * @throws IllegalArgumentException if flowControl does not represent a valid flow control
     */
    public FlowControl(String flowControl) {
		
		Integer fc;

		// A null string throws NullPointerException here instead of IllegalArgumentException.
		fc = (Integer )stringMap.get( flowControl.toLowerCase() );
		if ( fc == null )
			throw new IllegalArgumentException( "Bad parity string." );
		else
			init( fc );
	}

	/**
	 * Repeats the range check in init rather than calling it, so both must change together.
	 */
	public FlowControl(int fc) {
		if ( (fc < FlowControl.NONE_NUMBER) || (fc > FlowControl.HARDWARE_NUMBER) ) 
			throw new IllegalArgumentException( "Flow control value must be 0-2" );
		else
			this.flowControl = fc;		
		}
	
	/**
	 * Public, so the shared constants can be changed after construction.
	 */
	public void init(int f) {
		if ( (f < FlowControl.NONE_NUMBER) || (f > FlowControl.HARDWARE_NUMBER) ) 
			throw new IllegalArgumentException( "Flow control value must be 0-2" );
		else
			this.flowControl = f;		
		}
    
	public boolean equals( Object obj ) {
		if ( obj != null ) {
			if ( obj instanceof FlowControl ) {
				FlowControl fc = (FlowControl)obj;

				return flowControl == fc.flowControl;
			}
		}
		return false;
	}

	public int hashCode() {
		return flowControl;
	}
    
   /**
    * Returns the integer value of this flow control.
	*/
    public int intValue() {
    	return flowControl;
    }
    
	/**
     * Returns a string representation of this FlowControl.
     */
    public String toString() {
    	// Safe indexing relies on the 0-2 range enforced at construction.
    	return STRING_TABLE[flowControl];
    }
}
