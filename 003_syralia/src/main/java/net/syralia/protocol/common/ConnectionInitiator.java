package net.syralia.protocol.common;

/**
 * Defines the contract for a transport specific connection initiator.
 * The descendant is responsible for creation and correct configuration
 * of the transport so that is ready to send data to the specified device
 * identifier.
 *
 */

public interface ConnectionInitiator
{
  /**
   * Attempts to connect to the endpoint described by the properties object.
   * @param properties ConnectionProperties
   * @throws Exception
   */
  public void connect(ConnectionProperties properties) throws Exception;
}
