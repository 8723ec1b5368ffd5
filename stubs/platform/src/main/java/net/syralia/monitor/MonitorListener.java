// Stand-in for the host's monitor plug-in (net.syralia.monitor), which is not part of this
// project: only the members the plug-ins call.
package net.syralia.monitor;

import java.util.List;

import net.syralia.dp.api.Context;
import net.syralia.monitor.datapoint.DataPoint;

/** Told of the data points a device has and of the values that arrive for them. */
public interface MonitorListener {
	/** @return true to let the monitor go on handling the value */
	public boolean receivedValue(Context ctx, DataPoint dataPoint, Object newValue);

	public void deviceDataPoints(Context ctx, List dataPoints);
}
