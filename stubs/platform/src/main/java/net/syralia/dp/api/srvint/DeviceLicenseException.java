// Stand-in for the host server platform's device registry API (net.syralia.dp.api.srvint), which
// is not part of this project: only the members the plug-ins call.
package net.syralia.dp.api.srvint;

/** A device was refused because the licence grants no more devices. */
public class DeviceLicenseException extends Exception {
	public DeviceLicenseException(String message) {
		super(message);
	}
}
