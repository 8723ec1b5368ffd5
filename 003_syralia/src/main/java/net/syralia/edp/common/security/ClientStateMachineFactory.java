package net.syralia.edp.common.security;

import net.syralia.edp.common.VersionConstants;

/**
 * Builds the client security state machine. The step sequence depends on protocol version, role
 * and ID verification scheme.
 */
public class ClientStateMachineFactory implements StateMachineFactory
{
   //--//

   public StateMachine create(Security security)
   {
      // Versions above VERSION_FIRST get role-aware sequences. VERSION_FIRST and below get the V3
      // sequences, which exist only in originator form.
      if (security.getProtocolVersion() > VersionConstants.VERSION_FIRST)
      {
         return createClientSide(security);
      }
      else
      {
         return createClientSideV3(security);
      }
   }

   //--//
   private static StateMachine createClientSide(Security security)
   {
      // With AIC enabled this side runs the receiver sequences; otherwise it runs the originator
      // sequences.
      boolean isInitiator = security.isAICEnabled();
      int scheme = security.getIDVerificationScheme();

      // A scheme other than simple or crypto returns null, so callers must handle having no
      // machine.
      if (isInitiator && (scheme == SecurityConstants.SECURITY_IDV_SIMPLE))
      {
         return ClientStateMachineFactory.createSimpleClientReceiver(security);
      }
      if (isInitiator && (scheme == SecurityConstants.SECURITY_IDV_CRYPTO))
      {
         return ClientStateMachineFactory.createCryptoClientReceiver(security);
      }
      else if (!isInitiator
            && (scheme == SecurityConstants.SECURITY_IDV_SIMPLE))
      {
         return ClientStateMachineFactory.createSimpleClientOriginator(security);
      }
      else if (!isInitiator
            && (scheme == SecurityConstants.SECURITY_IDV_CRYPTO))
      {
         return ClientStateMachineFactory.createCryptoClientOriginator(security);
      }
      else
      {
         return null;
      }
   }

   //--//

   private static StateMachine create(String name, Security security)
   {
      return new StateMachine(name, security);
   }

   //--//

   // Sequence to operation in the role of a receiver in a simple
   // client.
   // o Respond to the given Form message with a Form message.
   // o Wait for the remote device ID to come in and then check it.
   // o Verify the ID for the given URL and then notify the destination
   // of the given URL.
   public static StateMachine createSimpleClientReceiver(Security security)
   {
      // States run in the order added, and that order is the protocol sequence. Senders return
      // true from process() and waiters return false.
      StateMachine starter = ClientStateMachineFactory.create(
            "SimpleClientReceiver", security);
      starter.add(new FormSender(security));
      starter.add(new DeviceIDWaiter(security));
      starter.add(new URLWaiter(security));
      starter.add(new DestinationNotifier(security));
      starter.add(new SecurityDone(security));
      // PayloadWaiter closes every sequence here, so every later message goes to
      // processIncomingMessage.
      starter.add(new PayloadWaiter(security));
      return starter;
   }

   // Sequence to operation in the role of the originator in a simple
   // client.
   // o Respond to the given Form message with a Form message.
   // o Send the remote device ID to the destination device.
   public static StateMachine createSimpleClientOriginator(Security security)
   {
      StateMachine starter = ClientStateMachineFactory.create(
            "SimpleClientOriginator", security);
      starter.add(new FormSender(security));
      starter.add(new OriginatorInfoSender(security));
      starter.add(new SecurityDone(security));
      starter.add(new PayloadWaiter(security));
      return starter;
   }

