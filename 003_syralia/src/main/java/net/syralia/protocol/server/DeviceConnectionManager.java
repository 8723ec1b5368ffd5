package net.syralia.protocol.server;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.util.PropertiesManager;
import net.syralia.util.log.Log;

/**
 *   Class responsible for managing all of the DeviceConnections.
 */
public class DeviceConnectionManager
{
	/**
	 * Read once per manager instance; debug output is on only when the property is exactly "true".
	 */
	private boolean debugEnabled = "true".equals(
			PropertiesManager.getInstance().getProperty("server.debug.messages"));

	private static final String APPLY_SHUTDOWN_STRATEGY = "server.apply.shutdown.strategy";
	private static final String CONNECTION_LOGMODE_PROP = "server.connection.logmode";
	private static final String CONNECTION_LOGMODE_PROP_STANDARD = "standard";
	private static final String CONNECTION_LOGMODE_PROP_VERBOSE = "verbose";
	private static final String CONNECTION_LOGMODE_PROP_DEFAULT = CONNECTION_LOGMODE_PROP_STANDARD;

	/**
	 * Per-device notification states kept in notifyConnections; a device with no entry has no
	 * lost-connection notification pending or running.
	 */
	private static final int NOTIFY_NOT_DONE = 0;
	private static final int NOTIFY_IN_PROGRESS = 1;

	private static final int NOTIFY_WAIT_DEF = 10;
	/**
	 * Given in seconds; removeConnection multiplies it by 1000. A value of 0 or less means a
	 * waiting remover never takes over from a stalled notifier.
	 */
	private static final int maxWaitNotification
		= PropertiesManager.getInstance().getNumericProperty(
				"server.max.wait.notification", NOTIFY_WAIT_DEF);

	/**
	 * Created lazily; getInstance is synchronized, so concurrent callers share one manager.
	 */
	private static DeviceConnectionManager dcm = null;


	private Map connections;
	private Map notifyConnections;
	private ArrayList listeners;
	private LogStrategy log;

	private boolean acceptingConnections;

	private DeviceConnectionListener lastConnectionLostListener = null;

	/**
	 * Construct a <b><code>DeviceConnectionManager</code></b>.
	 */
	private DeviceConnectionManager()
	{
		this.updateLogStrategy();
		connections = new HashMap();
		notifyConnections = new HashMap();
		listeners = new ArrayList();

		// Accept connections by default
		acceptingConnections = true;
	}

	/**
	 * Get the DeviceConnectionManager instance.
	 *
	 * @return the DeviceConnectionManager instance
	 */
	public static synchronized DeviceConnectionManager getInstance()
	{
		if (dcm == null)
		{
			dcm = new DeviceConnectionManager();
		}
		return dcm;
	}

	/**
	 * Shutdown all connections
	 *
	 */
	private void shutdownConnections()
	{
		// Iterates over a snapshot of the IDs, so a connection removed during the loop makes
		// getDeviceConnection return null for its ID.
		Iterator it = this.getDeviceIDs();
		while (it.hasNext())
		{
			DeviceIdentifier devID = (DeviceIdentifier)it.next();
			DeviceConnection conn = this.getDeviceConnection(devID);
			if (conn != null)
			{
				conn.shutdownConnection();
			}
		}
	}

	/**
	 * Stops the DeviceConnectionManager by disconnecting
	 * each DeviceConnection.
	 */
	public void stop()
	{
		Iterator it = this.getDeviceIDs();
		while (it.hasNext())
		{
			DeviceIdentifier devID = (DeviceIdentifier)it.next();
			DeviceConnection conn = this.getDeviceConnection(devID);
			if (conn != null)
			{
				conn.disconnect();
			}
		}

		// Reads a JVM system property, not PropertiesManager, so the property must be set on the
		// command line or through System.setProperty.
		if ("true".equals(System.getProperty(APPLY_SHUTDOWN_STRATEGY)))
		{
			this.shutdownConnections();
		}

		// Don't allow the instance to be reused
		dcm = null;
	}

