/*
 * Unlock response, opcode 8, holding the status byte that follows the opcode.
 */
package net.syralia.edp.common.fs;

public class FSUnlockFileSystemResponse extends FSMessage
{
  public static final byte OPCODE = 8;

  private int fsStatus;

  protected FSUnlockFileSystemResponse(byte[] data)
  {
    // Needs two bytes, opcode then status; status is the signed byte value, from -128 to 127.
    if(data.length < STATUS_INDEX + STATUS_LENGTH)
      throw new IllegalArgumentException("data is too short");

    fsStatus = data[STATUS_INDEX];
  }

  public int getStatus() { return fsStatus; }
}
