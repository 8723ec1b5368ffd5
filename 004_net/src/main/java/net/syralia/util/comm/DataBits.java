package net.syralia.util.comm;

/**
 * Enumeration-like class for data bits.
 */
public class DataBits {
	
	//Range constants
    private static final int MIN = 5; 
    private static final int MAX = 8;

    //Predefined DataBits
    public static final DataBits DB5 = new DataBits(5);
    public static final DataBits DB6 = new DataBits(6);
    public static final DataBits DB7 = new DataBits(7);
    public static final DataBits DB8 = new DataBits(8);
    
    // amount of data bits, 5-8
    private int dataBits;
    
    /**
     * Construct a DataBits from a String value.
     *
     * @throws NumberFormatException if dataBits is not a number
     * @throws IllegalArgumentException if dataBits is out of range
     */
    public DataBits(String dataBits) {
    	try {
    		// A null string makes parseInt throw NumberFormatException, so null is reported as
    		// "must be a number"; a range error passes through as IllegalArgumentException.
    		init(Integer.parseInt(dataBits));
    	} catch (NumberFormatException e) {
    		throw new NumberFormatException("DataBits must be a number.");
    	}
    }

	public DataBits(int dataBits) {
		init(dataBits);
	}
	
	/**
	 * Public, so any instance, including the shared DB5..DB8 constants, can be changed after
	 * construction; equals and hashCode follow the current value.
	 */
	public void init(int db) {
    	if (db < MIN || db > MAX) {
	    	throw new IllegalArgumentException("The value " + db + " is illegal. Data bits must be between " + MIN + " and " + MAX + ".");
		}
	    
		this.dataBits = db;
	}
    
   /**
    * Gets the integer value for these data bits.
	*/
	public int intValue() {
		return dataBits;
	}
    
	/**
	 * Checks if two DataBits are equal.  Two DataBits are equal iff their 
	 * underlying int values are equal.
	*/
	public boolean equals(Object obj) {
		// instanceof is already false for null, so the null check only makes the intent explicit.
		if (obj != null && obj instanceof DataBits) {
	    	DataBits db = (DataBits) obj;
			return (this.dataBits == db.dataBits);
		}
		return false;
	}
    
	/**
	 * The bit count itself is the hash, so equal values always hash alike.
	 */
	public int hashCode() {
		return dataBits;
	}
    
	/**
     * Returns the number of data bits as a String.
	 */
	public String toString() {
		return Integer.toString(dataBits);
	}
}