	/**
	 * Get the DeviceConnection object for a particular
	 * device.
	 *
	 * @param id the DeviceIdentifier for the connection
	 *    to retrieve.
	 * @return the DeviceConnection for the supplied DeviceID
	 */
	public DeviceConnection getDeviceConnection(DeviceIdentifier id)
	{
		DeviceConnection conn = null;
		synchronized (connections)
		{
			conn = (DeviceConnection)connections.get(id);
		}

		return conn;
	}

	/**
	 * Add a DeviceConnection to the manager.
	 *
	 * @param devID the DeviceIdentifier of the connection to add.
	 * @param devConn the DeviceConnection to add.
	 *
	 */
	public void addDeviceConnection(DeviceIdentifier devID,
			DeviceConnection devConn)
	{
		// The flag is read without locking, so a connection may still be added just after
		// stopAcceptingConnections returns.
		if (acceptingConnections)
		{
			// Add the DeviceConnection to the connections map.
			log.onAddingDeviceConnection(devConn);

			synchronized (connections)
			{
				// A second connection for the same device replaces the first: the old transport is
				// closed and this thread blocks until the old one has been removed.
				if (connections.containsKey(devID))
				{
					DeviceConnection curConn = (DeviceConnection)connections.get(devID);
					log.onRemovingStaleConnection(devID);
					// Close the current transport connection.
					curConn.closeTransport();

					// wait for the connection to actually be removed
					// from the connections map.

					while (connections.containsKey(devID))
					{
						try
						{
							// Releases the connections lock while waiting; removeConnection calls
							// notifyAll on the map once it removes an entry. Interrupts are
							// ignored and the loop keeps waiting.
							connections.wait();
						}
						catch (InterruptedException e)
						{
						}
					}
				}

				connections.put(devID, devConn);
			}
			synchronized (notifyConnections)
			{
				// Resets the notification state, so the next removal for this device notifies
				// listeners exactly once.
				notifyConnections.put(devID, new Integer(NOTIFY_NOT_DONE));
			}

			// notify listeners
			notifyNewConnection(devID);
		}
		else
		{
			// New connections are not accepted; disconnect the new connection
			debug("New connections are not being accepted.");
			devConn.disconnect();
		}

	}

	/**
	 * Remove a DeviceConnectionListener from the manager.
	 *
	 * @param listener the DeviceConnectionListener to remove.
	 */
	public void removeConnectionListener(DeviceConnectionListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}

