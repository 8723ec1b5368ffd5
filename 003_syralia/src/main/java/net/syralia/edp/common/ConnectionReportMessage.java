/*
 * Converts a connection report between a byte array and typed fields that describe a device. The
 * fields are a device type byte, a 16-byte IP field holding an IPv4-mapped address and a
 * connection type byte, followed by a 6-byte MAC for Ethernet or, for PPP, a 4-byte link speed and
 * then the phone number bytes. The parsing constructors read these fields at an offset into a
 * larger buffer, while the empty constructors set every field to an unset marker for the setters
 * to fill. Each instance computes its byte offsets in setupConstants before any parsing or
 * encoding. getMessage checks that every field the chosen connection type needs is set, then sizes
 * and fills a new array in the same layout.
 */
package net.syralia.edp.common;

import net.syralia.util.TestUtil;
import net.syralia.util.lang.ByteUtil;
import net.syralia.util.lang.StringUtil;
import net.syralia.util.net.EtherAddress;
import net.syralia.util.net.IPAddress;

/**
 * This class supports (de)serialization of messages with the ConnectionReport
 * opcode.
 *
 */
public class ConnectionReportMessage
{

    /**
     * Sentinel for an unset device type that getDeviceType, getMessage and toString test for.
     * setDeviceType cannot store it because it lies below FIRST_DEVICE_TYPE.
     */
    private static final byte DEVICE_TYPE_INVALID = -1;
    /**
     * FIRST_DEVICE_TYPE and LAST_DEVICE_TYPE bound the range setDeviceType accepts, here 0 to 1,
     * so adding a device type means moving LAST_DEVICE_TYPE to it.
     */
    private static final byte FIRST_DEVICE_TYPE = 0;
    public static final byte DEVICE_TYPE_DEVSIM = FIRST_DEVICE_TYPE;
    public static final byte DEVICE_TYPE_DEVREACH = FIRST_DEVICE_TYPE + 1;
    private static final byte LAST_DEVICE_TYPE = DEVICE_TYPE_DEVREACH;

    /**
     * Sentinel for an unset connection type. The MAC, link speed and phone number setters compare
     * against a specific real type, so they reject every call while this value is held.
     */
    private static final byte CONNECTION_TYPE_INVALID  = -1;
    /**
     * FIRST_CONNECTION_TYPE and LAST_CONNECTION_TYPE bound the range setConnectionType accepts,
     * here 0 to 2.
     */
    private static final byte FIRST_CONNECTION_TYPE = 0;
    public static final byte CONNECTION_TYPE_UNKNOWN  = FIRST_CONNECTION_TYPE;
    public static final byte CONNECTION_TYPE_ETHERNET = FIRST_CONNECTION_TYPE + 1;
    public static final byte CONNECTION_TYPE_PPP = FIRST_CONNECTION_TYPE + 2;
    private static final byte LAST_CONNECTION_TYPE = CONNECTION_TYPE_PPP;

    /**
     * A stored link speed of this value is printed by toString as unknown rather than as a bps
     * figure. Unlike PPP_LINK_SPEED_INVALID, it counts as set.
     */
    public static final long PPP_LINK_SPEED_UNKNOWN = (0);

    /**
     * The ::FFFF: prefix string is used when encoding IPv4 addresses as 16-byte
     * IPv6 addresses and indicates that the remaining bytes carry an IPv4
     * address.
     */
    private static final byte[] IPv4_MAPPED_PREFIX = new byte[]
    {
        0,0,0,0,0,0,0,0,0,0,(byte)0xFF,(byte)0xFF
    };

    private static final byte[] ALL_ZEROS_ADDRESS = new byte[]
    {
        0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0
    };

    private int version;
    private byte deviceType;
    private IPAddress ipAddress;
    private byte connectionType;
    private EtherAddress ethernetMacAddress;
    /**
     * Stored as a long, while getPPPLinkSpeed and getMessage narrow it to int.
     */
    private long pppLinkSpeed;
    private String pppPhoneNumber;

