/*
 * Defines the wire layout of RCI packets as shared constants. A packet has a one-byte opcode, a
 * compression byte and four-byte size fields, and these constants give the offsets at which each
 * field and the payload start. RCIRecv uses the offsets to parse incoming start, data-block and
 * end packets, and RCISend uses them to write outgoing ones. The length and index constants must
 * stay consistent with each other.
 */
package net.syralia.edp.common.rci;

public interface RCIConstants
{
   // EDP facility code
   public static final int RCI_FACILITY_CODE = 0xA0;
   /**
    * 0x5dc is 1500 bytes.
    */
   public static final int RCI_FACILITY_MAX_PACKET_SIZE = 0x5dc;

   // Byte size definitions
   public static final int LENGTH_OPCODE = 1;
   public static final int LENGTH_COMPRESSION_ALGORITHM = 1;
   public static final int LENGTH_BYTE_SIZE = 4;
   /**
    * Uncompressed start header is 1 + 1 + 4 = 6 bytes, which is why
    * INDX_DATA_CMD_START_UNCOMPRESSED is 6.
    */
   public static final int LENGTH_CTRL_START_UNCOMPRESSED = LENGTH_OPCODE
         + LENGTH_COMPRESSION_ALGORITHM + LENGTH_BYTE_SIZE;
   /**
    * The compressed header adds a four-byte compressed size, 1 + 1 + 4 + 4 = 10, matching
    * INDX_DATA_CMD_START_COMPRESSED.
    */
   public static final int LENGTH_CTRL_START_COMPRESSED = LENGTH_OPCODE
         + LENGTH_COMPRESSION_ALGORITHM + LENGTH_BYTE_SIZE
         + LENGTH_BYTE_SIZE;
   public static final int LENGTH_CTRL_DATA_BLOCK = LENGTH_OPCODE;
   public static final int LENGTH_CTRL_END = LENGTH_OPCODE;
   /**
    * Error packet is the opcode byte followed by one error-code byte at INDX_ERROR_CODE.
    */
   public static final int LENGTH_CTRL_ERROR = LENGTH_OPCODE
         + LENGTH_OPCODE;

   // Field indexes
   public static final int INDX_OPCODE = 0;
   public static final int INDX_COMPRESSION_ALGORITHM = 1;
   /**
    * The uncompressed size occupies bytes 2..5; the compressed size, present only with
    * compression, occupies bytes 6..9.
    */
   public static final int INDX_BYTE_SIZE_UNCOMPRESSED = 2;
   public static final int INDX_BYTE_SIZE_COMPRESSED = 6;
   public static final int INDX_DATA_CMD_START_UNCOMPRESSED = 6;
   public static final int INDX_DATA_CMD_START_COMPRESSED = 10;
   /**
    * Data-block and end packets carry payload immediately after the opcode, at offset 1.
    */
   public static final int INDX_DATA_CMD_DATA_BLOCK = INDX_OPCODE + 1;
   public static final int INDX_DATA_CMD_END = INDX_OPCODE + 1;
   public static final int INDX_ERROR_CODE = 1;

   // Opcodes
   public static final byte OP_CODE_CMD_REQ_START = 1;
   public static final byte OP_CODE_CMD_REQ_DATA_BLK = 2;
   public static final byte OP_CODE_CMD_REQ_END = 3;
   public static final byte OP_CODE_CMD_RPLY_START = 4;
   public static final byte OP_CODE_CMD_RPLY_DATA_BLK = 5;
   public static final byte OP_CODE_CMD_RPLY_END = 6;
   public static final byte OP_CODE_ERROR = (byte) 0xE0;

   // Compression options
   public static final byte FLD_COMPRESSION_NONE = 0x0;
   /**
    * Only these two values are handled: RCISend throws on any other, and RCIRecv.getPayload flags
    * it as a decompression failure.
    */
   public static final byte FLD_COMPRESSION_ZLIB = (byte) 0xFF;

   // External error codes
   public static final byte ERR_NONE = 0;
   public static final byte ERR_FATAL = 1;
   public static final byte ERR_XACTION_TIMEOUT = 2;
   public static final byte ERR_COMPRESSION_FAILURE = 3;
   public static final byte ERR_DECOMPRESSION_FAILURE = 4;
   public static final byte ERR_PROTOCOL_SEQUENCE = 5;
}