	/**
	 * Notifies the listeners that the connection is lost, unless another
	 * thread has already taken over, and removes the connection.
	 *
	 * @param devID the device id of the connection to remove
	 * @return the removed connection, or <code>null</code>
	 */
	private Object removeConnection(DeviceIdentifier devID)
	{
		// Several threads can try to remove one device at once; the notifyConnections entry makes
		// sure only one of them notifies listeners.
		Object removed = null;
		int state = 0;
		long stime = 0;

		Integer notifyState = null;
		do
		{
			synchronized (notifyConnections)
			{
				notifyState = (Integer)notifyConnections.get(devID);

				if (notifyState != null)
				{
					switch (notifyState.intValue())
					{
						case NOTIFY_NOT_DONE:

							// This thread claims notification; any later caller finds IN_PROGRESS
							// and waits.
							notifyConnections.put(devID, new Integer(
									NOTIFY_IN_PROGRESS));
							state = NOTIFY_IN_PROGRESS;

							notifyState = null;
							break;

						case NOTIFY_IN_PROGRESS:
							try
							{
								if (stime == 0)
								{
									// We actually call new Date() only
									// the first time.
									stime = new Date().getTime();
								}

								// Wait for the milli-equivalent of the max wait for
								// notification, and then some.
								notifyConnections.wait(
										(maxWaitNotification * 1000) + 100);

								// If a max wait is set, check whether the
								// notification is still in progress after it.
								if (maxWaitNotification > 0)
								{
									long curTime = new Date().getTime();
									// Measured from the first wait, so repeated wake-ups from
									// notifyAll do not restart the timeout.
									if (curTime >= stime + (maxWaitNotification * 1000))
									{
										// We still have not finished notification and the
										// max wait has definitely passed.

										// Take the signal that notification is in-progress
										notifyState = (Integer)notifyConnections.get(devID);
										if (notifyState != null &&
												notifyState.intValue() == NOTIFY_IN_PROGRESS)
										{
											// The notifying thread may be locked up
											// elsewhere, so this thread takes over the
											// removal without notifying again.
											notifyConnections.remove(devID);
											// Wake up all threads waiting on the device id.
											notifyConnections.notifyAll();

											// Leave the do loop and drop to the
											// removal below.
											state = NOTIFY_NOT_DONE;
											notifyState = null;
										}
										else
										{
											// State is not in-progress, so
											// some other thread has done the job
											// for this thread.
											return null;
										}
									}
								}
							}
							catch (InterruptedException e)
							{
							}

					}
				}
			}
		}
		while (notifyState != null);

		// Reached with NOT_DONE only after taking over from a stalled notifier; in that case
		// listeners are not notified again and the connection is simply removed.
		if (state != NOTIFY_NOT_DONE)
		{
			notifyConnectionLost(devID);
			// Now that all listeners, have been notified, clean up.

			synchronized (notifyConnections)
			{
				// If another thread took over while listeners ran, it has already done the
				// removal, so this thread stops here.
				Integer rntfVal = (Integer)notifyConnections.get(devID);
				if (rntfVal == null || rntfVal.intValue() != NOTIFY_IN_PROGRESS)
				{
					// Another thread has taken over the removal
					// after waiting too long for the notification.
					return null;
				}
			}

			// notify the private last-connection-lost listener
			if (lastConnectionLostListener != null)
			{
				// Called after all normal listeners have been notified and outside any lock.
				lastConnectionLostListener.lostConnection(devID);
			}

			synchronized (notifyConnections)
			{
				Integer rntfVal = (Integer)notifyConnections.get(devID);
				// Checked again because the state can change while the last listener runs.
				if (rntfVal == null || rntfVal.intValue() != NOTIFY_IN_PROGRESS)
				{
					return null;
				}

				// the signal that work is being done is
				// removed, and notifyAll()
				notifyConnections.remove(devID);
				// We remove the device id, all is seeing this as complete!!!
				notifyConnections.notifyAll();
			}
		}

		// finally remove the device connection
		synchronized (connections)
		{
			// Returns null when no connection is mapped to the ID, so removeDeviceConnection logs
			// nothing.
			removed = connections.remove(devID);

			// again wake everyone up to see if the connection is gone
			connections.notifyAll();
		}

		return removed;
	}

	/**
	 * Sets the private lost connection listener.
	 * @param listener
	 */
	public void setLastConnectionLostListener(DeviceConnectionListener listener)
	{
		lastConnectionLostListener = listener;
	}

	/**
	 * Returns <code>true</code> if there are any connections.
	 *
	 * @return true if there are any connections
	 */
	public boolean hasConnections()
	{
		// Reads the map without locking.
		return (connections.size() > 0);
	}

	/**
	 * Remove a DeviceConnection from the manager.
	 *
	 * @param deviceID the device id of the device to remove.
	 */
	public void removeDeviceConnection(DeviceIdentifier deviceID)
	{
		Object removed = removeConnection(deviceID);

		if (removed != null)
		{
			// Log the removal
			log.onRemovedDeviceConnection((DeviceConnection)removed);

		}
	}

	/**
	 * Stop accepting new connections.  Any existing connections will persist
	 * until they are removed e.g. via {@link #removeDeviceConnection(DeviceIdentifier)}.
	 */
	public void stopAcceptingConnections()
	{
		acceptingConnections = false;
		log.onStopAcceptingConnections();
	}

	/**
	 * Start accepting connections.  The DeviceConnectionManager defaults
	 * to accepting connections on startup.
	 */
	public void startAcceptingConnections()
	{
		acceptingConnections = true;
		log.onStartAcceptingConnections();
	}

	private void notifyConnectionLost(DeviceIdentifier deviceID)
	{

		log.onNotifyingConnectionLost(deviceID);

		// Listeners are called on a copy, so a listener may add or remove listeners without
		// disturbing this loop.
		Iterator listenersIt = getListenersIterator();
		DeviceConnectionListener dcListener = null;
		while (listenersIt.hasNext())
		{
			log.onNotifiedConnectionLost(deviceID);

			dcListener = (DeviceConnectionListener)listenersIt.next();
			dcListener.lostConnection(deviceID);
		}

	}

