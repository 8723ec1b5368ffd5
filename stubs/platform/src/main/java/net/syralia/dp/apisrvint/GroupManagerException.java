// Stand-in for the host server platform (net.syralia.dp.apisrvint), which is not part of this
// project: only the members the plug-ins call.
package net.syralia.dp.apisrvint;

/** A group store operation that failed. */
public class GroupManagerException extends Exception {
	public GroupManagerException(String message) {
		super(message);
	}
}
