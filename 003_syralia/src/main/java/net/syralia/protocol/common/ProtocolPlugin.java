package net.syralia.protocol.common;

/**
 * The interface to be implemented by protocols.
 *
 */

public interface ProtocolPlugin
{
  /**
   * Context used by the plugin, e.g. to create key encryption keys per device.
   */
  public void setProtocolContext(ProtocolContext context);
  public ProtocolContext getProtocolContext();


  /**
   * Factory that parses identifiers in the form this protocol's devices use.
   */
  public DeviceIdentifierFactory getDeviceIdentifierFactory();


  /**
   * Adds a transport factory to the plugin
   * @param name String the name of the transport factory
   * @param tranFact TransportFactory the transport factory
   */
  public void addTransportFactory(String name, TransportFactory tranFact);


  /**
   * Returns the transport factory identified by the supplied name.  Will
   * return null if no transport factory has been added with that name
   * @param name String
   * @return TransportFactory or null
   */
  public TransportFactory getTransportFactory(String name);



  /**
   * Sets the connection mechanism to be used for initiating connections
   * to devices.  A protocol may have only one connection mechanism.
   * @param connectionMech ConnectionMechanism
   */
  public void setConnectionMechanism(ConnectionMechanism connectionMech);


  /**
   * Returns the connection mechanism associated with the plugin
   * @return ConnectionMechanism as set by setConnectionMechanism
   */
  public ConnectionMechanism getConnectionMechanism ();


  /**
   * Notifies the plugin that it should start any functions that may be
   * required to run the plugin.
   */
  public void start();


  /**
   * Notifies the plugin that it should stop any functions that may be
   * required to run the plugin.
   */
  public void stop();


  /**
   * Descriptive metadata for the plugin; these have no effect on connections.
   */
  public void setName (String name);
  public void setDeviceType (String deviceType);
  public void setDescription (String description);

  public String getName ();
  public String getDescription ();
  public String getDeviceType ();
}
