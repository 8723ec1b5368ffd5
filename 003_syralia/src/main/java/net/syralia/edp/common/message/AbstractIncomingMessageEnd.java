/*
 * Base for the inbound end of a message chain. receiveIncomingMessage passes each message to the
 * subclass's processIncomingMessage, and replies go out through sendOutgoingMessage to the
 * OutgoingMessageReceiver. That receiver must be set, by constructor or setter, before start runs
 * and starts it.
 */
package net.syralia.edp.common.message;

public abstract class AbstractIncomingMessageEnd implements IncomingMessageEnd {
  private OutgoingMessageReceiver omr;
  private boolean started;

  public AbstractIncomingMessageEnd() {
    initHelper(null);
  }

  public AbstractIncomingMessageEnd(OutgoingMessageReceiver omr) {
    initHelper(omr);
  }

  private void initHelper(OutgoingMessageReceiver omr) {
    setOutgoingMessageReceiver(omr);
    started = false;
  }

  public void setOutgoingMessageReceiver(OutgoingMessageReceiver omr) {
    this.omr = omr;
  }

  /**
   * Forwards directly with no queue, so processIncomingMessage runs on whichever thread delivered
   * the message.
   */
  public void receiveIncomingMessage(Message msg) {
    processIncomingMessage(msg);
  }

  public abstract void processIncomingMessage(Message msg);

  /**
   * Repeat calls return at once, so omr.start runs at most once per instance.
   */
  public void start() {
    if(started) { return; }

    started = true;

    if(omr == null) {
      throw new RuntimeException("The OutgoingMessageReceiver must be set before this can be started.");
    }

    omr.start();
  }

  public void stop() { }

  /**
   * Visits only omr; a RecursiveReceiverVisitor then continues into omr's own apply.
   */
  public void apply(ReceiverVisitor v) {
    v.visit(omr);
  }

  /**
   * omr must be set here; a null omr throws NullPointerException.
   */
  protected void sendOutgoingMessage(Message msg) {
    omr.receiveOutgoingMessage(msg);
  }
}
