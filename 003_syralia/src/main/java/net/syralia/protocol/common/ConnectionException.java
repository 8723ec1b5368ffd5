package net.syralia.protocol.common;

/**
 * The generic base class for connection problems.
 *
 */

public class ConnectionException extends Exception
{
  /**
   * No detail message; getMessage returns null for exceptions built with this constructor.
   */
  public ConnectionException ()
  {
  }


  public ConnectionException (String reason)
  {
    super (reason);
  }
}