   // Sequence to operation in the role of the originator in a crypto
   // client.
   // o Respond to the given Form message with a Form message.
   // o Create and save unique random number.
   // o Create and send the IDENT command to exchange client IDs.
   // o Create and send the CHALLENGE command.
   // o Calculate and check the authentication code.
   // o Create the session key at both ends.
   public static StateMachine createCryptoClientOriginator(Security security)
   {
      StateMachine starter = ClientStateMachineFactory.create(
            "CryptoClientOriginator", security);
      starter.add(new FormSender(security));
      starter.add(new OriginatorInfoSender(security));
      starter.add(new ChallengeSender(security));
      // The response is checked before the final response is sent.
      starter.add(new ResponseWaiter(security));
      starter.add(new FinalResponseSender(security));
      // The originator sends the URL verifier; the crypto receiver waits for it with
      // URLVerifierWaiter.
      starter.add(new URLVerifierSender(security));
      starter.add(new SessionKeyCreator(security));
      starter.add(new SecurityDone(security));
      starter.add(new PayloadWaiter(security));
      return starter;
   }

   //--//

   public static StateMachine createCryptoClientReceiver(Security security)
   {
      StateMachine starter = ClientStateMachineFactory.create(
            "CryptoClientReceiver", security);
      starter.add(new FormSender(security));
      starter.add(new DeviceIDWaiter(security));
      starter.add(new URLWaiter(security));
      // DestinationNotifier runs twice in this sequence: after the URL check and again after the
      // URL verifier.
      starter.add(new DestinationNotifier(security));
      starter.add(new ChallengeSender(security));
      starter.add(new ResponseWaiter(security));
      starter.add(new FinalResponseSender(security));
      starter.add(new URLVerifierWaiter(security));
      starter.add(new DestinationNotifier(security));
      // The session key is created only after the final response and URL verification.
      starter.add(new SessionKeyCreator(security));
      starter.add(new SecurityDone(security));
      starter.add(new PayloadWaiter(security));
      return starter;
   }

   //--//

   private static StateMachine createClientSideV3(Security security)
   {
      // The V3 path ignores the AIC setting and always builds an originator sequence.
      int scheme = security.getIDVerificationScheme();

      if (scheme == SecurityConstants.SECURITY_IDV_SIMPLE)
      {
         return ClientStateMachineFactory.createSimpleClientOriginatorV3(security);
      }
      else if (scheme == SecurityConstants.SECURITY_IDV_CRYPTO)
      {
         return ClientStateMachineFactory.createCryptoClientOriginatorV3(security);
      }
      else
      {
         return null;
      }

   }

   //--//

   // Sequence to operation in the role of an initiator in a simple client.
   // o Respond to the given Form message with a Form message.
   // o Send the remote device ID to the destination device.
   public static StateMachine createSimpleClientOriginatorV3(Security security)
   {
      StateMachine starter = ClientStateMachineFactory.create(
            "SimpleClientOriginatorV3", security);
      starter.add(new FormSender(security));
      // V3 sends the device ID with DeviceIDSender rather than OriginatorInfoSender.
      starter.add(new DeviceIDSender(security));
      starter.add(new SecurityDone(security));
      starter.add(new PayloadWaiter(security));
      return starter;
   }

   //--//

   // Sequence to operation in the role of the initiator in a crypto client.
   // o Respond to the given Form message with a Form message.
   // o Create and save unique random number.
   // o Create and send the IDENT command to exchange client IDs.
   // o Create and send the CHALLENGE command.
   // o Calculate and check the authentication code.
   // o Create the session key at both ends.
   public static StateMachine createCryptoClientOriginatorV3(Security security)
   {
      StateMachine starter = ClientStateMachineFactory.create(
            "CryptoClientOriginatorV3", security);
      starter.add(new FormSender(security));
      starter.add(new DeviceIDSender(security));
      starter.add(new ChallengeSender(security));
      starter.add(new ResponseWaiter(security));
      starter.add(new FinalResponseSender(security));
      // Unlike the newer crypto originator, V3 has no URL verifier step before the session key.
      starter.add(new SessionKeyCreator(security));
      starter.add(new SecurityDone(security));
      starter.add(new PayloadWaiter(security));
      return starter;
   }
}
