package net.syralia.protocol.common;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Connection Properties is a class that is responsible for aggregating
 * properties related to establishing a connection to an endpoint.
 * Typically the endpoint is defined by a URL or DeviceIdentifier or
 * by using a transport name and a URL.  The values of the
 * ConnectionProperties may be read or set through getters and setters
 * and through a generic facility exposed by getProperty and setProperty.
 *
 */

public class ConnectionProperties
{
  private String url;
  private String transportName;
  private InetAddress inetAddress;
  private DeviceIdentifier deviceID;
  /**
   * Holds entries from setProperty; keys and values are not checked, and putting an existing key
   * replaces its value.
   */
  private Map props = new HashMap();
  /**
   * Defaults to zero when setPort is never called.
   */
  private int port;
  private ConnectionInitiator initiator;

  public ConnectionProperties()
  {

  }


  public ConnectionInitiator getConnectionInitiator()
  {
    return initiator;
  }


  public void setConnectionInitiator(ConnectionInitiator initiator)
  {
    this.initiator = initiator;
  }


  public void setTransportName(String transportName)
  {
    this.transportName = transportName;
  }


  public String getTransportName()
  {
    return transportName;
  }


  public void setDeviceIdentifier(DeviceIdentifier deviceID)
  {
    this.deviceID = deviceID;
  }


  public DeviceIdentifier getDeviceIdentifier()
  {
    return deviceID;
  }


  public void setURL(String url)
  {
    this.url = url;
  }


  public String getURL()
  {
    return url;
  }


  public void setInetAddress(InetAddress inetAddress)
  {
    this.inetAddress = inetAddress;
  }


  public InetAddress getInetAddress()
  {
    return inetAddress;
  }


  public void setPort(int port)
  {
    this.port = port;
  }


  public int getPort()
  {
    return port;
  }


  /**
   * A null or repeated key is accepted; the later value overwrites the earlier one.
   */
  public void setProperty(String key, Object value)
  {
    props.put(key, value);
  }


  /**
   * Returns null both for an absent key and for a key stored with a null value.
   */
  public Object getProperty(String key)
  {
    return props.get(key);
  }
}
