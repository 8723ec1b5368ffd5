/*
 * Carries transparent serial traffic: each outgoing call builds a frame with one opcode byte in
 * front and hands it to the OutgoingMessageReceiver. Incoming frames are dispatched on their first
 * byte. Data frames are queued whole in dataQ and announced to the FacilityMessageListener; read
 * later takes one off and returns its payload without the opcode. Break, settings and signals
 * replies and alerts are parsed and passed straight to the SerialPortStatusChangedListener on the
 * receiving thread, and are never queued. Both listeners default to objects that do nothing, so
 * dispatch needs no null checks; start needs the outgoing receiver to be set.
 */
package net.syralia.edp.server;

import net.syralia.edp.common.message.IncomingMessageEnd;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.edp.common.message.ReceiverVisitor;
import net.syralia.edp.common.ts.Break;
import net.syralia.edp.common.ts.BreakMessage;
import net.syralia.edp.common.ts.Settings;
import net.syralia.edp.common.ts.SettingsMessage;
import net.syralia.edp.common.ts.SignalsAlert;
import net.syralia.edp.common.ts.SignalsAlertMask;
import net.syralia.edp.common.ts.SignalsMessage;
import net.syralia.edp.common.ts.SignalsReadReply;
import net.syralia.edp.common.ts.SignalsWriteReply;
import net.syralia.edp.common.ts.SignalsWriteRequest;
import net.syralia.edp.common.ts.TSConstants;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.util.BlockingQueue;
import net.syralia.util.ByteBuffer;
import net.syralia.util.lang.ByteUtil;
import net.syralia.util.log.Log;

  /**
  *
  * The protocol side of <code>TransparentSerial</code>. This class is a facility
  * provided by the protocol framework to simplify the handling of the
  * <code>TS</code> PDU's.
  * 
  */

