/*
 * One DC connection over a bidirectional stream, acting as both protocol transport and device
 * connection. run, on its own thread, sets the state to open and loops on receive. There the
 * ReplyWaiter pulls bytes, they are queued, and each queued message goes to the ReplyHandler. A
 * TransportState object sets how sends and receive errors behave in each phase: waiting before
 * run, open while looping, and closed after disconnect. Setting a device ID registers the
 * connection with the DeviceConnectionManager, and leaving run removes it.
 */
package net.syralia.dc.server;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.syralia.protocol.common.ConnectionProperties;
import net.syralia.protocol.common.ConnectionStateListener;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.protocol.common.EventTracker;
import net.syralia.protocol.common.ProtocolEvent;
import net.syralia.protocol.common.ProtocolTransport;
import net.syralia.protocol.server.ConnectionReport;
import net.syralia.protocol.server.DeviceConnection;
import net.syralia.protocol.server.DeviceConnectionManager;
import net.syralia.protocol.server.TrafficReport;
import net.syralia.util.BlockingQueue;
import net.syralia.util.PropertiesManager;
import net.syralia.util.io.BidirectionalStream;
import net.syralia.util.io.InputStreamUtil;
import net.syralia.util.log.Log;
import net.syralia.util.log.ThreadLogInfo;

