package net.syralia.edp.common;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import net.syralia.edp.common.message.IncomingMessageReceiver;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.ReceiverVisitor;
import net.syralia.edp.server.TimedConnection;
import net.syralia.protocol.common.ConnectionProperties;
import net.syralia.util.PropertiesManager;
import net.syralia.util.io.BidirectionalStream;
import net.syralia.util.lang.ByteUtil;
import net.syralia.util.lang.ThrowableUtil;
import net.syralia.util.log.Log;
import net.syralia.util.log.ThreadLogInfo;
import net.syralia.util.net.SocketStream;

/**
 * MT (Message Transport) protocol handling for socket based
 * connections.
 *
 */

public abstract class MT implements Transport, TimedConnection
{
    /**
     * Rx keep-alive interval in minutes; 0 disables the receive timer.
     */
    private static final int RXINTERVAL = PropertiesManager.getInstance().getNumericProperty("mt.keepalive.rx" , 0);
    /**
     * Multiplier applied to the rx interval before the connection is dropped.
     */
    private static final int RXWAIT     = PropertiesManager.getInstance().getNumericProperty("mt.keepalive.wait", 3);

    public static final String NAME 	    = "MT";
    public static final int OLD_SERVER_PORT = 32817;
    public static final int SERVER_PORT     = 3197;
    public static final int CLIENT_PORT     = 3198;

    protected static final int UNKNOWN_MT_VERSION   = 0;
    protected static final int NO_MT_TYPE_VERSION   = 1;
    protected static final int FIRST_MT_TYPE_VERSION = 2;
    protected static final int LAST_MT_VERSION       = FIRST_MT_TYPE_VERSION;
    /**
     * An MT1 header is only the 2 byte length.
     */
    protected static final int MT1_FIXED            = 2; // Fixed size field in MT1
    /**
     * An MT2 header is a 2 byte type followed by a 2 byte length.
     */
    public   static final int MT2_FIXED            = 4; // Fixed size field in MT2
    protected static final int MT_VERSION           = MT2_FIXED;
    protected static final int MT_LEGACY_VERS_RESP  = 1;
    protected static final int MT_VERSION_OK        = 16;
    protected static final int MT_VERSION_ERR       = 17;
    public   static final int MT_OVERLOAD          = 18;

    protected static final int MT_RX    = 32;
    protected static final int MT_TX    = 33;
    protected static final int MT_WAIT  = 34;
    protected static final int MT_KEEP_ALIVE = 48;
    protected static final int MT_PAYLOAD = 64;

    /**
     * Payload lengths in bytes for each control message type, written into the length field.
     */
    protected static final int MT_VERSION_LN      = 4;
    protected static final int MT_RX_LN          = 2;
    protected static final int MT_TX_LN          = 2;
    protected static final int MT_WAIT_LN        = 2;
    protected static final int MT_KEEP_ALIVE_LN  = 0;
    protected static final int MT_VERSION_OK_LN  = 0;
    protected static final int MT_VERSION_ERR_LN = 0;
    public static final int MT_OVERLOAD_LN      = 0;

    protected CountersManager cm = CountersManager.getInstance();
    private BidirectionalStream stream;
    protected InputStream is;
    protected OutputStream os;
	protected IncomingMessageReceiver imr;
	private boolean started;
    protected boolean stopped;

    // Protocol Timers
    private long expiresRx       = 0;
    private long expiresTx       = 0;

    // rxTime is the last time data was transmitted to this connection.
    // txTime is the last time data was transmitted from this connection.
    private Date    lastRxTime  = null;
    private Date    lastTxTime  = null;

    // Whether the last message received / sent was a keep-alive.
    private boolean lastRxKa    = false , lastTxKa = false;
    private ThreadLogInfo myLogInfo = null;

    // Mutatable MT properties
	protected int version           = UNKNOWN_MT_VERSION;
    protected int fixedReadSize     = MT2_FIXED;
	/**
	 * With the default of 0 minutes, resetRx never arms the timer.
	 */
	protected int keepAliveRx       = RXINTERVAL * 60; // Convert minutes to secs for general use.
    protected int keepAliveTx       = 0;
    protected int keepAliveWait     = RXWAIT;

