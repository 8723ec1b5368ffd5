package net.syralia.edp.common.message;

/**
 * Definition of the component of the message chain.
 * These can be application, security, or communication components.
 */
public interface MessageComponent {
  /**
   * Begins operation of this
   */
  void start();


  /**
   * Stops operation of this
   */
  void stop();

  /**
   * Allows the visitor to process every node in this tree.
   */
  void apply(ReceiverVisitor v);
}
