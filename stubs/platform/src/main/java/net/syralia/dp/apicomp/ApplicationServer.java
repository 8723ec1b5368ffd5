// Stand-in for the host server platform (net.syralia.dp.apicomp), which is not part of this
// project: the server an application gets, joined to the device protocol's connection manager.
package net.syralia.dp.apicomp;

import java.util.HashMap;
import java.util.Map;

import net.syralia.dp.api.Context;
import net.syralia.dp.api.Server;
import net.syralia.dp.api.Session;
import net.syralia.dp.api.Strategy;
import net.syralia.dp.apicomp.log.Logger;
import net.syralia.protocol.common.DeviceID;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.protocol.server.DeviceConnection;
import net.syralia.protocol.server.DeviceConnectionListener;
import net.syralia.protocol.server.DeviceConnectionManager;
import net.syralia.util.log.Log;

/**
 * Keeps a session for every connected device and runs the application's new-connection and
 * lost-connection strategies on the events of the DeviceConnectionManager, on the host's event
 * thread.
 */
class ApplicationServer implements Server, DeviceConnectionListener {
	private String application;
	private Strategy newConnectionStrategy;
	private Strategy lostConnectionStrategy;
	private Map sessions = new HashMap();

	ApplicationServer(String application) {
		this.application = application;
		DeviceConnectionManager.getInstance().addConnectionListener(this);
	}

	public void setNewConnectionStrategy(Strategy strategy) {
		newConnectionStrategy = strategy;
	}

	public void setLostConnectionStrategy(Strategy strategy) {
		lostConnectionStrategy = strategy;
	}

	public synchronized Session getSession(String deviceId) {
		return (Session)sessions.get(new DeviceID(deviceId).toString());
	}

	public Logger getLogger() {
		return new Logger(application);
	}

	public void newConnection(final DeviceIdentifier devID) {
		DeviceConnection conn = DeviceConnectionManager.getInstance().getDeviceConnection(devID);
		if (conn == null)
			return;
		final DeviceSession session = new DeviceSession(conn);
		synchronized (this) {
			sessions.put(devID.toString(), session);
		}
		HostEvents.run(new Runnable() {
			public void run() {
				ApplicationServer.this.run(newConnectionStrategy, devID, session);
			}
		});
	}

	public void lostConnection(final DeviceIdentifier devID) {
		final DeviceSession session;
		synchronized (this) {
			session = (DeviceSession)sessions.remove(devID.toString());
		}
		if (session != null)
			HostEvents.run(new Runnable() {
				public void run() {
					ApplicationServer.this.run(lostConnectionStrategy, devID, session);
				}
			});
	}

	private void run(Strategy strategy, final DeviceIdentifier devID, final Session session) {
		if (strategy == null)
			return;
		try {
			strategy.execute(new Context() {
				public Object getIdentifier() {
					return devID;
				}

				public Session getSession() {
					return session;
				}
			});
		} catch (RuntimeException e) {
			Log.log(this, "Strategy of " + application + " failed for " + devID + ": " + e, 4, 64);
		}
	}
}
