/*
 * Builds the server-side security handshake as a StateMachine, which is a named, ordered list of
 * State objects. All the states in a machine share one Security instance and run in the order they
 * are added. The chain is chosen from three values read from Security: the protocol version, the
 * AIC flag and the ID verification scheme. With AIC enabled an originator chain is built, and with
 * it disabled a receiver chain is built. The crypto scheme adds challenge, response and session
 * key steps to the simple one, and every chain built here ends with SecurityDone followed by
 * PayloadWaiter.
 */
package net.syralia.edp.common.security;

import net.syralia.edp.common.VersionConstants;

public class ServerStateMachineFactory implements StateMachineFactory
{
    /**
     * Versions above VERSION_FIRST get the full chains. VERSION_FIRST and below get the V3 chains,
     * which are receiver-only and ignore the AIC flag. Either path can return null when the scheme
     * is neither simple nor crypto.
     */
    public StateMachine create(Security security)
    {
        // Protocol versions up to 256 use the V3 state machines
        if (security.getProtocolVersion() > VersionConstants.VERSION_FIRST)
            return createServerSide(security);
        else
            return createServerSideV3(security);
    }

    private static StateMachine createServerSide(Security security)
    {
        // The four combinations of AIC flag and scheme map to four chains. Any other scheme ID
        // falls through to the null at the end.
        boolean aic = security.isAICEnabled();
        // Scheme 0 is simple ID verification, scheme 1 is cryptographic
        int schemeID = security.getIDVerificationScheme();
        if (aic && (schemeID == SecurityConstants.SECURITY_IDV_SIMPLE))
            return createSimpleServerOriginator(security);
        else if (aic && (schemeID == SecurityConstants.SECURITY_IDV_CRYPTO))
            return createCryptoServerOriginator(security);
        else if (!aic && (schemeID == SecurityConstants.SECURITY_IDV_SIMPLE))
            return createSimpleServerReceiver(security);
        else if (!aic && (schemeID == SecurityConstants.SECURITY_IDV_CRYPTO))
            return createCryptoServerReceiver(security);
        return null;
    }

    /**
     * Every builder goes through here, so each machine carries its chain name, and
     * StateMachine.toString prints that name first.
     */
    private static StateMachine create(String name, Security security)
    {
        return new StateMachine(name, security);
    }

    private static StateMachine createSimpleServerReceiver(Security security)
    {
        StateMachine sm = create("SimpleServerReceiver", security);
        sm.add(new SimpleReceiverFormWaiter(security));
        sm.add(new DeviceIDWaiter(security));
        sm.add(new URLWaiter(security));
        sm.add(new DestinationNotifier(security));
        sm.add(new SecurityDone(security));
        sm.add(new PayloadWaiter(security));
        return sm;
    }

    /**
     * Originator chains send originator info instead of waiting for the device ID and URL, and
     * they have no DestinationNotifier step.
     */
    private static StateMachine createSimpleServerOriginator(Security security)
    {
        StateMachine sm = create("SimpleServerOriginator", security);
        sm.add(new SimpleOriginatorFormWaiter(security));
        sm.add(new OriginatorInfoSender(security));
        sm.add(new SecurityDone(security));
        sm.add(new PayloadWaiter(security));
        return sm;
    }
    
    /**
     * Unlike the crypto receiver, which waits for a URL verifier, this chain sends one after the
     * final response.
     */
    private static StateMachine createCryptoServerOriginator(Security security)
    {
        StateMachine sm = create("CryptoServerOriginator", security);
        sm.add(new CryptoOriginatorFormWaiter(security));
        sm.add(new OriginatorInfoSender(security));
        sm.add(new ChallengeWaiter(security));
        sm.add(new ResponseSender(security));
        sm.add(new FinalResponseWaiter(security));
        sm.add(new URLVerifierSender(security));
        sm.add(new SessionKeyCreator(security));
        sm.add(new SecurityDone(security));
        sm.add(new PayloadWaiter(security));
        return sm;
    }

    /**
     * This is the longest chain: the simple receiver steps plus challenge, response, final
     * response, a URL verifier check and session key creation, all before SecurityDone.
     */
    private static StateMachine createCryptoServerReceiver(Security security)
    {
        StateMachine sm = create("CryptoServerReceiver", security);
        sm.add(new CryptoReceiverFormWaiter(security));
        sm.add(new DeviceIDWaiter(security));
        sm.add(new URLWaiter(security));
        sm.add(new ChallengeWaiter(security));
        sm.add(new ResponseSender(security));
        sm.add(new FinalResponseWaiter(security));
        sm.add(new URLVerifierWaiter(security));
        sm.add(new DestinationNotifier(security));
        sm.add(new SessionKeyCreator(security));
        sm.add(new SecurityDone(security));
        sm.add(new PayloadWaiter(security));
        return sm;
    }
    
    /**
     * Only the scheme decides the chain here, and an unknown scheme returns null.
     */
    private static StateMachine createServerSideV3(Security security)
    {
        int schemeID = security.getIDVerificationScheme();
        if (schemeID == SecurityConstants.SECURITY_IDV_SIMPLE)
            return createSimpleServerReceiverV3(security);
        else if (schemeID == SecurityConstants.SECURITY_IDV_CRYPTO)
            return createCryptoServerReceiverV3(security);
        return null;
    }
    
    /**
     * This matches the newer simple receiver chain but has no URLWaiter or DestinationNotifier
     * step.
     */
    private static StateMachine createSimpleServerReceiverV3(Security security)
    {
        StateMachine sm = create("SimpleServerReceiverV3", security);
        sm.add(new SimpleReceiverFormWaiter(security));
        sm.add(new DeviceIDWaiter(security));
        sm.add(new SecurityDone(security));
        sm.add(new PayloadWaiter(security));
        return sm;
    }
    
    /**
     * This is the crypto receiver chain without URL handling: it has no URLWaiter,
     * URLVerifierWaiter or DestinationNotifier.
     */
    private static StateMachine createCryptoServerReceiverV3(Security security)
    {
        StateMachine sm = create("CryptoServerReceiverV3", security);
        sm.add(new CryptoReceiverFormWaiter(security));
        sm.add(new DeviceIDWaiter(security));
        sm.add(new ChallengeWaiter(security));
        sm.add(new ResponseSender(security));
        sm.add(new FinalResponseWaiter(security));
        sm.add(new SessionKeyCreator(security));
        sm.add(new SecurityDone(security));
        sm.add(new PayloadWaiter(security));
        return sm;
    }
}
