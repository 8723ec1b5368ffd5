// Stand-in for the host server platform's device registry (net.syralia.rm), which is not part of
// this project: only the members the plug-ins call.
package net.syralia.rm.facade;

/** A hook run on a new device failed. */
public class AddDeviceHookException extends Exception {
	public AddDeviceHookException(String message) {
		super(message);
	}
}
