/*
 * Unlock request, opcode 7; it carries nothing beyond its opcode.
 */
package net.syralia.edp.common.fs;

public class FSUnlockFileSystemRequest extends FSMessage
{
  public static final byte OPCODE = 7;

  protected FSUnlockFileSystemRequest(byte[] data)
  {
  }
}
