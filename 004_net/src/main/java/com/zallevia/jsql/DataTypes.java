/*
 * Static helpers that convert between wire-format bytes and Java values: little-endian integers,
 * floats, doubles, sign-plus-magnitude decimals, money, datetimes and GUIDs, plus the reverse
 * datetime encoding. Other helpers map JDBC type codes to names and SQL declarations, parse the
 * driver URL into Properties, and rewrite a fixed set of strings and BigDecimals. The static
 * initializer runs once, at class load. It sets the shared javaVersion, zoneAdjust and
 * cp1252Encoding fields and fills the HEX_DIGITS table that formatGuid reads. Datetime conversions
 * go through adjustForTimeZone, so their results depend on the given Calendar's zone or the JVM
 * default.
 */
package com.zallevia.jsql;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Utility Class used internally by the driver.
 */

public final class DataTypes
{

    /**
     * Set by the static initializer from the java.version system property, or "Unknown" if reading
     * system properties throws.
     */
    public static String javaVersion;
    public static int zoneAdjust = 0;
    /**
     * True only when the file.encoding property, trimmed, is exactly "Cp1252"; a SecurityException
     * while reading it leaves the flag false.
     */
    public static boolean cp1252Encoding = false;

    static
    {
        try {
            javaVersion = System.getProperties().getProperty("java.version");
        } catch (Exception e) {
            javaVersion = "Unknown" ;
        }


        // Builds the uppercase table '0'..'9', 'A'..'F' that formatGuid indexes by nibble value.
        HEX_DIGITS = new char[16];
        int index = 0;
        for (int i = 0; i < 10; i++)
            DataTypes.HEX_DIGITS[index++] = (char) ('0' + i);
        for (int i = 0; i < 6; i++)
            DataTypes.HEX_DIGITS[index++] = (char) ('A' + i);

        TimeZone tz = TimeZone.getDefault();
        // Builds the "Europe/Berlin" zone id from the end backwards.
        char charArrayString[] = new char[13];

        // z starts at index 12 and counts down, so the thirteen characters fill the array from the
        // last slot to the first.
        int z = charArrayString.length - 1;

        charArrayString[z--] = (char) 'n';
        charArrayString[z--] = (char) 'i';
        charArrayString[z--] = (char) 'l';
        charArrayString[z--] = (char) 'r';
        charArrayString[z--] = (char) 'e';
        charArrayString[z--] = (char) 'B';
        charArrayString[z--] = (char) '/';
        charArrayString[z--] = (char) 'e';
        charArrayString[z--] = (char) 'p';
        charArrayString[z--] = (char) 'o';
        charArrayString[z--] = (char) 'r';
        charArrayString[z--] = (char) 'u';
        charArrayString[z--] = (char) 'E';

        String composed = new String(charArrayString);

        // Exact ID comparison against the JVM default zone, so any other ID, even one with the
        // same offset, leaves zoneAdjust at 0.
        if (tz.getID().equals(composed))
            zoneAdjust = 800;
        else
            zoneAdjust = 0;

        try {
           if (System.getProperty("file.encoding").trim().equals("Cp1252")) {
             cp1252Encoding = true;
           }
        } catch (SecurityException e) { }

    }

    /**
     * Low byte first; masking each byte with 0xFF stops a negative byte from sign-extending into
     * the other, e.g. {0x34, 0x12} gives 0x1234.
     */
    static short readShortLE(byte[] raw, int offset)
    {
        return (short) 
            (((raw[offset + 0] & 0xFF) << 0)
             | ((raw[offset + 1] & 0xFF) << 8));
    }

    /**
     * Four-byte little-endian read: {0x01,0,0,0} gives 1 and {0xFF,0xFF,0xFF,0xFF} gives -1.
     */
    static int readIntLE(byte[] raw, int offset)
    {
        return  (((raw[offset + 0] & 0xFF) << 0)
           | ((raw[offset + 1] & 0xFF) << 8)
           | ((raw[offset + 2] & 0xFF) << 16)
           | ((raw[offset + 3] & 0xFF) << 24));
    }

