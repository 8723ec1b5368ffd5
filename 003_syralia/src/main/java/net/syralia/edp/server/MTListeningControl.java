/*
 * Accepts MT device connections on a configured TCP port. Each connection is either handed to a
 * new device protocol receive thread or, when the counters manager refuses more connections,
 * answered with an overload reply and closed. The constructor reads the enabled flag, the port and
 * an optional bind address from properties. start() opens the socket server, builds both overload
 * replies and launches a rejection thread that drains a queue the accept handler fills. stop()
 * clears the server reference and interrupts that thread, which ends its loop.
 */
package net.syralia.edp.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import net.syralia.edp.common.CountersManager;
import net.syralia.edp.common.MT;
import net.syralia.edp.common.VersionConstants;
import net.syralia.protocol.common.ListeningControl;
import net.syralia.util.BlockingQueue;
import net.syralia.util.PropertiesManager;
import net.syralia.util.PropertyConstants;
import net.syralia.util.lang.ByteUtil;
import net.syralia.util.log.Log;
import net.syralia.util.log.ThreadLogInfo;
import net.syralia.util.net.IPAddress;
import net.syralia.util.net.SocketServer;
import net.syralia.util.net.SocketStream;

/**
 * This class listens for new MT connections, handles them as they arrive, and 
 * handles rejecting excess connections if needed.  
 *
 */
public class MTListeningControl implements ListeningControl, PropertyConstants
{
    /**
     * Created lazily by getInstance().
     */
    private static MTListeningControl instance = null;
    
    private SocketServer socketServer;
    
    private byte[] versionOverload = null;
    
    private byte[] overloadMsg = null;
    
    private byte[] overloadMsg2 = null;
    
    private CountersManager cm = CountersManager.getInstance();
    
    /**
     * Whether MT connections are accepted.
     */
    private boolean usingMT;
    
    /** 
     * TCP port on which MT connections are accepted.
     */
    private int port;
    
    /**
     * The queue of sockets waiting for rejection messages.
     */
    private BlockingQueue socketsQueue = null;
    
    /**
     * The maximum length of the queue of sockets waiting for rejection messages.
     */
    private static final int MAX_REJECTED_SOCKETS = 50;
    
    /**
     * Thread that sends rejection messages on new incoming connections, if needed.
     */
    private Thread socketsThread = null;
    
    /**
     * Name of thread that handles sending rejection messages to the device if needed.
     */
    private static final String OVERLOAD_MSGS = "OverloadMsgs";
    
    /**
     * Local IP address the listening socket binds to, or null for none.
     */
    private InetAddress bindIPA = null;
    
    /**
     *  Singleton accessor.  
     */ 
    public static synchronized MTListeningControl getInstance()
    {
        if (instance == null)
        {
            instance = new MTListeningControl();
        }
        return instance;
    }
    
    private MTListeningControl()
    {
        // Get the device properties from the properties file
        String valstr = PropertiesManager.getInstance().getProperty("devproto.mt.enabled");
        // A missing property enables MT, and any value other than "true" (ignoring case) disables
        // it.
        usingMT = (valstr != null ? "true".equalsIgnoreCase(valstr) : true);
        
        try
        {
            port = PropertiesManager.getInstance().
                getNumericProperty("devproto.mt.port", MT.SERVER_PORT);
        }
        catch (NumberFormatException ex)
        {
            // A malformed port value falls back to the default port instead of failing
            // construction.
            port = MT.SERVER_PORT;
        }
                
        // Pull the bind IP address if there is one
        valstr = PropertiesManager.getInstance().getProperty("devproto.mt.bindIPaddr");
        if (valstr != null && valstr.length() > 0)
        {
            try
            {
                // If the name cannot be resolved, bindIPA stays null and the server is created
                // without a specific bind address.
                bindIPA = InetAddress.getByName(valstr);
            }
            catch (UnknownHostException ex)
            {
                // We just won't use a bind address
            }
        }
        // The queue is created once here rather than in start(), so a start() after stop() reuses
        // it, and handleNewSocket and handleRejections always share the same queue.
        socketsQueue = new BlockingQueue();
    }

    public boolean enabled()
    {
        return usingMT;
    }    
    
    public int getPort()
    {
        return port;
    }    

    public void stop()
    {
        if (socketServer != null)
        {
            socketServer.stop();
            // Clearing the reference before the interrupt matters: the rejection loop tests
            // socketServer, so when the interrupt wakes it from its blocking get it sees null and
            // exits. The null also lets a later start() open a new server.
            socketServer = null;
            if (socketsThread != null)
            {
                socketsThread.interrupt();
            }
        }
    }

