package net.syralia.edp.common.message;

import java.util.LinkedList;

/**
 * Allows a MessageComponent to be bridged without messages being received
 * concurrently in the original thread.  Useful for applications who want to
 * make their code look sequential and synchronous even though the algorithms
 * controlling that logic may use other threads.
 *
 * Only one of getIncomingMessage and receiveIncomingMessage may be called at
 * a time.
 */
public class SyncMessageAdapter implements IncomingMessageEnd {

    private OutgoingMessageReceiver omr;
    private boolean started;

    /**
     * FIFO of incoming messages waiting for getIncomingMessage.
     */
    LinkedList messageQueue;

    public SyncMessageAdapter() {
        this(null);
    }

    public SyncMessageAdapter(OutgoingMessageReceiver omr) {
        this.omr = omr;
        messageQueue = new LinkedList();
        started = false;
    }

    /**
     * Throws NullPointerException if no receiver has been set.
     */
    public void sendOutgoingMessage(Message msg) {
        omr.receiveOutgoingMessage(msg);
    }

    /**
     * Blocks until a message arrives and then returns the oldest one.
     */
    public synchronized Message getIncomingMessage() {
        while (messageQueue.isEmpty()) {
            try {
                // An interrupt does not end the wait; the loop checks the queue and waits again.
                wait();
            } catch (InterruptedException e) {
                // Do nothing
            }
        }
        return (Message)messageQueue.removeFirst();
    }

    public void setOutgoingMessageReceiver(OutgoingMessageReceiver omr) {
        this.omr = omr;
    }

    public synchronized void receiveIncomingMessage(Message msg) {
        messageQueue.addLast(msg);
        // Wakes every waiter; each one rechecks the queue under the lock.
        notifyAll();
    }

    /**
     * Only the first call has any effect; the flag is set before the null check.
     */
    public void start() {
        if(started) return;

        started = true;

        if(omr == null)
            throw new RuntimeException("The OutgoingMessageReceiver must " +
                                       "be set before Security can " +
                                       "be started.");
        omr.start();
    }

    public void stop() {
        // Do nothing
    }

    /**
     * Visits only the outgoing receiver.
     */
    public void apply(ReceiverVisitor v) {
        v.visit(omr);
    }
}
