/*
 * Callback with no arguments, signalled when a redirect report arrives.
 */
package net.syralia.edp.server;

public interface RedirectReportListener {
	public void redirectReportArrived();
}
