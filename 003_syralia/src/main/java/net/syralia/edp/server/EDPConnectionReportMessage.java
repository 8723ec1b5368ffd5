/*
 * Converts a ConnectionReportMessage into a ConnectionReport keyed by string property names. The
 * device type code, the connection type code and the IP address are set for every message, and the
 * remaining keys depend on the connection type.
 */
package net.syralia.edp.server;

import net.syralia.edp.common.ConnectionReportMessage;
import net.syralia.protocol.server.ConnectionReport;

public class EDPConnectionReportMessage {
    public static ConnectionReport create(ConnectionReportMessage crm) {
        ConnectionReport cr = new ConnectionReport();
        setDeviceTypeInfo(cr, crm);
        setConnectionTypeInfo(cr, crm);
        setIPAddressInfo(cr, crm);
        return cr;
    }

    private static void setDeviceTypeInfo(ConnectionReport cr, ConnectionReportMessage crm) {
        cr.setProperty("devicetypecode", new Integer(crm.getDeviceType()));
    }

    private static void setConnectionTypeInfo(ConnectionReport cr, ConnectionReportMessage crm) {
        cr.setProperty("conntypecode", new Integer(crm.getConnectionType()));
        // Ethernet adds the MAC address with the text LAN. PPP adds the phone number and link
        // speed, with the text PBX when a dialing prefix is present and Modem otherwise. Any other
        // code gets only the text Unknown.
        switch(crm.getConnectionType()) {
            case ConnectionReportMessage.CONNECTION_TYPE_ETHERNET:
                cr.setProperty("conntypetext", "LAN");
                cr.setProperty("etheraddress", crm.getEthernetMacAddress());
                break;
            
            case ConnectionReportMessage.CONNECTION_TYPE_PPP:
                cr.setProperty("pppnumber", crm.getPPPPhoneNumber());
                cr.setProperty("pppspeed", new Integer(crm.getPPPLinkSpeed()));
                if(crm.hasPPPPhoneNumberDialingPrefix()) {
                    cr.setProperty("conntypetext", "PBX");
                }
                else {
                    cr.setProperty("conntypetext", "Modem");
                }
                break;

            default:
                cr.setProperty("conntypetext", "Unknown");
        }
    }

    private static void setIPAddressInfo(ConnectionReport cr, ConnectionReportMessage crm) {
        cr.setProperty("ipaddress", crm.getIPAddress());
    }
}