    /**
     * Per-instance byte offsets filled in by setupConstants. Each constructor calls it first,
     * because both parsing and getMessage index the array through these fields.
     */
    private int IP_ADDRESS_LENGTH;
    private int CONNECTION_TYPE_INDEX;
    private int TYPE_SPECIFIC_INDEX;
    private int UNKNOWN_CONNECTION_MESSAGE_LENGTH;
    private int ETHERNET_MAC_INDEX;
    private int ETHERNET_CONNECTION_MESSAGE_LENGTH;
    private int PPP_LINK_SPEED_INDEX;
    private int PPP_PHONE_NUMBER_INDEX;

    /**
     * Fixed start of the layout: the device type byte sits at index 0 and the 16-byte IP field
     * begins at index 1.
     */
    private static final int DEVICE_TYPE_LENGTH = 1;
    private static final int CONNECTION_TYPE_LENGTH = 1;
    private static final int DEVICE_TYPE_INDEX = 0;
    private static final int IP_ADDRESS_INDEX = DEVICE_TYPE_INDEX + DEVICE_TYPE_LENGTH;

    /**
     * Length, in bytes, of the Ethernet MAC address
     */
    private static final int ETHERNET_MAC_LENGTH = 6;

    /**
     * The PPP link speed takes 4 bytes right after the connection type byte.
     */
    private static final int PPP_LINK_SPEED_LENGTH = 4;
    /**
     * Marks an unset link speed. The empty constructors store it, and getPPPLinkSpeed and
     * getMessage refuse to proceed while it remains.
     */
    private static final long PPP_LINK_SPEED_INVALID = -1;


    /**
     * Constructor that sets up an empty connection report message
     */
    public ConnectionReportMessage()
    {
        // Passes VersionConstants.VERSION_LATEST to the versioned constructor, which then sets up
        // the offsets and unset markers.
        this(VersionConstants.VERSION_LATEST);
    }

    /**
     * Constructor that sets up an empty connection report message
     */
    public ConnectionReportMessage(int version)
    {
        this.version = version;
        // Computes the offsets, after which every field is reset to its unset marker or null, so
        // getMessage throws until the setters fill them in.
        setupConstants(version);
        deviceType = DEVICE_TYPE_INVALID;
        ipAddress = null;
        connectionType = CONNECTION_TYPE_INVALID;
        pppLinkSpeed = PPP_LINK_SPEED_INVALID;
        pppPhoneNumber = null;
        ethernetMacAddress = null;
    }


    /**
     * Constructor that fills in the fields of this object from a binary
     * ConnectionReport message.
     *
     * @param  message  Binary ConnectionReport message
     */
    public ConnectionReportMessage(int version, byte[] message)
    {
        // Parses from the start of the array, the same as passing an offset of 0.
        this(version, message, 0);
    }

