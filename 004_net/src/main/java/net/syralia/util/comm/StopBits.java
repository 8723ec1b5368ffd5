package net.syralia.util.comm;

/**
 * Enumeration-like class for stop bits.
 */
public class StopBits {

	 //Range constants
    private static final int MIN = 1;
    private static final int MAX = 2;
    
    //Predefined stop bits
    public static final StopBits SB1 = new StopBits(1);
    public static final StopBits SB2 = new StopBits(2);

    // amount of stop bits, 1 or 2
    private int stopBits;
    
    /**
     * Construct a StopBits from a String value.
     *
     * @throws NumberFormatException if stopBits is not a number
     * @throws IllegalArgumentException if stopBits is out of range
     */
	public StopBits(String stopBits) {
		try {
			// A null string makes parseInt throw NumberFormatException, so it is reported as "must
			// be a number".
			init(Integer.parseInt(stopBits));
		} catch (NumberFormatException e) {
			throw new NumberFormatException("StopBits must be a number.");
		}
	}
		
	public StopBits(int stopBits) {
		init(stopBits);
	}
	
	private void init(int sb) {
    	// Only 1 and 2 pass.
    	if (sb < MIN || sb > MAX) {
    		throw new IllegalArgumentException("StopBits must be between " + MAX + " and " + MIN + ".");
    	}
		
    	this.stopBits = sb;
    }
    
   /**
    * Returns the integer value of these stop bits.
	*/
	public int intValue() {
		return stopBits;
	}
    
	 /**
     * Checks if two StopBits are equal.  Two StopBits are equal iff their 
     * underlying int values are equal.
	  */
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof StopBits) {
	    	StopBits s = (StopBits) obj;
			return (this.stopBits == s.stopBits);
		}
		return false;
	}
    
	/**
	 * The stop-bit count itself is the hash, so equal values always hash alike.
	 */
	public int hashCode() {
		return stopBits;
	}
    
   /**
	* Returns the number of stop bits as a String.
	*/
	public String toString() {
		return Integer.toString(stopBits);
	}
}
