/*
 * Stand-in for a device managed by the server (devices are not part of the project): it connects
 * to the server over MT (TCP) or MDH (HTTP polling), runs the handshake in the device role with the
 * project's own protocol classes, reports its id and type, answers RCI from its settings tree,
 * counts DDI writes, obeys disconnect and redirect, and listens for server-initiated connections;
 * it also answers RCI over HTTP from the same tree (DeviceHttpRci), as a device's web server does.
 * Settings: device.properties beside this class, each overridden by a -D system property.
 */
package net.syralia.stubs.device;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import net.syralia.edp.common.ConnectionControlConstants;
import net.syralia.edp.common.ConnectionReportMessage;
import net.syralia.edp.common.MT;
import net.syralia.edp.common.Transport;
import net.syralia.edp.common.security.SecurityConstants;
import net.syralia.protocol.common.DeviceID;
import net.syralia.util.log.Log;
import net.syralia.util.log.SimpleLogFilter;
import net.syralia.util.log.TextLogDestination;
import net.syralia.util.net.EtherAddress;
import net.syralia.util.net.IPAddress;
import net.syralia.util.net.SocketStream;

public class Device
{
    private final Properties settings;
    private final DeviceID id;
    private final byte[] kek;
    private final SettingsTree tree;
    private final URL home;
    private volatile boolean stopped = false;
    private volatile Session session;
    private volatile String event = "starting";
    private ServerSocket listener;
    private DeviceHttpRci httpRci;
    private int ddiWrites = 0;
    private long ddiBytes = 0;

    public static void main(String[] args) throws Exception
    {
        Properties settings = defaults();
        for (Iterator i = System.getProperties().keySet().iterator(); i.hasNext();)
        {
            String key = (String) i.next();
            if (key.startsWith("device."))
                settings.setProperty(key, System.getProperty(key));
        }
        SimpleLogFilter filter = new SimpleLogFilter();
        filter.setSeverity(Integer.parseInt(settings.getProperty("device.log.severity", "-1")));
        Log.getInstance().addLogDestination(filter, new TextLogDestination(System.out));
        new Device(settings).start();
    }

    /**
     * The settings shipped beside the device.
     */
    public static Properties defaults() throws IOException
    {
        Properties settings = new Properties();
        InputStream in = Device.class.getResourceAsStream("device.properties");
        try
        {
            settings.load(in);
        }
        finally
        {
            in.close();
        }
        return settings;
    }

    public Device(Properties settings) throws Exception
    {
        net.syralia.edp.common.en.Handler.install();
        this.settings = settings;
        id = new DeviceID(settings.getProperty("device.id"));
        // the per-device key: SHA-256 of the secret and the device id, as the server derives it
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(settings.getProperty("device.kek.secret", "").getBytes(StandardCharsets.UTF_8));
        sha.update(id.toString().getBytes(StandardCharsets.UTF_8));
        kek = sha.digest();
        String file = settings.getProperty("device.settings.file", "");
        InputStream in = file.length() > 0 ? new FileInputStream(file) : Device.class.getResourceAsStream("device-settings.xml");
        try
        {
            tree = new SettingsTree(in);
        }
        finally
        {
            in.close();
        }
        tree.put("settings", "mgmtglobal", "deviceId", id.toString());
        tree.put("state", "device_info", "mac", getMac().toString());
        tree.keepAsFactoryDefault();
        String server = settings.getProperty("device.server", "");
        home = server.length() > 0 ? new URL(server) : null;
    }

