/*
 * Image request, opcode 0; it carries nothing beyond its opcode.
 */
package net.syralia.edp.common.fs;

public class FSReadFileSystemImageRequest extends FSMessage
{
  public static final byte OPCODE = 0;

  protected FSReadFileSystemImageRequest(byte[] data)
  {
  }
}
