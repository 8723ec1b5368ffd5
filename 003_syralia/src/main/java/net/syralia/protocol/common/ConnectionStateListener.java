package net.syralia.protocol.common;

/**
 * This interface defines the API for objects that are interested in tracking
 * the state of a connection mechanism.
 *
 */

public interface ConnectionStateListener
{
  /**
   * This method is invoked by a Connection Mechanism when a connection is
   * successfully established.
   * @param deviceID DeviceIdentifier the device connected to
   */
  public void connectionComplete(DeviceIdentifier deviceID);


  /**
   * This method is invoked by a Connection Mechanism when a connection is
   * unable to be created.
   * @param deviceID DeviceIdentifier the device that could not be connected to
   */
  public void connectionFailed(DeviceIdentifier deviceID);

}
