package net.syralia.protocol.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class reports the information / properties known about a connection,
 * at that point in time when the information was requested/retrieved.
 */
public class ConnectionReport
{
	//well-known properties of a device connection
	public static final String CONN_TYPE_C = "conntypecode";
	public static final String CONN_TYPE_T = "conntypetext";
	public static final String DEVICE_TYPE_C = "devicetypecode";
	public static final String DEVICE_TYPE_T = "devicetypetext";
	public static final String PPP_PHONE_T = "pppnumber";
	public static final String PPP_SPEED_T = "pppspeed";
	public static final String DIAL_PREFIX = "dialingprefix";
	public static final String ETHER_ADDR = "etheraddress";
	public static final String IP_ADDR = "ipaddress";
	public static final String LKA = "lastknownaddress";
	public static final String COMM_LAYER_NAME = "commlayername";
	public static final String COMM_LAYER_VERSION = "commlayervers";
	public static final String COMM_LAYER_RX = "commlayerrx";
	public static final String COMM_LAYER_TX = "commlayertx";
	public static final String COMM_LAYER_WAIT = "commlayerwait";
	public static final String PROT_NAME = "protname";
	public static final String PROT_VERS = "protvers";
	public static final String DEV_NET_ADDR = "devnetaddr";
	public static final String VIA_HEADER = "viaheader";
	public static final String SESSION_ID = "sessionid";

	/**
	 * Keyed by property name, so setting a name that is already present replaces the earlier
	 * property rather than adding a second one.
	 */
	private Map properties;

	/**
	 * Construct a ConnectionReport instance.
	 */
	public ConnectionReport()
	{
		properties = new HashMap();
	}

	/**
	 * Sets a connection property.
	 *
	 * @param prop the property as a Property instance.
	 */
	public void setProperty(ConnectionProperty prop)
	{
		// The key is taken from the property itself, so a property can only be found again under
		// the name it was built with.
		properties.put(prop.getName(), prop);
	}

	/**
	 * Sets a connection property.
	 *
	 * @param propNm the name of the property.
	 * @param propVal the value of the property.
	 */
	public void setProperty(String propNm, Object propVal)
	{
		setProperty(new ConnectionProperty(propNm, propVal));
	}

	/**
	 * Returns the ConnectionProperty instance corresponding to the
	 * supplied name.
	 * <p>
	 * Example:
	 * <pre>
	 *    ConnectionProperty prop = report.getProperty("devicetypecode");
	 *    Integer devTypeCode = (Integer) prop.getValue();
	 *    System.out.println("Device Type Code: "+devTypeCode);
	 * </pre>
	 *
	 * @param propNm the name of the property.
	 */
	public ConnectionProperty getProperty(String propNm)
	{
		// Returns null when no property of that name has been set; getPropertyValue also returns
		// null for a property stored with a null value, so use this method to tell the two apart.
		return  (ConnectionProperty) properties.get(propNm);
	}

	/**
	 * @see #getProperty(String)
	 * @return value of the property, or <code>null</code> if no
	 * property exists by that name.
	 */
	public Object getPropertyValue(String propNm)
	{
		ConnectionProperty prop = getProperty(propNm);
		if (prop != null)
		{
			return  prop.getValue();
		}
		return  null;
	}

	/**
	 * Returns all the Strings that correspond to a ConnectionProperty
	 * that has been stored with this ConnectionReport.
	 *
	 * @return an Iterator of Strings corresponding to property names
	 * stored for this ConnectionReport.
	 */
	public Iterator getPropertyNames()
	{
		// The names are copied into a new set, so the iterator stays valid if properties are set
		// while it is in use, and its remove() does not affect the report.
		Set keys = new HashSet(properties.keySet());
		return  keys.iterator();
	}

	/**
	 * Inner class used to store connection properties.
	 *
	 */
	public class ConnectionProperty
	{
		private String name;
		private Object value;

		/**
		 * Construct a <b><code>ConnectionProperty</code></b> with the supplied name and value.
		 */
		public ConnectionProperty(String nm, Object val)
		{
			name = nm;
			value = val;
		}

		/**
		 * Returns the name of this property.
		 */
		public String getName()
		{
			return  name;
		}

		/**
		 * Returns the value of this property.
		 */
		public Object getValue()
		{
			return  value;
		}
	}
}
