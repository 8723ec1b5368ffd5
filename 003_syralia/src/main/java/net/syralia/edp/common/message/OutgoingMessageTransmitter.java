/*
 * A MessageComponent that adds a setter for an OutgoingMessageReceiver.
 */
package net.syralia.edp.common.message;

public interface OutgoingMessageTransmitter extends MessageComponent {
    void setOutgoingMessageReceiver(OutgoingMessageReceiver omr);
}
