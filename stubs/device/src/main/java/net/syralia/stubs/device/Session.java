/*
 * Stand-in for a device's protocol stack on one connection: transport, version (this class),
 * the project's Security in the device role (ClientStateMachineFactory), discovery, the project's
 * Multiplexer and the device's connection control, RCI and DDI services.
 */
package net.syralia.stubs.device;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.syralia.edp.common.ConnectionControlConstants;
import net.syralia.edp.common.Multiplexer;
import net.syralia.edp.common.SecurityListener;
import net.syralia.edp.common.SecuritySettings;
import net.syralia.edp.common.Transport;
import net.syralia.edp.common.VersionConstants;
import net.syralia.edp.common.message.IncomingMessageReceiver;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageBridge;
import net.syralia.edp.common.message.MessageEndUtil;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.edp.common.message.ReceiverVisitor;
import net.syralia.edp.common.rci.RCIConstants;
import net.syralia.edp.common.security.ClientStateMachineFactory;
import net.syralia.edp.common.security.Security;
import net.syralia.protocol.common.DeviceID;
import net.syralia.util.lang.ByteUtil;
import net.syralia.util.security.EncrKey;

class Session implements MessageBridge, SecurityListener
{
    static final int LOST = 0, DISCONNECT = 1, REDIRECT = 2, REBOOT = 3;

    private final Device device;
    private final Transport transport;
    private final Security security;
    private final DeviceDiscovery discovery;
    private final DeviceControl control;
    private final String localAddress;
    private IncomingMessageReceiver imr;
    private OutgoingMessageReceiver omr;
    private boolean started = false;
    private boolean versionAgreed = false;
    private volatile boolean secured = false;
    private Timer handshakeTimer;
    private byte redirectCode = ConnectionControlConstants.RC_NOT_REDIRECTED;
    private String redirectError, redirectUrl;

    volatile int next = LOST;
    volatile String reason;
    volatile List redirects;

    /**
     * aic: the server opened the connection, so the device takes the receiver role of the
     * handshake; destination is the URL the device names as the one it wants to reach.
     */
    Session(Device device, Transport transport, boolean aic, String destination, String localAddress)
    {
        this.device = device;
        this.transport = transport;
        this.localAddress = localAddress;
        byte schema = device.getDiscoverySchema();

        security = new Security(null, null, new ClientStateMachineFactory());
        security.setAICFlag(aic);
        security.setSecuritySettings(new SecuritySettings((byte) 1, schema, (byte) 0));
        security.setDeviceID(device.getId());
        security.setDestinationURL(destination);
        security.setProtocolVersion(VersionConstants.VERSION_LATEST);
        security.setIDVerificationKey(security.getIDVerifKey(new EncrKey(device.getKek())));
        security.addSecurityListener(this);
        discovery = new DeviceDiscovery(schema);
        Multiplexer multiplexer = new Multiplexer();
        control = new DeviceControl(this);

        MessageEndUtil.attach(multiplexer, discovery);
        MessageEndUtil.attach(discovery, security);
        MessageEndUtil.attach(security, this);
        MessageEndUtil.attach(this, transport);
        MessageEndUtil.attach(control, multiplexer.getSubchannel(0xFFFF));
        MessageEndUtil.attach(new DeviceRci(this, device.getTree()), multiplexer.getSubchannel(RCIConstants.RCI_FACILITY_CODE));
        MessageEndUtil.attach(new DeviceDdi(device), multiplexer.getSubchannel(0x80));
    }

    /**
     * Runs the connection until it ends; the redirect report tells the server how the device
     * came to it.
     */
    void run(byte redirectCode, String redirectError, String redirectUrl)
    {
        this.redirectCode = redirectCode;
        this.redirectError = redirectError;
        this.redirectUrl = redirectUrl;
        try
        {
            transport.start();
            byte[] version = new byte[VersionConstants.VERSION_SIZE];
            ByteUtil.setMultiByte(version, 0, VersionConstants.VERSION_SIZE, VersionConstants.VERSION_LATEST);
            omr.receiveOutgoingMessage(new MessageImpl(version));
            while (true)
                transport.receive(true);
        }
        catch (IOException e)
        {
            if (reason == null)
                reason = (e.getMessage() != null) ? e.getMessage() : "closed by the server";
        }
        catch (RuntimeException e)
        {
            if (reason == null)
                reason = e.toString();
        }
        finally
        {
            if (handshakeTimer != null)
                handshakeTimer.cancel();
            transport.stop();
        }
    }

    boolean isSecured()
    {
        return secured;
    }

    Transport getTransport()
    {
        return transport;
    }

    // Version layer: the first incoming message is the server's answer to the version sent.

    public void receiveIncomingMessage(Message msg)
    {
        if (versionAgreed)
        {
            imr.receiveIncomingMessage(msg);
            return;
        }
        byte[] data = msg.getData();
        if (data.length != 1 || data[0] != VersionConstants.VERSION_OPC_OK)
        {
            end(LOST, (data.length > 0 && data[0] == VersionConstants.VERSION_OPC_OVERLOADED)
                ? "the server is overloaded" : "the server refused the protocol version");
            return;
        }
        versionAgreed = true;
        handshakeTimer = new Timer("Handshake " + device.getId(), true);
        handshakeTimer.schedule(new TimerTask()
        {
            public void run()
            {
                if (!secured)
                {
                    reason = "the security handshake failed";
                    // tells the server with a Failure message and ends the connection
                    security.violation(true);
                }
            }
        }, device.getHandshakeTimeout());
        security.startIdVerification();
    }

    public void receiveOutgoingMessage(Message msg)
    {
        omr.receiveOutgoingMessage(msg);
    }

    public void setIncomingMessageReceiver(IncomingMessageReceiver imr)
    {
        this.imr = imr;
    }

    public void setOutgoingMessageReceiver(OutgoingMessageReceiver omr)
    {
        this.omr = omr;
    }

    public void start()
    {
        if (started)
            return;
        started = true;
        imr.start();
    }

    public void stop()
    {
    }

    public void apply(ReceiverVisitor visitor)
    {
        visitor.visit(imr);
        visitor.visit(omr);
    }

    // SecurityListener

    public void securityDone(DeviceID id)
    {
        secured = true;
        handshakeTimer.cancel();
        discovery.sendDeviceType(device.getType());
        control.sendConnectionReport(device.connectionReport(localAddress));
        control.sendRedirectReport(redirectCode, redirectError, redirectUrl);
        discovery.sendInitDone();
        device.connected(this);
    }

    public void securityFailure()
    {
        end(LOST, "refused by the security handshake");
    }

    public void deviceIDArrived(DeviceID id)
    {
    }

    public void destinationURLArrived(java.net.URL url)
    {
    }

    // What the server or an RCI command asks of the device.

    void disconnect()
    {
        end(DISCONNECT, "disconnected by the server");
    }

    void redirect(List urls)
    {
        redirects = urls;
        end(REDIRECT, "redirected to " + urls);
    }

    void reboot()
    {
        end(REBOOT, "rebooting");
    }

    private void end(int next, String reason)
    {
        if (this.reason == null)
            this.reason = reason;
        this.next = next;
        transport.stop();
    }
}
