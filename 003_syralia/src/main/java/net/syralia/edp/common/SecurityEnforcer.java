package net.syralia.edp.common;

import net.syralia.edp.common.message.IncomingMessageReceiver;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageBridge;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.edp.common.message.ReceiverVisitor;
import net.syralia.edp.common.security.SecurityConstants;
import net.syralia.util.log.Log;

/**
 * Handles security for all messages passed through this structure.
 * Sub-classes to be specified on security type.
 *
 */
public abstract class SecurityEnforcer implements MessageBridge
{
    private static final SecurityConstants SC = new SecurityConstants ();

    /** The next message handler in the chain to deliver the message to. */
    private IncomingMessageReceiver imr;

    /** The previous message handler in the chain. */
    private OutgoingMessageReceiver omr;

    private boolean started;

    /** The current security settings for this connection.*/
    protected SecuritySchemeSettings settings;

    /**
     * Creates the generic instance of a security enforcer.
     */

    protected SecurityEnforcer ( IncomingMessageReceiver imr ,
        OutgoingMessageReceiver omr , SecuritySchemeSettings settings )
    {
        this.imr        = imr;
        this.omr        = omr;
        this.started    = false;
        this.settings   = settings;
    }

    public void setOutgoingMessageReceiver ( OutgoingMessageReceiver omr )
    {
        this.omr = omr;
    }

    public void setIncomingMessageReceiver ( IncomingMessageReceiver imr )
    {
        this.imr = imr;
    }

    public void receiveOutgoingMessage ( Message msg )
    {
        // Set the security scheme used when communicating with the remote site
        // unless the message already has one.
        if ( null == (Byte) msg.getParameter ( "secure" ))
            msg.setParameter ( "secure" , new Byte ( getSchema ()));

        omr.receiveOutgoingMessage ( msg );
    }

    public void receiveIncomingMessage ( Message msg )
    {
        // No security when the message has no scheme set.
        byte msgSecurityUsed = SecurityConstants.SECURITY_ENCR_NONE;

        if ( null != msg.getParameter ( "secure" ))
            msgSecurityUsed = ((Byte) msg.getParameter ( "secure" )).byteValue ();

        // When the application enforces security itself, a scheme mismatch is let through and
        // flagged with "appEnforced".
        boolean messageNoted = settings.isApplicationEnforcedMessagePassingSecurity ();

        // On a mismatch the message is dropped and a violation is sent back to the peer instead.
        if (( ! messageNoted ) && ( getSchema () != msgSecurityUsed ))
        {
            Log.log ( this , "Incoming message is not of the required security. The " +
                "incoming message requires '" + getSchema () + "' but '" + msgSecurityUsed +
                "' was used." , 2 , 8196 );

            sendViolation ();
            return;
        }

        // TODO: this needs to be implemented for secure and non-secure, not just non-secure.
        msg.setParameter ( "appEnforced" , new Boolean ( messageNoted ));
        imr.receiveIncomingMessage ( msg );
    }

    public void start ()
    {
        // Don't let this method be called again.
        if ( started ) return;
        started = true;

        // Check there're receivers, then start them.
        if ( null == imr )
        {
            throw new RuntimeException (
                "The IncomingMessageReceiver must be set before Security can be started." );
        }

        // imr is started before omr is checked, so a missing omr throws after imr is already
        // running.
        imr.start ();

        if ( null == omr )
        {
            throw new RuntimeException (
               "The OutgoingMessageReceiver must be set before Security can be started." );
        }

        omr.start ();
    }

    public void stop ()
    {
    }

    public void apply ( ReceiverVisitor visitor )
    {
        visitor.visit ( imr );
        visitor.visit ( omr );
    }

    private void sendViolation ()
    {
        // A one byte placeholder body, since the outgoing side rejects empty messages; the
        // "secViolation" parameter carries the meaning.
        byte[] data = new byte[]
        {
            0
        };

        Message m = new MessageImpl ( data );
        m.setParameter ( "secViolation" , new Boolean ( true )); 

        // Sent without a "secure" parameter, so it goes out without any scheme set.
        omr.receiveOutgoingMessage ( m );

        Log.log ( this ,
            "SecurityEnforcer detected security violation" ,  4 ,
            8192 );
    }

    /**
     * The unique identifier for the security scheme managed by this security enforcer.
     */
    
    public  abstract byte getSchema ();
}
