/*
 * Carries one upper-layer protocol over a shared Multiplexer: outgoing messages go to the
 * multiplexer tagged with this subchannel's code, and incoming messages the multiplexer routes
 * here pass to the receiver set through setIncomingMessageReceiver. That receiver must be set
 * before start or any incoming message, or a RuntimeException is thrown.
 */
package net.syralia.edp.common;

import net.syralia.edp.common.message.IncomingMessageReceiver;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.OutgoingMessageEnd;
import net.syralia.edp.common.message.ReceiverVisitor;

/**
 * Coordinates with a Multiplexer to carry one of several
 * upper layer protocols over a single lower layer object.
 */

public class MultiplexerSubchannel implements OutgoingMessageEnd, IncomingMessageReceiver
{
    private Multiplexer mx;
    /**
     * Two-byte value the Multiplexer prepends to outgoing data and keys incoming routing on.
     */
    private int code;
    private IncomingMessageReceiver imr;
    private boolean started;

    public MultiplexerSubchannel ( Multiplexer mx , int code )
    {
        this.mx = mx;
        this.code = code;
        started = false;
    }

    public void receiveOutgoingMessage ( Message msg )
    {
        // The Multiplexer prefixes code as two bytes, so a 5-byte message leaves as 7 bytes.
        mx.receiveOutgoingMessage ( msg , code );
    }

    public void setIncomingMessageReceiver ( IncomingMessageReceiver imr )
    {
        this.imr = imr;
    }

    public void receiveIncomingMessage ( Message msg )
    {
        if ( null == imr )
        {
            throw new RuntimeException ( "MultiplexerSubchannel: No IncomingMessageReceiver set." );
        }

        imr.receiveIncomingMessage ( msg );
    }

    public void start ()
    {
        // Don't let this method be called again.
        if ( started )
            return;

        // Set before the receiver check, so after a failed start later calls return without
        // retrying.
        started = true;

        // Check there are receivers, start 'em
        if ( null == imr )
        {
            throw new RuntimeException ( "The IncomingMessageReceiver must be set before Discovery can be started." );
        }

        imr.start ();
    }

    public void stop()
    {
    }

    public void apply ( ReceiverVisitor visitor )
    {
        visitor.visit ( imr );
    }
}
