// Stand-in for the host's monitor plug-in (net.syralia.monitor), which is not part of this
// project: only the members the plug-ins call.
package net.syralia.monitor.filter;

/** A data point's change, carried as the user data of the notification an action gets. */
public class FilterOutput {
	private Object dataPointName;
	private Object oldValue;
	private Object newValue;

	public FilterOutput(Object dataPointName, Object oldValue, Object newValue) {
		this.dataPointName = dataPointName;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public Object getDataPointName() {
		return dataPointName;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}
}
