package net.syralia.edp.common.message;

/**
 * Accepts outgoing messages and sends incoming ones to a receiver.
 */
public interface OutgoingMessageEnd
  extends OutgoingMessageReceiver, IncomingMessageTransmitter {
    /**
     * Receives outgoing messages.
     *
     * <b>do not throw runtime exceptions from here unless you want to
     * crash the thread that called you</b>
     */
    void receiveOutgoingMessage(Message msg);

    /**
     * Sets the IncomingMessageReceiver, where all internal incoming messages
     * are sent.
     */
    void setIncomingMessageReceiver(IncomingMessageReceiver imr);
}
