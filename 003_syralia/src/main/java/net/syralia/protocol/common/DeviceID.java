/*
 * Holds a 16-byte device identifier that is built in one of three ways: copied from a byte array,
 * parsed from text, or packed from an Ethernet address. Text containing a colon is read as an
 * Ethernet address. Any other text must be four dash-separated segments, each eight hex
 * characters. Arrays are copied both into and out of the object, so callers never share the
 * internal bytes. increment changes the value in place, and toString writes the bytes back out as
 * four dashed groups.
 */
package net.syralia.protocol.common;

import java.util.StringTokenizer;

import net.syralia.util.lang.ByteUtil;
import net.syralia.util.lang.StringUtil;
import net.syralia.util.net.EtherAddress;

/**
 * Encapsulates a unique sequence of bytes used to identify a specific device
 * or service end-point. It is assumed that the device id be globally unique
 * with in the scope of the network where used.
 *
 */

public class DeviceID implements DeviceIdentifier
{
  /**
   * These constants work out to 16 / 4 = 4 bytes per segment and 4 * 2 = 8 hex characters per
   * segment.
   */
  private static final int ID_LENGTH = 16;
  private static final int SEGMENTS  = 4;
  private static final int SEGMENT_LENGTH = ID_LENGTH / SEGMENTS;
  private static final int CHARS_PER_BYTE = 2;
  private static final int SEGMENT_LENGTH_CHARS = SEGMENT_LENGTH * CHARS_PER_BYTE;

  private byte[] id;

  public DeviceID(byte[] id)
  {
    if (id.length != ID_LENGTH)
    {
      String txt = "ID must be " + ID_LENGTH + " bytes, however the supplied " +
                   "length is " + id.length + "\n '" + new String(id) +"'";

      throw new IllegalArgumentException(txt);
    }

    // Copying the array means that later changes to the caller's array cannot alter this
    // identifier.
    this.id = new byte[ID_LENGTH];
    System.arraycopy(id, 0, this.id, 0, ID_LENGTH);
  }


  public DeviceID(String idVal)
  {
    // In the colon branch this array is replaced by the one that getIdBytes returns.
    this.id = new byte[ID_LENGTH];

    if (StringUtil.contains(idVal, ":"))
    {
      id = getIdBytes(new EtherAddress (idVal.toUpperCase ()));
    }
    else
    {
      StringTokenizer idSegments = new StringTokenizer(idVal, "-");
      int nSegments = idSegments.countTokens();

      // StringTokenizer treats consecutive dashes as a single delimiter, so an empty segment
      // lowers the count and is rejected here.
      if (nSegments != SEGMENTS)
      {
        String txt = "Identifier must have " + SEGMENTS +" segments and " +
                     "supplied device ID \"" + idVal +"\" has " + nSegments +
                     ".";

        throw new IllegalArgumentException(txt);
      }

      int segmentNumber = 0;

      while (idSegments.hasMoreTokens())
      {
        try
        {
          readSegment(idSegments, segmentNumber, id);
          segmentNumber++;
        }
        catch (IllegalArgumentException e1)
        {
           // segmentNumber only advances after a segment parses, so segmentNumber + 1 is the
           // 1-based number of the failing segment.
           String txt = "Problem with segment number " +
                        Integer.toString(segmentNumber + 1) + " in " +
                        idVal + ": " + e1.getMessage();

          throw new IllegalArgumentException(txt);
        }
      }
    }
  }


  private static void readSegment(StringTokenizer t, int segmentNumber, byte[] id)
  {
    String segment = t.nextToken();
    int    len     = segment.length ();

    if (len != SEGMENT_LENGTH_CHARS)
    {
      String txt = "Segment must have " + SEGMENT_LENGTH_CHARS +
                   " characters and this segment has " + len + " character" +
                   ((len == 1) ? "" : "s") + ".";
      throw new IllegalArgumentException(txt);
    }

    // For example, segment "0A1B2C3D" at segmentNumber 2 is split into "0A", "1B", "2C" and "3D",
    // which are stored in id[8] through id[11].
    for (int i = 0; i < SEGMENT_LENGTH; i++)
    {
      String strByte = segment.substring(i * CHARS_PER_BYTE,
                                         (i + 1) * CHARS_PER_BYTE);

      byte b;
      try
      {
        b = ByteUtil.parseHexByte(strByte);
      }
      catch (IllegalArgumentException ile)
      {
        String txt = "Problem with byte number " + Integer.toString(i + 1) +
                     ": " + ile.getMessage();

        throw new IllegalArgumentException(txt);
      }

      id[segmentNumber * SEGMENT_LENGTH  + i] = b;
    }
  }