    // Flags indicate which properties have been versions negotiated
    protected boolean rxOK      = false;
    protected boolean txOK      = false;
    protected boolean waitOK    = false;
    protected boolean keepAliveOK = false;

    // Information not produceable from the socket that is useful in the session
    private String remoteAddr   = "";

    // The Transport could add several write listeners but maybe only
    // a couple will ever be used.
    private ArrayList listeners;

    // Testing
    protected boolean debug = false;

    public MT ()
    {
        this ( null , null );
    }

    public MT ( BidirectionalStream stream )
    {
        this ( stream , null );
    }

    public MT ( IncomingMessageReceiver imr )
    {
        this ( null , imr );
    }

    /**
     * The stream may be left null here, but it must be set before sending, stopping or receiving,
     * since those use it without a null check.
     */
    public MT ( BidirectionalStream stream , IncomingMessageReceiver imr )
    {
        if ( null != stream ) setBidirectionalStream ( stream );

        this.imr        = imr;
        started         = false;
        stopped         = false;
        listeners       = new ArrayList ();

        // Records the starting rx and tx times; timers are armed only when their intervals are
        // positive.
        resetRx ();
        resetTx ();
    }

    /**
     * Passes the given stream to this protocol and takes its
     * input and output streams.
     *
     * @param stream The stream, presumably a client socket.
     */

    public void setBidirectionalStream ( BidirectionalStream stream )
    {
        this.stream = stream;

        // On failure the error is only logged, so is and os keep their previous values, which may
        // be null.
        try
        {
            is = this.stream.getInputStream ();
            os = this.stream.getOutputStream ();
        }
        catch ( IOException ioe )
        {
            Log.log ( this , "Couldn't get Input or Output Stream: " + ioe.getMessage () , 4 , 2116 );
        }
    }

    /**
     * Sets the receiver for incoming messages that
     * this protocol produces.
     */

    public void setIncomingMessageReceiver ( IncomingMessageReceiver imr )
    {
        this.imr = imr;
    }

	/**
	 *  Message to send created by protocol/application above.
	 */

	public void receiveOutgoingMessage ( Message msg )
	{
	    // Sending after stop is a caller error rather than a silent drop.
	    if ( stopped ) throw new IllegalStateException ( "Cannot send outgoing messages while stopped." );

	    int dataln = msg.getLength ();
	    // The length must fit in the 2 byte length field; empty messages are also dropped with
	    // only a log entry.
	    if ( dataln > 65535 || dataln < 1 )
	    {
	        Log.log ( this , "Error: length is " + dataln , 8 , 1540 );
	        return;
	    }

        byte[] data = null;

        // Only a peer negotiated as NO_MT_TYPE_VERSION gets the untyped MT1 framing; every other
        // version, including UNKNOWN_MT_VERSION, gets MT2.
        if ( version == NO_MT_TYPE_VERSION )
        {
            // Length is 2 bytes.
            data = new byte[dataln + MT1_FIXED]; // 2 byte length plus data.

            // Two byte header with message length.
            data[0] = (byte) (dataln >> 8);
            data[1] = (byte) dataln;

            // Copy data to the buffer.
            System.arraycopy ( msg.getData () , 0 , data , MT1_FIXED , dataln );
       }
       else
       {
            data = new byte[dataln + MT2_FIXED]; // 2 byte type, 2 byte length plus data.

            // Two bytes of type, then two bytes of length.
            data[0] = 0;
            data[1] = MT_PAYLOAD;
            data[2] = (byte) (dataln >> 8);
            data[3] = (byte) dataln;

            // Copy data to the buffer.
            System.arraycopy ( msg.getData () , 0 , data , MT2_FIXED , dataln );
        }

        // Any outgoing payload counts as activity, so the tx keep-alive is pushed back.
        resetTx ();
        setLastTxKa ( false );

        // Send a message to the connected client or server
        sendMT ( data );
    }

