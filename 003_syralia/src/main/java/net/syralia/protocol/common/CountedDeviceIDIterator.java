package net.syralia.protocol.common;

import net.syralia.util.lang.ByteUtil;

/**
 * An iterator of Device Identifiers composed of a starting id and a
 * number of id's to include in iteration.
 *
 */

public class CountedDeviceIDIterator extends RangedDeviceIDIterator
{
  public CountedDeviceIDIterator(DeviceID startID, int count)
  {
    super(startID, getLastID(startID, count));
  }


  /**
   * Advances a copy of the start bytes count-1 times, so the range holds count IDs. A count of 0
   * or 1 gives the start ID itself, so the iterator still yields one ID.
   */
  private static DeviceID getLastID(DeviceID startID, int count)
  {
    byte[] idBytes = startID.getBytes();
    // Start at 1, because we are incrementing to get to the last ID.
    // The first ID in the sequence is the start ID
    for(int i = 1; i < count;i++)
    {
      ByteUtil.incrementArray(idBytes);
    }

    return new DeviceID(idBytes);
  }
}
