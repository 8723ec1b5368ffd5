/*
 * Runs the EDP version handshake between a lower layer and an upper IncomingMessageReceiver. The
 * first incoming message must be exactly VERSION_SIZE bytes and hold a version in the supported
 * range. The bridge answers with an OK or ERR opcode through the OutgoingMessageReceiver and calls
 * every registered VersionListener. After an accepted version, later messages are passed up to
 * imr; after a rejection, all later messages are dropped. Outgoing messages pass through unchanged
 * at all times.
 */
package net.syralia.edp.server;

import java.util.ArrayList;
import java.util.Iterator;

import net.syralia.edp.common.VersionConstants;
import net.syralia.edp.common.message.IncomingMessageReceiver;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageBridge;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.edp.common.message.ReceiverVisitor;
import net.syralia.util.lang.ByteUtil;
import net.syralia.util.log.Log;

/**
 * Enforces the use of the defined EDP Version.
 */

public class Version implements MessageBridge {
	private static final VersionConstants VC = new VersionConstants();

    /**
     * Guarded by synchronizing on the list itself; the same listener may be added more than once.
     */
    private ArrayList listeners;

    private IncomingMessageReceiver imr;

    private OutgoingMessageReceiver omr;

    private boolean started;

    /**
     * Last decoded version; it keeps its default of 0 when the first message had the wrong length,
     * and that 0 is what the ERR log then prints.
     */
    private int version;

    /**
     * Together with versionInvalid this gives three states: handshake pending, accepted (defined
     * and not invalid), or rejected (both true); neither flag is ever cleared here.
     */
    private boolean versionDefined;

    private boolean versionInvalid;

    public Version () { this(null, null); }

    public Version (final IncomingMessageReceiver imr) { this(imr, null); }

    public Version (final OutgoingMessageReceiver omr) { this(null, omr); }

    public Version (final IncomingMessageReceiver imr, final OutgoingMessageReceiver omr) {
        this.imr = imr;
        this.omr = omr;
        this.started = false;
        this.listeners=new ArrayList();
        versionDefined = false;
        versionInvalid = false;
	}

    /**
     * This allows us to register more than one VersionListener.
     * The results are broadcasted to all VersionListener(s).
     */
    public void setVersionListener (final VersionListener versionListener) {
        synchronized(listeners) {
            listeners.add(versionListener);
        }
    }

    /*
     * But some may prefer to call this obviously named method which suggests
     * more than one listener.
     */
    public void addVersionListener (final VersionListener versionListener) {
        synchronized(listeners) {
            listeners.add(versionListener);
        }
    }

    public void setOutgoingMessageReceiver( final OutgoingMessageReceiver omr ) {
        this.omr = omr;
    }

    public void setIncomingMessageReceiver( final IncomingMessageReceiver imr ) {
        this.imr = imr;
    }

    /**
     * Not gated by the handshake state; outgoing messages are forwarded even before a version has
     * been received.
     */
    public void receiveOutgoingMessage(final Message m) {
        omr.receiveOutgoingMessage(m);
    }

    /**
     * Synchronized so that two messages arriving together cannot both be treated as the handshake
     * message.
     */
    public synchronized void receiveIncomingMessage(final Message m) {
		if (!versionDefined) {
	        final byte[] data = m.getData();

    	    // A first message of any other length is treated as a bad version and ends the
    	    // handshake, rather than being skipped.
    	    if(data.length != VersionConstants.VERSION_SIZE) {
        	    Log.log(this, "No version in received message.",
                    	4, 8708);
		        handleVersionERR();
	    	}
	    	else {
			    handleVersion(data);
			}
		}
		else {
			// In the rejected state the message is dropped silently.
			if (!versionInvalid) {
				imr.receiveIncomingMessage(m);
	        }
		}
	}

    private void handleVersion(final byte[] data) {
		// The version is decoded from VERSION_SIZE bytes starting at VERSION_INDEX.
		version = ByteUtil.getMultiByte (data, VersionConstants.VERSION_INDEX, VersionConstants.VERSION_SIZE);

		if (versionSupported(version)) {
			handleVersionOK();
		} 
		else {
			handleVersionERR();
		}
    }

	private void handleVersionOK() {
        Log.log(this, "Version is " + version + ".",
                1, 8260);

		// The accepted state is set before OK is sent and before the listeners are called.
		versionDefined = true;
		sendVersionOK();

        if(listeners.size() > 0) {
          synchronized(listeners) {
              for(final Iterator i = listeners.iterator(); i.hasNext();) {
                  final VersionListener vl = (VersionListener) i.next();

                  //* NOTE: *** Might want to use a Queue and notifier thread to prevent
                  //* this loop from blocking.
                  vl.versionDone (version);
              }
          }
        }
	}

	private void handleVersionERR() {
        Log.log(this, "Illegal version " + version + " in received message.",
                4, 8708);

		// Setting both flags ends the handshake and makes every later incoming message be dropped.
		versionInvalid = true;
		versionDefined = true;
		sendVersionERR();

        if(listeners.size() > 0) {
          synchronized(listeners) {
              for(final Iterator i = listeners.iterator(); i.hasNext();) {
                  final VersionListener vl = (VersionListener) i.next();

                  //* NOTE: *** Might want to use a Queue and notifier thread to prevent
                  //* this loop from blocking.
                  vl.versionFailure ();
              }
          }
        }
	}

	/**
	 * Inclusive at both ends: with bounds of, say, 1 and 3, versions 1, 2 and 3 pass, while 0 and
	 * 4 fail.
	 */
	private boolean versionSupported(final int version) {
	    return (version >= VersionConstants.VERSION_FIRST) && (version <= VersionConstants.VERSION_LATEST);
	}

	private void sendVersionOK() {
		// The answer is only the OK opcode, written as VERSION_OPC_SIZE bytes at
		// VERSION_OPC_INDEX.
		final byte[] data = new byte[VersionConstants.VERSION_OPC_SIZE];
		ByteUtil.setMultiByte (data, VersionConstants.VERSION_OPC_INDEX, VersionConstants.VERSION_OPC_SIZE, VersionConstants.VERSION_OPC_OK);

		final MessageImpl m = new MessageImpl(data);
		omr.receiveOutgoingMessage(m);
	}

	private void sendVersionERR() {
		final byte[] data = new byte[VersionConstants.VERSION_OPC_SIZE];
		ByteUtil.setMultiByte (data, VersionConstants.VERSION_OPC_INDEX, VersionConstants.VERSION_OPC_SIZE, VersionConstants.VERSION_OPC_ERR);

		final MessageImpl m = new MessageImpl(data);
		Log.log(this, "Version Error",
                1, 8708);
		omr.receiveOutgoingMessage(m);
	}

    /**
     * Both receivers must be set; imr is checked and started before omr is checked.
     */
    public void start() {
        if(started) return;

        started = true;

        if(imr == null) {
            throw new RuntimeException(
                    "The IncomingMessageReceiver must be set before Version can be started.");
        }

        imr.start();

        if(omr == null) {
            throw new RuntimeException(
                    "The OutgoingMessageReceiver must be set before Version can be started.");
        }

        omr.start();
    }

    public void stop() {
    }

    /**
     * Visits the incoming receiver first, then the outgoing one.
     */
    public void apply( final ReceiverVisitor visitor ) {
        visitor.visit( imr );
        visitor.visit( omr );
    }
}