	/**
	 * Starts the receiver chain and tags the calling thread; later calls do nothing.
	 */
	public void start ()
	{
	    // Don't let this method be called again.
	    if ( started ) return;
	    // Set before the null check, so a failed first start is not retried by a second call.
	    started = true;

		// Check there's a receiver, then start it.
		if ( null == imr )
		{
			throw new RuntimeException (
			    "The IncomingMessageReceiver must be set before the MT protocol can run." );
		}

		imr.start ();

		// Update the current threads name to help readability
		// in log's and ps.
        Thread.currentThread ().setName ( "receive" + hashCode () );
        // Stored so timer callbacks on other threads can log under this connection.
        myLogInfo = ThreadLogInfo.getThreadLogInfo ();
	}

    /**
     * Reads incoming messages through receivePrivate. Timers are stopped
     * on a read error; a stopped connection or write failure ends with
     * an EOFException.
     */

    public void receive ( boolean block ) throws IOException, EOFException
    {
		try
		{
			receivePrivate ( block );
		}
        catch ( IOException ioe )
		{
            // A read error after stop() is an expected shutdown, reported to the caller as end of
            // stream.
            if ( stopped ) throw new EOFException ();

            stopTimerRx ();
            stopTimerTx (); 
		    // Rethrown as a plain IOException so subtypes from the stream are not exposed.
		    throw new IOException ( ioe.getMessage () ); // Make sure the exception is just an IO exception not a closed stream.
		}
		catch ( WriteException we )
        {
		    // We're at the end of the stream.
		    throw new EOFException ();
		}
    }
    
    /**
     * Shuts down the connection.
     */
    
    public void stop ()
    {               
        // Set before closing so the read failure that follows is seen as EOF by receive.
        stopped = true;
        rawStop ();
    }
    
    /**
     * A different way to be notified of an IOException at the lower level, without blocking
     * on read. 
     */
    
    public void addWriteErrorListener ( TransportWriteErrorListener listener )
    {
        synchronized ( listeners )
        {
            listeners.add ( listener );
        }
    }
    
    public void removeWriteErrorListener ( TransportWriteErrorListener listener )
    {
        synchronized ( listeners )
        {
            listeners.remove ( listener );
        }        
    }
    
    private Iterator getListenersIterator ()
    {
        // Notifies from a copy so listeners may add or remove themselves while being notified.
        return ( new ArrayList ( listeners ).iterator ());
    }
        
    private void notifyWriteError ( IOException ioe )
    {
        Iterator iter = getListenersIterator ();
        
        while ( iter.hasNext ())
        {
            TransportWriteErrorListener lstnr = (TransportWriteErrorListener) iter.next ();
            // Listener exceptions are not caught and stop the loop and the WriteException that
            // follows.
            lstnr.writeError ( ioe );            
        }
    }

    /**
     * Stops the timers and closes the stream without marking this as stopped.
     */
    
    private void rawStop ()
    {
        stopTimerRx ();
        stopTimerTx ();

        try
        {
            // Throws NullPointerException if no stream was ever set.
            stream.close ();
        }
        catch ( IOException ioe )
        {
            Log.log ( this , "IOException closing stream: " + ioe.getMessage () , 4 , 2564 );
        }
    }

    /**
     * The visitor pattern helps work out the end to end string of
     * receivers and connect up all members.
     */

    public void apply ( ReceiverVisitor visitor )
    {
		visitor.visit ( imr );
    }

    public String toString ()
    {
        return ( NAME );
    }    

	/**
	 * Cast an ICM message from the given byte stream
	 * and send it to the message receiver imr.
	 */

	protected abstract void receivePrivate ( boolean block ) throws IOException;

    /**
     * Keep-alive write failures are ignored, because sendMT has already closed the stream and
     * notified listeners.
     */
    private void sendKeepAlive ()
	{
	    // The second 0 says that there is no data.
        try
        {
            sendMT2message ( MT_KEEP_ALIVE , 0 , 0 );
        }
        catch ( WriteException we )
        {
            ;
        }
	}

