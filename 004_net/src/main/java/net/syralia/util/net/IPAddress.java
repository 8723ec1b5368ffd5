package net.syralia.util.net;

import java.util.StringTokenizer;

import net.syralia.util.lang.ByteUtil;

/** Represents an IP address. Valid IP addresses must be four bytes long. These
  * bytes represent the decimal values 0 .. 255, eg. 192.168.0.100
  *
  * This class is immutable and therefore threadsafe.
  */
public class IPAddress extends Host {

    /** Number of bytes in an IPAddress. This value is only true for IPv4 and
      * earlier.
      */
    public static final int LENGTH = 4;

    /** Internal fields
      */
    private byte[] address;
    /**
     * The string and hash are computed on first use and then cached. Concurrent first calls may
     * each compute them, but the results are identical.
     */
    private String addressString;
    private boolean hashCalculated;
    private int hash;
    
    /** Create an IPAddress from an array of 4 bytes.
      *
      * @throws   IllegalArgumentException    if the byte array is not 4 bytes.
      */
    public IPAddress(byte[] bytes) {
        if (bytes.length != LENGTH) {
            throw new IllegalArgumentException("Byte array argument must have " + 
                LENGTH + " bytes.");
        }
        byteArrayInitializer(bytes, 0);
    }

    /** Create an IPAddress from an array of bytes, starting at the given offset
      * into the array.
      */
    public IPAddress(byte[] bytes, int offset) {
        // Bytes outside offset..offset+3 are ignored: a 10-byte array with offset 6 uses bytes 6
        // to 9.
        byteArrayInitializer(bytes, offset);
    }

    /** Initializer for the byte[] and byte[], offset constructors.
      */
    private void byteArrayInitializer(byte[] bytes, int offset) {
        if (bytes == null) {
            throw new NullPointerException();
        }
        // Rejects a negative offset or fewer than LENGTH bytes after it, reporting the offset as
        // the index.
        if ((offset < 0) || ((offset + LENGTH) > bytes.length)) {
            throw new ArrayIndexOutOfBoundsException(offset);
        }
        address = new byte[LENGTH];
        // Copies the bytes, so later changes to the caller's array do not alter this address.
        System.arraycopy(bytes, offset, address, 0, LENGTH);
        addressString = null;
        hashCalculated = false;
    }

    /** Create an IPAddress from a string in the usual dotted notation.
      */
    public IPAddress(String s) {
        // The cache fields keep their defaults of null and false, matching what
        // byteArrayInitializer sets.
        address = calculateBytes(s);
    }

    /** Returns true if the given object is an IPAddress with the same
      * association of bytes to decimal values.
      */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof IPAddress)) {
            return false;
        }
        IPAddress other = (IPAddress)obj;
        // Compares all four bytes, which are the same bytes hashCode() uses, keeping equals and
        // hashCode consistent.
        for (int i = 0; i < LENGTH; i++) {
            if (address[i] != other.address[i]) {
                return false;
            }
        }
        return true;
    }

    /** Returns a hashcode for the IPAddress. Implementation delegates to
      * ByteUtil.getMultiByte().
      */
    public int hashCode() {
        if (!hashCalculated) {
            hash = ByteUtil.getMultiByte(address, 0, LENGTH);
            hashCalculated = true;
           }
        return hash;
    }

    /** Return the bytes from which this address was constructed.
      */
    public byte[] getBytes() {
        // Returns a copy; the internal array is never handed out.
        byte[] a = new byte[LENGTH];
        getBytes(a, 0);
        return a;
    }

    /** Copy the bytes into the buffer, from the offset, for LENGTH bytes.
      *
      * @throws   ArrayIndexOutOfBoundsException  if the offset or the sum of
      * the offset and the LENGTH is bad.
      */
    public void getBytes(byte[] dst, int offset) {
        System.arraycopy(address, 0, dst, offset, LENGTH);
    }

    /** Print out the address in the usual dotted notation.
      */
    public String toString() {
        if (addressString == null) {
            addressString = calculateString(address);
         }
        return addressString;
    }

    /** Calculate and return the dotted notation string form of the address
      */
    private static String calculateString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < (LENGTH-1); i++) {
            // & 0xFF makes the byte unsigned, so byte -64 prints as 192.
            sb.append(bytes[i] & 0xFF);
            sb.append('.');
        }
        sb.append(bytes[LENGTH-1] & 0xFF);
        return sb.toString();
    }

    /** Calculate and return the byte[] for the supplied string. This is the
      * inverse of calculateString().
      */
    private static byte[] calculateBytes(String s) {
        StringTokenizer st = new StringTokenizer(s, ".");
        // StringTokenizer skips empty tokens. "1..2.3" has three tokens and is rejected, while
        // "1.2.3.4." has four and is accepted.
        if (st.countTokens() != LENGTH) {
            throw new IllegalArgumentException("String argument must contain " + LENGTH +
                " bytes.");
        }
        byte[] a = new byte[LENGTH];
        int j = 0;
        while (st.hasMoreTokens()) {
            String bString = st.nextToken();
            byte b;
            try {
                b = ByteUtil.parseUnsignedByte(bString);
            } catch (NumberFormatException e) {
                // countTokens() counts what is left, so a bad third token gives 4 - 1 = 3.
                String msg = "Problem with byte number " + 
                    Integer.toString((LENGTH-st.countTokens())) + ": " + e.getMessage();
                throw new IllegalArgumentException(msg);
            }
            a[j] = b;
            j++;
        }
        return a;
    }
}