  public DeviceID(EtherAddress addr)
  {
    if (addr == null)
    {
      throw new NullPointerException("EtherAddress may not be null.");
    }

    this.id = getIdBytes(addr);
  }


  /**
   * Bytes 0 to 7 stay zero, and 0xFF is placed at bytes 11 and 12 between the two address halves.
   * For example, address bytes 00 11 22 33 44 55 become bytes 8 to 15 as 00 11 22 FF FF 33 44 55.
   */
  private static byte[] getIdBytes(EtherAddress addr)
  {
    byte[] id = new byte[ID_LENGTH];

    byte[] bb = addr.getBytes();

    id[8] = bb[0];
    id[9] = bb[1];
    id[10] = bb[2];

    id[11] = (byte)0xFF;
    id[12] = (byte)0xFF;

    id[13] = bb[3];
    id[14] = bb[4];
    id[15] = bb[5];
    return id;
  }


  public boolean equals(Object o)
  {
    if (o == null) return false;
    if (!(o instanceof DeviceID)) return false;

    DeviceID id1 = (DeviceID) o;

    for (int i = 0; i < ID_LENGTH; i++)
    {
      if (this.id[i] != id1.id[i])
      {
        return false;
      }
    }

    return true;
  }


  /**
   * Each byte is shifted by 0, 8, 16 or 24 bits in turn and summed, and bytes are sign-extended.
   * Equal byte arrays therefore always give equal sums, which keeps this consistent with equals.
   */
  public int hashCode()
  {
    int sum = 0;

    for (int i = 0; i < ID_LENGTH; i++)
    {
      sum += (id[i] << ((i % 4) << 3));
    }

    return sum;
  }


  public byte[] getBytes()
  {
    byte[] b = new byte[ID_LENGTH];
    System.arraycopy(id, 0, b, 0, ID_LENGTH);
    return b;
  }


  public void increment()
  {
    increment(ID_LENGTH - 1);
  }


  /**
   * For example, ending bytes 00 FF become 01 00: byte 15 wraps to zero and carries one into byte
   * 14. At index 0 the carry stops, so an all-0xFF identifier wraps to all zeros.
   */
  private void increment (int n)
  {
    byte b = id[n];
    id[n]++;

    // carry into the preceding byte when this one wrapped around
    if (b == (byte)0xFF && n > 0)
    {
      increment(n - 1);
    }
  }


  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append(ByteUtil.toHexString(id[0]));
    buf.append(ByteUtil.toHexString(id[1]));
    buf.append(ByteUtil.toHexString(id[2]));
    buf.append(ByteUtil.toHexString(id[3]));
    buf.append("-");
    buf.append(ByteUtil.toHexString(id[4]));
    buf.append(ByteUtil.toHexString(id[5]));
    buf.append(ByteUtil.toHexString(id[6]));
    buf.append(ByteUtil.toHexString(id[7]));
    buf.append("-");
    buf.append(ByteUtil.toHexString(id[8]));
    buf.append(ByteUtil.toHexString(id[9]));
    buf.append(ByteUtil.toHexString(id[10]));
    buf.append(ByteUtil.toHexString(id[11]));
    buf.append("-");
    buf.append(ByteUtil.toHexString(id[12]));
    buf.append(ByteUtil.toHexString(id[13]));
    buf.append(ByteUtil.toHexString(id[14]));
    buf.append(ByteUtil.toHexString(id[15]));

    return buf.toString();
  }
}
