// Stand-in for the host's monitor plug-in (net.syralia.monitor), which is not part of this
// project: only the members the plug-ins call.
package net.syralia.monitor.datapoint;

/** A value of a device the monitor follows, by name (such as AlarmState1). */
public class DataPoint {
	private String name;
	private Object value;

	public DataPoint(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