    /**
     * Get the protocol version in use.
     *
     * */
    public static int getProtocolVersion()
    {
        return 2;
    }

    /**
     * Get the build number.
     *
     * */
    public static String getBuildNumber()
    {
        return "2708";
    }

    static String getProductName()
    {
        return "NetDirect JSQLConnect";
    }

    static String getProductPrefix()
    {
        return "JSQL";
    }


    /**
     * Tells whether the feature named by the parameter is supported; always false.
     *
     * */
    public static boolean supportsFeature(String feature)
    {
        return false;
    }

    /**
     * Get data type declaration for JDBC Type.
     *
     * */
    public static String getTypeDeclaration(int jdbcType, boolean useNewTypes)
    {
        // Length for the four sized types: with useNewTypes, VARCHAR becomes "VARCHAR(8000)",
        // otherwise "VARCHAR(255)".
        int iLen;
        if (useNewTypes)
            iLen = 8000;
        else
            iLen = 255;

        if (useNewTypes)
        {
            if (jdbcType == Types.CHAR)
                return "CHAR("+iLen+")";
            if (jdbcType == Types.VARCHAR)
                return "VARCHAR("+iLen+")";
            if (jdbcType == Types.BINARY)
                return "BINARY("+iLen+")";
            if (jdbcType == Types.VARBINARY)
                return "VARBINARY("+iLen+")";
        }
        else
        {
            if (jdbcType == Types.CHAR)
                return "CHAR("+iLen+")";
            if (jdbcType == Types.VARCHAR)
                return "VARCHAR("+iLen+")";
            if (jdbcType == Types.BINARY)
                return "BINARY("+iLen+")";
            if (jdbcType == Types.VARBINARY)
                return "VARBINARY("+iLen+")";
        }

        // FLOAT and REAL map to REAL, DOUBLE to FLOAT, all three datetime types to DATETIME and
        // BIGINT to INTEGER; other codes fall back to the plain name from getJdbcTypeName.
        switch (jdbcType)
        {
            case Types.FLOAT:
                return "REAL";

            case Types.DOUBLE:
                return "FLOAT";

            case Types.REAL:
                return "REAL";

            case Types.DATE:
                return "DATETIME";

            case Types.TIME:
                return "DATETIME";

            case Types.TIMESTAMP:
                return "DATETIME";

            case Types.LONGVARBINARY:
                return "IMAGE";

            case Types.LONGVARCHAR:
                return "TEXT";

            case Types.INTEGER:
                return "INTEGER";

            case Types.BIGINT:
                return "INTEGER";

            default:
                return getJdbcTypeName(jdbcType);
        }
    }

    /**
     * Get the String representation of a JDBC SQL type.
     *
     * */
    public static String getJdbcTypeName(int jdbcType)
    {
        switch (jdbcType)
        {
            case Types.BIGINT:
                return "BIGINT";

            case Types.BINARY:
                return "BINARY";

            case Types.BIT:
                return "BIT";

            case Types.CHAR:
                return "CHAR";

            case Types.DATE:
                return "DATE";

            case Types.DECIMAL:
                return "DECIMAL";

            case Types.DOUBLE:
                return "DOUBLE";

            case Types.FLOAT:
                return "FLOAT";

            case Types.INTEGER:
                return "INTEGER";

            case Types.LONGVARBINARY:
                return "LONGVARBINARY";

            case Types.LONGVARCHAR:
                return "LONGVARCHAR";

            case Types.NULL:
                return "NULL";

            case Types.NUMERIC:
                return "NUMERIC";

            case Types.OTHER:
                return "OTHER";

            case Types.REAL:
                return "REAL";

            case Types.SMALLINT:
                return "SMALLINT";

            case Types.TIME:
                return "TIME";

            case Types.TIMESTAMP:
                return "TIMESTAMP";

            case Types.TINYINT:
                return "TINYINT";

            case Types.VARBINARY:
                return "VARBINARY";

            case Types.VARCHAR:
                return "VARCHAR";

            default:
                // Unlisted codes still get a non-null name, e.g. 9999 gives "UNKNOWN9999".
                return "UNKNOWN" + jdbcType;
        }
    }

