package net.syralia.protocol.common;

/**
 * This interface defines a common contract for connection mechanisms.
 * Descendants of this class are responsible for initiating and coordinating
 * the logistics of device to device connections through their respective
 * transports.
 *
 */

public interface ConnectionMechanism
{
  /**
   * Attempts to establish the connection to the endpoint described by the
   * passed in connection properties.
   * @param properties ConnectionProperties describing the desired endpoint
   * @throws ConnectionException if the connection was unsuccessful and
   * indicates the reason why.
   */
  public void connectImpl(ConnectionProperties properties)
    throws ConnectionException;


  /**
   * Registers the passed in connection state listener with the connection
   * mechanism.
   * @param listener ConnectionStateListener the listener to notify of state
   * changes.
   */
  public void setConnectionStateListener(ConnectionStateListener listener);
}
