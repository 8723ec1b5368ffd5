/*
 * Carries RCI request and reply exchanges between callers and an OutgoingMessageReceiver. write
 * hands the request bytes to an RCIRequest, which cuts them into packets, and sends each packet
 * on. Incoming packets are sorted by opcode and built up into a single RCIReply held in a field.
 * When an end packet or an error packet finishes that reply, or a start packet already completes
 * it, the reply is queued in dataQ and the FacilityMessageListener is told. Callers then take
 * finished replies with read, either blocking or with a timeout. The receiver must be supplied,
 * through the constructor or setOutgoingMessageReceiver, before start.
 */
package net.syralia.edp.server;

import net.syralia.edp.common.message.IncomingMessageEnd;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.edp.common.message.ReceiverVisitor;
import net.syralia.edp.common.rci.RCIConstants;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.util.BlockingQueue;
import net.syralia.util.lang.ByteUtil;
import net.syralia.util.log.Log;

/**
  * The protocol side of <code>RCI</code>. This class is a facility 
  * provided by the protocol framework to simplify the handling of the 
  * <code>RCI</code> PDU's involved in an RCI conversation.
  *
  */

public class RCIFacility 
	implements IncomingMessageEnd, Facility, RCIConstants
{
	/**
	 * Result of the most recent write: ERR_NONE unless that write's request reported an error, and
	 * reset at the start of every write.
	 */
	private byte		writeErrorCode;

	private DeviceIdentifier	deviceID;

	private OutgoingMessageReceiver omr;

	private boolean started;
	
	private boolean tracing = false;
	
	private FacilityMessageListener messageListener;

	/**
	 * Finished replies in the order they were completed; read removes them.
	 */
	private BlockingQueue dataQ = new BlockingQueue();

	/**
	 * Reply being assembled, or null when none is in progress; while null, data, end and error
	 * packets are dropped or only logged.
	 */
	private RCIReply reply;

	private byte[] responseData;
	
	/**
	 * Index values into DIRECTION_LABELS; traceData throws for anything else.
	 */
	private static final int DIRECTION_RX				= 0;
	private static final int DIRECTION_TX				= 1;
	private static final String[] DIRECTION_LABELS		= { "received", "transmitted" };

	/** 
	  * Creates an <code>RCI</code> facility. The 
	  * <code>OutgoingMessageReceiver</code> must be set using <code>setOutgoingMessageReceiver</code> 
	  * before calling <code>start</code>.
	  */
	public RCIFacility() { this(null); }

	/** 
	  * Creates an <code>RCI</code> facility.
	  *
	  * @param		omr OutgoingMessageReceiver to receive outgoing messages.
	  */
	public RCIFacility(final OutgoingMessageReceiver omr) {
		this.omr = omr;
		this.started = false;
	    setMessageListener(null);
	}

    public FacilityMessageListener getMessageListener() {
        return messageListener;
    }

    /**
     * A null argument installs a listener that does nothing rather than storing null, so
     * notifyMessageReceived can call the listener without a check.
     */
    public void setMessageListener(final FacilityMessageListener messageListener) {
        if(null != messageListener) {
            this.messageListener = messageListener;
        } else {
            this.messageListener = new FacilityMessageListener() {
                public void messageReceived(final Facility facility) {}
            };
        }
    }

	public void setDeviceID(final DeviceIdentifier deviceID) {
		this.deviceID = deviceID;
	}

	public DeviceIdentifier getDeviceID() {
		return this.deviceID;
	}

	private void notifyMessageReceived() {
		messageListener.messageReceived(this);
	}

	public void receiveIncomingMessage(final Message m) {
		final byte[] data = m.getData();
		
		// Traced before any check, so empty and unknown packets still appear in the trace.
		traceData( DIRECTION_RX, data );
		
		// An empty packet has no opcode byte to switch on, so it is logged and dropped.
		if(data.length < 1) {
			Log.log(this,"No opcode in received message.",
                    4, 8708);
			return;
		}
		
		switch( data[INDX_OPCODE] ) {
			// An error packet finishes the reply in progress, with the received code as its
			// response code; if no reply is in progress the error is only logged.
			case OP_CODE_ERROR: {
				final byte errorCode = data[INDX_ERROR_CODE];
				Log.log(this,"Received unexpected client error. Code: " + errorCode,
						4, 8708);
				if(reply != null) {
					reply.setResponseCode(errorCode);

					handleReply();
				}

				break;
			}
			case OP_CODE_CMD_RPLY_START: {
				// Every start packet begins a new reply and discards any unfinished one.
				reply = new RCIReply();
				reply.addStart(data);
				// A start packet that already holds the whole reply is queued at once, without
				// waiting for an end packet.
				if(reply.isComplete()) handleReply();

				break;
			}
			case OP_CODE_CMD_RPLY_DATA_BLK: {
				// Data blocks that arrive without a preceding start are dropped silently.
				if(reply != null) reply.appendDataBlock(data);

				break;
			}
			case OP_CODE_CMD_RPLY_END: {
				if(reply != null) {
					reply.appendEnd(data);
					handleReply();
				}
				
				break;
			}
			default: {
				Log.log(this,"Received unexpected RCI message opcode: "+data[INDX_OPCODE],
						4, 8708);
				break;
			}
		}
	}
	
	/**
	 * The reply is queued before the listener is called, so a listener can read it straight away;
	 * clearing the field means the next reply needs a new start packet.
	 */
	private void handleReply() {
		dataQ.put(reply);
		reply = null;
		notifyMessageReceived();
	}

	public void setOutgoingMessageReceiver( final OutgoingMessageReceiver omr ) { this.omr = omr; }
	
	/**
	 * Waits with a timeout of Long.MAX_VALUE, so in effect it blocks until a reply is queued.
	 */
	public RCIReply read() { return readQueuedMessage(dataQ); }
	
	/**
	 * Returns null on timeout or interrupt, so the return value alone does not tell the two cases
	 * apart.
	 */
	public RCIReply read( final long timeout ) { return readQueuedMessage(dataQ, timeout); }

	private RCIReply readQueuedMessage( final BlockingQueue queue ) {
		return readQueuedMessage( queue, Long.MAX_VALUE );
	}

	/**
	 * An interrupt is logged, the interrupt status restored, and null returned.
	 */
	private RCIReply readQueuedMessage( final BlockingQueue queue, final long timeout ) {
		RCIReply reply = null;
		while(true) {
			try {
				reply = (RCIReply)queue.get( timeout );
			}
			catch( InterruptedException ie ) {
				Log.log(this,ie.toString());
				Thread.currentThread().interrupt();
				return null;
			}
			catch( BlockingQueue.TimeoutException te ) {
				// The log message reports the timeout as milliseconds.
				Log.log(this,"Timeout reading RCI message. [" + timeout + " msec]",
							1, 512);
				return null;
			}

			if(reply != null) {
				return reply;
			}
			else {
				return null;
			}
		}
	}
	
	/**
	 * Non-blocking check: true when read would return a queued reply without waiting.
	 */
	public boolean isMessage() { return dataQ.size()>0; }

	public void write( final byte[] data ) { write(data, FLD_COMPRESSION_NONE); }

	public void write( final byte[] data, final byte compression ) {
		// Reset first, so isWriteError and getWriteErrorCode describe only this call.
		writeErrorCode = ERR_NONE;
		final RCIRequest request = new RCIRequest(data, RCI_FACILITY_MAX_PACKET_SIZE, compression);

		byte[] requestPacket;
		
		// Sending stops at the first null packet or once the request reports an error; a packet
		// fetched while isError is already true is not sent.
		while ((requestPacket = request.getNextPacket()) != null && !request.isError() ) {
			traceData( DIRECTION_TX, requestPacket );
			omr.receiveOutgoingMessage(new MessageImpl(requestPacket));
		}
		// The code is read from the request after the loop, so it covers an error raised by any
		// packet.
		writeErrorCode = request.getErrorCode();
	}
	
	public boolean isWriteError() { return writeErrorCode != ERR_NONE; }
	
	public byte getWriteErrorCode() { return writeErrorCode; }
	
	/**
	 * Repeat calls return at once; only the outgoing receiver is started.
	 */
	public void start() {
		if(started) return;
		
		started = true;

		if(omr == null) {
			throw new RuntimeException(
				"The OutgoingMessageReceiver must be set before RCI can be started.");
		}
		omr.start();
	}
	
	public void stop() {}

	/**
	 * The visitor sees only the outgoing receiver.
	 */
	public void apply( final ReceiverVisitor visitor ) {
		visitor.visit( omr );
	}
	
	public boolean isMPschema() {
		return false;
	}
	
	public boolean isTracing() { return tracing; }
	
	public void setTracing( final boolean tracing ) {
		this.tracing = tracing;
		Log.log(this,"RCI tracing is now " + (tracing?"on.":"off."),
				2, 516);
	}
	
	private void traceData( final int direction, final byte[] data ) {
		// When tracing is off this returns before any formatting work.
		if( !tracing ) return;
		
		// Rejects any direction other than RX or TX before it is used to index DIRECTION_LABELS.
		switch(direction) {
			case DIRECTION_RX:
				break;
			case DIRECTION_TX:
				break;
			default: throw new IllegalArgumentException("direction");
		}
		Log.log(this,"RCI "+DIRECTION_LABELS[direction]+":\n" +
							(data!=null ? ByteUtil.dump(data) : "NULL"),
					2, 516);
	}
}
