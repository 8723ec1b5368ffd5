// Stand-in for the host's monitor plug-in (net.syralia.monitor), which is not part of this
// project: only the members the plug-ins call.
package net.syralia.monitor.action;

import javax.management.Notification;

/** What runs when a data point it was added for changes. */
public abstract class BaseDataPointAction {
	private String name;

	public BaseDataPointAction(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The notification's user data is a FilterOutput with the data point and its new value. */
	public abstract void execute(Notification notification, Object handback);
}
