/*
 * Declares the facility names used across the server code, plus a lookup of a connection's
 * facility by name. FacilitiesFactory registers a facility under each of these names, and
 * DeviceProtocolFactory finds connection control by the same string as FAC_CC.
 */
package net.syralia.edp.server;

import net.syralia.protocol.server.DeviceConnection;

public interface EDPDeviceConnection extends DeviceConnection {
    public final String FAC_PIO        = "Facility_PIO";
    public final String FAC_MP         = "Facility_MP";
    public final String FAC_TS_BASE    = "Facility_TS";
    /**
     * Ten names, Facility_TS0 through Facility_TS9; FacilitiesFactory registers index i on
     * subchannel 0x20 + i, so Facility_TS3 uses 0x23.
     */
    public final String[] FAC_TS       = {
                                             FAC_TS_BASE + "0",
                                             FAC_TS_BASE + "1",
                                             FAC_TS_BASE + "2",
                                             FAC_TS_BASE + "3",
                                             FAC_TS_BASE + "4",
                                             FAC_TS_BASE + "5",
                                             FAC_TS_BASE + "6",
                                             FAC_TS_BASE + "7",
                                             FAC_TS_BASE + "8",
                                             FAC_TS_BASE + "9"};
    public final String FAC_LOG        = "Facility_LOG";
    public final String FAC_DDI       = "Facility_DDI";
    public final String FAC_LOOP       = "Facility_LOOP";
    public final String FAC_DLOOP      = "Facility_DLOOP";
    public final String FAC_CC         = "Facility_CC";
    public final String FAC_CFG        = "Facility_CFG";
    public final String FAC_RCI        = "Facility_RCI";

    public Facility getFacility(String facilityId);
    
}
