package net.syralia.ia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copy utilities
 */
public class OtherUtils
{
 
    //Make the buffer large enough to copy with effectively, but small
    //enough to avoid OutOfMemoryExceptions
    private static final int BUFFER_SIZE = 65536;
    /**
     * Shared buffer created lazily; the null check itself is not synchronized, so two threads can
     * each create a buffer.
     */
    private static byte[] BUFFER = null;

    public static long bufStreamCopy(InputStream is, OutputStream os, int bufferSizeInBytes) throws IOException
    {
        byte[] b = new byte[bufferSizeInBytes];
        return bufStreamCopy(is,os,b);
    }

    public static long bufStreamCopy(InputStream is, OutputStream os) throws IOException
    {
        if (BUFFER == null)
        {
            BUFFER = new byte[BUFFER_SIZE];
        }

        // Holding the buffer's lock keeps concurrent copies from overwriting each other's data.
        synchronized (BUFFER)
        {
            return bufStreamCopy(is, os, BUFFER);
        }
    }

    /**
     * Copies until end of stream and returns the byte count; neither stream is closed.
     */
    public static long bufStreamCopy(InputStream is, OutputStream os, byte[] b) throws IOException
    {
        long bytes = 0;
        //read into the buffer
        int read = is.read(b, 0, b.length);

        // A read of 0 bytes is written and looped on; only -1 ends the copy.
        while (read != -1)
        {
            os.write(b, 0, read);
            bytes += read;
            read = is.read(b, 0, b.length);
        }

        //dump the remaining bytes....
        os.flush();

        return bytes;
    }

}
