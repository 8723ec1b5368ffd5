/*
 * Reassembles one payload from a sequence of RCI packets. addStart parses the header and the first
 * chunk, then appendDataBlock and appendEnd append later chunks. All chunks go into a single
 * buffer while a count of received payload bytes grows. isComplete compares that count with the
 * size announced in the header, and getPayload returns the buffer either unchanged or
 * zlib-inflated, according to the compression byte. Failures are recorded in errorCode, not
 * thrown.
 */
package net.syralia.edp.common.rci;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import net.syralia.util.lang.ByteUtil;

public class RCIRecv implements RCIConstants
{
   //--//

   protected ByteArrayOutputStream payload;
   protected byte compressor;
   protected int uncompressedSize;
   protected int compressedSize;
   /**
    * Payload bytes appended so far, packet headers excluded.
    */
   protected int receivedBytes;
   protected byte errorCode;

   //--//

   public RCIRecv()
   {
      payload = new ByteArrayOutputStream();
      compressor = 0;
      uncompressedSize = 0;
      compressedSize = 0;
      receivedBytes = 0;
      errorCode = ERR_NONE;

   }

   //--//

   public void addStart(byte[] data)
   {
      int uncompressedOffset = 0;
      // This local shadows the field and holds only this packet's chunk length, not the announced
      // total.
      int uncompressedSize = 0;
      int compressedSize = 0;

      compressor = data[INDX_COMPRESSION_ALGORITHM];
      this.uncompressedSize = ByteUtil.getMultiByte(data,
            INDX_BYTE_SIZE_UNCOMPRESSED, LENGTH_BYTE_SIZE);

      // Payload starts after the 6-byte header without compression, or after 10 bytes with it; a
      // 20-byte uncompressed start packet contributes 14 bytes.
      if (compressor == FLD_COMPRESSION_NONE)
      {
         uncompressedOffset = INDX_DATA_CMD_START_UNCOMPRESSED;
         uncompressedSize = data.length - INDX_DATA_CMD_START_UNCOMPRESSED;
      }
      else
      {
         this.compressedSize = ByteUtil.getMultiByte(data,
               INDX_BYTE_SIZE_COMPRESSED, LENGTH_BYTE_SIZE);
         uncompressedOffset = INDX_DATA_CMD_START_COMPRESSED;
         uncompressedSize = data.length - INDX_DATA_CMD_START_COMPRESSED;
      }
      appendData(data, uncompressedOffset, uncompressedSize);
   }

   //--//

   public void appendDataBlock(byte[] data)
   {
      // Everything after the one-byte opcode is payload, so a 1-byte packet adds nothing.
      appendData(data, INDX_DATA_CMD_DATA_BLOCK, data.length - 1);
   }

   //--//

   public void appendEnd(byte[] data)
   {
      appendData(data, INDX_DATA_CMD_END, data.length - 1);
   }

   //--//

   public byte[] getPayload()
   {
      byte[] data = null;

      switch (compressor)
      {
         case FLD_COMPRESSION_ZLIB:
            data = inflateZLIB();
            break;
         case FLD_COMPRESSION_NONE:
            data = payload.toByteArray();
            break;
         // An unknown compression byte returns null and sets the error.
         default:
            errorCode = ERR_DECOMPRESSION_FAILURE;
            break;
      }

      return data;
   }

   //--//

   public boolean isComplete()
   {
      boolean complete = false;

      // For compressed transfers the buffer holds compressed bytes, so completeness is measured
      // against the compressed size.
      if (compressor == FLD_COMPRESSION_NONE)
      {
         complete = (receivedBytes == uncompressedSize);
      }
      else
      {
         complete = (receivedBytes == compressedSize);
      }

      return complete;
   }

   //--//

   public boolean isError()
   {
      return !(errorCode == ERR_NONE);
   }

   //--//

   private void appendData(byte[] data, int offset, int length)
   {
      payload.write(data, offset, length);
      receivedBytes += length;
   }

   //--//

   private byte[] inflateZLIB()
   {

      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      Inflater inflater = new Inflater();
      inflater.setInput(this.payload.toByteArray());
      int numInflated = 0;

      try
      {
         // Inflates in 1024-byte steps until inflate returns 0.
         while ((numInflated = inflater.inflate(buffer)) != 0)
         {
            // Stops on output beyond the announced size; with uncompressedSize 2000 and 1500
            // already inflated, a 600-byte step ends the loop with an error.
            if (numInflated > uncompressedSize - buf.size())
            {
               errorCode = ERR_DECOMPRESSION_FAILURE;
               break;
            }
            buf.write(buffer, 0, numInflated);
         }
      }
      catch (DataFormatException e)
      {
         errorCode = ERR_DECOMPRESSION_FAILURE;
      }

      // Returns null whenever any error is recorded, including one set before this call.
      return (errorCode == ERR_NONE ? buf.toByteArray() : null);
   }
}