public class TransparentSerial 
	implements IncomingMessageEnd, Facility 
{
	/**
	 * Only stored and returned; no code in this class reads it.
	 */
	private DeviceIdentifier	deviceID;

	private OutgoingMessageReceiver omr;

	private boolean started;

	private boolean tracing = false;

	private FacilityMessageListener messageListener;

	/**
	 * Receives every incoming frame except data frames; it is never null after construction.
	 */
	private SerialPortStatusChangedListener statusListener;

	/**
	 * Holds whole data Messages with their opcode byte; the opcode is stripped only in
	 * readQueuedMessage.
	 */
	private BlockingQueue dataQ = new BlockingQueue();

	private byte[] responseData;

	private ByteBuffer buffer = new ByteBuffer();

	/**
	 * Index values into DIRECTION_LABELS; traceData throws for anything else.
	 */
	private static final int DIRECTION_RX				= 0;
	private static final int DIRECTION_TX				= 1;
	private static final String[] DIRECTION_LABELS		= { "received", "transmitted" };

	/**
	 * Creates a <code>TS</code> facility. The
	 * <code>OutgoingMessageReceiver</code> must be set using <code>setOutgoingMessageReceiver</code>
	 * before calling <code>start</code>.
	 */
	public TransparentSerial() { this(null); }

	/**
	 * Creates a <code>TS</code> facility.
	 *
	 * @param		omr OutgoingMessageReceiver to receive outgoing messages.
	 */
	public TransparentSerial(final OutgoingMessageReceiver omr) {
		// May be null here; start throws if it is still unset then.
		this.omr = omr;
		this.started = false;
	    // Going through the setters with null installs the no-op defaults, so both listeners are
	    // non-null from construction.
	    setMessageListener(null);
	    setStatusListener(null);
	}

    public FacilityMessageListener getMessageListener() {
        return messageListener;
    }

    /**
     * A null argument installs a listener that does nothing rather than storing null, so
     * notifyMessageReceived can call it without a check.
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

	/**
	 * A null argument installs a listener with empty bodies for all seven callbacks, so status
	 * frames are then dropped silently instead of causing a null dereference.
	 */
	public void setStatusListener(final SerialPortStatusChangedListener statusListener) {
		if(null != statusListener) {
            this.statusListener = statusListener;
        } else {
            this.statusListener = new SerialPortStatusChangedListener() {
                public void breakReceived(final Break b) {}
                public void settingsReadReceived(final Settings s) {}
                public void settingsWriteReceived(final Settings s) {}
				public void settingsWriteFailed(final Settings s) {}
				public void signalsReadReceived(final SignalsReadReply reply) {}
				public void signalsWriteReceived(final SignalsWriteReply reply) {}
				public void signalsAlertReceived(final SignalsAlert alert) {}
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

		// An empty frame has no opcode byte to switch on, so it is logged and dropped.
		if(data.length < 1) {
			Log.log(this,"No opcode in received message.",
					4, 8708);
			return;
		}

		// Masking with 0xFF and casting back yields the same byte, so the cases compare against
		// the raw first byte.
		final byte opcode = (byte)(data[TSConstants.OPCODE_INDEX] & 0xFF);

		switch(opcode) {
			// Only data frames reach the queue and the message listener; every other case below
			// goes straight to the status listener.
			case TSConstants.OPCODE_DATA_RECEIVE: {
				handleDataReceive(m);
				break;
			}
			case TSConstants.OPCODE_RECEIVE_BREAK: {
				handleReceiveBreak(data);
				break;
			}
			case TSConstants.OPCODE_SETTINGS_READ_REPLY: {
				handleSettingsReadReply(data);
				break;
			}
			case TSConstants.OPCODE_SETTINGS_WRITE_REPLY: {
				handleSettingsWriteReply(data);
				break;
			}
			case TSConstants.OPCODE_SIGNALS_READ_REPLY: {
				handleSignalsReadReply(data);
				break;
			}
			case TSConstants.OPCODE_SIGNALS_WRITE_REPLY: {
				handleSignalsWriteReply(data);
				break;
			}
			case TSConstants.OPCODE_SIGNALS_ALERT: {
				handleSignalsAlert(data);
				break;
			}
			// Unknown opcodes are logged and dropped; nothing is queued and no listener is called.
			default: {
				Log.log(this,"Received unexpected TS message opcode: "+opcode,
						4, 8708);
				break;
			}
		}
	}

	private void handleDataReceive(final Message m) {
		// The tracing test sits here because traceData itself does not check the flag.
		if(tracing) traceData(DIRECTION_RX, m.getData());

		// Queued before the listener is called, so a listener can read the frame straight away.
		dataQ.put(m);
		notifyMessageReceived();
	}

	private void handleReceiveBreak(final byte[] data) {
		// Break fields are parsed from DATA_INDEX, after the opcode.
		final Break t = BreakMessage.parseMessage(data, TSConstants.DATA_INDEX);

		statusListener.breakReceived(t);
	}

	private void handleSettingsReadReply(final byte[] data) {
		final Settings s = SettingsMessage.parseMessage(data, TSConstants.DATA_INDEX);

		statusListener.settingsReadReceived(s);
	}

	private void handleSettingsWriteReply(final byte[] data) {
		// The status byte has its own index and the settings follow from
		// SETTINGS_WRITE_REPLY_SETTINGS_INDEX.
		final byte res = data[TSConstants.SETTINGS_WRITE_REPLY_STATUS_INDEX];

		// Settings are parsed whatever the status, so the failure callback also receives them.
		final Settings s = SettingsMessage.parseMessage(data, TSConstants.SETTINGS_WRITE_REPLY_SETTINGS_INDEX);

		// Only the exact SUCCESSFUL value counts as success; any other status byte goes to
		// settingsWriteFailed.
		if(res == TSConstants.SETTINGS_WRITE_REPLY_SUCCESSFUL)
			statusListener.settingsWriteReceived(s);
		else
			statusListener.settingsWriteFailed(s);
	}

	private void handleSignalsReadReply(final byte[] data) {
		final SignalsReadReply s = SignalsMessage.parseReadReply(data, TSConstants.DATA_INDEX);

		statusListener.signalsReadReceived(s);
	}

	private void handleSignalsWriteReply(final byte[] data) {
		final SignalsWriteReply s = SignalsMessage.parseWriteReply(data, TSConstants.DATA_INDEX);

		statusListener.signalsWriteReceived(s);
	}

	private void handleSignalsAlert(final byte[] data) {
		final SignalsAlert s = SignalsMessage.parseAlert(data, TSConstants.DATA_INDEX);
		
		statusListener.signalsAlertReceived(s);
	}

	public void setOutgoingMessageReceiver( final OutgoingMessageReceiver omr ) { this.omr = omr; }

	/**
	 * Waits with a timeout of Long.MAX_VALUE, so in effect it blocks until a data frame is queued.
	 */
	public byte[] read() { return readQueuedMessage(dataQ); }

	/**
	 * Returns null on timeout or interrupt, so the return value alone does not tell the two cases
	 * apart.
	 */
	public byte[] read( final long timeout ) { return readQueuedMessage(dataQ, timeout); }

	private byte[] readQueuedMessage( final BlockingQueue queue ) {
		return readQueuedMessage( queue, Long.MAX_VALUE );
	}

	private byte[] readQueuedMessage( final BlockingQueue queue, final long timeout ) {
		Message m = null;
		while(true) {
			try {
				m = (Message)queue.get( timeout );
			}
			catch( InterruptedException ie ) {
				Log.log(this,ie.toString());
				// The interrupt flag is restored before returning null, so code further up the
				// stack still sees the interrupt.
				Thread.currentThread().interrupt();
				return null;
			}
			catch( BlockingQueue.TimeoutException te ) {
				// The log message reports the timeout as milliseconds.
				Log.log(this,"Timeout reading serial message. [" + timeout + " msec]",
							1, 512);
				return null;
			}

			if(m != null) {
				final byte[] data = m.getData();

				// Drops the leading opcode byte: a 5-byte frame [op, a, b, c, d] yields [a, b, c,
				// d], and a frame holding only the opcode yields an empty array.
				final byte[] result = new byte[data.length-1];
				System.arraycopy(
					data,		// source
					1,				// src position
					result,			// destination
					0,				// dst position
					data.length-1);	// length

				return result;
			}
			else {
				return null;
			}
		}
	}

	/**
	 * Builds opcode plus payload: a 3-byte input becomes a 4-byte frame with OPCODE_DATA_SEND at
	 * OPCODE_INDEX and the input copied from position 1; an empty input sends the opcode alone.
	 */
	public void write( final byte[] data ) {
		final byte[] realData = new byte[data.length+1];

		realData[TSConstants.OPCODE_INDEX] = TSConstants.OPCODE_DATA_SEND;

		System.arraycopy(
			data,		// source
			0,				// src position
			realData,		// destination
			1,				// dst position
			data.length);	// length

		// Traced after assembly, so the logged frame includes the opcode byte.
		if(tracing) traceData(DIRECTION_TX, realData);

		omr.receiveOutgoingMessage(new MessageImpl(realData));
	}

	/**
	 * The request is the opcode alone and nothing waits for an answer; the reply arrives later
	 * through settingsReadReceived.
	 */
	public void sendSettingsRead() {
		final byte[] data = new byte[1];

		data[TSConstants.OPCODE_INDEX] = TSConstants.OPCODE_SETTINGS_READ_REQUEST;

		final Message m = new MessageImpl(data);

		omr.receiveOutgoingMessage(m);
	}

	public void sendSettingsWrite(final Settings s) {
		// Fixed 9-byte frame: the opcode, then whatever SettingsMessage writes from DATA_INDEX,
		// which must fit in the rest of the array.
		final byte[] data = new byte[9];

		data[TSConstants.OPCODE_INDEX] = TSConstants.OPCODE_SETTINGS_WRITE_REQUEST;

		SettingsMessage.writeMessage(s, data, TSConstants.DATA_INDEX);

		final Message m = new MessageImpl(data);

		omr.receiveOutgoingMessage(m);
	}

	/**
	 * The reply arrives later through signalsReadReceived.
	 */
	public void sendSignalsRead() {
		final byte[] data = new byte[1];

		data[TSConstants.OPCODE_INDEX] = TSConstants.OPCODE_SIGNALS_READ_REQUEST;

		final Message m = new MessageImpl(data);

		omr.receiveOutgoingMessage(m);
	}

	public void sendSignalsWrite(final SignalsWriteRequest s) {
		// Fixed 11-byte frame: the opcode, then the request encoded by SignalsMessage from
		// DATA_INDEX; sendSignalsAlertMask uses the same size.
		final byte[] data = new byte[11];

		data[TSConstants.OPCODE_INDEX] = TSConstants.OPCODE_SIGNALS_WRITE_REQUEST;

		SignalsMessage.writeMessage(s, data, TSConstants.DATA_INDEX);

		final Message m = new MessageImpl(data);

		omr.receiveOutgoingMessage(m);
	}

	public void sendSignalsAlertMask(final SignalsAlertMask s) {
		// Same 11-byte layout as sendSignalsWrite, with the mask encoded from DATA_INDEX.
		final byte[] data = new byte[11];

		data[TSConstants.OPCODE_INDEX] = TSConstants.OPCODE_SIGNALS_ALERT_MASK;

		SignalsMessage.writeMessage(s, data, TSConstants.DATA_INDEX);

		final Message m = new MessageImpl(data);

		omr.receiveOutgoingMessage(m);
	}

	public void sendBreak(final Break b) {
		// Fixed 3-byte frame: the opcode followed by the break encoded by BreakMessage from
		// DATA_INDEX.
		final byte[] data = new byte[3];

		data[TSConstants.OPCODE_INDEX] = TSConstants.OPCODE_SEND_BREAK;

		BreakMessage.writeMessage(b, data, TSConstants.DATA_INDEX);

		final Message m = new MessageImpl(data);

		omr.receiveOutgoingMessage(m);
	}

	/**
	 * Repeat calls return at once; only the outgoing receiver is started, while incoming frames
	 * are pushed in by whoever calls receiveIncomingMessage.
	 */
	public void start() {
		if(started) return;

		started = true;

		if(omr == null) {
			throw new RuntimeException(
				"The OutgoingMessageReceiver must be set before Discovery can be started.");
		}
		omr.start();
	}

	public void stop() {}

	public void apply( final ReceiverVisitor visitor ) {
		// The visitor sees only the outgoing receiver.
		visitor.visit( omr );
	}

	public boolean isMPschema() {
		return false;
	}

	public boolean isTracing() { return tracing; }

	public void setTracing( final boolean tracing ) {
		// The change is logged whether tracing is turned on or off.
		this.tracing = tracing;
		Log.log(this,"Transparent serial tracing is now " + (tracing?"on.":"off."),
				2, 516);
	}

	private void traceData( final int direction, final byte[] data ) {
		// Nothing here checks the tracing flag, so callers test it first; the switch rejects
		// directions other than RX and TX before they index DIRECTION_LABELS.
		switch(direction) {
			case DIRECTION_RX:
				break;
			case DIRECTION_TX:
				break;
			default: throw new IllegalArgumentException("direction");
		}
		// The dump is given 1 and data.length-1, the same span that readQueuedMessage copies out
		// after the opcode byte.
		Log.log(this,"Transparent serial "+DIRECTION_LABELS[direction]+":\n" +
							ByteUtil.dump(data, 1, data.length-1),
					2, 516);
	}
}
