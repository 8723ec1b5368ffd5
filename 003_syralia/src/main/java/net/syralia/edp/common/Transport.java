package net.syralia.edp.common;

import net.syralia.edp.common.message.OutgoingMessageEnd;
import net.syralia.protocol.common.ProtocolTransport;

/**
 * Interface for the 'final' stage of EDP processing, 
 * Message Sending.
 * 
 */
public interface Transport 
    extends OutgoingMessageEnd,
            ProtocolTransport 
    {

    /**
     * Register interest in (fatal) write errors
     */
    void addWriteErrorListener(TransportWriteErrorListener listener);
    /**
     * Listeners are told only about write failures; read failures are reported by other means.
     */
    void removeWriteErrorListener(TransportWriteErrorListener listener);
}
