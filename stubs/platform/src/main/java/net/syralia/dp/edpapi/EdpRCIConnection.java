// Stand-in for the host server platform's connector API (net.syralia.dp.edpapi), which is not part
// of this project: one RCI exchange with a device over its RCI facility.
package net.syralia.dp.edpapi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.syralia.edp.server.EDPDeviceConnection;
import net.syralia.edp.server.RCIFacility;
import net.syralia.edp.server.RCIReply;
import net.syralia.protocol.server.DeviceConnection;
import net.syralia.protocol.server.DeviceConnectionManager;

/**
 * The request is written to the output stream; asking for the input stream sends it to the device
 * and waits for the reply, until the timeout or the loss of the connection. One exchange runs at a
 * time on a facility.
 */
public class EdpRCIConnection {
	private RCIFacility facility;
	private long timeout = 45000;
	private byte compressor = 0;
	private ByteArrayOutputStream request = new ByteArrayOutputStream();

	public EdpRCIConnection(RCIFacility facility) {
		this.facility = facility;
	}

	public void setTracing(boolean tracing) {
		if (facility.isTracing() != tracing)
			facility.setTracing(tracing);
	}

	/** Reply timeout in milliseconds. */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	/** Compression of the request: 0 none. */
	public void setCompressor(byte compressor) {
		this.compressor = compressor;
	}

	public OutputStream getOutputStream() {
		return request;
	}

	public InputStream getInputStream() throws IOException {
		RCIReply reply;
		synchronized (facility) {
			facility.write(request.toByteArray(), compressor);
			if (facility.isWriteError())
				throw new IOException("RCI request not sent, error " + facility.getWriteErrorCode());
			long end = System.currentTimeMillis() + timeout;
			do
				reply = facility.read(Math.max(1, Math.min(500, end - System.currentTimeMillis())));
			while (reply == null && System.currentTimeMillis() < end && isConnected());
		}
		if (reply == null)
			throw new IOException("No RCI reply within " + timeout + " ms");
		if (reply.isError())
			throw new IOException("RCI reply error " + reply.getResponseCode());
		return new ByteArrayInputStream(reply.getPayload());
	}

	/** Whether the facility still belongs to the device's current connection. */
	private boolean isConnected() {
		DeviceConnection conn = DeviceConnectionManager.getInstance().getDeviceConnection(facility.getDeviceID());
		return conn instanceof EDPDeviceConnection && ((EDPDeviceConnection)conn).getFacility(EDPDeviceConnection.FAC_RCI) == facility;
	}
}
