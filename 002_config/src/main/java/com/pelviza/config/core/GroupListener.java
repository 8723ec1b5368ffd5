/*
 * Receives group added, removed and changed notifications, each as a GroupEvent.
 */
package com.pelviza.config.core;

public interface GroupListener {

	void groupAdded(GroupEvent event);

	void groupRemoved(GroupEvent event);

	void groupChanged(GroupEvent event);

}