    /**
     * Connects to the server if one is set, and listens for server-initiated connections if a
     * listen port is set; both run on their own threads.
     */
    public void start() throws IOException
    {
        String rciPort = settings.getProperty("device.rci.port", "");
        if (rciPort.length() > 0)
        {
            httpRci = new DeviceHttpRci(this, settings.getProperty("device.listen.address", "127.0.0.1"), Integer.parseInt(rciPort));
            Log.log(this, "Device " + id + ": RCI over HTTP on port " + httpRci.getPort(), 2, 4);
        }
        int port = Integer.parseInt(settings.getProperty("device.listen.port", "0"));
        if (port > 0)
        {
            listener = new ServerSocket(port, 5, InetAddress.getByName(settings.getProperty("device.listen.address", "127.0.0.1")));
            setEvent("listening on port " + listener.getLocalPort());
            thread("Listen " + id, new Runnable()
            {
                public void run()
                {
                    listen();
                }
            });
        }
        if (home != null)
        {
            thread("Device " + id, new Runnable()
            {
                public void run()
                {
                    follow(null, home, ConnectionControlConstants.RC_NOT_REDIRECTED, null, null);
                }
            });
        }
    }

    public void stop()
    {
        stopped = true;
        Session s = session;
        if (s != null)
            s.getTransport().stop();
        if (httpRci != null)
            httpRci.stop();
        try
        {
            if (listener != null)
                listener.close();
        }
        catch (IOException e)
        {
        }
    }

    private void listen()
    {
        while (!stopped)
        {
            try
            {
                Socket socket = listener.accept();
                DeviceMT mt = new DeviceMT(new SocketStream(socket));
                mt.negotiate(keepAlive("rx"), keepAlive("tx"), keepAlive("wait"));
                String local = socket.getLocalAddress().getHostAddress();
                follow(new Session(this, mt, true, "en://" + local, local), home,
                       ConnectionControlConstants.RC_NOT_REDIRECTED, null, null);
            }
            catch (IOException e)
            {
                if (!stopped)
                    setEvent("server-initiated connection failed: " + e.getMessage());
            }
        }
    }

    /**
     * Runs a session (or opens one to target) and then does what ended it: a redirect is obeyed
     * (falling back to the home server with an error report), a reboot reconnects to home.
     */
    private void follow(Session first, URL target, byte code, String error, String tried)
    {
        Session current = first;
        while (!stopped)
        {
            if (current == null)
            {
                if (target == null)
                    return;
                try
                {
                    current = open(target);
                }
                catch (IOException e)
                {
                    setEvent("refused: " + e.getMessage());
                    return;
                }
            }
            session = current;
            current.run(code, error, tried);
            setEvent(current.reason);
            if (stopped || current.next == Session.LOST || current.next == Session.DISCONNECT)
                return;
            code = ConnectionControlConstants.RC_NOT_REDIRECTED;
            error = tried = null;
            target = home;
            List redirects = current.redirects;
            current = null;
            if (redirects != null)
            {
                code = ConnectionControlConstants.RC_UNSPECIFIED_ERROR;
                for (int i = 0; current == null && i < redirects.size(); i++)
                {
                    tried = (String) redirects.get(i);
                    try
                    {
                        current = open(new URL(tried));
                        code = ConnectionControlConstants.RC_REDIRECTION_SUCCESSFUL;
                        tried = null;
                    }
                    catch (IOException e)
                    {
                        error = String.valueOf(e.getMessage());
                    }
                }
            }
            else
            {
                tree.rebooted();
                pause(Long.parseLong(settings.getProperty("device.reboot.delay", "1000")));
            }
        }
    }

