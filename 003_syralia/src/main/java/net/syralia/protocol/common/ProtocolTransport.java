package net.syralia.protocol.common;

import java.io.EOFException;
import java.io.IOException;

/**
 * Defines the API required to be supported by transports for protocol
 * indication interactions.
 *
 */

public interface ProtocolTransport
{
  /**
   * Creates a connection to the endpoint described by the supplied
   * connection properties.
   * @param properties ConnectionProperties
   * @throws Exception
   */
  public void connect(ConnectionProperties properties) throws Exception;


  /**
   * Starts listening for incoming messages.  This method is invoked only
   * by the process that does listening.
   * @param block boolean
   * @throws IOException
   */
  public void receive(boolean block) throws IOException, EOFException;
}
