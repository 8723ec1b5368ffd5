package net.syralia.edp.common.message;

/**
 * Node that accepts messages travelling outward.
 */
public interface OutgoingMessageReceiver extends MessageComponent {
    /**
     * Receives outgoing messages.
     *
     * <b>do not throw runtime exceptions from here unless you want to
     * crash the thread that called you</b>
     */
    void receiveOutgoingMessage(Message msg);
}