    // Sends an MT2 control message; MT_PAYLOAD messages go through
    // receiveOutgoingMessage instead.

    protected void sendMT2message ( int type , int dataln , int data )
    {
        if ( type == MT_PAYLOAD )
        {
            throw new IllegalArgumentException ( "sendMT2Message() cannot be used for MT_PAYLOAD messages." );
        }

        // Values are big-endian via ByteUtil, e.g. a keep-alive is the 4 bytes 00 30 00 00.
        byte[] bytmsg = new byte[MT2_FIXED + dataln]; // 2 byte type, 2 byte length plus data.
        ByteUtil.setMultiByte ( bytmsg , 0 , MT2_FIXED / 2 , type );
        ByteUtil.setMultiByte ( bytmsg , MT2_FIXED >> 1 , MT2_FIXED / 2 , dataln );

        // With dataln 0 nothing is written after the header; data must fit in dataln bytes.
        if ( 0 < dataln )
            ByteUtil.setMultiByte ( bytmsg , MT2_FIXED , dataln , data );

        setLastTxKa ( type == MT_KEEP_ALIVE );

        // A control message also counts as tx activity, so one keep-alive restarts the tx timer.
        resetTx ();
        sendMT ( bytmsg );
    }
    
    /**
     * Throws an unchecked WriteException if an IOException is encountered.
     */

    synchronized protected void sendMT ( byte[] bytmsg )
    {
        try
        {
			os.write ( bytmsg );
		}
		catch ( IOException ioe )
		{
		    Log.log ( this , "IOException writing to stream: " + ThrowableUtil.getStackTrace ( ioe ) , 4 , 2564 );
            // Closing the stream makes the blocked reader fail, so both sides see the error.
            rawStop ();
            notifyWriteError ( ioe );
            throw new WriteException ( ioe ); // Let the caller handle gracefully
		}
    }

    /**
     * Opens up a new connection to a server.
     */

	public void connect ( ConnectionProperties cp ) throws Exception
	{
        InetAddress address = cp.getInetAddress ();

        if ( address == null )
            throw new RuntimeException ( "No internet address specified for connection." );

        // Connects to the port cp holds, or to CLIENT_PORT when it holds none.
        Socket socket = new Socket ( address , cp.getPort () > 0 ? cp.getPort () : CLIENT_PORT );
        BidirectionalStream stream = new SocketStream ( socket );
        setBidirectionalStream ( stream );
	}

	/**
	 * The ip address as returned from the socket.
	 */

	public InetAddress getPeerIPAddress ()
	{
	    // Returns null for any stream that is not a socket.
	    if ( stream instanceof SocketStream )
	    {
	        SocketStream sstream = (SocketStream) stream;
	        Socket socket = sstream.getSocket ();
	        InetAddress internetAddress = socket.getInetAddress ();
	        return ( translateIfLocalHost ( internetAddress ));
	    }
	    
	    return ( null );
	}
	
    /**
     * Translates 127.0.0.1 to the local machine address.
     *
     * If the address is 127.0.0.1 and the local machine address cannot be
     * found, null is returned.
     */
    
    private InetAddress translateIfLocalHost ( InetAddress internetAddress )
    {
        if ( internetAddress != null )
        {
            byte[] addy = internetAddress.getAddress ();

            // If ip address is 127.0.0.1, replace with local machine's address.
            if ( 127 == addy[0] && 0 == addy[1] && 0 == addy[2] && 1 == addy[3] )
            {
                try 
                {
                    // Returns null when the local host address cannot be resolved.
                    return ( InetAddress.getLocalHost ());
                }
                catch ( UnknownHostException uhe )
                {
                    return ( null );
                }
            }
            
            // Else not a normal local connection but maybe a vpn or something and the remote host is on the LAN. Return it in it's true form.
        }
        
        return ( internetAddress );
    }

