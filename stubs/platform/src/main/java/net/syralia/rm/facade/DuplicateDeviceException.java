// Stand-in for the host server platform's device registry (net.syralia.rm), which is not part of
// this project: only the members the plug-ins call.
package net.syralia.rm.facade;

/** The device is in the registry already; the message is its id. */
public class DuplicateDeviceException extends Exception {
	public DuplicateDeviceException(String message) {
		super(message);
	}
}
