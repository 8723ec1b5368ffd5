package net.syralia.protocol.common;

/**
 * Defines the contract for objects returned by a transport
 * implementation that provide control of the listening side
 * of a transport.
 *
 */

public interface ListeningControl
{
  /**
   * Tells the listening mechanism to start listening for messages
   */
  public void start();

  /**
   * Tells the listening mechanism to stop listening for messages
   */
  public void stop();
}
