package net.syralia.protocol.common;

/**
 * Factory of ProtocolTransports.
 *
 */

public interface TransportFactory
{
  /**
   * Creates a transport for use in a connection to an endpoint.
   * @return ProtocolTransport the transport to use when connecting.
   */
  public ProtocolTransport getTransport ();


  /**
   * Used in receiving inter-process communication.
   * @return ListeningControl null is returned if the transport does not
   * support IPC.
   */
  public ListeningControl getListeningControl ();
}
