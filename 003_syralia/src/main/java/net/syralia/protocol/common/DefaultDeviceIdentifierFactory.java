package net.syralia.protocol.common;

/**
 * Default plugin device identifier factory
 *
 */

public class DefaultDeviceIdentifierFactory implements DeviceIdentifierFactory
{
  /**
   * Creates a device identifier for the default plugin by parsing the
   * passed in string.
   * @param idValue String
   * @return DeviceIdentifier
   */
  public DeviceIdentifier createDeviceIdentifier(String idValue)
  {
    // Parses either the four-segment hex form or a colon-separated ether address; bad input throws
    // IllegalArgumentException.
    return new DeviceID(idValue);
  }


  /**
   * The array must be exactly 16 bytes.
   */
  public DeviceIdentifier createDeviceIdentifier(byte[] idBytes)
  {
    return new DeviceID(idBytes);
  }


  public DeviceIDIterator createDeviceIDIterator(String firstID, String lastID)
  {
    return new RangedDeviceIDIterator(createID(firstID), createID(lastID));
  }


  /**
   * A count of zero or less still yields the start ID once.
   */
  public DeviceIDIterator createDeviceIDIterator(String startID, int count)
  {
    return new CountedDeviceIDIterator(createID(startID), count);
  }


  private DeviceID createID(String value)
  {
    return new DeviceID(value);
  }
}
