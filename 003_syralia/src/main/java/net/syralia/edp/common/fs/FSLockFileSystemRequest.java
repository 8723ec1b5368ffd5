/*
 * Lock request, opcode 3; FSMessage.create builds it, and its constructor reads no bytes.
 */
package net.syralia.edp.common.fs;

public class FSLockFileSystemRequest extends FSMessage
{
  public static final byte OPCODE = 3;

  protected FSLockFileSystemRequest(byte[] data)
  {
  }
}
