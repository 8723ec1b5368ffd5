package net.syralia.util.net;

import java.util.StringTokenizer;

import net.syralia.util.lang.ByteUtil;

/**
 *  A class for storing an ethernet mac address,
 *  like "ff:ff:ff:ff:ff:ff". Note that <code>intern</code> is
 *  never called.
 */
public class EtherAddress {
    private static final int LENGTH_OUI = 3;
    private static final int LENGTH_VA = 3;
    private static final int LENGTH = LENGTH_OUI + LENGTH_VA;

    /**
     * The upper three bytes of the 48-bit address hold the OUI and the lower three hold the
     * vendor-assigned part.
     */
    private static final long MASK_OUI = 0xff_ffff_000000l;
    private static final long MASK_VA = 0x00_0000_ffffff;
    private static final long MASK = MASK_OUI | MASK_VA;

    private static final int SHIFT_OUI = 8 * LENGTH_VA;
    private static final int SHIFT_VA = 8 * 0;

    /**
     *  Create a new <code>EtherAddress</code> instance from the
     *  given byte array. The array must have length six. A copy
     *  of the data is made.
     */
    public EtherAddress(byte[] bytes) {
        if (bytes.length != LENGTH) {
            throw new IllegalArgumentException(
                "An EtherAddress must have " + LENGTH + " bytes.");
        }
        byteArrayInitializer(bytes, 0);
    }

    /**
     *  Create a new <code>EtherAddress</code> instance from the
     *  subset of bytes beginning at the given index. If that block
     *  extends past the end of the byte array, an exception is
     *  thrown. Note that a copy of the data is made, so subsequent
     *  changes to the byte array will not affect this object.
     */
    public EtherAddress(byte[] bytes, int index) {
        byteArrayInitializer(bytes, index);
    }

    private void byteArrayInitializer(byte[] bytes, int index) {
        if (bytes == null) {
            throw new NullPointerException();
        }
        if ((index < 0) || ((index + LENGTH) > bytes.length)) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        // The bytes are copied, so later changes to the caller's array do not reach this object;
        // the cached string and hash are reset.
        this.address = new byte[LENGTH];
        System.arraycopy(bytes, index, address, 0, LENGTH);
        this.addressString = null;
        this.hashCalculated = false;
    }

    /**
     *  Create a new <code>EtherAddress</code> instance from the given
     *  string, which is of the form "01:23:45:67:89:ab". Six bytes must
     *  be given or an <code>IllegalArgumentException</code> will be
     *  thrown.
     */
    public EtherAddress(String s) {
        this.address = calculateBytes(s);
        // The input string is kept as given for toString, so its case and spelling are returned
        // unchanged, while equality compares bytes only.
        this.addressString = s;
    }

    public EtherAddress(long etherLong) {
        this(toBytes(etherLong));
    }

    /**
     *  @param oui the organization unique identifier to use
     *         as the high 24 bits of the mac address.
     *  @param va the vendor assigned 24 bit number
     */
    public EtherAddress(int oui, int va) {
        this(toBytes(toLong(oui, va)));
    }

    /**
     * Two addresses are equal when all six bytes match, whatever the text they were parsed from.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof EtherAddress)) {
            return false;
        }
        EtherAddress other = (EtherAddress) obj;
        for (int i = 0; i < LENGTH; i++) {
            if (this.address[i] != other.address[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The hash is computed once and cached, which is sound because the address bytes never change
     * after construction.
     */
    public int hashCode() {
        if (this.hashCalculated == false) {
            int h = 0;
            for (int i = 0; i < LENGTH; i++) {
                // Bytes are sign-extended before the shift, and bytes 4 and 5 land back on the low
                // positions because of i % 4.
                h += (address[i] << ((i % 4) * 8));
            }
            this.hash = h;
            this.hashCalculated = true;
        }
        return this.hash;
    }

    /**
     *  Get the bytes for this mac. A copy of the array is made,
     *  so future calls to this method will return new arrays.
     */
    public byte[] getBytes() {
        byte[] bytes = new byte[LENGTH];
        getBytes(bytes, 0);
        return bytes;
    }

    /**
     *  Places the internal byte array inside the passed byte
     *  array beginning at the given index. If the subset of bytes
     *  specified extends past the end of the byte array, an
     *  exception is thrown. That means that this operation places
     *  six bytes into the given array.
     */
    public void getBytes(byte[] bytes, int index) {
        System.arraycopy(this.address, 0,
                bytes, index, LENGTH);
    }

