/*
 * attach links an incoming end and an outgoing end to each other in both directions, and detach
 * sets both links back to null.
 */
package net.syralia.edp.common.message;

public class MessageEndUtil {
  public static void attach(IncomingMessageEnd imt, OutgoingMessageEnd omt) {
    imt.setOutgoingMessageReceiver(omt);
    omt.setIncomingMessageReceiver(imt);
  }

  public static void detach(IncomingMessageEnd imt, OutgoingMessageEnd omt) {
    // Clears both links regardless of their current values; both arguments must be non-null.
    imt.setOutgoingMessageReceiver(null);
    omt.setIncomingMessageReceiver(null);
  }
}