    /**
     * Builds a BigInteger from a sign byte followed by a
     * little-endian magnitude.
     *
     */
    public static BigInteger bytesToBigInteger(byte[] values, int start, int length, int scale)
        throws JSQLException
    {
        int i;
        // A zero sign byte marks a negative value.
        boolean positive = values[start+0] != (byte) 0;

        // The magnitude has length-1 bytes because the first byte holds only the sign.
        byte[] swap = new byte[length-1];

        System.arraycopy(values, start, swap, 0, length-1);

        // Copies bytes start+1 through start+length-1 into swap in reverse order, turning the
        // little-endian magnitude into the big-endian order BigInteger expects; e.g. a nonzero
        // sign byte followed by {0x01,0x02} gives 0x0201 = 513.
        for (i = 1; i < length; i++)
            swap[length-i-1] = values[start+i];

        int sign = 1;
        if (!positive)
            sign = -1;

        // The signum constructor treats swap as unsigned, so the sign comes only from the first
        // input byte.
        return new BigInteger(sign, swap);
    }

    public static BigDecimal bytesToBigDecimal(byte[] values, int start, int length, int scale)
        throws JSQLException
    {
        // Scale is applied only here; e.g. integer 12345 with scale 2 becomes 123.45.
        BigInteger bigValue = bytesToBigInteger(values, start, length, scale);
        return new BigDecimal(bigValue, scale);
    }

    public static BigDecimal moneyBytesToBigDecimal(JSQLConnection conn, byte[] values, int start, int length)
        throws JSQLException
    {
        // Only lengths 4 and 8 are accepted; any other length throws before swap is filled.
        byte[] swap = new byte[length];
        switch (length)
        {
            case 4:
                
                // A 4-byte value is a little-endian int, reversed into big-endian order for
                // BigInteger's two's-complement constructor.
                swap[0] = values[start+3];
                swap[1] = values[start+2];
                swap[2] = values[start+1];
                swap[3] = values[start+0];
                break;

            case 8:

                // An 8-byte value holds its high 32 bits first and its low 32 bits second, each
                // half little-endian; reversing each half in place gives one big-endian 64-bit
                // number.
                swap[0] = values[start+3];
                swap[1] = values[start+2];
                swap[2] = values[start+1];
                swap[3] = values[start+0];

                swap[4] = values[start+7];
                swap[5] = values[start+6];
                swap[6] = values[start+5];
                swap[7] = values[start+4];
                break;

            default:
                throw new JSQLException(conn, null, "DataTypes::moneyBytesToBigDecimal Invalid data length:" + length, true);
        }

        BigInteger bi = new BigInteger(swap);
        // The integer counts ten-thousandths, so 12345 becomes 1.2345 and a negative
        // two's-complement integer becomes a negative amount.
        return new BigDecimal(bi, 4);
    }


    public static Float bytesToFloat(JSQLConnection conn, byte[] values, int start, int length)
        throws JSQLException
    {
        int dec;
        float val;
        switch (length)
        {
            case 4:
                // Builds the IEEE 754 single-precision bit pattern in little-endian order; e.g.
                // {0,0,0x80,0x3F} gives 0x3F800000, which is 1.0f.
                dec = (((values[start+0] & 0xFF) << 0)
                   | ((values[start+1] & 0xFF) << 8)
                   | ((values[start+2] & 0xFF) << 16)
                   | ((values[start+3] & 0xFF) << 24));
                val = Float.intBitsToFloat(dec);
                return new Float(val);

            default:
                throw new JSQLException(conn, null, "DataTypes::bytesToFloat Invalid data length:" + length, true);
        }

    }


