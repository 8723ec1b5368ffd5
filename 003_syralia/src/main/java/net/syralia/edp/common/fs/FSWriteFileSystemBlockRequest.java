/*
 * Write-block request, opcode 5: a four-byte offset at bytes 1 to 4, followed by the block bytes.
 */
package net.syralia.edp.common.fs;

import net.syralia.util.lang.ByteUtil;

public class FSWriteFileSystemBlockRequest extends FSMessage
{
  public static final byte OPCODE = 5;

  private int fsOffset;
  private byte [] fsData;

  protected FSWriteFileSystemBlockRequest(byte [] data)
  {
    // A write request has no status byte: the offset follows the opcode.
    if(data.length < OPCODE_INDEX + OPCODE_LENGTH + OFFSET_LENGTH)
      throw new IllegalArgumentException("data is too short");

    fsOffset = ByteUtil.getMultiByte(data, OPCODE_INDEX + OPCODE_LENGTH, OFFSET_LENGTH);
    // The payload starts at byte 5, so a 10-byte frame gives 5 data bytes. They are copied, so
    // later changes to the frame do not reach fsData.
    final int DATA_INDEX = OPCODE_INDEX + OPCODE_LENGTH + OFFSET_LENGTH;
    final int DATA_LENGTH = data.length - DATA_INDEX;

    fsData = new byte[DATA_LENGTH];
    System.arraycopy(data, DATA_INDEX, fsData, 0, DATA_LENGTH);
  }

  public int getOffset() { return fsOffset; }
  public byte[] getData() { return fsData; }
}
