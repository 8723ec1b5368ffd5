/*
 * Console of the host stand-in (the platform's own consoles are not part of the project): one
 * command a line on standard input, each carried out through the device protocol plug-in's
 * DeviceConnectionManager, DeviceConnection, RCIFacility and connection mechanism.
 */
package net.syralia.stubs.server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import net.syralia.edp.server.EDPDeviceConnection;
import net.syralia.edp.server.RCIFacility;
import net.syralia.edp.server.RCIReply;
import net.syralia.protocol.common.ConnectionProperties;
import net.syralia.protocol.common.DeviceID;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.protocol.server.ConnectionReport;
import net.syralia.protocol.server.DeviceConnection;
import net.syralia.protocol.server.DeviceConnectionManager;

class Console
{
    static final String HELP = "Commands:\n"
        + "  list                                  connected devices, connection and traffic reports\n"
        + "  rci <device id> <rci_request xml>     send an RCI request and print the reply\n"
        + "  disconnect <device id>\n"
        + "  redirect <device id> <url> [<url>...]  e.g. en://127.0.0.1:3197\n"
        + "  shutdown <device id>                  shut the connection down; the inactive-connection job closes it when idle\n"
        + "  connect <device id> <host> <port> [<url>]  server-initiated connection to a listening device";

    private final ServerStart server;

    Console(ServerStart server)
    {
        this.server = server;
    }

    void run(InputStream in, PrintStream out) throws Exception
    {
        out.println(HELP);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null)
        {
            try
            {
                out.println(execute(line.trim()));
            }
            catch (Exception e)
            {
                out.println("error: " + e);
            }
        }
    }

    String execute(String line) throws Exception
    {
        String[] w = line.split("\\s+", 3);
        if ("list".equals(w[0]))
        {
            StringBuffer b = new StringBuffer();
            for (Iterator i = DeviceConnectionManager.getInstance().getDeviceIDs(); i.hasNext();)
            {
                DeviceConnection dc = DeviceConnectionManager.getInstance().getDeviceConnection((DeviceIdentifier) i.next());
                if (dc != null)
                    b.append(describe(dc));
            }
            return b.length() > 0 ? b.toString() : "no devices connected";
        }
        if ("rci".equals(w[0]) && w.length == 3)
        {
            RCIFacility rci = (RCIFacility) ((EDPDeviceConnection) connection(w[1])).getFacility(EDPDeviceConnection.FAC_RCI);
            RCIReply reply;
            // one exchange at a time on a facility, as the host's own (EdpRCIConnection)
            synchronized (rci)
            {
                rci.write(w[2].getBytes("UTF-8"));
                reply = rci.read(30000);
            }
            if (reply == null)
                return "no reply";
            return reply.isError() ? "RCI error " + reply.getResponseCode() : new String(reply.getPayload(), "UTF-8");
        }
        if ("disconnect".equals(w[0]) && w.length == 2)
        {
            connection(w[1]).disconnect();
            return "disconnect sent";
        }
        if ("shutdown".equals(w[0]) && w.length == 2)
        {
            connection(w[1]).shutdownConnection();
            return "connection shut down";
        }
        if ("redirect".equals(w[0]) && w.length == 3)
        {
            List urls = new ArrayList();
            String[] u = w[2].split("\\s+");
            for (int i = 0; i < u.length; i++)
                urls.add(new URL(u[i]));
            connection(w[1]).redirect(urls);
            return "redirect sent";
        }
        w = line.split("\\s+");
        if ("connect".equals(w[0]) && w.length >= 4)
        {
            ConnectionProperties cp = new ConnectionProperties();
            cp.setDeviceIdentifier(new DeviceID(w[1]));
            cp.setInetAddress(InetAddress.getByName(w[2]));
            cp.setPort(Integer.parseInt(w[3]));
            cp.setURL(w.length > 4 ? w[4] : "en://localhost");
            server.getPlugin().getConnectionMechanism().connectImpl(cp);
            return "connecting";
        }
        return line.length() == 0 ? "" : HELP;
    }

    private static DeviceConnection connection(String id)
    {
        DeviceConnection dc = DeviceConnectionManager.getInstance().getDeviceConnection(new DeviceID(id));
        if (dc == null)
            throw new IllegalArgumentException("device " + id + " is not connected");
        return dc;
    }

    private static String describe(DeviceConnection dc)
    {
        StringBuffer b = new StringBuffer();
        b.append(dc.getDeviceID()).append("  type ").append(dc.getDeviceType())
         .append("  ").append(dc.getTransportName()).append("  version ").append(dc.getVersion())
         .append("  bytes in ").append(dc.getTrafficReport().getBytesIn())
         .append(" out ").append(dc.getTrafficReport().getBytesOut())
         .append("  since ").append(dc.getStartTime()).append('\n');
        ConnectionReport report = dc.getConnectionReport();
        TreeSet names = new TreeSet();
        for (Iterator i = report.getPropertyNames(); i.hasNext();)
            names.add(i.next());
        b.append("   ");
        for (Iterator i = names.iterator(); i.hasNext();)
        {
            String name = (String) i.next();
            b.append(' ').append(name).append('=').append(report.getPropertyValue(name));
        }
        return b.append('\n').toString();
    }
}
