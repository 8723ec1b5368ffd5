package net.syralia.edp.common;

/**
 * This class is used to define a set of constants used in parsing the data
 * carried by a discovery message.
 *
 */
public class DiscoveryConstants
{
    /**
     * The opcode is one byte at the start of a discovery message, and the opcode-specific data
     * follows it at index 1.
     */
    public static final int INDEX_OPCODE        = 0;
    public static final int OPCODE_LENGTH       = 1;
    public static final byte OPCODE_PAYLOAD      = (byte)0;
    public static final byte OPCODE_DEVICE       = (byte)1;
    public static final byte OPCODE_VERSION      = (byte)2;
    public static final byte OPCODE_DESTINATION  = (byte)3;
    public static final byte OPCODE_DEVICE_TYPE  = (byte)4;
    public static final byte OPCODE_INIT_DONE    = (byte)5;

    /**
     * Index of the field that contains the opcode-specific value field.
     */
    public static final int INDEX_DATA          = INDEX_OPCODE + OPCODE_LENGTH;

    /**
     * An OPCODE_VERSION opcode-specific field is made up of four bytes.
     */
    public static final int INDEX_VERSION       = INDEX_DATA;
    /**
     * The version field occupies bytes 1 to 4.
     */
    public static final int VERSION_LENGTH      = 4;

    /**
     * Format for the bytes that make up an OPCODE_DESTINATION opcode-specific
     * field
     *
     *     0-1   destination URL length
     *     n...  destination URL
     */
    public static final int INDEX_DESTINATION_URL_LEN  = INDEX_DATA;
    public static final int DESTINATION_URL_LEN_LENGTH = 2;
    /**
     * The URL starts at index 1 + 2 = 3, after the 2-byte length field, which caps its length at
     * 65535 bytes.
     */
    public static final int INDEX_DESTINATION_URL      =
                                INDEX_DESTINATION_URL_LEN  +
                                DESTINATION_URL_LEN_LENGTH;

    /**
     * Format for the bytes that make up an OPCODE_DEVICE_TYPE opcode-specific
     * field
     *
     *     0-1   length of device type URI
     *     n...  device type URI
     */
    public static final int INDEX_DEVICE_TYPE_URI_LEN  = INDEX_DATA;
    public static final int DEVICE_TYPE_URI_LEN_LENGTH = 2;
    /**
     * The device type URI also starts at index 3, after its 2-byte length.
     */
    public static final int INDEX_DEVICE_TYPE_URI      =
                                INDEX_DEVICE_TYPE_URI_LEN  +
                                DEVICE_TYPE_URI_LEN_LENGTH;
}
