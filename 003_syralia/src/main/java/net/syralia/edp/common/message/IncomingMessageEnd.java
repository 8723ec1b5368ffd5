package net.syralia.edp.common.message;

/**
 * Receives incoming messages and sends outgoing ones to a receiver it is given.
 */
public interface IncomingMessageEnd
  extends OutgoingMessageTransmitter, IncomingMessageReceiver {
    /**
     * Sets the OutgoingMessageReceiver, where all internal outgoing messages
     * are sent.
     */
    void setOutgoingMessageReceiver(OutgoingMessageReceiver omr);

    /**
     * Receives incoming messages.
     *
     * <b>do not throw runtime exceptions from here unless you want to
     * crash the thread that called you</b>
     */
    void receiveIncomingMessage(Message msg);
}
