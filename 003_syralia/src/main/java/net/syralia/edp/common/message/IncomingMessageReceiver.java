package net.syralia.edp.common.message;

/**
 * Node that accepts messages travelling inward.
 */
public interface IncomingMessageReceiver extends MessageComponent {
    /**
     * Receives incoming messages.
     *
     * <b>do not throw runtime exceptions from here unless you want to
     * crash the thread that called you</b>
     */
    void receiveIncomingMessage(Message msg);
}
