package net.syralia.util.comm;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration-like class for parity.
 */
public class Parity {

    // integer version of no parity
    public static final int NONE_NUMBER    = 0;
    // integer version of even parity
    public static final int EVEN_NUMBER    = 1;
    // integer version of odd parity
    public static final int ODD_NUMBER     = 2;
    // integer version of mark parity
    public static final int MARK_NUMBER    = 3;
    // integer version of space parity
    public static final int SPACE_NUMBER   = 4;

    private static final String NONE_STRING = "None";
    private static final String EVEN_STRING = "Even";
    private static final String ODD_STRING = "Odd";
    private static final String MARK_STRING = "Mark";
    private static final String SPACE_STRING = "Space";

    // table used to convert from int values to strings
    private static final String[] STRING_TABLE = 
	{ NONE_STRING, EVEN_STRING, ODD_STRING, MARK_STRING, SPACE_STRING };

    // table used to convert from strings to int values
    private static final Map stringMap = new HashMap();
 
    static {
	// The map must be filled before the constants below are built; static initializers run in text
	// order.
	stringMap.put( NONE_STRING.toLowerCase(), new Integer( Parity.NONE_NUMBER ) );
	stringMap.put( EVEN_STRING.toLowerCase(), 	new Integer( Parity.EVEN_NUMBER ) );
	stringMap.put( ODD_STRING.toLowerCase(), 	new Integer( Parity.ODD_NUMBER ) );
	stringMap.put( MARK_STRING.toLowerCase(), 	new Integer( Parity.MARK_NUMBER ) );
	stringMap.put( SPACE_STRING.toLowerCase(), new Integer( Parity.SPACE_NUMBER ) );
    }
  
    public static final Parity NONE = new Parity( NONE_NUMBER );
    public static final Parity EVEN = new Parity( EVEN_NUMBER );
    public static final Parity ODD = new Parity( ODD_NUMBER );
    public static final Parity MARK = new Parity( MARK_NUMBER );
    public static final Parity SPACE = new Parity( SPACE_NUMBER );

    // used to retain the value of this particular param
    private int parity;
    
    /**
     * Construct a Parity from a String value.
     *
     * Caps are ignored, so "None" and "none" will return the same parity
     *
     * @throws IllegalArgumentException if parity does not represent a valid parity
     */
	public Parity(String parity) {	
		Integer p;
	
		// Lookup is by lower case, so "EVEN" and "even" give the same value; a null string throws
		// NullPointerException.
		p = (Integer )stringMap.get( parity.toLowerCase() );
		if ( p == null )
			throw new IllegalArgumentException( "Bad parity string." );
		else
			init( p );
		}

	public Parity(int parity) {
		init(parity);
		}
	
	/**
	 * Public, so the shared constants can be changed after construction.
	 */
	public void init(int p) {
		if ( (p < Parity.NONE_NUMBER) || (p > Parity.SPACE_NUMBER) ) 
			throw new IllegalArgumentException( "Parity value must be 0-4" );
		else
			this.parity = p;		
		}
    
	public boolean equals( Object obj ) {
		if ( obj != null ) {
			if ( obj instanceof Parity ) {
				Parity p = (Parity)obj;

				return parity == p.parity;
			}
		}
		return false;
	}

	public int hashCode() {
		return parity;
		}
    
   /**
    * Returns the integer value of this parity.
	*/
    public int intValue() {
    	return parity;
	}
    
	/**
     * Returns a string representation of this Parity.
     */
    public String toString() {
    	// Safe indexing relies on the 0-4 range enforced in init.
    	return STRING_TABLE[parity];
	 }
}
