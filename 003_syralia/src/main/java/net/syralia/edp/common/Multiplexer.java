package net.syralia.edp.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.syralia.edp.common.message.IncomingMessageEnd;
import net.syralia.edp.common.message.IncomingMessageReceiver;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.OutgoingMessageEnd;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.edp.common.message.ReceiverVisitor;
import net.syralia.util.lang.ByteUtil;
import net.syralia.util.log.Log;

/**
 * The multiplexer sends any messages that it receives off to a different
 * subprotocol with that identifies its self by a two byte code. The
 * incoming messages are directed at a different IncomingMessageHandler
 * depending on the code.
 */

//  2   Code    Either 0000 or the code specific to this layered protocol.
// ---------------------------------------------------------------------
//  n   Data    All other data.

public class Multiplexer implements IncomingMessageEnd
{
    /**
     * Not used in the code shown here.
     */
    private static final int MP_LAYER = 16;

    /** The receiver for outgoing messages to the lower layer. */
    private OutgoingMessageReceiver omr;

    /** The next object in the chain may handle only a subset of the parameters
     * so we hand each one off to a new object so it doesn't see anything it doesn't want. */

    private Map subchannels;
    private boolean started;

    public Multiplexer ()
    {
        this ( null );
    }

    public Multiplexer ( OutgoingMessageReceiver omr )
    {
        this.omr = omr;
        subchannels = new HashMap ();
        started = false;
    }

    public void setOutgoingMessageReceiver ( OutgoingMessageReceiver omr )
    {
        this.omr = omr;
    }

    /**
     * Each call creates a new subchannel and replaces any earlier one for the same code, so call
     * this once per code.
     */
    public OutgoingMessageEnd getSubchannel ( int code )
    {
        // Out of range codes are only logged and still registered; setMultiByte then writes just
        // the low 2 bytes.
        if ( code < 0x0000 || code > 0x0000ffff )
            Log.log ( this , "Illegal code" , 8 , 8708 );

        // Wrap the code in an Integer for the map.
        Integer key = new Integer ( code );
        MultiplexerSubchannel multiplexerSubchannel = new MultiplexerSubchannel ( this , code );
        subchannels.put ( key , multiplexerSubchannel );
        return ( multiplexerSubchannel );
    }

    /**
     * Send the given message through the subprotocol specified by the given code.
     *
     * @param msg the message to be sent.
     * @param code the code for the subprotocol to send to.
     */

    public void receiveOutgoingMessage ( Message msg , int code )
    {
        int length = msg.getLength ();
        byte[] bytmsg = msg.getData ();
        // Prefixes the 2 byte big-endian code, e.g. code 0x0102 gives 01 02 then the data.
        byte[] prepend_bytmsg = new byte[length + 2];
        ByteUtil.setMultiByte ( prepend_bytmsg , 0 , 2 , code );
        System.arraycopy ( bytmsg , 0 , prepend_bytmsg , 2 , length );
        Message newMsg = new MessageImpl ( prepend_bytmsg );
        ((MessageImpl) newMsg).setAllParameters ( msg );
        omr.receiveOutgoingMessage ( newMsg );
    }

    /**
     * Receives a message from the lower layer, and forwards it on the appropriate
     * subchannel with the 2-byte code stripped off.
     */

    public void receiveIncomingMessage ( Message msg )
    {
        byte[] bytmsg = msg.getData ();
        // Messages too short for a code are dropped with a log entry.
        if ( bytmsg.length < 2 )
        {
            Log.log ( this , "Must have at least 2 bytes in message." , 4 , 8708 );
            return;
        }

        int code = ByteUtil.getMultiByte ( bytmsg , 0 , 2 );
        byte[] stripped_bytmsg = new byte[bytmsg.length - 2];
        System.arraycopy ( bytmsg , 2 , stripped_bytmsg , 0 , stripped_bytmsg.length );
        Message newMsg = new MessageImpl ( stripped_bytmsg );
        ((MessageImpl) newMsg).setAllParameters ( msg );
        // Codes with no subchannel are dropped; the lookup needs an Integer key equal to the one
        // getSubchannel stored.
        IncomingMessageReceiver subchannel = (IncomingMessageReceiver) subchannels.get ( new Integer ( code ) );
        if ( subchannel == null )
        {
            Log.log ( this , "No subchannel found for code " + Integer.toHexString ( code ) + "." , 1 , 8708 );
            return;
        }

        subchannel.receiveIncomingMessage ( newMsg );
    }

    public void start()
    {
        // Don't let this method be called again.
        if ( started )
            return;

        // Set before the check, so a failed start is not retried.
        started = true;

        // Check there're receivers, then start them.
        if ( omr == null )
        {
            throw new RuntimeException ( "The OutgoingMessageReceiver must be set before Security can be started." );
        }

        omr.start ();

        // TODO: the subchannels may not be created at this point, but
        // we'll assume they are.
        for ( Iterator i = subchannels.values ().iterator (); i.hasNext (); )
        {
            IncomingMessageReceiver imr = (IncomingMessageReceiver) i.next ();
            imr.start ();
        }
    }

    public void stop ()
    {
    }

    /**
     * The visitor pattern helps work out the end to end string of
     * receivers and connect up all members.
     */

    public void apply ( ReceiverVisitor visitor )
    {
        // Pass the visitor on to each subchannel.
        for ( Iterator i = subchannels.values ().iterator (); i.hasNext (); )
        {
            IncomingMessageReceiver imr = (IncomingMessageReceiver) i.next ();
            visitor.visit ( imr );
        }

        visitor.visit ( omr );
    }
}
