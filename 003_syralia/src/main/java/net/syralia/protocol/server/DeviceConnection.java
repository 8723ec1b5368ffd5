package net.syralia.protocol.server;

import java.net.URL;
import java.util.Date;
import java.util.List;

import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.protocol.common.ProtocolEvent;

/**
 * The DeviceConnection interface defines the functions that can
 * be called for an abstract connection for a device.
 * This interface provides a connection between a device, implemented
 * by a class that implements this interface, and the Server
 * in the abstract.
 */
public interface DeviceConnection
{

	/**
	 * Return the most up to date version of the Server protocol
	 * spoken by this connection.
	 *
	 */
	int getVersion();

	/**
	 * Takes the listener type from the common package, not the ConnectionStateListener declared in
	 * this package.
	 */
	public void addConnectionStateListener(net.syralia.protocol.common.ConnectionStateListener listener);

	public DeviceIdentifier getDeviceID();

	public String getDeviceType();

	public URL getDestination();

	public String getTransportName();



	/**
	 * Disconnect the connection.
	 *
	 */
	public void disconnect();

	/**
	 * Returns a report of the connection at the
	 * time when the report was requested.
	 *
	 * The ConnectionReport returned is specific to the
	 * implementing Connection object
	 *
	 * @see ConnectionReport
	 */
	public ConnectionReport getConnectionReport();

	/**
	 * Redirect this connection to another Embr.
	 *
	 * @param destinations List of destinations for the connection
	 */
	public void redirect(List destinations);



	/**
	 * Returns a report of the current traffic in and out of this
	 * Server.
	 *
	 * @see TrafficReport
	 */
	public TrafficReport getTrafficReport();

	/**
	 * Shuts down the connection.
	 */
	public void shutdownConnection();


	/**
	 * Closes the Transport connection.
	 *
	 */
	public void closeTransport();


	/**
	 * @return whether the connection is closed
	 */
	boolean closed();

	/**
	 * Was the connection closed by the device
	 *
	 */
	boolean closedByDevice();

	/**
	 * Time the connection started, set by the implementing class.
	 */
	Date getStartTime();

	/**
	 * Events are kept on the connection so that dumpEventList can output them later.
	 */
	void addEvent(ProtocolEvent pe);

	void dumpEventList();

}
