// Stand-in for the host server platform's plug-in API (net.syralia.dp.api), which is not part of
// this project: only the members the plug-ins call.
package net.syralia.dp.api;

import net.syralia.dp.apicomp.log.LogType;

/** One connection of a device, with properties the applications keep on it. */
public interface Session {
	public Object getProperty(String name);

	public void setProperty(String name, Object value);

	public void log(String message, LogType type);

	public String getDeviceType();

	/** A facility of the connection by connector name, such as "connector_ddi". */
	public Object getConnector(String name);
}
