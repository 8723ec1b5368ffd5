/*
 * Builds a FacilitiesRegistry that maps each facility name from EDPDeviceConnection to a
 * subchannel number and an implementation class. Each class is resolved by name the first time it
 * is needed and cached in a static field, so later calls to create reuse it. Each call still
 * returns a new registry filled with new RegisteredFacility entries.
 */
package net.syralia.edp.server;

public class FacilitiesFactory {
    /**
     * Subchannel numbers. Connection control sits at 0xFFFF and the two loopback variants at
     * 0xFF00 and 0xFF01, away from the low range the other facilities use.
     */
    private static final int SC_PIO          = 0x0000;   //pio
    private static final int SC_MP           = 0x0010;   //message passing
    private static final int SC_TS_START        = 0x0020;   //transparent serial
    private static final int SC_FS           = 0x0040;   //file server
    private static final int SC_DBG          = 0x0050;   //debug
    private static final int SC_LOG          = 0x0060;   // Logging
    private static final int SC_FW           = 0x0070;   // Firmware
    private static final int SC_DDI          = 0x0080;   // Device Discovery ID
    private static final int SC_RCI          = 0x00A0;   // RCI
    private static final int SC_DLOOP        = 0xFF00;   // DEBUG Loopback
    private static final int SC_LOOP         = 0xFF01;   // Loopback
    private static final int SC_CC           = 0xFFFF;   //connection control

	/**
	 * Each field is null until create first loads the matching class and is then reused by every
	 * later create.
	 */
	static Class messagePassingClass;
	static Class transparentSerialClass;
	static Class rciFacilityClass;
	static Class ddiFacilityClass;
	static Class connectionControlClass;
	static Class loggingClass;
	static Class loopbackClass;
	static Class loopBackFacilityClass;
	static Class configurationClass;
	static Class pioClass;

    public static FacilitiesRegistry create() {
        FacilitiesRegistry registry = new FacilitiesRegistry();
        //register the facilities
        RegisteredFacility rf = null;

        //message passing
        rf = new RegisteredFacility(SC_MP, messagePassingClass == null ? (messagePassingClass = loadClass("net.syralia.edp.server.MessagePassing")) : messagePassingClass);
        registry.register(EDPDeviceConnection.FAC_MP, rf);

        //transparent serial
        for(int i = 0; i < EDPDeviceConnection.FAC_TS.length; i++) {
            // Ten entries share the TransparentSerial class, each on its own subchannel from 0x20
            // to 0x29.
            rf = new RegisteredFacility(SC_TS_START + i, transparentSerialClass == null ? (transparentSerialClass = loadClass("net.syralia.edp.server.TransparentSerial")) : transparentSerialClass);
            registry.register(EDPDeviceConnection.FAC_TS[i], rf);
        }

        //remote COM information
        rf = new RegisteredFacility(SC_RCI, rciFacilityClass == null ? (rciFacilityClass = loadClass("net.syralia.edp.server.RCIFacility")) : rciFacilityClass);
        registry.register(EDPDeviceConnection.FAC_RCI, rf);

        //device discovery information
        rf = new RegisteredFacility(SC_DDI, ddiFacilityClass == null ? (ddiFacilityClass = loadClass("net.syralia.edp.server.DDIFacility")) : ddiFacilityClass);
        registry.register(EDPDeviceConnection.FAC_DDI, rf);

        //connection control
        rf = new RegisteredFacility(SC_CC, connectionControlClass == null ? (connectionControlClass = loadClass("net.syralia.edp.server.ConnectionControl")) : connectionControlClass);
        registry.register(EDPDeviceConnection.FAC_CC, rf);

        //Logging
        rf = new RegisteredFacility(SC_LOG, loggingClass == null ? (loggingClass = loadClass("net.syralia.edp.server.Logging")) : loggingClass);
        registry.register(EDPDeviceConnection.FAC_LOG, rf);

        //Loopback
        rf = new RegisteredFacility(SC_LOOP, loopbackClass == null ? (loopbackClass = loadClass("net.syralia.edp.server.Loopback")) : loopbackClass);
        registry.register(EDPDeviceConnection.FAC_LOOP, rf);

        //DLoopback
        rf = new RegisteredFacility(SC_DLOOP, loopBackFacilityClass == null ? (loopBackFacilityClass = loadClass("net.syralia.edp.server.LoopBackFacility")) : loopBackFacilityClass);
        registry.register(EDPDeviceConnection.FAC_DLOOP, rf);

        //Configuration
        rf = new RegisteredFacility(SC_FS, configurationClass == null ? (configurationClass = loadClass("net.syralia.edp.server.Configuration")) : configurationClass);
        // The configuration facility is registered on the SC_FS subchannel, 0x0040.
        registry.register(EDPDeviceConnection.FAC_CFG, rf);

        //Parallel I/O
        rf = new RegisteredFacility(SC_PIO, pioClass == null ? (pioClass = loadClass("net.syralia.edp.server.PIO")) : pioClass);
        registry.register(EDPDeviceConnection.FAC_PIO, rf);

        return registry;
    }

	/**
	 * A missing class becomes a NoClassDefFoundError carrying the original message, so create
	 * fails outright rather than returning a registry with some facilities left out.
	 */
	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		}
		catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
