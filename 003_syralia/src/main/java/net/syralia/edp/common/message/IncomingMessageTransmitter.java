/*
 * A MessageComponent that adds a setter for an IncomingMessageReceiver.
 */
package net.syralia.edp.common.message;

public interface IncomingMessageTransmitter extends MessageComponent {
    void setIncomingMessageReceiver(IncomingMessageReceiver imr);
}
