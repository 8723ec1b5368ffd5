package net.syralia.protocol.common;

/**
 * This interface represents a timestamped protocol event used for
 * performance tracking.
 *
 */

public interface ProtocolEvent
{
  /**
   * lastEvent may be null, meaning there is no earlier event to measure from.
   */
  public String toString(ProtocolEvent lastEvent);
  public long getMillis();
}
