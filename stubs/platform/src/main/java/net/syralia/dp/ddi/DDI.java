// Stand-in for the host server platform's DDI connector (net.syralia.dp.ddi), which is not part of
// this project: the connector a session hands out for a device's DDI facility.
package net.syralia.dp.ddi;

import net.syralia.edp.server.DDIFacility;

/** The DDI connector of a session, over the connection's DDI facility. */
public class DDI {
	private DDIFacility facility;

	public DDI(DDIFacility facility) {
		this.facility = facility;
	}

	/** The device side of the data interface: the facility that reads from and writes to it. */
	public DDIFacility getDeviceDI() {
		return facility;
	}
}