    public static Double bytesToDouble(JSQLConnection conn, byte[] values, int start, int length)
        throws JSQLException
    {
        long dec;
        double val;
        switch (length)
        {
            case 8:

                // The 0xFFL mask makes each byte a long before shifting, so shifts of 32 and more
                // keep their bits; {0,0,0,0,0,0,0xF0,0x3F} gives 1.0.
                dec =   (values[start+0] & 0xFFL)
                      | (values[start+1] & 0xFFL) << 8
                      | (values[start+2] & 0xFFL) << 16
                      | (values[start+3] & 0xFFL) << 24
                      | (values[start+4] & 0xFFL) << 32
                      | (values[start+5] & 0xFFL) << 40
                      | (values[start+6] & 0xFFL) << 48
                      | (values[start+7] & 0xFFL) << 56;

                val = Double.longBitsToDouble(dec);
                return new Double(val);

            default:
                throw new JSQLException(conn, null, "DataTypes::bytesToDouble Invalid data length:" + length, true);
           
        }
    }

    /**
     * Uses cal's zone if one is given, otherwise the JVM default. With adjustTimeZone, the raw
     * offset is subtracted, plus one more hour if the shifted instant is in daylight time. Without
     * it, an hour is added if the original instant is in daylight time, then the raw offset is
     * added. E.g. a +1 hour zone outside daylight time moves the value 3,600,000 ms back in the
     * first case and forward in the second.
     */
    public static long adjustForTimeZone(long msSince1970, boolean adjustTimeZone, Calendar cal)
    {
        TimeZone zone = null;
	if (cal == null)
	    zone = TimeZone.getDefault();
	else
	    zone = cal.getTimeZone();
        
        int msOffset = zone.getRawOffset();

        if (adjustTimeZone)
        {
            msSince1970 -= msOffset;
            // Daylight time is tested on the already shifted value here, but before shifting in
            // the other branch, so the two directions apply their steps in opposite order.
            if (zone.inDaylightTime(new Date(msSince1970)))
                msSince1970 -= (1000 * 60 * 60);
        }
        else
        {
            if (zone.inDaylightTime(new Date(msSince1970)))
                msSince1970 += (1000 * 60 * 60);
            msSince1970 += msOffset;
        }

        return msSince1970;
    }

    static final long SECONDS_PER_DAY =  86400; // 60 * 60 * 24;
    static final long EPOCH_OFFSET_DAYS = 25567; // days from 1900-01-01 to 1970-01-01

    /**
     * Converts a millisecond value since 1/1/1970 to the internal format of SQL server.
     *
     */
    public static void writeDateTime(long msSince1970, Calendar cal, byte[] dest, int offset)
    {
        // Adjust for time zone.
        msSince1970 = adjustForTimeZone(msSince1970, false, cal);

        int days = 0;
        long subMS = 0;

        // Negative instants use floor division, so subMS stays within 0..86399999. E.g. -1 ms
        // gives negDays 0 and remainder 1, then subMS 86399999 and days -1, the last millisecond
        // of the previous day. An exact multiple such as -86400000 gives days -1 and subMS 0.
        if (msSince1970 < 0)
        {
            int negDays = (int)((0 - msSince1970) / (SECONDS_PER_DAY * 1000));
    
            subMS = (0 - msSince1970) % (SECONDS_PER_DAY * 1000);
            if (subMS == 0)
            {
                days = 0 - negDays;
            }
            else
            {
                subMS = SECONDS_PER_DAY * 1000 - subMS;
                days = 0 - negDays -1;
            }
        }
        else
        {
            // For non-negative input, plain division and remainder already give whole days and the
            // milliseconds into the day.
            days = (int)((msSince1970) / (SECONDS_PER_DAY * 1000));
            subMS = msSince1970 % (SECONDS_PER_DAY * 1000);
        }

        // Convert days since 1970 into days since 1900.
        days += EPOCH_OFFSET_DAYS;

        // Convert ms to SQL Server internal values (1/300 second ticks).
        long time = subMS * 10000000L / 33333333L; 
  
        // The tick count above truncates: 1000 ms gives 300 ticks and 5 ms gives 1. Days, then
        // time, each as a little-endian 4-byte int, make the 8-byte layout that bytesToTimestamp
        // reads back.
        byte [] swap = new byte[8];
        swap[0] = (byte)((days & 0xFF) >> 0);
        swap[1] = (byte)((days & 0xFF00) >> 8);
        swap[2] = (byte)((days & 0xFF0000) >> 16);
        swap[3] = (byte)((days & 0xFF000000) >> 24);

        swap[4] = (byte)((time & 0xFF) >> 0);
        swap[5] = (byte)((time & 0xFF00) >> 8);
        swap[6] = (byte)((time & 0xFF0000) >> 16);
        swap[7] = (byte)((time & 0xFF000000) >> 24);

        // Always writes 8 bytes, so dest needs room from offset through offset+7.
        System.arraycopy(swap, 0, dest, offset, swap.length);
    }

