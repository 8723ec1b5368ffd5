/*
 * Decodes a byte frame into a typed file-system message. FSMessage.create reads the first byte as
 * the opcode and hands the whole frame to the matching subclass constructor, which validates its
 * own length and parses its fields using the layout constants shared here. No state is kept
 * between calls; each frame yields a new message object.
 */
package net.syralia.edp.common.fs;

public abstract class FSMessage
{
  /**
   * Frame layout from these constants: opcode at byte 0, status at byte 1, and a four-byte offset
   * at bytes 2 to 5. A message with no status byte, such as the write request, reads its offset
   * right after the opcode instead.
   */
  public static final int OPCODE_INDEX = 0;
  public static final int OPCODE_LENGTH = 1;

  public static final int STATUS_INDEX = OPCODE_INDEX + OPCODE_LENGTH;
  public static final int STATUS_LENGTH = 1;

  public static final int OFFSET_INDEX = STATUS_INDEX + STATUS_LENGTH;
  public static final int OFFSET_LENGTH = 4;

  protected FSMessage() { }

  protected FSMessage(byte[] data) { }
  
  public static FSMessage create(byte[] data)
  {
    if(data == null)
      throw new IllegalArgumentException("data must be non-null");

    // Rejects only an empty array: length 0 gives -1 < 0. A one-byte frame passes, and each
    // subclass then checks its own minimum length.
    if(data.length - OPCODE_LENGTH < OPCODE_INDEX)
      throw new IllegalArgumentException("data is too short");

    byte opcode = data[OPCODE_INDEX];

    // Opcodes 0 through 8 each map to exactly one subclass, and that constructor parses the rest
    // of the frame.
    switch(opcode)
      {
      case FSLockFileSystemRequest.OPCODE :
        return new FSLockFileSystemRequest(data);
      case FSLockFileSystemResponse.OPCODE :
        return new FSLockFileSystemResponse(data);
      case FSUnlockFileSystemRequest.OPCODE :
        return new FSUnlockFileSystemRequest(data);
      case FSUnlockFileSystemResponse.OPCODE :
        return new FSUnlockFileSystemResponse(data);
      case FSWriteFileSystemBlockRequest.OPCODE :
        return new FSWriteFileSystemBlockRequest(data);
      case FSWriteFileSystemBlockResponse.OPCODE :
        return new FSWriteFileSystemBlockResponse(data);
      case FSReadFileSystemBlockResponse.OPCODE :
        return new FSReadFileSystemBlockResponse(data);
      case FSReadFileSystemImageRequest.OPCODE :
        return new FSReadFileSystemImageRequest(data);
      case FSReadFileSystemImageComplete.OPCODE :
        return new FSReadFileSystemImageComplete(data);
      // Any other value, such as 9 or a negative byte, ends up here.
      default:
        throw new IllegalArgumentException("Unknown opcode " + opcode);
      }
  }
}
