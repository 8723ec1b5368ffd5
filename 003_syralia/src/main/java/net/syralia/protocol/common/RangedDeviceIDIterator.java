package net.syralia.protocol.common;

import java.util.NoSuchElementException;

import net.syralia.util.lang.ByteUtil;
import net.syralia.util.lang.StringUtil;

/**
 * An iterator of device identifiers.  Each call to the next method
 * returns the following device identifier within a sequence
 * until the RangeEnd device identifier is reached.
 *
 */

public class RangedDeviceIDIterator implements DeviceIDIterator
{
  private DeviceID next;
  private DeviceID last;


  public RangedDeviceIDIterator(DeviceID startID, DeviceID endID)
  {
    this.next = startID;
    this.last = endID;
  }


  /**
   * Hex strings of equal length compare like the unsigned 16-byte values, so plain string order
   * checks that start is not after end.
   */
  public void validate()
  {
    // Compare the startRange to the endRange with string comparisons.
    String nextStr = StringUtil.removeChar(next.toString(), '-');
    String lastStr = StringUtil.removeChar(last.toString(), '-');

    // Throws when start is after end; without this call such a range would increment until it
    // wrapped around to the end.
    if (nextStr.compareTo(lastStr) > 0)
    {
      throw new RuntimeException("RangeStart device id '" + nextStr +
                                 "' is greater than " +
                                 "RangeEnd device id '" + lastStr +"'");
    }
  }


  /**
   * next becomes null only after the end ID has been returned.
   */
  public boolean hasNext()
  {
    return (this.next != null);
  }


  public DeviceIdentifier nextID()
  {
    if (this.next == null)
    {
      throw new NoSuchElementException();
    }

    DeviceID ret = this.next;

    // The end is inclusive; equality is tested before incrementing, so a start equal to the end
    // yields exactly one ID.
    if (next.equals(last))
    {
      this.next = null;
    }
    else
    {
      // Builds a fresh ID, so the one already returned is not changed.
      byte[] bytes = next.getBytes();
      ByteUtil.incrementArray(bytes);
      this.next = new DeviceID(bytes);
    }

    return ret;
  }


  public Object next()
  {
    return nextID();
  }


  public void remove()
  {
    throw new UnsupportedOperationException ("Remove not supported.");
  }
}
