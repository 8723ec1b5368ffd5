/*
 * Hand-run checks of FSMessage.create. It feeds null, empty and unknown-opcode input that should
 * be rejected. It maps one-byte frames for the four opcode-only messages to their classes. It then
 * decodes sample read-response, write-request and write-response frames, printing each class to
 * standard error and the parsed fields to standard output. Results are judged by reading that
 * output, since nothing fails the run automatically.
 */
package net.syralia.edp.common.fs;

import net.syralia.util.lang.ByteUtil;

public class TestFS
{
  public static void main(String [] args)
  {
    try {
      // Expected to throw; "oops." prints only if create returns normally for null.
      FSMessage.create(null);
      System.err.println("oops.");
    } catch (IllegalArgumentException e) { }

    try {
      // An empty frame fails the length check; nothing prints whether or not it throws.
      FSMessage.create(new byte[0]);
    } catch (IllegalArgumentException e) { }

    // One byte is enough for the four opcode-only messages, whose constructors read nothing. The
    // same array is reused with a new opcode before each call.
    byte [] msgBytes = new byte[1];
    msgBytes[0] = FSReadFileSystemImageRequest.OPCODE;

    final FSMessage fsMessageImageRequest = FSMessage.create(msgBytes);

    System.err.println("Opcode = " + msgBytes[0] + " class = " +
                       fsMessageImageRequest.getClass());

    msgBytes[0] = FSReadFileSystemImageComplete.OPCODE;

    final FSMessage fsMessageImageComplete =
      FSMessage.create(msgBytes);

    System.err.println("Opcode = " + msgBytes[0] + " class = " +
                       fsMessageImageComplete.getClass());

    msgBytes[0] = FSLockFileSystemRequest.OPCODE;

    final FSMessage fsMessageLockRequest = FSMessage.create(msgBytes);

    System.err.println("Opcode = " + msgBytes[0] + " class = " +
                       fsMessageLockRequest.getClass());

    msgBytes[0] = FSUnlockFileSystemRequest.OPCODE;

    final FSMessage fsMessageUnlockRequest = FSMessage.create(msgBytes);

    System.err.println("Opcode = " + msgBytes[0] + " class = " +
                       fsMessageUnlockRequest.getClass());

    // 9 maps to no subclass, so create should throw before "oops." is reached.
    msgBytes[0] = 9;

    try {
      FSMessage.create(msgBytes);
      System.err.println("oops.");
    } catch (IllegalArgumentException e) { }

    // Opcode 1, status 0, offset bytes 0,2,3,4, then five payload bytes 1 to 5. Status 0 makes the
    // constructor read both the offset and the payload.
    byte [] msgBytesReadResponse = new byte[] { FSReadFileSystemBlockResponse.OPCODE,
                                                0,
                                                0,
                                                2,
                                                3,
                                                4,
                                                1,
                                                2,
                                                3,
                                                4,
                                                5, };

    // The cast holds because opcode 1 always yields FSReadFileSystemBlockResponse.
    final FSReadFileSystemBlockResponse fsMessageReadResponse =
      (FSReadFileSystemBlockResponse)FSMessage.create(msgBytesReadResponse);

    System.err.println("Opcode = " + msgBytesReadResponse[0] + " class = " +
                       fsMessageReadResponse.getClass());
    System.out.println("Status = " + fsMessageReadResponse.getStatus());
    System.out.println("Offset = " + fsMessageReadResponse.getOffset());
    System.out.println("Data = " + ByteUtil.toHexString(fsMessageReadResponse.getData()));

    // Opcode 5 with no status byte: offset bytes 0,5,6,7 at indices 1 to 4, then payload
    // 6,2,3,4,5.
    byte [] msgBytesWriteRequest = new byte[] { FSWriteFileSystemBlockRequest.OPCODE,
                                                0,
                                                5,
                                                6,
                                                7,
                                                6,
                                                2,
                                                3,
                                                4,
                                                5, };

    final FSWriteFileSystemBlockRequest fsMessageWriteRequest =
      (FSWriteFileSystemBlockRequest)FSMessage.create(msgBytesWriteRequest);

    System.err.println("Opcode = " + msgBytesWriteRequest[0] + " class = " +
                       fsMessageWriteRequest.getClass());
    System.out.println("Offset = " + fsMessageWriteRequest.getOffset());
    System.out.println("Data = " + ByteUtil.toHexString(fsMessageWriteRequest.getData()));

    // Opcode 6, status 0, offset bytes 1,2,3,4; this is exactly the six-byte minimum, so there is
    // no payload.
    byte [] msgBytesWriteResponse = new byte[] { FSWriteFileSystemBlockResponse.OPCODE,
                                                 0,
                                                 1,
                                                 2,
                                                 3,
                                                 4, };

    final FSWriteFileSystemBlockResponse fsMessageWriteResponse =
      (FSWriteFileSystemBlockResponse)FSMessage.create(msgBytesWriteResponse);

    System.err.println("Opcode = " + msgBytesWriteResponse[0] + " class = " +
                       fsMessageWriteResponse.getClass());
    System.out.println("Status = " + fsMessageWriteResponse.getStatus());
    System.out.println("Offset = " + fsMessageWriteResponse.getOffset());
  }
}
