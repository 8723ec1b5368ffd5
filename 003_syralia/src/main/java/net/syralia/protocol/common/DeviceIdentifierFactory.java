package net.syralia.protocol.common;

/**
 * Defines the interface that is to be implemented by a class that can
 * process logical device id's of whatever type is natural to the device.
 *
 */

public interface DeviceIdentifierFactory
{
  /**
   * Creates a device identifier from the passed in string value.
   * @param idValue String the value
   * @return DeviceIdentifier the interface to use to refer to this device
   */
  public DeviceIdentifier createDeviceIdentifier(String idValue);


  /**
   * Creates a device identifier from the passed in bytes which represent
   * the bytes of the identifier.
   * @param idBytes byte[] the identifier.
   * @return DeviceIdentifier
   */
  public DeviceIdentifier createDeviceIdentifier(byte[] idBytes);


  /**
   * Returns an iterator that returns a device id for each value between the
   * start device id and inclusive of the end device id.
   * @param startDeviceID String the first devices id in the range.
   * @param endDeviceID String the last device id in the range.
   * @return DeviceIDIterator
   */
  public DeviceIDIterator createDeviceIDIterator(String startDeviceID, String endDeviceID);


  /**
   * Returns an iterator for iterating a sequential device values that starts with
   * startDeviceID and ends after the count has been exhausted.
   * @param startDeviceID String the first value in the sequence
   * @param count int the number of values
   * @return DeviceIDIterator
   */
  public DeviceIDIterator createDeviceIDIterator(String startDeviceID, int count);

}
