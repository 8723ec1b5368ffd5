// Stand-in for the host's firmware plug-in (net.syralia.fw), which is not part of this project:
// only the members the plug-ins call.
package net.syralia.fw.application;

/** No firmware image is stored for the target's device type and version. */
public class ImageUnavailableException extends Exception {
	public ImageUnavailableException(String message) {
		super(message);
	}
}
