// Stand-in for the host's monitor plug-in (net.syralia.monitor), which is not part of this
// project: only the members the plug-ins call.
package net.syralia.monitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.Notification;

import net.syralia.dp.api.Context;
import net.syralia.monitor.action.BaseDataPointAction;
import net.syralia.monitor.datapoint.DataPoint;
import net.syralia.monitor.filter.FilterOutput;

/**
 * An application's monitor: keeps the last value of each device's data points, tells the listener
 * which data points a device has, and runs the actions added for a data point when its value
 * changes.
 */
public class Monitor {
	private String application;
	private MonitorListener listener;
	/** Data point values by device id, then by data point name. */
	private Map values = new HashMap();
	/** Actions by data point name. */
	private Map actions = new HashMap();
	private long sequence = 0;

	public Monitor(String application) {
		this.application = application;
	}

	public void setListener(MonitorListener listener) {
		this.listener = listener;
	}

	/** Tells the listener the data points known for the context's device. */
	public void execute(Context ctx) {
		List points = new ArrayList();
		synchronized (this) {
			Map device = (Map)values.get(ctx.getIdentifier().toString());
			if (device != null)
				for (Iterator it = device.entrySet().iterator(); it.hasNext();) {
					Map.Entry e = (Map.Entry)it.next();
					points.add(new DataPoint((String)e.getKey(), e.getValue()));
				}
		}
		if (listener != null)
			listener.deviceDataPoints(ctx, points);
	}

	public synchronized void addAction(String dataPointName, BaseDataPointAction action, int order) {
		List list = (List)actions.get(dataPointName);
		if (list == null) {
			list = new ArrayList();
			actions.put(dataPointName, list);
		}
		list.add(action);
	}

	/** A value of a device's data point: stored, and on a change handed to the actions. */
	public void receive(Context ctx, String dataPointName, Object value) {
		Object old;
		List run;
		synchronized (this) {
			String id = ctx.getIdentifier().toString();
			Map device = (Map)values.get(id);
			if (device == null) {
				device = new HashMap();
				values.put(id, device);
			}
			old = device.put(dataPointName, value);
			List list = (List)actions.get(dataPointName);
			run = (list != null) ? new ArrayList(list) : new ArrayList();
		}
		if (listener != null && !listener.receivedValue(ctx, new DataPoint(dataPointName, old), value))
			return;
		if (value == null || value.equals(old))
			return;
		Notification n = new Notification(application, dataPointName, ++sequence);
		n.setUserData(new FilterOutput(dataPointName, old, value));
		for (Iterator it = run.iterator(); it.hasNext();)
			((BaseDataPointAction)it.next()).execute(n, ctx);
	}
}
