package net.syralia.edp.common;

import net.syralia.edp.common.message.IncomingMessageReceiver;
import net.syralia.edp.common.message.OutgoingMessageReceiver;

/**
 * Non-message-pasing scheme Security Enforcer.
 * This object is a non message pasing security enforcer, 
 * where the negotiated non-message-passing scheme is used.
 * Care must be taken to ensure that the two peers of a link
 * have the same NonMessagePassingScheme (DiscoveryScheme), 
 * else messages will not be passed correctly.
 *
 */

public class SecurityEnforcerNonMP extends SecurityEnforcer {


    ////////////////// //////////////////
    //
    // CONSTRUCTORS
    //
    ////////////////// //////////////////

    public SecurityEnforcerNonMP(SecuritySchemeSettings sss) {
        // Neither receiver is set here; a caller must attach them before messages can flow through
        // this enforcer.
        super(null,null,sss);
    }

    public SecurityEnforcerNonMP(IncomingMessageReceiver imr,
                            SecuritySchemeSettings sss) {
        super(imr,null,sss);
    }

    public SecurityEnforcerNonMP(OutgoingMessageReceiver omr,
                            SecuritySchemeSettings sss) {
        super(null,omr,sss);
    }

    public SecurityEnforcerNonMP(IncomingMessageReceiver imr,
                            OutgoingMessageReceiver omr,
                            SecuritySchemeSettings sss) {
        super(imr,omr,sss);
    }

    /**
     * Returns the discovery scheme, so both peers must have been configured with the same
     * discovery scheme.
     */
    public byte getSchema() {
        return settings.getDiscoveryScheme();
    }

}