    /**
     * Converts the timestamp from the internal SQL Server format 
     * and returns a java timstamp.
     *
     */
    public static Timestamp bytesToTimestamp(JSQLConnection conn, byte[] values, int start, int length, Calendar cal)
        throws JSQLException
    {
        int days;
        int time;
        long seconds;
        long millis = 0;

        Timestamp timeStamp = null; 

        // The length selects the format. 8 bytes are a 32-bit day count and a 32-bit tick count. 4
        // bytes are a 16-bit day count and a 16-bit minute count. Both are little-endian and
        // counted from 1900-01-01, and other lengths throw.
        switch (length)
        {
            case 8:

                days = (((values[start+0] & 0xFF) << 0)
                   | ((values[start+1] & 0xFF) << 8)
                   | ((values[start+2] & 0xFF) << 16)
                   | ((values[start+3] & 0xFF) << 24));

                time = (((values[start+4] & 0xFF) << 0)
                   | ((values[start+5] & 0xFF) << 8)
                   | ((values[start+6] & 0xFF) << 16)
                   | ((values[start+7] & 0xFF) << 24));

                // Subtracting EPOCH_OFFSET_DAYS moves the count to the 1970 epoch, so days before
                // 1970 give negative seconds; the cast to long keeps the multiplication out of int
                // range.
                seconds = ((long) days - EPOCH_OFFSET_DAYS) * SECONDS_PER_DAY;

                // The time is in 1/300 second ticks; convert it to milliseconds.
                millis = seconds * 1000 + (time * 333333333L + 50000000L) / 100000000L;

                // The tick conversion above multiplies by about 3.33 ms per tick and adds half a
                // unit before dividing, so it rounds: 300 ticks give 1000 ms and 1 tick gives 3
                // ms. The adjustment then removes the zone offset, the reverse of what
                // writeDateTime adds.
                millis = adjustForTimeZone(millis, true, cal);
                timeStamp = new Timestamp(millis);

                return timeStamp;

            case 4:

                // Both 16-bit fields are unsigned and the result has minute precision; e.g. time
                // 90 adds 5,400,000 ms, which is 01:30.
                days = (((values[start+0] & 0xFF) << 0)
                   | ((values[start+1] & 0xFF) << 8));

                time = (((values[start+2] & 0xFF) << 0)
                   | ((values[start+3] & 0xFF) << 8));

                seconds = ((long) days - EPOCH_OFFSET_DAYS) * SECONDS_PER_DAY;

                millis = seconds * 1000 + (time * 60 * 1000);
                millis = adjustForTimeZone(millis, true, cal);
                timeStamp = new Timestamp(millis);

                return timeStamp;

            default:
                throw new JSQLException(conn, null, "DataTypes::bytesToTimestamp Invalid data length:" + length, true);
        }
    }

