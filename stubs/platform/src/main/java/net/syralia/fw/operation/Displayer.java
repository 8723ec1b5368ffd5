// Stand-in for the host's firmware plug-in (net.syralia.fw), which is not part of this project:
// only the members the plug-ins call.
package net.syralia.fw.operation;

import net.syralia.edp.server.DDIFacility;

/** Writes to the device's data interface (its DDI facility). */
public class Displayer {
	private DDIFacility deviceDI;

	public Displayer(DDIFacility deviceDI) {
		this.deviceDI = deviceDI;
	}

	public void write(byte[] data) {
		deviceDI.write(data);
	}
}
