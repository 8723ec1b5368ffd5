// Stand-in for the host's monitor plug-in (net.syralia.monitor), which is not part of this
// project: only the members the plug-ins call.
package net.syralia.monitor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.Notification;
import javax.xml.parsers.DocumentBuilderFactory;

import net.syralia.dp.api.Context;
import net.syralia.dp.edpapi.EDP;
import net.syralia.dp.edpapi.EdpRCIConnection;
import net.syralia.monitor.action.BaseDataPointAction;
import net.syralia.monitor.datapoint.DataPoint;
import net.syralia.monitor.filter.FilterOutput;
import net.syralia.util.log.Log;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An application's monitor. An update request (execute) is handled on a thread of its own: it
 * reads the device's data points, the fields of its RCI state named by their element (such as
 * AlarmState1), tells the listener which data points the device has, and runs the actions the
 * listener then added for a data point of that device when its value has changed since the last
 * update.
 */
public class Monitor {
	private String application;
	private MonitorListener listener;
	/** Data point values by device id, then by data point name. */
	private Map values = new HashMap();
	/** Actions by device id, then by data point name. */
	private Map actions = new HashMap();
	/** The device whose data points the listener is being told of, on that thread. */
	private ThreadLocal current = new ThreadLocal();
	private long sequence = 0;

	public Monitor(String application) {
		this.application = application;
	}

	public void setListener(MonitorListener listener) {
		this.listener = listener;
	}

	/** Sends an update request for the context's device. */
	public void execute(final Context ctx) {
		Thread t = new Thread("Monitor " + ctx.getIdentifier()) {
			public void run() {
				update(ctx);
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private void update(Context ctx) {
		String id = ctx.getIdentifier().toString();
		Map read = readDataPoints(id);
		List points = new ArrayList();
		for (Iterator it = read.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry)it.next();
			points.add(new DataPoint((String)e.getKey(), e.getValue()));
		}
		synchronized (this) {
			actions.remove(id);
		}
		if (listener != null) {
			current.set(id);
			try {
				listener.deviceDataPoints(ctx, points);
			} finally {
				current.remove();
			}
		}
		for (Iterator it = read.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry)it.next();
			receive(ctx, (String)e.getKey(), e.getValue());
		}
	}

	/** Adds an action for a data point of the device the listener is being told of. */
	public synchronized void addAction(String dataPointName, BaseDataPointAction action, int order) {
		String id = (String)current.get();
		if (id == null)
			return;
		Map device = (Map)actions.get(id);
		if (device == null) {
			device = new HashMap();
			actions.put(id, device);
		}
		List list = (List)device.get(dataPointName);
		if (list == null) {
			list = new ArrayList();
			device.put(dataPointName, list);
		}
		list.add(action);
	}

	/** A value of a device's data point: stored, and on a change handed to the actions. */
	private void receive(Context ctx, String dataPointName, Object value) {
		Object old;
		List run = new ArrayList();
		long number;
		synchronized (this) {
			number = ++sequence;
			String id = ctx.getIdentifier().toString();
			Map device = (Map)values.get(id);
			if (device == null) {
				device = new HashMap();
				values.put(id, device);
			}
			old = device.put(dataPointName, value);
			Map registered = (Map)actions.get(id);
			if (registered != null && registered.get(dataPointName) != null)
				run.addAll((List)registered.get(dataPointName));
		}
		if (listener != null && !listener.receivedValue(ctx, new DataPoint(dataPointName, old), value))
			return;
		if (value == null || value.equals(old))
			return;
		Notification n = new Notification(application, dataPointName, number);
		n.setUserData(new FilterOutput(dataPointName, old, value));
		for (Iterator it = run.iterator(); it.hasNext();)
			((BaseDataPointAction)it.next()).execute(n, ctx);
	}

	/** The fields of the device's state, read with an RCI query_state; none if that fails. */
	private Map readDataPoints(String deviceId) {
		Map read = new HashMap();
		try {
			EdpRCIConnection rci = (EdpRCIConnection)new EDP(application, deviceId, "connector_rci").openConnection();
			OutputStream out = rci.getOutputStream();
			out.write("<rci_request version=\"1.1\"><query_state/></rci_request>".getBytes("UTF-8"));
			out.close();
			InputStream in = rci.getInputStream();
			Element reply = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			for (Node n = reply.getFirstChild(); n != null; n = n.getNextSibling())
				if (n.getNodeType() == Node.ELEMENT_NODE)
					for (Node g = n.getFirstChild(); g != null; g = g.getNextSibling())
						if (g.getNodeType() == Node.ELEMENT_NODE)
							fields((Element)g, read);
		} catch (Exception e) {
			Log.log(this, "Monitor update of " + deviceId + " failed: " + e, 4, 64);
		}
		return read;
	}

	private static void fields(Element parent, Map read) {
		boolean leaf = true;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				leaf = false;
				fields((Element)n, read);
			}
		if (leaf)
			read.put(parent.getTagName(), parent.getTextContent().trim());
	}
}