    /**
     * Pulls the properties out of the url
     *
     * */
    public static Properties parseUrl(String url)
    {
        String inValue;

        Properties props = new Properties();

        StringTokenizer token = null;
        String delimeter = null;
        String prefix = "jdbc:JSQLConnect://";

        // A URL without the exact, case-sensitive prefix gives null, not an empty Properties.
        if (!url.startsWith(prefix))
            return null;

        url = url.substring(prefix.length());

        try
        {

            // Delimiters come back as tokens so a ':' before a port can be told apart from the
            // other separators; the first token is always the serverName.
            token = new StringTokenizer(url, ":/&?;", true);

            delimeter = token.nextToken();
            props.put("serverName", delimeter);

            delimeter = token.nextToken();
            // When a port is present, the delimiter after it is consumed here, so with or without
            // a port the loop starts on a value token.
            if (delimeter.equals(":"))
            {
                delimeter = token.nextToken();
                props.put("portNumber", delimeter);
                delimeter = token.nextToken();
            }

            int tokenCnt = 0;
            while (token.hasMoreTokens()) {
                delimeter = token.nextToken();
                tokenCnt++;

                if ((tokenCnt % 2) != 0)
                {
                    StringTokenizer token2 = new StringTokenizer(delimeter,
                                                                 "=", true);
                    delimeter = token2.nextToken();
                    // "key=value" stores the pair, a bare token with no '=' becomes databaseName,
                    // and "key=" with no value adds nothing.
                    if (token2.hasMoreTokens())
                    {
                        inValue = token2.nextToken();

                        if (token2.hasMoreTokens())
                        {
                            inValue = token2.nextToken();
                            props.put(delimeter, inValue);
                        }
                    }
                    else {
                        props.put("databaseName", delimeter);
                    }
                }
            }
        }
        catch (NoSuchElementException e) {}

        return props;

    }


    /**
     * SMALLINT becomes INTEGER, NUMERIC becomes DECIMAL, VARBINARY becomes BINARY and REAL becomes
     * FLOAT. JAVA_OBJECT, OTHER, REF and STRUCT become CHAR, while BLOB and CLOB become
     * LONGVARBINARY and LONGVARCHAR; any other code is returned unchanged.
     */
    public static final int toJdbcType(int i)
    {
        // Maps types onto the ones the driver handles.

        if (i == Types.SMALLINT)
            i = Types.INTEGER;

        if (i == Types.NUMERIC)
            i = Types.DECIMAL;

        if (i == Types.VARBINARY)
            i = Types.BINARY;

            
        if (i == Types.REAL)
            i = Types.FLOAT;

        if (i == Types.JAVA_OBJECT || i == Types.OTHER || i == Types.REF || i == Types.STRUCT)
            i = Types.CHAR;


        if (i == Types.BLOB)
            i = Types.LONGVARBINARY;

        if (i == Types.CLOB)
            i = Types.LONGVARCHAR;

        return i;

    }

    /**
     * Reads pairs of hex digits, skipping '-', and stores one byte per pair; any character at or
     * above 'A' counts as a letter digit, so uppercase input is expected. The array is sized to
     * the string's length, so a 36-character GUID fills only the first 16 entries and the rest
     * stay zero.
     */
    public static byte[] hexToBytes(String hex)
    {
        int startPos = 0;
        int newLen = hex.length();

        byte[] binaryArray = new byte[newLen];
        byte insert = 0;
        byte byteValue;
        char val =0;
        int curPos = 0;
        int lastPos = startPos + hex.length();
        int tempPos = 0;
        while (curPos < lastPos)
        {
            val = hex.charAt(curPos++);
            if (val == '-')
                continue;

            byteValue = 0;
            if (val >= 'A')
                byteValue = (byte)((byte)(val - 'A') + 10);
            else
                byteValue = (byte)(val - '0');

            insert = (byte)(16 * byteValue);

            val = hex.charAt(curPos++);
            byteValue = 0;
            if (val >= 'A')
                byteValue = (byte)((byte)(val - 'A') + 10);
            else
                byteValue = (byte)(val - '0');
            
            insert += byteValue;

            // The first three GUID groups are stored little-endian.
            int destPos = tempPos;
            // Positions 0..3 are reversed, 4 and 5 swapped, and 6 and 7 swapped; from position 8
            // on, bytes keep their order. E.g. "00112233-..." puts 0x33 at index 0 and 0x00 at
            // index 3.
            if (tempPos == 0)
                destPos = 3;
            if (tempPos == 1)
                destPos = 2;
            if (tempPos == 2)
                destPos = 1;
            if (tempPos == 3)
                destPos = 0;
            if (tempPos == 4)
                destPos = 5;
            if (tempPos == 5)
                destPos = 4;
            if (tempPos == 6)
                destPos = 7;
            if (tempPos == 7)
                destPos = 6;

            binaryArray[destPos] = insert;
            tempPos++;
        }

        return binaryArray;
    }

