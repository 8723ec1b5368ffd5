/*
 * Write-block response, opcode 6: status at byte 1 and the four-byte offset at bytes 2 to 5.
 */
package net.syralia.edp.common.fs;

import net.syralia.util.lang.ByteUtil;

public class FSWriteFileSystemBlockResponse extends FSMessage
{
  public static final byte OPCODE = 6;

  private int fsStatus;
  private int fsOffset;

  protected FSWriteFileSystemBlockResponse(byte [] data)
  {
    // Needs six bytes, so status and offset are both read even when status is nonzero; any extra
    // bytes are ignored.
    if(data.length < OFFSET_INDEX + OFFSET_LENGTH)
      throw new IllegalArgumentException("data is too short");

    fsStatus = data[STATUS_INDEX];
    fsOffset = ByteUtil.getMultiByte(data, OFFSET_INDEX, OFFSET_LENGTH);
  }

  public int getStatus() { return fsStatus; }
  public int getOffset() { return fsOffset; }
}