    /**
     * Constructor that fills in the fields of this object from a binary
     * ConnectionReport message.
     *
     * @param  message  Binary ConnectionReport message
     */
    public ConnectionReportMessage(int version, byte[] message, int offset)
    {
        this.version = version;
        // The offsets must be ready before the reads below, each of which adds offset to a layout
        // index.
        setupConstants(version);
        try
        {
            // With offset 4, the device byte is read at 4, the IP field at 5 to 20 and the
            // connection type at 21. The device byte is stored without the range check that
            // setDeviceType applies.
            deviceType = message[DEVICE_TYPE_INDEX+offset];

            byte[] ipBytes = new byte[ALL_ZEROS_ADDRESS.length];
            // Copies the whole 16-byte IP field. A buffer shorter than offset+17 bytes throws
            // here, and the catch below rethrows it as IllegalArgumentException.
            System.arraycopy(message, IP_ADDRESS_INDEX+offset, ipBytes, 0, ipBytes.length);
            if (TestUtil.byteArraysEqual(ALL_ZEROS_ADDRESS, ipBytes))
            {
                ipAddress = new IPAddress("0.0.0.0");
            }
            else
            {
                // Only the first 12 bytes are compared. When they match the IPv4-mapped prefix,
                // the IPv4 address is read from the bytes that follow, starting at offset+13.
                byte[] ipPrefix = new byte[IPv4_MAPPED_PREFIX.length];
                System.arraycopy(ipBytes, 0, ipPrefix, 0, IPv4_MAPPED_PREFIX.length);
                if (TestUtil.byteArraysEqual(IPv4_MAPPED_PREFIX, ipPrefix))
                {
                    ipAddress = new IPAddress(message, IP_ADDRESS_INDEX+offset+IPv4_MAPPED_PREFIX.length);
                }
                else
                {
                    // Only IPv4-mapped addresses are handled
                    throw new IllegalArgumentException("IPv6 addresses (other " +
                            "than IPv4-mapped IPv6 addresses) are not " +
                            "supported yet.");
                }
            }

            // Only Ethernet and PPP carry extra bytes. For an unknown or any other type, the MAC,
            // link speed and phone number are left as they are.
            connectionType = message[CONNECTION_TYPE_INDEX+offset];
            if (connectionType == CONNECTION_TYPE_ETHERNET)
            {
                // The MAC is read starting at offset+18, just after the connection type byte.
                ethernetMacAddress = new EtherAddress(message, ETHERNET_MAC_INDEX+offset);
            }
            else if (connectionType == CONNECTION_TYPE_PPP)
            {
                // The link speed comes from bytes offset+18 to offset+21.
                pppLinkSpeed = ByteUtil.getMultiByte(message,
                        PPP_LINK_SPEED_INDEX+offset, PPP_LINK_SPEED_LENGTH);

                int phoneNumberIndex = PPP_PHONE_NUMBER_INDEX+offset;
                // The phone number runs from offset+22 to the end of the array, so the report must
                // be the last data in the buffer. For example, a 30-byte array at offset 0 gives
                // an 8-byte number. The bytes are decoded with the platform default charset.
                pppPhoneNumber = new String(message, phoneNumberIndex, message.length-phoneNumberIndex);
            }
        }
        catch (Exception e)
        {
            // Any failure above, including the IPv6 rejection and out-of-bounds reads, reaches the
            // caller as an IllegalArgumentException whose text includes the original exception.
            String errorMessage = "Exception received while parsing the " +
                    "data: " + e;
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * Derives every offset from the fixed lengths. With a 16-byte IP field, the connection type
     * sits at 17 and type-specific data at 18. The unknown-type message is 18 bytes, the Ethernet
     * message is 24 bytes and the phone number starts at 22. The version argument changes none of
     * these values.
     */
    private void setupConstants(int version){
    	this.IP_ADDRESS_LENGTH = 16;
    	this.CONNECTION_TYPE_INDEX = IP_ADDRESS_INDEX + IP_ADDRESS_LENGTH;
    	this.TYPE_SPECIFIC_INDEX   = CONNECTION_TYPE_INDEX  + CONNECTION_TYPE_LENGTH;
    	this.UNKNOWN_CONNECTION_MESSAGE_LENGTH = TYPE_SPECIFIC_INDEX;
    	this.ETHERNET_MAC_INDEX = TYPE_SPECIFIC_INDEX;
        this.ETHERNET_CONNECTION_MESSAGE_LENGTH = ETHERNET_MAC_INDEX + ETHERNET_MAC_LENGTH;
	    this.PPP_LINK_SPEED_INDEX = TYPE_SPECIFIC_INDEX;
	    this.PPP_PHONE_NUMBER_INDEX  = PPP_LINK_SPEED_INDEX  + PPP_LINK_SPEED_LENGTH;
    }
    /**
     * Returns the deviceType, if set.
     *
     * @return  deviceType
     */
    public byte getDeviceType()
    {
        // Throws until setDeviceType has run or a parsed message has supplied a value.
        if (deviceType == DEVICE_TYPE_INVALID)
        {
            throw new UnsupportedOperationException("Device type is not " +
                    "initialized.");
        }

        return deviceType;
    }


    /**
     * Sets the deviceType.
     *
     * @param  deviceType  DeviceType
     */
    public void setDeviceType(byte deviceType)
    {
        // Accepts only 0 or 1, so neither the -1 sentinel nor an undefined type can be stored
        // through this setter.
        if ((deviceType < FIRST_DEVICE_TYPE) ||
            (deviceType > LAST_DEVICE_TYPE))
        {
            throw new IllegalArgumentException("Device type must be between " +
                    FIRST_DEVICE_TYPE + " and " + LAST_DEVICE_TYPE +
                    " (inclusive).");
        }

        this.deviceType = deviceType;
    }


    /**
     * Returns the IPAddress
     *
     * @return  IPAddress
     */
    public IPAddress getIPAddress()
    {
        if (ipAddress == null)
        {
            throw new UnsupportedOperationException("IP address uninitialized");
        }
        return ipAddress;
    }


    /**
     * Sets the IPAddress
     *
     * @param  ipAddress  IPAddress
     */
    public void setIPAddress(IPAddress ipAddress)
    {
        // Any value is stored, including null, and a null address makes getIPAddress and
        // getMessage throw.
        this.ipAddress = ipAddress;
    }


    /**
     * Returns the connectionType, if set.
     *
     * @return  connectionType
     */
    public byte getConnectionType()
    {
        if (connectionType == CONNECTION_TYPE_INVALID)
        {
            throw new UnsupportedOperationException("Connection type is not " +
                    "initialized.");
        }

        return connectionType;
    }


    /**
     * Sets the connectionType.
     *
     * @param  connectionType  ConnectionType
     */
    public void setConnectionType(byte connectionType)
    {
        // Accepts 0 to 2. Call this before setting the MAC, link speed or phone number, because
        // their setters reject any other connection type.
        if ((connectionType < FIRST_CONNECTION_TYPE) ||
            (connectionType > LAST_CONNECTION_TYPE))
        {
            throw new IllegalArgumentException("Connection type must be " +
                    "between " + FIRST_CONNECTION_TYPE + " and " +
                    LAST_CONNECTION_TYPE + " (inclusive).");
        }

        this.connectionType = connectionType;
    }


    /**
     * Returns the EthernetMacAddress.
     *
     * @return  ethernetMacAddress
     */
    public EtherAddress getEthernetMacAddress()
    {
        // The type is checked first, so a MAC stored earlier is hidden once the connection type
        // has been changed away from Ethernet.
        if (connectionType != CONNECTION_TYPE_ETHERNET)
        {
            throw new UnsupportedOperationException("Connection type must be " +
                    "Ethernet.");
        }

        if (ethernetMacAddress == null)
        {
            throw new UnsupportedOperationException("Not initialized.");
        }

        return ethernetMacAddress;
    }


    /**
     * Sets the EthernetMacAddress.
     *
     * @param  ethernetMacAddress  EthernetMacAddress
     */
    public void setEthernetMacAddress(EtherAddress ethernetMacAddress)
    {
        // Requires setConnectionType(CONNECTION_TYPE_ETHERNET) beforehand; otherwise the call
        // throws and nothing is stored.
        if (connectionType != CONNECTION_TYPE_ETHERNET)
        {
            throw new UnsupportedOperationException("Connection type must be " +
                    "Ethernet.");
        }

        this.ethernetMacAddress = ethernetMacAddress;
    }


    /**
     * Returns the PPP link speed (or PPP_LINK_SPEED_UNKNOWN).
     *
     * @return  pppLinkSpeed
     */
    public int getPPPLinkSpeed()
    {
        if (connectionType != CONNECTION_TYPE_PPP)
        {
            throw new UnsupportedOperationException("Connection type must be " +
                    "PPP.");
        }

        if (pppLinkSpeed == PPP_LINK_SPEED_INVALID)
        {
            throw new UnsupportedOperationException("Not initialized.");
        }

        // Narrows the stored long to int.
        return (int)pppLinkSpeed;
    }


    /**
     * Sets the PPP link speed (or PPP_LINK_SPEED_UNKNOWN).
     *
     * @param  linkSpeed
     */
    public void setPPPLinkSpeed(int linkSpeed)
    {
        if (connectionType != CONNECTION_TYPE_PPP)
        {
            throw new UnsupportedOperationException("Connection type must be " +
                    "PPP.");
        }

        // Any int is stored, including -1, which widens to PPP_LINK_SPEED_INVALID and is then
        // treated as not initialized.
        this.pppLinkSpeed = linkSpeed;
    }


    /**
     * Returns the PPPPhoneNumber.
     *
     * @return  pppPhoneNumber
     */
    public String getPPPPhoneNumber()
    {
        if (connectionType != CONNECTION_TYPE_PPP)
        {
            throw new UnsupportedOperationException("Connection type must be " +
                    "PPP.");
        }

        if (pppPhoneNumber == null)
        {
            throw new UnsupportedOperationException("Not initialized.");
        }

        return pppPhoneNumber;
    }

    /**
     * Sets the PPPPhoneNumber.
     *
     * @param  pppPhoneNumber  PPPPhoneNumber
     */
    public void setPPPPhoneNumber(String pppPhoneNumber)
    {
        if (connectionType != CONNECTION_TYPE_PPP)
        {
            throw new UnsupportedOperationException("Connection type must be " +
                    "PPP.");
        }

        // A null argument is stored as is, and it makes getPPPPhoneNumber and getMessage throw.
        this.pppPhoneNumber = pppPhoneNumber;
    }


    /**
     * Iff this report has a PPP phone number with a dialing prefix, this method
     * returns true.  (Phone numbers with dialing prefixes contain commas or the
     * lower-case "w" character.)
     *
     * @return  True iff this report has a PPP phone number with a dialing prefix
     */
    public boolean hasPPPPhoneNumberDialingPrefix()
    {
        if (connectionType != CONNECTION_TYPE_PPP)
        {
            throw new UnsupportedOperationException("Connection type must be " +
                    "PPP.");
        }

        if (pppPhoneNumber == null)
        {
            throw new UnsupportedOperationException("Not initialized.");
        }

        // A number such as 9,123 or 9w123 counts as having a dialing prefix, while 9123 does not.
        return (StringUtil.contains(getPPPPhoneNumber(), ",") ||
                StringUtil.contains(getPPPPhoneNumber(), "w"));
    }


    /**
     * Returns this ConnectionReport message in a binary format, encapsulating
     * the encoded connection information.
     *
     * @return  ConnectionReport message
     */
    public byte[] getMessage()
    {
        // Every required field is checked before any array is allocated, so a failure leaves no
        // partly built message.
        if (deviceType == DEVICE_TYPE_INVALID)
        {
            throw new UnsupportedOperationException("Device type is not " +
                    "initialized.");
        }
        if (ipAddress == null)
        {
            throw new UnsupportedOperationException("IP address is not " +
                    "initialized.");
        }

        // CONNECTION_TYPE_UNKNOWN needs no extra fields and falls into the default branch.
        switch (connectionType)
        {
            case CONNECTION_TYPE_INVALID:
                throw new UnsupportedOperationException("Connection type is " +
                        "not initialized.");
            case CONNECTION_TYPE_ETHERNET:
                if (ethernetMacAddress == null)
                {
                    throw new UnsupportedOperationException("Ethernet MAC " +
                            "address is not initialized.");
                }
                break;
            case CONNECTION_TYPE_PPP:
                if (pppLinkSpeed == PPP_LINK_SPEED_INVALID)
                {
                    throw new UnsupportedOperationException("PPP link speed is " +
                            "not initialized.");
                }
                if (pppPhoneNumber == null)
                {
                    throw new UnsupportedOperationException("PPP phone number " +
                        "is not initialized.");
                }
                break;
            default:
                // no error
                break;
        }

        byte[] message = null;
        switch (connectionType)
        {
            // Lengths follow the layout from setupConstants: 18 bytes for unknown, 24 for
            // Ethernet, and 22 plus the phone number's character count for PPP. For example, a
            // 10-character number gives a 32-byte array.
            case CONNECTION_TYPE_UNKNOWN:
                message = new byte[UNKNOWN_CONNECTION_MESSAGE_LENGTH];
                break;
            case CONNECTION_TYPE_ETHERNET:
                message = new byte[ETHERNET_CONNECTION_MESSAGE_LENGTH];
                break;
            case CONNECTION_TYPE_PPP:
                message = new byte[PPP_PHONE_NUMBER_INDEX+
                                   pppPhoneNumber.length()];
                break;
            default:
                // no error
                break;
        }

        message[DEVICE_TYPE_INDEX] = deviceType;

        // The address is written in IPv4-mapped form: the 12 prefix bytes go at indexes 1 to 12
        // and the address bytes start at index 13. This is the form the parsing constructor
        // accepts.
        System.arraycopy(IPv4_MAPPED_PREFIX, 0, message, IP_ADDRESS_INDEX,
                IPv4_MAPPED_PREFIX.length);
        ipAddress.getBytes(message, IP_ADDRESS_INDEX+IPv4_MAPPED_PREFIX.length);

        // Index 17, right after the IP field.
        message[CONNECTION_TYPE_INDEX] = connectionType;

        if (connectionType == CONNECTION_TYPE_ETHERNET)
        {
            ethernetMacAddress.getBytes(message, ETHERNET_MAC_INDEX);
        }
        else if (connectionType == CONNECTION_TYPE_PPP)
        {
            // The link speed fills bytes 18 to 21, and the phone number is copied from index 22
            // onward.
            ByteUtil.setMultiByte(message, PPP_LINK_SPEED_INDEX,
                                  PPP_LINK_SPEED_LENGTH, (int)pppLinkSpeed);

            // Encoded with the platform default charset, the same charset the parsing constructor
            // decodes with.
            byte[] bytes = pppPhoneNumber.getBytes();
            System.arraycopy(bytes, 0, message, PPP_PHONE_NUMBER_INDEX,
                    bytes.length);
        }

        return message;
    }


    /**
     * Returns a human-readable representation of this ConnectionReport object.
     *
     * @return  String representation of this ConnectionReport object.
     */
    public String toString()
    {
        // Joins the parts with slashes, for example DevSim / address / Ethernet (mac). An unset
        // device or connection type prints a marker, while a null address or MAC is skipped.
        StringBuffer buffer = new StringBuffer();

        switch (deviceType)
        {
            case DEVICE_TYPE_INVALID:
                buffer.append("Invalid device type");
                break;
            case DEVICE_TYPE_DEVSIM:
                buffer.append("DevSim");
                break;
            case DEVICE_TYPE_DEVREACH:
                buffer.append("DevReach");
                break;
            default:
                // no error
                break;
        }

        buffer.append(" / ");

        if (ipAddress != null)
        {
            buffer.append(ipAddress.toString());
            buffer.append(" / ");
        }

        switch (connectionType)
        {
            case CONNECTION_TYPE_INVALID:
                buffer.append("Invalid connection type");
                break;
            case CONNECTION_TYPE_UNKNOWN:
                buffer.append("Unknown connection type");
                break;
            case CONNECTION_TYPE_ETHERNET:
                buffer.append("Ethernet");

                if (ethernetMacAddress != null)
                {
                    buffer.append(" (");
                    buffer.append(ethernetMacAddress.toString());
                    buffer.append(")");
                }

                break;
            case CONNECTION_TYPE_PPP:
                buffer.append("PPP (");

                // Only 0 prints as unknown; an unset value of -1 is printed as a number.
                if (pppLinkSpeed == PPP_LINK_SPEED_UNKNOWN)
                {
                    buffer.append("unknown link speed,");
                }
                else
                {
                    buffer.append(pppLinkSpeed);
                    buffer.append(" bps,");
                }

                buffer.append(" number dialed: ");
                buffer.append(pppPhoneNumber);
                buffer.append(")");

                break;
            default:
                // no error
                break;
        }

        return buffer.toString();
    }
}