public class DirectConnectTransport implements ProtocolTransport,
                                        DeviceConnection, Runnable {

    /**
     * Read once per instance. Only the exact string "true" turns on event tracking and dumping.
     */
    private boolean debugEnabled
        = ("true".equals(PropertiesManager.getInstance().getProperty("server.debug.messages")));

    private int version;

    private String deviceType;

    /**
     * Source of is and os. Closing it is how disconnect, shutdownConnection and closeTransport end
     * the connection.
     */
    private BidirectionalStream stream;

    private InputStream is;

    private OutputStream os;

    private ReplyWaiter waiter;

    private TrafficReport traffic;

    private ConnectionReport connReport;

    private EventTracker eventTracker;

    private DeviceIdentifier deviceID;

    /**
     * Holds replies between waiter and handler. processReplies drains it in the same receive call
     * that filled it.
     */
    private BlockingQueue queue;

    private ReplyHandler handler;

    private java.net.URL destination;

    private List stateListeners;

    /**
     * Replaced as a whole by setState, never changed in place. run, send, receive and closed read
     * it.
     */
    private TransportState state;

    private java.util.Date startTime;

    /** Creates a new instance of DirectConnectTransport */
    public DirectConnectTransport() {
        // by default we are waiting for our streams to be set
        setState(new TransportWaiting());

        stateListeners = new ArrayList();
        connReport = new ConnectionReport();
        traffic = new TrafficReport();
        queue = new BlockingQueue();
        eventTracker = new EventTracker();

        // Passing null installs the fallbacks, so waiter and handler are never null afterwards.
        setReplyWaiter(null);
        setReplyHandler(null);

        // Records construction time, not the moment run starts.
        startTime = new Date();
    }

    public DirectConnectTransport(BidirectionalStream stream) {
        this();
        // Streams are set here, before any thread is started, as setBidirectionalStream requires.
        setBidirectionalStream(stream);
    }

    public void connect(ConnectionProperties cp) throws Exception {
    }

    /**
     * Events are kept only in debug mode; otherwise they are dropped.
     */
    public void addEvent(ProtocolEvent protocolEvent) {
        if (debugEnabled) {
            eventTracker.add(protocolEvent);
        }
    }

    public void dumpEventList() {
        if (debugEnabled) {
            Log.log(this, eventTracker.toString(), 1, 8196);
        }
    }

    public ConnectionReport getConnectionReport() {
        return connReport;
    }

    public void setConnectionReport(ConnectionReport connReport) {
        this.connReport = connReport;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void addConnectionStateListener(ConnectionStateListener listener) {
        stateListeners.add(listener);
    }

    public void setDestination(java.net.URL url) {
        this.destination = url;
    }

    public InputStream getInputStream() {
        return is;
    }

    public void setReplyWaiter(ReplyWaiter replyWaiter) {
        this.waiter = replyWaiter;

        // The fallback NullReplyWaiter never yields bytes, so nothing is read until a real waiter
        // such as DefaultReplyWaiter is set.
        if (waiter == null)
            waiter = new NullReplyWaiter();
    }

    public void setReplyHandler(ReplyHandler replyHandler) {
        this.handler = replyHandler;

        if (handler == null) {
            // Fallback that reports every message as handled, so the bytes are discarded without
            // the unhandled-reply log.
            handler = new ReplyHandler() {
                public boolean handle(byte[] msg) {
                    return true;
                }

                public String getName() {
                    return "";
                }
            };
        }
    }

    /**
     * Associates the input and output streams of the given stream with this
     * transport. This should be called before starting the transport thread.
     * 
     * @param stream
     */
    public void setBidirectionalStream(BidirectionalStream stream) {
        this.stream = stream;
        try {
            this.is = this.stream.getInputStream();
            this.os = this.stream.getOutputStream();
        } catch (IOException e) {
            // A failure is only logged. is and os keep whatever they held before.
            Log.log(this, "Couldn't get Input or Output Stream: " + e.getMessage(),
                            4, 2116);
        }
    }

    public java.util.Date getStartTime() {
        return startTime;
    }

    /**
     * Registers this connection with the device connection manager.
     */
    private void notifyNewConnection() {
        getDCM().addDeviceConnection(deviceID, this);
    }

    private DeviceConnectionManager getDCM() {
        return DeviceConnectionManager.getInstance();
    }

    public void run() {
        ThreadLogInfo.setThreadLogInfo();
        // Switching to open here means the loop runs only after the thread starts. A disconnect
        // from another thread sets the state to closed, which ends the loop after the current
        // receive returns.
        setState(new TransportOpen());

        try {
            while (state.isOpen()) {
                receive(true);
            }
        } catch (IOException e) {
            // Reached when TransportOpen rethrows an error, which receive wraps as an IOException.
            Log.log(this, "Exception: " + e.toString(), 4, 8192);
        }

        // Deregisters under deviceID on every exit path, passing null if no ID was ever set.
        getDCM().removeDeviceConnection(deviceID);
    }

    public void send(Command command) throws IOException {
        send(command.getCmd());
    }

    public void send(byte[] bytes) throws IOException {
        // onSend runs first, so a closed transport throws before anything is written.
        state.onSend();
        if (bytes != null) {
            os.write(bytes);
            // Counts bytes handed to the output stream.
            traffic.incBytesOut(bytes.length);
        }
    }

    /**
     * Passes each queued message to the handler. A false result is only logged. A handler
     * exception leaves the remaining messages queued for the next receive.
     */
    private void processReplies() throws Exception {
        QueuedMessage msg;
        boolean handled = false;
        while (!queue.isEmpty()) {
            msg = nextMessage();

            if (msg == null)
                continue;

            handled = handler.handle(msg.getMsg());

            if (!handled) {
                Log.log(this, "No handler processed the DirectConnectTransport reply." 
                                , 4, 8192);
            }

        }

    }

    /**
     * Returns null when queue.get is interrupted.
     */
    private QueuedMessage nextMessage() {
        QueuedMessage msg = null;

        try {
            msg = (QueuedMessage) queue.get();
        } catch (InterruptedException ie) {
        }

        return msg;
    }

    /**
     * Exceptions from reading, queueing or handling all go to the current state. When open, the
     * error is rethrown and surfaces as an IOException with only the message. When waiting or
     * closed, it is swallowed. For example, after disconnect a closed-stream read error returns
     * normally and run's loop ends because closed is not open.
     */
    public void receive(boolean block) throws IOException, EOFException {
        try {
            byte[] reply = waiter.receive(block);

            if (reply != null) {
                queue.put(new QueuedMessage(reply));
            }

            processReplies();
        } catch (Exception e) {
            try {
                state.onException(e);
            } catch (Exception ex) {
                throw new IOException(ex.getMessage());
            }
        }
    }

    public void setDeviceID(DeviceIdentifier deviceID) {
        this.deviceID = deviceID;
        // Each call registers this connection under the new ID.
        this.notifyNewConnection();
    }

    public DeviceIdentifier getDeviceID() {
        return deviceID;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String type) {
        deviceType = type;
    }

    public java.net.URL getDestination() {
        return destination;
    }

    public String getTransportName() {
        return "DC";
    }

    public void redirect(java.util.List urls) {
    }

    public void start() {
    } // do nothing

    public void stop() {
    } // do nothing

    private synchronized void setState(TransportState state) {
        this.state = state;
    }

    public void disconnect() {
        // The closed state is set before the stream closes. The read error this causes in run is
        // then swallowed, and later sends throw.
        setState(new TransportClosed());
        shutdownConnection();
    }

    public TrafficReport getTrafficReport() {
        return traffic;
    }

    /**
     * The state is left unchanged, so a read error that follows while open is rethrown and ends
     * run.
     */
    public void shutdownConnection() {
        try {
            stream.close();
        } catch (IOException e) {
            Log.log(this, "IOException closing stream: " + e.getMessage(), 4,
                            2564);
        }
    }

    /**
     * Like shutdownConnection, but every exception is discarded, including one from a stream that
     * was never set.
     */
    public void closeTransport() {
        try {
            stream.close();
        } catch (Exception e) {
        }
    }

    /**
     * DefaultReplyWaiter polls this to decide how much to read.
     */
    public int available() throws IOException {
        return is.available();
    }

    public byte[] read(int numBytes) throws IOException {
        byte[] b = InputStreamUtil.readExactly(is, numBytes);
        // Counts the bytes actually returned.
        traffic.incBytesIn(b.length);
        return b;
    }

    public boolean closed() {
        return !state.isOpen();
    }

    public boolean closedByDevice() {
        // Always false; a close by the device is not told apart.
        return false;
    }

    // ReplyWaiter interface implementers ------------------------------------

    class NullReplyWaiter implements ReplyWaiter {
        public NullReplyWaiter() {
        }

        /**
         * Returns null in both modes, so nothing is ever queued.
         */
        public byte[] receive(boolean block) throws IOException {
            return null;
        }
    }

    class QueuedMessage {
        /**
         * The bytes of one reply, as taken from the waiter.
         */
        private byte[] msg;

        public QueuedMessage(byte[] msg) {
            this.msg = msg;
        }

        public byte[] getMsg() {
            return msg;
        }
    }

    // TransportState interface implementers ---------------------------------

    class TransportWaiting implements TransportState {
        /**
         * Before run: sends go through and receive errors are ignored.
         */
        public void onSend() throws IOException {
        }// ignore

        public void onException(Exception e) throws Exception {
        } // ignore

        public boolean isOpen() {
            return false;
        }
    }

    class TransportClosed implements TransportState {
        /**
         * After disconnect: every send fails, and receive errors are ignored so run can exit
         * quietly.
         */
        public void onSend() throws IOException {
            throw new IOException("Connection is closed.");
        }

        public void onException(Exception e) throws Exception {
        } // ignore

        public boolean isOpen() {
            return false;
        }
    }

    class TransportOpen implements TransportState {
        public void onSend() throws IOException {
        }// ignore

        /**
         * While running: receive errors are logged and rethrown, which ends run's loop.
         */
        public void onException(Exception e) throws Exception {
            Log.log(this, "Uncaught exception handling a DirectConnectTransport reply: "
                            + e, 4, 8192);
            throw e;
        }

        public boolean isOpen() {
            return true;
        }
    }

    interface TransportState {
        /**
         * Called by send before writing.
         */
        public void onSend() throws IOException;

        public void onException(Exception e) throws Exception;

        public boolean isOpen();
    }
}
