package net.syralia.edp.common;

import net.syralia.edp.common.message.AbstractIncomingMessageEnd;
import net.syralia.edp.common.message.Message;

/**
 * A loopback that sends messages back to the other end.
 * 
 */

public class Loopback extends AbstractIncomingMessageEnd
{
    /**
     * Every incoming message is sent straight back out unchanged, with the same message object.
     */
    public void processIncomingMessage ( Message msg )
    {
        sendOutgoingMessage ( msg );
    }
}
