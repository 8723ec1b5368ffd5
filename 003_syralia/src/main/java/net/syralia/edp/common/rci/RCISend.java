/*
 * Splits a byte array into RCI packets for sending. The constructor optionally zlib-compresses the
 * data into an input stream. Each getNextPacket call returns the next start, data-block or end
 * packet until the stream is drained, and null after that. The start packet carries the header
 * with both sizes and the compression byte, middle packets are full maxPacketSize blocks, and the
 * last packet holds the remainder. The opcodes written are whatever the three protected opcode
 * fields hold; initialize is the abstract hook through which subclasses receive them.
 */
package net.syralia.edp.common.rci;

import static net.syralia.edp.common.rci.RCIConstants.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;

import net.syralia.util.lang.ByteUtil;

public abstract class RCISend
{
   //--//

   protected InputStream payload;
   protected int maxPacketSize;
   protected byte compression;
   protected boolean startPacket;
   protected boolean endPacket;
   protected int uncompressedSize;
   protected int compressedSize;
   protected byte errorCode;

   protected byte startOpCode;
   protected byte dataBlockOpCode;
   protected byte endOpCode;

   //--//

   public RCISend(byte[] data, int maxPacketSize, byte compression)
   {
      // Floors the size at 11 so a packet fits the 10-byte compressed start header plus at least
      // one payload byte.
      this.maxPacketSize = (maxPacketSize < 11 ? 11 : maxPacketSize);
      this.compression = compression;

      // Taken before compression and sent in the start header in either mode.
      uncompressedSize = data.length;

      compress(data);

      // Makes the first getNextPacket call emit the header packet.
      startPacket = true;
      errorCode = ERR_NONE;
   }

   //--//

   public abstract void initialize(byte start, byte dataBlk, byte end);

   //--//

   public byte[] getNextPacket()
   {
      byte[] data = null;

      try
      {
         // Once the stream is empty no packet is built, so null is returned.
         if (payload != null && payload.available() != 0)
         {
            if (startPacket)
            {
               startPacket = false;
               data = getStartPacket();
            }
            else if (endPacket)
            {
               endPacket = false;
               data = getEndPacket();
            }
            else
            {
               data = getDataBlockPacket();
            }
         }

         // the next packet is the last one if the rest fits into one packet
         if (payload.available() + 1 <= maxPacketSize)
         {
            endPacket = true;
         }
      }
      catch (IOException e)
      {
         // I/O failures become ERR_FATAL with a null packet.
         errorCode = ERR_FATAL;
         data = null;
      }

      return data;
   }

   public boolean isError()
   {
      return !(errorCode == ERR_NONE);
   }

   public byte getErrorCode()
   {
      return errorCode;
   }

   private void compress(byte[] data)
   {
      switch (compression)
      {
         case FLD_COMPRESSION_ZLIB:
            deflateZlib(data);
            break;
         case FLD_COMPRESSION_NONE:
            payload = new ByteArrayInputStream(data);
            break;
         // Any value other than NONE or ZLIB fails construction.
         default:
            throw new RuntimeException(
                  "Unsupported compression algortihm specified");
      }
   }

   //--//

   private void deflateZlib(byte[] data)
   {
      // The buffer is input-sized, so deflate stops at data.length bytes; reaching that means
      // compression did not shrink the data.
      byte[] buffer = new byte[data.length];
      Deflater compressor = new Deflater();

      compressor.setInput(data);
      compressor.finish();

      compressedSize = compressor.deflate(buffer);

      // The fallback also changes the compression byte written in the start header.
      if (compressedSize >= data.length)
      {
         // don't use compression if it is larger.
         compression = FLD_COMPRESSION_NONE;
         compressedSize = data.length;
         payload = new ByteArrayInputStream(data);
      }
      else
      {
         payload = new ByteArrayInputStream(buffer, 0, compressedSize);
      }
   }

   //--//

   private byte[] getStartPacket() throws IOException
   {
      // The start packet is full size unless the rest fits after the header; with a 6-byte header,
      // a 100-byte payload gives a 106-byte packet.
      int bytesToSend = maxPacketSize;
      int headerSize = startHeaderSize();

      if (payload.available() <= (maxPacketSize - headerSize))
      {
         bytesToSend = headerSize + payload.available();
      }

      byte[] packet = new byte[bytesToSend];
      formatStartHeader(packet);
      payload.read(packet, headerSize,
            packet.length - headerSize);
      return packet;
   }

   private byte[] getDataBlockPacket() throws IOException
   {

      // Middle blocks are always maxPacketSize long: the opcode plus maxPacketSize - 1 payload
      // bytes.
      byte[] packet = new byte[maxPacketSize];
      packet[INDX_OPCODE] = dataBlockOpCode;
      payload.read(packet, 1, packet.length - 1);
      return packet;
   }

   private byte[] getEndPacket() throws IOException
   {
      // Sized exactly to the remaining bytes plus the opcode.
      byte[] packet = new byte[payload.available() + 1];

      packet[INDX_OPCODE] = endOpCode;
      payload.read(packet, 1, payload.available());
      return packet;
   }

   //--//

   private void formatStartHeader(byte[] data)
   {
      data[INDX_OPCODE] = startOpCode;
      data[INDX_COMPRESSION_ALGORITHM] = compression;

      ByteUtil.setMultiByte(data, INDX_BYTE_SIZE_UNCOMPRESSED,
            LENGTH_BYTE_SIZE, uncompressedSize);

      // only set the compressed size when compression is turned on
      if (compression != FLD_COMPRESSION_NONE)
      {
         ByteUtil.setMultiByte(data, INDX_BYTE_SIZE_COMPRESSED,
               LENGTH_BYTE_SIZE, compressedSize);
      }
   }

   /**
    * Gives 6 without compression or 10 with it, matching the LENGTH_CTRL_START constants.
    */
   private int startHeaderSize()
   {
      int size = LENGTH_OPCODE
            + LENGTH_COMPRESSION_ALGORITHM + LENGTH_BYTE_SIZE;

      return (compression == FLD_COMPRESSION_NONE ? size : size
            + LENGTH_BYTE_SIZE);
   }
}
