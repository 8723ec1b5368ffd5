package net.syralia.edp.common.message;

/**
 * Sends typed messages; MSG_DESTINATION_URL is a message type value.
 */
public interface MessageSender {
  int MSG_DESTINATION_URL=0;

  /**
   * Sends a message to the destination without any parameters set.
   *
   */
  void sendMsg(int msgType);

}