    /**
     * Called by the tx timer when no data has been sent for keepAliveTx seconds.
     */
    public void wakeupTx ()
    {
        if ( stopped ) return;
        sendKeepAlive ();
    }

    /**
     * The rxTimer notifications are relayed in this, the MT, so that the MT becomes
     * controlling entity. When the timer expires the connection is closed.
     */
    
    public void wakeupRx ()
    {
        // Unlike stop(), stopped stays false, so receive reports the resulting read error as an
        // IOException, not EOF.
        Log.log ( this , "MT connection terminated due to lack of keep-alives." , 2 , 2564 , myLogInfo );
        rawStop ();
    }

    public long getExpiresRx ()
    {
        return ( expiresRx );
    }

    public long getExpiresTx ()
    {
        return ( expiresTx );
    }

    protected void resetRx ()
    {
        Date rxTime = new Date ();
        setLastRxTime ( rxTime );

        if ( keepAliveRx > 0 )
        {
            // keepAliveRx is in seconds, e.g. 1 minute gives 60 * 3 * 1000 = 180000 ms before
            // expiry.
            expiresRx = rxTime.getTime () + ( keepAliveRx * keepAliveWait * 1000 );
            TransportTimersHandler.getInstance ().resetRx ( this );
        }
    }

    protected void stopTimerRx ()
    {
        if ( keepAliveRx > 0 )
        {
            TransportTimersHandler.getInstance ().removeRx ( this );
        }
    }

    protected void resetTx ()
    {
        Date txTime = new Date ();
        setLastTxTime ( txTime );

        if ( keepAliveTx > 0 )
        {
            // keepAliveTx is in seconds with no wait multiplier.
            expiresTx = txTime.getTime () + ( keepAliveTx * 1000 );
            TransportTimersHandler.getInstance ().resetTx ( this );
        }
    }

    protected void stopTimerTx ()
    {
        if ( keepAliveTx > 0 )
        {
            TransportTimersHandler.getInstance ().removeTx ( this );
        }
    }

    public int getKeepAliveRx ()
    {
        return ( keepAliveRx );
    }

    public int getKeepAliveTx ()
    {
        return ( keepAliveTx );
    }

    public int getKeepAliveWait ()
    {
        return ( keepAliveWait );
    }

    /**
     * Takes seconds; change it before the timers are reset so expiry uses the new value.
     */
    public void setKeepAliveRx ( int keepAliveRx )
    {
        this.keepAliveRx = keepAliveRx;
    }

    public void setKeepAliveTx ( int keepAliveTx )
    {
        this.keepAliveTx = keepAliveTx;
    }

    public void setKeepAliveWait ( int keepAliveWait )
    {
        this.keepAliveWait = keepAliveWait;
    }

	public int getVersion ()
	{
		return ( version );
	}

	public void setVersion ( int version )
	{
		this.version = version;
	}

	/**
	 * Returns Dotted decimal notation or blank or dns name.
	 */
	
	public String getRemoteAddr ()
	{
		return remoteAddr;
	}
	
	public void setRemoteAddr ( String remoteAddr )
	{
		this.remoteAddr = remoteAddr;
	}		
	
	public Date getLastRxTime ()
	{
		return ( lastRxTime );
	}

	public void setLastRxTime ( Date lastRxTime )
	{
		this.lastRxTime = lastRxTime;
	}

	public Date getLastTxTime ()
	{
		return ( lastTxTime );
	}

	public void setLastTxTime ( Date lastTxTime )
	{
		this.lastTxTime = lastTxTime;
	}

    public boolean isLastRxKa ()
    {
        return ( lastRxKa );
    }

    public void setLastRxKa ( boolean lastRxKa )
    {
        this.lastRxKa = lastRxKa;
    }

    public boolean isLastTxKa ()
    {
        return ( lastTxKa );
    }

    public void setLastTxKa ( boolean lastTxKa )
    {
        this.lastTxKa = lastTxKa;
    }
}
