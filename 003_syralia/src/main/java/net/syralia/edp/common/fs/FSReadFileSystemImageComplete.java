/*
 * Image-complete message, opcode 2; it carries nothing beyond its opcode.
 */
package net.syralia.edp.common.fs;

public class FSReadFileSystemImageComplete extends FSMessage
{
  public static final byte OPCODE = 2;

  protected FSReadFileSystemImageComplete(byte[] data)
  {
  }
}