    public void start()
    {
        // Does nothing when the server is already running or MT is disabled.
        if (socketServer == null && enabled())
        {
            try
            {
                socketServer = new SocketServer(
                    port, bindIPA, 
                    new SocketServer.Handler()
                    {
                        public void handle(Socket socket)
                        {
                            handleNewSocket(socket);
                        }
                    }
                );
                Log.log(this, toString(), 2, 68);
            }
            catch (IOException ex)
            {
                // A bind or listen failure is rethrown unchecked, so no overload replies are built
                // and no rejection thread is started.
                throw new RuntimeException(
                    "Failure to connect to MT port: " + ex.getMessage());
            }
            
            versionOverload = new byte[VersionConstants.VERSION_OPC_SIZE];
            ByteUtil.setMultiByte(versionOverload, VersionConstants.VERSION_OPC_INDEX, VersionConstants.VERSION_OPC_SIZE, VersionConstants.VERSION_OPC_OVERLOADED);
            // overloadMsg is versionOverload preceded by a two-byte big-endian length; for a
            // 4-byte body it would be 00 04 followed by those 4 bytes, 6 bytes in all. Both
            // replies are built before the rejection thread starts, because that thread only reads
            // them.
            overloadMsg = new byte[versionOverload.length + 2];
            overloadMsg[0] = (byte)(versionOverload.length >> 8);
            overloadMsg[1] = (byte)(versionOverload.length);
            System.arraycopy(versionOverload, 0, overloadMsg, 2, versionOverload.length);
            
            // errorMsg is the MT2 overload header (type 18, length 0), sent as overloadMsg2.
            byte[] errorMsg = new byte[MT.MT2_FIXED];
            ByteUtil.setMultiByte(errorMsg, 0, 2, MT.MT_OVERLOAD);
            ByteUtil.setMultiByte(errorMsg, 2, 2, MT.MT_OVERLOAD_LN);
            overloadMsg2 = errorMsg;
            
            socketsThread = new Thread (
                new Runnable()
                {
                    public void run()
                    {
                        handleRejections();
                    }
                },
                OVERLOAD_MSGS);
            socketsThread.start();
        }
    }

    public String toString()
    {
        return "Listening for MT connections on TCP port " + port + 
            ((bindIPA == null) ? "" : (" bind to IP address " + bindIPA.getHostAddress())) + ".";
    }

    private void handleNewSocket(Socket socket)
    {
        // The counters manager decides capacity, and a refused socket is never handed to a
        // protocol handler.
        if (! cm.acceptNewConnection())
        {
            // Reject the connection since we're at capacity
            if (socketsQueue.size() < MAX_REJECTED_SOCKETS)
            {
                // Up to MAX_REJECTED_SOCKETS sockets wait here for the rejection thread to send an
                // overload reply and close them.
                socketsQueue.put(socket);
            }
            else
            {
                try
                {
                    // Beyond that limit the connection is closed at once with no reply, and a
                    // failure to close is ignored.
                    socket.close();
                }
                catch (IOException ex)
                {
                }
            }
            Log.log(this, "Rejected a new MT connection.", 2, 68);
            return;
        }
        Log.log(this, "Handling a new MT connection.", 2, 68);
        
        // The accepted socket becomes an MTserver transport. Its remote address is recorded as
        // text from the raw IP bytes before the protocol object is created from it.
        MT mt = new MTserver(new SocketStream(socket));
        
        byte[] addr = socket.getInetAddress().getAddress();        
        mt.setRemoteAddr(new IPAddress(addr).toString());

        final DeviceProtocol dp = DeviceProtocolFactory.create(mt);
        
        // Create a thread to handle receiving messages from the device
        Thread receiveThread = new Thread(
            new Runnable()
            {
                public void run()
                {
                    ThreadLogInfo.setThreadLogInfo();
                    // The device count is raised on the receive thread itself and lowered in
                    // finally, so it stays balanced even if dp.run() throws. transportClosed() is
                    // reached only when run() returns normally.
                    cm.addDeviceMT();
                    try
                    {
                        dp.run();
                    }
                    finally
                    {
                        cm.delDeviceMT();
                    }
                    dp.transportClosed();
                }
            });
        // The name carries the protocol object's string form so that receive threads can be told
        // apart.
        receiveThread.setName("receive" + dp);
        receiveThread.start();
    }

    private void handleRejections()
    {
        // The loop runs until stop() clears socketServer. An interrupt from stop() lands in the
        // InterruptedException catch, and the loop then re-tests this condition.
        while (socketServer != null)
        {
            try
            {
                Socket socket = (Socket)(socketsQueue.get());
                try
                {
                    InputStream is = socket.getInputStream();

                    // Read the header, if there
                    if (is.available() >= 6)
                    {
                        byte[] opcode = new byte[2];
                        byte[] length = new byte[4];
                        
                        is.read(opcode);
                        // Only opcode 4 can earn a reply; any other opcode falls through to the
                        // close.
                        if (ByteUtil.getMultiByte(opcode, 0, 2) == 4)
                        {
                            is.read(length);
                            // The first two of the four following bytes choose the reply. If they
                            // are zero, the four bytes are read as one value: for example, 00 00
                            // 00 05 is 5, and the length-prefixed overloadMsg is sent only if that
                            // value is at least VERSION_OVERLOADED. If they are non-zero, as in 00
                            // 02 ..., the MT2 header overloadMsg2 is sent.
                            if (ByteUtil.getMultiByte(length, 0, 2) == 0)
                            {
                                if (ByteUtil.getMultiByte(length, 0, 4) >= VersionConstants.VERSION_OVERLOADED)
                                {
                                    OutputStream os = socket.getOutputStream();
                                    os.write(overloadMsg);
                                    os.flush();
                                }
                            }
                            else
                            {
                                OutputStream os = socket.getOutputStream();
                                os.write(overloadMsg2);
                                os.flush();
                            }
                        }
                    }
                }
                catch (IOException ex)
                {
                }
                finally
                {
                    try
                    {
                        // Every dequeued socket is closed here, whether or not a reply was sent or
                        // an IOException occurred.
                        socket.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
            catch (InterruptedException e)
            {
            }
        }
    }
}
