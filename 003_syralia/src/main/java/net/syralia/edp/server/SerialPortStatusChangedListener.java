/*
 * Callbacks for TS traffic other than data: TransparentSerial parses break, settings and signals
 * replies and alerts, then calls one of these on the receiving thread, with a separate method for
 * a failed settings write.
 */
package net.syralia.edp.server;

import net.syralia.edp.common.ts.Break;
import net.syralia.edp.common.ts.Settings;
import net.syralia.edp.common.ts.SignalsAlert;
import net.syralia.edp.common.ts.SignalsReadReply;
import net.syralia.edp.common.ts.SignalsWriteReply;

public interface SerialPortStatusChangedListener {
	public void breakReceived( final Break b );
	public void settingsReadReceived( final Settings s );
	public void settingsWriteReceived( final Settings s );
	public void settingsWriteFailed( final Settings s  );
	public void signalsReadReceived( final SignalsReadReply reply );
	public void signalsWriteReceived( final SignalsWriteReply reply );
	public void signalsAlertReceived( final SignalsAlert alert );
}