	private void notifyNewConnection(DeviceIdentifier deviceID)
	{

		log.onNotifyingNewConnection(deviceID);

		Iterator listenersIt = getListenersIterator();
		DeviceConnectionListener dcListener = null;
		while (listenersIt.hasNext())
		{
			log.onNotifiedNewConnection(deviceID);
			dcListener = (DeviceConnectionListener)listenersIt.next();
			dcListener.newConnection(deviceID);
		}
	}

	private Iterator getListenersIterator()
	{
		// The copy is made without holding the listeners lock, while removeConnectionListener does
		// lock it.
		ArrayList list = new ArrayList(listeners);
		return  list.iterator();
	}

	/**
	 * Add a DeviceConnectionListener to the manager.
	 *
	 * @param listener the DeviceConnectionListener to add.
	 */
	public void addConnectionListener(DeviceConnectionListener listener)
	{
		log.onAddingConnectionListener(listener);
		// Added without locking, unlike removeConnectionListener.
		listeners.add(listener);
	}

	/**
	 * Get the device IDs of all the connections in the
	 * manager.
	 *
	 * @return an Iterator with all of the device IDs in the
	 *   manager as DeviceIdentifier instances.
	 */
	public Iterator getDeviceIDs()
	{
		// The keys are copied so that callers can add or remove connections while iterating.
		Set keys = connections.keySet();
		Set returnKeys = new HashSet(keys);
		return  (returnKeys.iterator());
	}

	/**
	 * Get the number of connections currently in the manager.
	 *
	 * @return the number of connections.
	 */
	public int getNumberOfConnections()
	{
		return  connections.size();
	}

	private void debug(String str)
	{
		if (debugEnabled)
		{
			Log.log(
					this, str, 1, 8196);
		}
	}


	/**
	 * Sets the log strategy from the system configuration.
	 */
	private void updateLogStrategy()
	{
		log = createLogStrategy();
	}

	/**
	 * Creates the verbose or the standard log strategy, depending on
	 * the connection log mode system property.
	 *
	 * @return the log strategy
	 */
	private LogStrategy createLogStrategy()
	{
		String strategy = System.getProperty(CONNECTION_LOGMODE_PROP, CONNECTION_LOGMODE_PROP_DEFAULT);

		LogStrategy log = null;

		// Matched ignoring case; any other value, including an unknown mode, selects standard
		// logging.
		if (strategy.compareToIgnoreCase(CONNECTION_LOGMODE_PROP_VERBOSE) == 0)
		{
			// Verbose wraps the standard strategy, but only onBeginListening is passed on to it;
			// the other methods log for themselves.
			log = new VerboseLogStrategy(new StdLogStrategy());
		}
		else
		{
			log = new StdLogStrategy();
		}

		return  log;
	}

	/*
	 * The LogStrategy wraps use of the Log class in the DeviceConnectionManager
	 * so that minimal logging or a great deal of detailed tracing can be done depending on
	 * system configuration.
	 */
	private interface LogStrategy
	{
		void onBeginListening(String address);

		void onAddingDeviceConnection(DeviceConnection devConn);

		void onRemovingNullDeviceConnection(DeviceIdentifier deviceID);

		void onRemovedDeviceConnection(DeviceConnection devConn);

		void onRemovingStaleConnection(DeviceIdentifier devID);

		void onNotifyingConnectionLost(DeviceIdentifier deviceID);

		void onNotifiedConnectionLost(DeviceIdentifier deviceID);

		void onNotifyingNewConnection(DeviceIdentifier deviceID);

		void onNotifiedNewConnection(DeviceIdentifier deviceID);

		void onAddingConnectionListener(DeviceConnectionListener lst);

		void onStopAcceptingConnections();

		void onStartAcceptingConnections();
	}

	/**
	 * LogStrategy for standard logging.
	 */
	private class StdLogStrategy implements LogStrategy
	{

		public void onBeginListening(String address)
		{
			Log.log(this, "Listening for connections: " + address + ".",
					2, 65);
		}

