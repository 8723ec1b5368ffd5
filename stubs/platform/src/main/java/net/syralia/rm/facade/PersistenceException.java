// Stand-in for the host server platform's device registry (net.syralia.rm), which is not part of
// this project: only the members the plug-ins call.
package net.syralia.rm.facade;

/** The registry's store failed. */
public class PersistenceException extends Exception {
	public PersistenceException(String message) {
		super(message);
	}
}
