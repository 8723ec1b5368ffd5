/*
 * Callback interface whose single method is handed a MessagePassing connection.
 */
package net.syralia.edp.server;

public interface DeviceMessageListener
{
	void messageReceived(MessagePassing conn);
}
