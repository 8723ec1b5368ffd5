package net.syralia.edp.common.message;

/**
 * Carries both directions and joins an incoming end to an outgoing end.
 */
public interface MessageBridge extends OutgoingMessageEnd, IncomingMessageEnd {
    void setOutgoingMessageReceiver(OutgoingMessageReceiver omr);
    /**
     * Receives outgoing messages.
     * @see #setOutgoingMessageReceiver(OutgoingMessageReceiver)
     */
    void receiveOutgoingMessage(Message msg);

    /**
     * Receives incoming messages.
     *
     * <b>do not throw runtime exceptions from here unless you want to
     * crash the thread that called you</b>
     */
    void receiveIncomingMessage(Message msg);
    /**
     * Here, all inward messages go to the given receiver.
     */
    void setIncomingMessageReceiver(IncomingMessageReceiver imr);
}
