package net.syralia.edp.common.message;

/**
 * Visitor pattern for navigating the message chain.
 */
public interface ReceiverVisitor {
    /**
     * Either visit method may receive null when a link is unset.
     */
    void visit(IncomingMessageReceiver imr);
    void visit(OutgoingMessageReceiver omr);
}