    /**
     * en://host[:port] opens an MT connection, http://host:port[/path] an MDH one.
     */
    private Session open(URL url) throws IOException
    {
        if ("http".equals(url.getProtocol()))
        {
            DeviceMDH mdh = new DeviceMDH(url, keepAlive("rx"), keepAlive("tx"), keepAlive("wait"));
            mdh.connect(null);
            return new Session(this, mdh, false, url.toString(), localAddress(url.getHost()));
        }
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(url.getHost(), url.getPort() > 0 ? url.getPort() : MT.SERVER_PORT), 10000);
        DeviceMT mt = new DeviceMT(new SocketStream(socket));
        try
        {
            mt.negotiate(keepAlive("rx"), keepAlive("tx"), keepAlive("wait"));
        }
        catch (IOException e)
        {
            socket.close();
            throw e;
        }
        return new Session(this, mt, false, url.toString(), socket.getLocalAddress().getHostAddress());
    }

    private int keepAlive(String name)
    {
        return Integer.parseInt(settings.getProperty("device.keepalive." + name, "0"));
    }

    private static String localAddress(String host) throws IOException
    {
        return InetAddress.getByName(host).isLoopbackAddress() ? "127.0.0.1" : InetAddress.getLocalHost().getHostAddress();
    }

    byte[] connectionReport(String localAddress)
    {
        ConnectionReportMessage report = new ConnectionReportMessage();
        report.setDeviceType(ConnectionReportMessage.DEVICE_TYPE_DEVSIM);
        try
        {
            boolean v4 = InetAddress.getByName(localAddress) instanceof Inet4Address;
            report.setIPAddress(new IPAddress(v4 ? localAddress : "0.0.0.0"));
        }
        catch (IOException e)
        {
            report.setIPAddress(new IPAddress("0.0.0.0"));
        }
        report.setConnectionType(ConnectionReportMessage.CONNECTION_TYPE_ETHERNET);
        report.setEthernetMacAddress(getMac());
        return report.getMessage();
    }

    void connected(Session s)
    {
        setEvent("connected");
    }

    synchronized void ddiWritten(int bytes)
    {
        ddiWrites++;
        ddiBytes += bytes;
        tree.put("state", "ddi_stats", "writes", String.valueOf(ddiWrites));
        tree.put("state", "ddi_stats", "bytes", String.valueOf(ddiBytes));
    }

    private synchronized void setEvent(String event)
    {
        this.event = event;
        Log.log(this, "Device " + id + ": " + event, 2, 4);
        notifyAll();
    }

    /**
     * Waits at most timeout ms until the last event starts with the given text.
     */
    public synchronized boolean await(String prefix, long timeout) throws InterruptedException
    {
        long end = System.currentTimeMillis() + timeout;
        while (!event.startsWith(prefix) && System.currentTimeMillis() < end)
            wait(Math.max(1, end - System.currentTimeMillis()));
        return event.startsWith(prefix);
    }

    public String getEvent()
    {
        return event;
    }

    public boolean isConnected()
    {
        Session s = session;
        return s != null && s.isSecured() && s.next == Session.LOST && s.reason == null;
    }

    public int getKeepAlivesReceived()
    {
        Session s = session;
        Transport t = (s == null) ? null : s.getTransport();
        return (t instanceof DeviceMT) ? ((DeviceMT) t).getKeepAlivesReceived()
            : (t instanceof DeviceMDH) ? ((DeviceMDH) t).getKeepAlivesReceived() : 0;
    }

    public synchronized int getDdiWrites()
    {
        return ddiWrites;
    }

    /**
     * The port the device answers RCI over HTTP on.
     */
    public int getRciPort()
    {
        return httpRci.getPort();
    }

    /**
     * Reboots the device: its connection ends, and it connects again after the reboot delay.
     */
    void reboot()
    {
        Session s = session;
        if (s != null)
            s.reboot();
        else
            tree.rebooted();
    }

    public int getListenPort()
    {
        return listener.getLocalPort();
    }

    public DeviceID getId()
    {
        return id;
    }

    String getType()
    {
        return settings.getProperty("device.type", "DevSim");
    }

    byte[] getKek()
    {
        return kek;
    }

    byte getDiscoverySchema()
    {
        return Byte.parseByte(settings.getProperty("device.security.discovery", "1"));
    }

    long getHandshakeTimeout()
    {
        return Long.parseLong(settings.getProperty("device.handshake.timeout", String.valueOf(SecurityConstants.SECURITY_IDV_TIMEOUT)));
    }

    SettingsTree getTree()
    {
        return tree;
    }

    private EtherAddress getMac()
    {
        byte[] b = id.getBytes();
        return new EtherAddress(new byte[] { b[8], b[9], b[10], b[13], b[14], b[15] });
    }

    private static void thread(String name, Runnable r)
    {
        Thread t = new Thread(r, name);
        t.start();
    }

    private static void pause(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
        }
    }
}
