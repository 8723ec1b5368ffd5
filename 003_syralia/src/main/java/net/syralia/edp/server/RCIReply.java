/*
 * Exposes the errorCode inherited from RCIRecv as a readable and writable response code.
 */
package net.syralia.edp.server;

import net.syralia.edp.common.rci.RCIRecv;

public class RCIReply extends RCIRecv {
	public byte getResponseCode() { return errorCode; }
	public void setResponseCode( final byte code ) { errorCode = code; }
}
