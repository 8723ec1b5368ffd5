package net.syralia.edp.common;

import net.syralia.edp.common.message.IncomingMessageReceiver;
import net.syralia.edp.common.message.OutgoingMessageReceiver;

/**
 * Message-pasing scheme Security Enforcer.
 * This object is a full message pasing security enforcer, 
 * where the negotiated message-passing scheme is used.
 * Care must be taken to ensure that the two peers of a link
 * have the same MessagePassingScheme, else messages will not
 * be passed correctly.
 *
 */

public class SecurityEnforcerMP extends SecurityEnforcer {


    ////////////////// //////////////////
    //
    // CONSTRUCTORS
    //
    ////////////////// //////////////////

    public SecurityEnforcerMP(SecuritySchemeSettings sss) {
        // Neither receiver is set here; a caller must attach them before messages can flow through
        // this enforcer.
        super(null,null,sss);
    }

    public SecurityEnforcerMP(IncomingMessageReceiver imr,
                            SecuritySchemeSettings sss) {
        super(imr,null,sss);
    }

    public SecurityEnforcerMP(OutgoingMessageReceiver omr,
                            SecuritySchemeSettings sss) {
        super(null,omr,sss);
    }

    public SecurityEnforcerMP(IncomingMessageReceiver imr,
                            OutgoingMessageReceiver omr,
                            SecuritySchemeSettings sss) {
        super(imr,omr,sss);
    }

    /**
     * The schema is read from the settings on each call, so it follows the negotiated
     * message-passing scheme rather than a copy taken at construction.
     */
    public byte getSchema() {
        return settings.getMessagePassingScheme();
    }

}
