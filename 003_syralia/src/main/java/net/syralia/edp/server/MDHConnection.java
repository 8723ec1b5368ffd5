package net.syralia.edp.server;

import java.io.EOFException;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;

import net.syralia.edp.common.MDHSequence;
import net.syralia.edp.common.Transport;
import net.syralia.edp.common.TransportTimersHandler;
import net.syralia.edp.common.TransportWriteErrorListener;
import net.syralia.edp.common.message.IncomingMessageReceiver;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.ReceiverVisitor;
import net.syralia.protocol.common.ConnectionProperties;
import net.syralia.util.log.Log;
import net.syralia.util.log.ThreadLogInfo;

/**
 * Transport for devices that poll over HTTP: outgoing messages are queued until the accepting
 * point asks for them, and keep-alive timers drive empty replies and disconnects.
 */
public class MDHConnection
	implements Transport, IncomingMessageReceiver, TimedConnection
{
	/**
	 * defines default number of keep-alive intervals to wait for the next packet from the device
	 */
	public static final int KEEP_ALIVE_WAIT_DEFAULT = 2; 
	
	/**
	 * defines minimum number of keep-alive intervals to wait for the next packet from the device
	 */
	public static final int KEEP_ALIVE_WAIT_MIN = 2;

	/**
	 * message pipes
	 */
    private IncomingMessageReceiver imr;
    private LinkedList outgoingMessages;
    
    /**
     * flags
     */
    private boolean	started;
    /**
     * Once true it is never reset; a stopped connection stays stopped.
     */
    private boolean stopped = false;
    
    /**
     * ids and connection links
     */
    private String id;
    private DeviceProtocol deviceProtocol;
    
    /**
     * keepalives timeout support
     */
    private int keepAliveRx = 0; //no keepalive
    private int keepAliveTx = 0;
    /**
     * Number of rx keep-alive intervals allowed without a packet before the connection is dropped.
     */
    private int keepAliveWait = KEEP_ALIVE_WAIT_DEFAULT;
    private long expiresRx = 0;
    private long expiresTx = 0;
    private Date lastRxTime = null;
    private Date lastTxTime = null;
    private boolean lastRxKa = false;
    private boolean lastTxKa = false;
    private boolean	expiredTx = false;
    private boolean	expiredRx = false;
    
    /**
     * rx/tx sequences and the last message, kept for acknowledging
     * the data received
     */
    private MDHSequence seqRx = new MDHSequence();
    private MDHSequence seqTx = new MDHSequence();
    private Message lastMessage = null;
    
    /**
     * log info of the thread serving this connection
     */
    private ThreadLogInfo threadLogInfo = null;
    
    /**
     * mdh version reported by the device
     */
    private int version = 0;
    
    /**
     * remote address and the proxy's via header
     */
    private String remoteAddr = "";
    private String viaHeader = "";
    
    /**
     * set to await next tx
     */
    private boolean txWait = false;
    
    /**
     * set to make a waiting getOutgoingMessage() give way to a newer call
     */
    private boolean txClose = false;
    
    /**
     * incremented by each getOutgoingMessage() call; only the newest call keeps waiting
     */
    private volatile int txGeneration = 0;
    
    /**
     * set if this connection is persistent
     */
    private boolean persistentConnection = false;
    
    /**
     * txThreadNumber
     */
    private int txThreadNumber = 0;
    
    /**
     * Creates a MDHConnection with null IncomingMessageReceiver.
     * @see #MDHConnection(IncomingMessageReceiver)
     */
    public MDHConnection()
    {
        this(null);
    }	
    
    /**
     * Creates a MDHConnection with the specified IncomingMessageReceiver.
     * 
     * @param imr IncomingMessageReceiver to directly receive incoming messages.
     *          Unlike Protocol, MDHConnection is NOT an 
     *          IncomingMessageEnd.  IncomingMessages should not pass through
     *          a Protocol object.
     */
    public MDHConnection(IncomingMessageReceiver imr)
    {
        this.imr = imr;

        outgoingMessages = new LinkedList();

        started = false;
    }
    
    
    /**
     * Not valid for MDHConnection.  MDHConnection cannot initiate
     * connections to the devices.
     * 
     * @throws RuntimeException
     */
    public void connect(ConnectionProperties properties) 
    	throws Exception
    {
    	throw new RuntimeException("MDH does not support server initiated connections");
    }
    
    /**
     * set this connection's unique id, as assigned by MDHConnections to 
     * assist with message routing back to its accepting point
     * 
     * @param id
     */
    public void setID(String id)
    {
    	this.id = id;
    }
    
    /**
     * returns unique id, assigned to this connection via MDHConnections
     * 
     * @return String
     */
    public String getID()
    {
    	return this.id;
    }
    
    public void setDeviceProtocol(DeviceProtocol deviceProtocol)
    {
        this.deviceProtocol = deviceProtocol;
    }
    
    public DeviceProtocol getDeviceProtocol()
    {
        return deviceProtocol;
    }
    /**
     * @see net.syralia.edp.common.message.IncomingMessageEnd#setIncomingMessageReceiver(net.syralia.edp.common.message.IncomingMessageReceiver)
     */
    public void setIncomingMessageReceiver(IncomingMessageReceiver imr)
    {
        this.imr = imr;
    }
    
    /**
     * Send message to underlying IncomingMessageReceiver.
     * There will **not** be any notification to another object.
     * For our pipe, to minimize overhead, we are no tracking any source destination ids.
     * The accepting point should take care of such notifications.
     * 
     * @param msg Message to be delivered to base IncomingMessageReceiver
     */
    public void receiveIncomingMessage(Message msg)
    {
        imr.receiveIncomingMessage(msg);
    }

    /**
     * Stores an OutgoingMessage for delivery to our associated MDH
     */
    public void receiveOutgoingMessage(Message msg)
    {
    	synchronized(outgoingMessages)
        {
    		outgoingMessages.addLast(msg);
            // notifyAll rather than notify, because stop, wakeupTx and a newer
            // getOutgoingMessage() also wait on this monitor.
            outgoingMessages.notifyAll();
        }
    }

    /**
     * Retrieves message to tx buffer
     * Method is called by accept point that controls MDH
     * this is the point of interim rx-tx tmer reset
     * 
     * @return Message, null if the connection is stopped or the wait is given up
     */    
	public Message getOutgoingMessage()
	{
		//false when there is nothing queued to send
		boolean messagesQueued = true;
		Message m = null;
		
		// Tells any older call still waiting in the loop below to give up and return null, so only
		// the newest call collects messages.
		txClose = true;
		int generation;
		synchronized(outgoingMessages)
		{
			generation = ++txGeneration;
		}
		
		//do not allow first fetching
		//to "jump the gun" under certain priority conditions
		while(txWait)
		{
			synchronized(outgoingMessages)
			{
				outgoingMessages.notifyAll();
			}
			// Polls every 100 ms until the older waiter has cleared txWait and left its wait.
			try{Thread.sleep(100);} catch(InterruptedException ex){}
		}
		
		// Cleared so that this call's own loop below can run.
		txClose = false;
		
		synchronized(outgoingMessages)
		{
			// messagesQueued ends up false when the queue is empty, so the tx
			// timer is restarted only when there is nothing to send.
			if (outgoingMessages.isEmpty())
				messagesQueued = false;
		}
		
		//restart tmr when there is nothing to transmit
		if (!stopped && !messagesQueued)
			resetTimerTx();

		// Leaves with null when stopped or when a newer call has started (txClose / txGeneration).
		while (!stopped && !txClose && generation == txGeneration)
		{
	        synchronized (outgoingMessages)
	        {
		        if (outgoingMessages.isEmpty() || generation != txGeneration)
		        {
		        	try
		        	{
		        		txWait = true;
		        		if (!stopped && generation == txGeneration && !this.expiredTx)
		        			outgoingMessages.wait();
		        		// Also reached when woken by a newer caller, by stop or by the tx timer;
		        		// the loop then checks the exit conditions again.
		        		txWait = false;
		        	}
		        	catch (InterruptedException e)
		        	{
		        		Log.log(this, "Interrupted exception: " + e.getMessage(), 4, 2564);
		        	}
		        }
		        else
		        {
		        	m = (Message)outgoingMessages.removeFirst(); 
		        }
		    }
	
		    if (m != null)
		    {
		    	//message pending to be tx, stop tmr running
		    	//reset when effectively tx-ed
		    	stopTimerTx();
		    	//save time marker
		    	lastTxTime = new Date();
		    	//and reset flag
		    	setLastTxKa(false);
		    	break;
		    }
		    else
		    if (!stopped && this.expiredTx)
		    {
		    	// Cleared so that one timer expiry yields exactly one keep-alive.
		    	this.expiredTx = false;
		    	//save time marker
		    	lastTxTime = new Date();
		    	//send keep-alive
		    	setLastTxKa(true);
		    	//return empty msg
		    	m = new MessageImpl();
		    	break;
		    }
		}
	    
		return m;
	}

	/**
	 * No listeners registration support for MDH - drop all listeners here
	 * (if ever created)
	 */
	public void addWriteErrorListener(TransportWriteErrorListener twel)
	{
	}

	/**
	 * No listeners support (drop it to the bucket)
	 */
	public void removeWriteErrorListener(TransportWriteErrorListener twel)
	{
	}
	
	/**
	 * Starts processing.  The underlying IncomingMessageReceiver is started.
	 * 
	 * @throws RuntimeException If there is no base IncomingMessageReceiver.
	 */
	public void start()
	{
	    if (started)
	    {
	    	return;
	    }
	    
	    started = true;
	    
	    if (imr == null)
	    {
	        throw new RuntimeException("The IncomingMessageReceiver must be set "+
	                                   "before the MDH protocol can run.");
	    }
	    
	    imr.start();
	}
	
	/**
	 * Stops the timers and wakes up all waiting threads
	 */
	private void stopInternal()
	{
                    // Timers are removed first so that they cannot fire on a connection that is
                    // stopping.
                    stopTimerTx();
                    stopTimerRx();
                    
                    synchronized (outgoingMessages)
		    {
			    // Set under the queue monitor so that a waiter in getOutgoingMessage() sees it
			    // after waking.
			    stopped = true;
                            //just in case, signal socket wait
		            outgoingMessages.notifyAll();
                    }
		    
		    synchronized (this)
		    { 
		    	// Wakes threads blocked in receive(true), which then throw EOFException.
		    	this.notifyAll();
		    }
    }
	
	/**
	 * Stops processing
	 */
	public void stop()
	{
                if (MDHServlet.debug)
                	Log.log(this, "Stopping MDHConnection ID="+this.id+", t= "+(new Date()).getTime());
                
                stopInternal();
                
                // Throws NullPointerException if no DeviceProtocol was set.
                getDeviceProtocol().transportClosed();
                
		// Removal happens last; a second stop() only logs that the id is already gone.
		MDHConnections.getInstance().removeConnection(getID());
	}
	
	/**
	 * @see net.syralia.edp.common.message.OutgoingMessageReceiver#apply(net.syralia.edp.common.message.ReceiverVisitor)
	 */
	public void apply(ReceiverVisitor visitor)
	{
		visitor.visit(imr);
	}

	/**
	 * Blocks until the connection is stopped if block is set; otherwise
	 * receiving is not supported.
	 * @see net.syralia.edp.common.Transport#receive(boolean)
	 */
	public void receive(boolean block) throws IOException
	{
		if (block)
		{
			//stall it until connection is dropped
			synchronized(this)
			{
				while (!stopped)
				{
					try
					{
						this.wait();
					}
					catch (InterruptedException e)
					{
					}
				}
				//need that to simplify closing logic because timer
				//may attempt dropping connection - this closes all behind the scenes
				throw new EOFException();
			}
		}
		else
			throw new IOException("MDH doesn't support receive");
	}

	/**
	 * Tx tmr invocation
	 * Cause getOutgoingMessage() to return and respond with a keep-alive
	 */
	public void wakeupTx()
	{
		// Read by the waiting getOutgoingMessage() after notifyAll; it answers with a keep-alive.
		this.expiredTx = true;
                //just in case, signal socket wait
                synchronized (outgoingMessages)
		{
		    outgoingMessages.notifyAll();
                }
	}
	
	/**
	 * Rx tmr invocation
	 */
	public void wakeupRx()
	{
		//close connection directly
                Log.log(this, "MDH connection terminated due to lack of keep-alives."
                        , 2, 2564, threadLogInfo);
                
                // wakeupRx runs on the timer thread, so stop() and its removal from MDHConnections
                // also run on that thread.
                stop();
	}
	
	/**
	 * Reset IDLE Tx alarm invocation
	 */
	public void resetTimerTx()
	{
		if (keepAliveTx > 0)
		{
			// Example: keepAliveTx 30 gives an expiry 30000 ms from now. The product is int
			// arithmetic and overflows above about 2147483 seconds.
			expiresTx = (new Date()).getTime() + (keepAliveTx * 1000);
			
			//call upon handler
			TransportTimersHandler.getInstance().resetTx(this);
		}
	}
	
	/**
	 * Reset IDLE Rx alarm invocation
	 */
	public void resetTimerRx()
	{
		lastRxTime = new Date();
		
		if (keepAliveRx > 0)
		{
			// Example: keepAliveRx 30 and keepAliveWait 2 allow 60000 ms of silence before
			// wakeupRx drops the connection.
			expiresRx = lastRxTime.getTime() + (keepAliveRx * keepAliveWait * 1000);
			
			//call upon handler
			TransportTimersHandler.getInstance().resetRx(this);
		}
	}
	
	/**
	 * stop Tx timer (while not idle)
	 */
	public void stopTimerTx()
	{
		if (keepAliveTx > 0)
		{
			//call upon handler
			TransportTimersHandler.getInstance().removeTx(this);
		}
	}
	
	/**
	 * stop Rx timer (while not idle)
	 */
	public void stopTimerRx()
	{
		if (keepAliveRx > 0)
		{
			//call upon handler
			TransportTimersHandler.getInstance().removeRx(this);
		}
	}

	/**
	 * return last rx activity
	 */
	public Date getLastRxTime()
	{
		return lastRxTime;
	}
	
	/**
	 * return last tx activity
	 */
	public Date getLastTxTime()
	{
		return lastTxTime;
	}
	
	/**
	 * to allow for device list formatting
	 */
	public String toString()
	{
		return "MDH (id "+id+")";
	}
	
	public MDHSequence getSeqRx()
	{
		return seqRx;
	}
	
	public MDHSequence getSeqTx()
	{
		return seqTx;
	}
	
	/**
	 * MDH will need the last message to do xack confirmations
	 */
	public Message getLastMessage()
	{
		return lastMessage;
	}
	
	public void setLastMessage(Message msg)
	{
		this.lastMessage = msg;
	}
	
	public int getKeepAliveRx()
	{
		return keepAliveRx;
	}

	public int getKeepAliveTx()
	{
		return keepAliveTx;
	}

	public int getKeepAliveWait()
	{
		return keepAliveWait;
	}
	
	public void setKeepAliveRx(int keepAliveRx)
	{
		this.keepAliveRx = keepAliveRx;
	}
	
	public void setKeepAliveTx(int keepAliveTx)
	{
		this.keepAliveTx = keepAliveTx;
	}
	
	/**
	 * do not allow values out of the bound (min=2) for optimization/timeout control
	 * 
	 * @param keepAliveWait
	 */
	public void setKeepAliveWait(int keepAliveWait)
	{
		// Values below 2 are ignored silently, and the previous value stays.
		if (keepAliveWait >= KEEP_ALIVE_WAIT_MIN)
			this.keepAliveWait = keepAliveWait;
	}
	
	public boolean hasKeepAlives()
	{
		return keepAliveRx > 0;
	}
	
	public boolean isInitialized()
	{
		// Also true once stopped, so a stopped connection without a receiver does not count as
		// uninitialized.
		return imr != null || stopped;
	}

	/**
	 * 
	 * @return threadLogInfo
	 */
	public ThreadLogInfo getThreadLogInfo()
	{
		return threadLogInfo;
	}
	
	public void setThreadLogInfo(ThreadLogInfo threadLogInfo)
	{
		this.threadLogInfo = threadLogInfo;
	}
	
	public long getExpiresRx()
	{
		return this.expiresRx;
	}
	public long getExpiresTx()
	{
		return this.expiresTx;
	}
	
	public int getVersion()
	{
		return this.version;
	}
	
	public void setVersion(int version)
	{
		this.version = version;
	}
        
        public String getViaHeader()
        {
            return viaHeader;
        }
        
        public void setViaHeader(String viaHeader)
        {
            this.viaHeader = viaHeader;
        }
	
	public String getRemoteAddr()
	{
		return this.remoteAddr;
	}
	
	public void setRemoteAddr(String remoteAddr)
	{
		this.remoteAddr = remoteAddr;
	}
	
	public boolean isPersistentConnection()
	{
		return this.persistentConnection;
	}
	
	public void setPersistentConnection(boolean persistentConnection)
	{
		this.persistentConnection = persistentConnection;
	}
	
	public int getTxThreadNumber()
	{
		return this.txThreadNumber;
	}
	
	public void setTxThreadNumber(int txThreadNumber)
	{
		this.txThreadNumber = txThreadNumber;
	}

	public boolean isLastRxKa()
	{
		return this.lastRxKa;
	}
	
	public void setLastRxKa(boolean lastRxKa)
	{
		this.lastRxKa = lastRxKa;
	}

	public boolean isLastTxKa()
	{
		return this.lastTxKa;
	}
	
	public void setLastTxKa(boolean lastTxKa)
	{
		this.lastTxKa = lastTxKa;
	}
}
