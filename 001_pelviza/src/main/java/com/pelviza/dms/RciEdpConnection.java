/*
 * Sends RCI commands to one device through an EDP connection on the connector_rci connector,
 * opening a new connection for every command. The reply timeout comes from the rci.reply.timeout
 * property, read once in the constructor.
 */
package com.pelviza.dms;

import com.pelviza.config.core.RciCommand;
import com.pelviza.config.core.RciConnection;
import com.pelviza.config.util.SystemLog;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import net.syralia.dp.edpapi.EDP;
import net.syralia.dp.edpapi.EdpRCIConnection;
import net.syralia.util.PropertiesManager;

public class RciEdpConnection implements RciConnection {
	
	private EDP edp;
	private EdpRCIConnection rciCon;
	private long rciReplyTimeout = 45000;
	
	public RciEdpConnection(String conName, String deviceId) {
		this.edp = new EDP(conName, deviceId, "connector_rci");
		
		try{
			String rciT= PropertiesManager.getInstance().getProperty("rci.reply.timeout", "45000");
			// A value that does not parse as an int is logged and the default of 45000 is kept.
			rciReplyTimeout = Integer.parseInt(rciT);
		}
		catch(Exception e){
			SystemLog.log("Invalid format of rci.reply.timeout property",e);
		}
		
	}
	
	public void sendCommand( RciCommand o) throws Exception {
		try {
			InputStream  in = null;
			OutputStream out = null;
		    DataOutputStream dos = null;
			rciCon = (EdpRCIConnection)edp.openConnection();
			rciCon.setTracing(false);
			rciCon.setTimeout(rciReplyTimeout);
			rciCon.setCompressor((byte) 0);
			out = rciCon.getOutputStream();
			dos = new DataOutputStream(out);
			o.writeToStream(dos);
			// The request is written and flushed and both output streams are closed before the
			// reply stream is opened and read into the command.
			dos.flush();
			dos.close();
			out.close();
			in = rciCon.getInputStream();
			
			o.readResult(in);
			in.close();
		} catch (Exception e) {
			throw e;
		}
	}

	public URL getUrl() {
		URL url = null;
		try {
			// The string has no protocol, so the URL constructor throws MalformedURLException,
			// which is swallowed, and null is returned.
			url = new URL("0.0.0.0");
		}catch(Exception e) {
			// does nothing
		}
		return url;
	}
	
	public void setUrl(URL url) {
		// does nothing
	}
	
}