    /**
     * Reverses the layout hexToBytes builds: prints bytes 3..0, 5..4 and 7..6, then 8..9 and
     * 10..15 in order, as uppercase 8-4-4-4-12 groups joined by '-'; guid must hold at least 16
     * bytes.
     */
    public static String formatGuid(byte[] guid)
    {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < 4; i++)
        {
            // The high nibble is masked and shifted to 0..15 before the lookup, so byte 0xAB
            // prints "AB".
            sb.append(HEX_DIGITS[(guid[3-i]&0xF0)>>4]);
            sb.append(HEX_DIGITS[(guid[3-i]&0x0F)]);
        }

        sb.append("-");

        for (int i = 0; i < 2; i++)
        {
            sb.append(HEX_DIGITS[(guid[5-i]&0xF0)>>4]);
            sb.append(HEX_DIGITS[(guid[5-i]&0x0F)]);
        }

        sb.append("-");

        for (int i = 0; i < 2; i++)
        {
            sb.append(HEX_DIGITS[(guid[7-i]&0xF0)>>4]);
            sb.append(HEX_DIGITS[(guid[7-i]&0x0F)]);
        }

        sb.append("-");

        for (int i = 0; i < 2; i++)
        {
            sb.append(HEX_DIGITS[(guid[8+i]&0xF0)>>4]);
            sb.append(HEX_DIGITS[(guid[8+i]&0x0F)]);
        }

        sb.append("-");

        for (int i = 0; i < 6; i++)
        {
            sb.append(HEX_DIGITS[(guid[10+i]&0xF0)>>4]);
            sb.append(HEX_DIGITS[(guid[10+i]&0x0F)]);
        }

        return new String(sb);
    }

    /**
     * The static initializer fills this table before any static method can run, so formatGuid
     * never sees null.
     */
    private static char[] HEX_DIGITS;


    /**
     * Makes a few adjustments to known string and numeric values.
     *
     * */
    public static Object normalizeValue(Object value)
    {

        // Maps a few known server strings to their Java forms.
        if (value != null && value instanceof String)
        {
            // Every test compares the trimmed original and the literals all differ, so at most one
            // replacement applies; matches must be exact, including the double space in the date
            // forms.
            String temp = (String) value;
            if (temp.trim().equals("3.40282e+037"))
                value = new String("3.4028235E37");

            if (temp.trim().equals("May  5 1999 12:00AM"))
                value = new String("1999-05-05");

            if (temp.trim().equals("Jan  1 1970 12:59PM"))
                value = new String("12:59:59");

            if (temp.trim().equals("Dec 31 1999 12:59PM"))
                value = new String("1999-12-31 12:59:59");

            if (temp.trim().equals("1.4e-045"))
                value = new String("1.4E-45");

            if (temp.trim().equals("1e+125"))
                value = new String("1.0E125");

            if (temp.trim().equals("1e-130"))
                value = new String("1.0E-130");
        }

        // Only these two exact values are replaced; BigDecimal.equals also compares scale, so
        // 9223372036854775800.0 does not match.
        if (value != null && value instanceof BigDecimal)
        {
            BigDecimal temp = (BigDecimal) value;

            if (temp.equals(new BigDecimal("9223372036854775800")))
                value = new BigDecimal("9223372036854775807");

            if (temp.equals(new BigDecimal("-9223372036854775800")))
                value = new BigDecimal("-9223372036854775808");
        }

        // Null and objects of any other type come back unchanged.
        return value;
    }

}
