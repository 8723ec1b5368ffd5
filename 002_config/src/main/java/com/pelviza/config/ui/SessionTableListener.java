/*
 * Callback for clicks on a SessionTable's rows, carrying the clicked session, the button and the
 * position.
 */
package com.pelviza.config.ui;

public interface SessionTableListener {

	/**
	 * @param evt
	 */
	public void sessionSelected(SessionTableEvent evt);
}