    public String toString() {
        if (this.addressString == null) {
            this.addressString = calculateString(this.address);
        }
        return this.addressString;
    }

    /**
     *  @return the bytes represented as a big-endian long
     */
    public long toLong() {
        return EtherAddress.toLong(this.address);
    }

    /**
     *  @return the organization unique identifier, which is
     *          the high 24 bits of the mac address.
     */
    public int getOrganizationUniqueIdentifier() {
        return (int) ((this.toLong() & MASK_OUI) >>> SHIFT_OUI);
    }

    /**
     *  @return the vendor assigned 24 bit number
     */
    public int getVendorAssigned() {
        return (int) ((this.toLong() & MASK_VA) >>> SHIFT_VA);
    }

    //  fields

    private byte[] address;
    private String addressString;
    private boolean hashCalculated;
    private int hash;
    
    
    //  static helper methods

    private static String calculateString(byte[] addressBytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < (LENGTH - 1); i++) {
            sb.append(ByteUtil.toHexString(addressBytes[i]));
            sb.append(':');
        }
        sb.append(ByteUtil.toHexString(addressBytes[(LENGTH - 1)]));
        return sb.toString();
    }

    private static byte[] calculateBytes(String s) {
        StringTokenizer st = new StringTokenizer(s, ":");
        if (st.countTokens() != LENGTH) {
            throw new IllegalArgumentException(
                "An EtherAddress must have " + LENGTH + " bytes.");
        }
        byte[] bytes = new byte[LENGTH];
        int j = 0;
        while (st.hasMoreTokens()) {
            String bString = st.nextToken();
            byte b;
            try {
                b = ByteUtil.parseHexByte(bString);
            } catch (IllegalArgumentException e) {
                // The byte number is 1-based: after the first token one token is consumed, so
                // LENGTH minus the remaining count is 1.
                String msg = "Problem with byte number " +
                    Integer.toString(LENGTH - st.countTokens()) +
                    ": " + e.getMessage();
                throw new IllegalArgumentException(msg);
            }
            bytes[j] = b;
            j++;
        }
        return bytes;
    }

    /**
     *  Given an organization unique identifier and a vendor assigned
     *  number, combine the two to get a big-endian long mac address.
     */
    private static long toLong(int oui, int va) {
        // Widening to long before the shift keeps the OUI from overflowing an int; a negative or
        // larger than 24-bit value fails the mask check.
        long ouiLong = oui;
        ouiLong = ouiLong << SHIFT_OUI;
        long vaLong = va;
        vaLong = vaLong << SHIFT_VA;
        long macLong = ouiLong | vaLong;
        if ((ouiLong & (~MASK_OUI)) != 0) {
            throw new IllegalArgumentException(
                "An OUI is limited to 24 bits.");
        }
        if ((vaLong & (~MASK_VA)) != 0) {
            throw new IllegalArgumentException(
                "A Vendor Assigned number is limited to 24 bits.");
        }
        return macLong;
    }

    /**
     *  Convert a long to a big-endian set of bytes. Only the 48
     *  lowest bits of <code>macAddr</code> may be set.
     */
    private static byte[] toBytes(long macAddr) {
        // Rejects any bit above bit 47, e.g. 0x1_0000_0000_0000.
        if ((macAddr & (~MASK)) != 0) {
            throw new IllegalArgumentException(
                "An EtherAddress must have " + LENGTH + " bytes." + macAddr);
        }
        byte[] bytes = new byte[LENGTH];
        // Fills the array from the last byte back, giving big-endian order, e.g. 0x010203040506
        // becomes 01 02 03 04 05 06.
        for (int i = LENGTH; i > 0; i--) {
            bytes[i - 1] = (byte) (macAddr & 0xff);
            macAddr = macAddr >>> 8;
        }
        return bytes;
    }

    /**
     *  Convert a big-endian set of bytes to a long. 
     */
    private static long toLong(byte[] macBytes) {
        if (macBytes.length != LENGTH) {
            throw new IllegalArgumentException(
                "An EtherAddress must have " + LENGTH + " bytes.");
        }
        long value = 0;
        for (int i = 0; i < LENGTH; i++) {
            // Masking with 0xff stops sign extension, so 0xff adds 255 rather than -1.
            int aByte = ((int) macBytes[i]) & 0xff;
            value = (value << 8) + aByte;
        }
        return value;
    }
}
