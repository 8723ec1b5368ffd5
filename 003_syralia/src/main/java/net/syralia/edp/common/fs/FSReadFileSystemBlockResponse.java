/*
 * Read-block response, opcode 1. It parses the status and, on success, the offset and the trailing
 * block bytes.
 */
package net.syralia.edp.common.fs;

import net.syralia.util.lang.ByteUtil;

public class FSReadFileSystemBlockResponse extends FSMessage
{
  public static final byte OPCODE = 1;

  private int fsStatus;
  private int fsOffset;
  private byte [] fsData;

  protected FSReadFileSystemBlockResponse(byte [] data) {
    if(data.length < STATUS_INDEX + STATUS_LENGTH)
      throw new IllegalArgumentException("data is too short");

    fsStatus = data[STATUS_INDEX];
    // Only status 0 reads further; any other status leaves offset 0 and data null.
    if(fsStatus == 0) {
      fsOffset = ByteUtil.getMultiByte(data, OFFSET_INDEX, OFFSET_LENGTH);
      // The payload starts at byte 6 and runs to the end, so an 11-byte frame yields 5 data bytes
      // and a 6-byte frame yields an empty array.
      final int DATA_INDEX = OFFSET_INDEX + OFFSET_LENGTH;
      final int DATA_LENGTH = data.length - DATA_INDEX;

      fsData = new byte[DATA_LENGTH];
      System.arraycopy(data, DATA_INDEX, fsData, 0, DATA_LENGTH);
    }
  }

  public int getStatus() { return fsStatus; }
  public int getOffset() { return fsOffset; }
  public byte[] getData() { return fsData; }
}
