// Stand-in for the host server platform's device registry (net.syralia.rm), which is not part of
// this project: only the members the plug-ins call.
package net.syralia.rm.facade;

/** The registry has no such offering. */
public class UnknownOfferingException extends Exception {
	public UnknownOfferingException(String message) {
		super(message);
	}
}
