/*
 * Lock response, opcode 4, holding the status byte that follows the opcode.
 */
package net.syralia.edp.common.fs;

public class FSLockFileSystemResponse extends FSMessage
{
  public static final byte OPCODE = 4;

  private int fsStatus;

  protected FSLockFileSystemResponse(byte[] data)
  {
    // Needs two bytes, opcode then status; the byte is widened with its sign, so status ranges
    // from -128 to 127.
    if(data.length < STATUS_INDEX + STATUS_LENGTH)
      throw new IllegalArgumentException("data is too short");

    fsStatus = data[STATUS_INDEX];
  }

  public int getStatus() { return fsStatus; }
}
