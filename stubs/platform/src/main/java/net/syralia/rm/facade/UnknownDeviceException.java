// Stand-in for the host server platform's device registry (net.syralia.rm), which is not part of
// this project: only the members the plug-ins call.
package net.syralia.rm.facade;

/** The device is not in the registry. */
public class UnknownDeviceException extends Exception {
	public UnknownDeviceException(String message) {
		super(message);
	}
}
