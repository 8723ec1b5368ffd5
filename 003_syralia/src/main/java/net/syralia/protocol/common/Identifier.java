package net.syralia.protocol.common;

/**
 * Defines the common API for all Identifier subclasses.
 *
 */

public interface Identifier
{
  /**
   * Returns the bytes that make up the identifier.
   * @return byte[]
   */
  public byte[] getBytes();

  /**
   * Returns a human readable string representation of the
   * identifier
   * @return String
   */
  public String toString();
}
