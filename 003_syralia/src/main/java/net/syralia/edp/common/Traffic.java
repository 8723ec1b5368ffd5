/*
 * Passes each message straight on to the next incoming or outgoing receiver, adding its data
 * length to a per-direction counter, so the totals reflect message payloads at this point of the
 * chain. Both receivers must be set, by constructor or setter, before start, which then starts
 * them in turn.
 */
package net.syralia.edp.common;

import net.syralia.edp.common.message.IncomingMessageReceiver;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageBridge;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.edp.common.message.ReceiverVisitor;

/**
 * MessageBridge that counts the bytes sent and received at various stages.
 * Note, that this counts bytes that are within messages, so transport layer
 * counts, such as TCP or HTTP handshakes are not counted.
 */

public class Traffic
    implements MessageBridge {

    private IncomingMessageReceiver imr;
    private OutgoingMessageReceiver omr;
    private int bytesIn;
    private int bytesOut;
    private boolean started;

    public Traffic() {
        this(null,null);
    }

    public Traffic(IncomingMessageReceiver imr) {
        this(imr,null);
    }

    public Traffic(OutgoingMessageReceiver omr) {
        this(null,omr);
    }

    public Traffic(IncomingMessageReceiver imr, OutgoingMessageReceiver omr) {
        this.imr = imr;
        this.omr = omr;
        bytesIn = 0;
        bytesOut = 0;
        started = false;
    } 

    public int getBytesIn() {
        return bytesIn;
    }

    public int getBytesOut() {
        return bytesOut;
    }

    public void resetCounters() {
        bytesIn = 0;
        bytesOut = 0;
    }

    public void setOutgoingMessageReceiver (OutgoingMessageReceiver omr) {
        this.omr = omr;
    }

    public void setIncomingMessageReceiver (IncomingMessageReceiver imr) {
        this.imr = imr;
    }

    public void receiveOutgoingMessage(Message msg) {
        // The length is added before forwarding, so a message whose receiver then throws is still
        // counted; the int total wraps to negative after 2^31-1 bytes.
        bytesOut += msg.getData().length;
        omr.receiveOutgoingMessage(msg);
    }

    /**
     * Synchronized, so concurrent incoming deliveries neither lose counts nor reach the downstream
     * receiver at the same time through this object; the outgoing path has no such lock.
     */
    public synchronized void receiveIncomingMessage(Message msg) {
        bytesIn += msg.getData().length;
        imr.receiveIncomingMessage(msg);
    }

    public void start() {
        if (started)
            return;
        // The flag is set before the null checks, so after one of them throws, later calls return
        // at once; when only omr is missing, imr has already been started.
        started = true;
        if (imr != null) {
            imr.start();
        } else {
            throw new RuntimeException("The IncomingMessageReceiver must be "+
                "set before Traffic can be started.");
        }
        if (omr != null) {
            omr.start();
        } else {
            throw new RuntimeException("The OutgoingMessageReceiver must be "+
                "set before Traffic can be started.");
        }
    }

    //currently a no-op. but might need to do something here in the future.
    public void stop() {
    }

    /**
     * Both receivers are handed to the visitor even if one is still null.
     */
    public void apply(ReceiverVisitor visitor) {
        visitor.visit(imr);
        visitor.visit(omr);
    }

}