		public void onAddingDeviceConnection(DeviceConnection devConn)
		{
			// not logged in std mode.
		}

		public void onRemovingNullDeviceConnection(DeviceIdentifier deviceID)
		{
			// not logged in std mode.
		}

		public void onRemovedDeviceConnection(DeviceConnection devConn)
		{
			// not logged in std mode.
		}

		public void onRemovingStaleConnection(DeviceIdentifier devID)
		{
			// not logged in std mode.
		}

		public void onNotifyingConnectionLost(DeviceIdentifier deviceID)
		{
			// not logged in std mode.
		}

		public void onNotifiedConnectionLost(DeviceIdentifier deviceID)
		{
			// not logged in std mode.
		}

		public void onNotifyingNewConnection(DeviceIdentifier deviceID)
		{
			// not logged in std mode.
		}

		public void onNotifiedNewConnection(DeviceIdentifier deviceID)
		{
			// not logged in std mode.
		}

		public void onAddingConnectionListener(DeviceConnectionListener lst)
		{
			// not logged in std mode.
		}

		public void onStopAcceptingConnections()
		{
			Log.log(this, "Stopped listening for connections.",
					8, 8192);
		}

		public void onStartAcceptingConnections()
		{
			Log.log(this, "Started listening for connections.",
					8, 8192);
		}
	}

	/*
	* LogStrategy for verbose logging -- includes standard mode.
	*/
	private class VerboseLogStrategy implements LogStrategy
	{
		private LogStrategy next;

		/**
		 * Construct a <b><code>VerboseLogStrategy</code></b>.
		 *
		 * @param next the next strategy in the Chain of Responsibility
		 */
		public VerboseLogStrategy(LogStrategy next)
		{
			this.next = next;
		}

		public void onBeginListening(String address)
		{
			next.onBeginListening(address);
		}

		public void onAddingDeviceConnection(DeviceConnection devConn)
		{
			Log.log(this,
					"Connection with id " + devConn.getDeviceID() +
					" added to DeviceConnectionManager.",
					2, 513);
		}

		public void onRemovingNullDeviceConnection(DeviceIdentifier deviceID)
		{
			Log.log(this,
					"Cannot remove non-existent connection for device id " +
					deviceID + " from DeviceConnectionManager.",
					4, 1537);
		}

		public void onRemovedDeviceConnection(DeviceConnection devConn)
		{
			Log.log(this,
					"Connection with id " + devConn.getDeviceID() +
					" removed from DeviceConnectionManager.",
					2, 513);
		}

		public void onRemovingStaleConnection(DeviceIdentifier devID)
		{
			Log.log(this,
					"Stale Connection with id " + devID +
					" removed from DeviceConnectionManager.",
					2, 513);
		}

		public void onNotifyingConnectionLost(DeviceIdentifier deviceID)
		{
			Log.log(this,
					"Notifying DeviceConnectionManager listeners: " +
					"Connection lost for device " + deviceID + ".",
					2, 513);
		}

		public void onNotifiedConnectionLost(DeviceIdentifier deviceID)
		{
			Log.log(this,
					"Notified DeviceConnectionManager listeners: " +
					"Connection lost for device " + deviceID + ".",
					2, 513);
		}

		public void onNotifyingNewConnection(DeviceIdentifier deviceID)
		{
			Log.log(this,
					"Notifying DeviceConnectionManager listeners:" +
					"New connection for device " + deviceID + ".",
					2, 513);
		}

		public void onNotifiedNewConnection(DeviceIdentifier deviceID)
		{
			Log.log(this,
					"Notified DeviceConnectionManager listeners:" +
					"New connection for device " + deviceID + ".",
					2, 513);
		}

		public void onAddingConnectionListener(DeviceConnectionListener lst)
		{
			Log.log(this,
					"Adding a DeviceConnectionManager listener: " + lst,
					2, 513);
		}

		public void onStopAcceptingConnections()
		{
			Log.log(this, "Stopped listening for connections.",
					8, 8192);
		}

		public void onStartAcceptingConnections()
		{
			Log.log(this, "Started listening for connections.",
					8, 8192);
		}
	}
}
