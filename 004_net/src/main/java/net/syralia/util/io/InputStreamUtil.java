package net.syralia.util.io;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p><strong>Description:</strong>
 * InputStreamUtil is a class that has general utility functions for input streams.
 * </p>
 **/
public class InputStreamUtil
{
	private InputStreamUtil()
	{
		// prevent instantiation
	}

	/**
	 * Reads exactly the number of specified bytes from the given input stream.
	 *
	 * @param is  the input stream to read from
	 * @param len  the number of bytes to be read
	 *
	 * @return an array containing the specified number of bytes
	 * @throws EOFException if there are not enough bytes remaining to be read
	 * @throws IOException if an I/O error occurs
	 * @throws IllegalArgumentException if len is negative
	 */
	 public static byte[] readExactly(InputStream is, int len) throws EOFException, IOException
	 {
		 return readExactly(is, len, 0);
	 }

	 /**
	  * Reads exactly the number of specified bytes from the given input stream.
	  * The actual work is delegated to <code>InputStream.read(buf, off, len)</code>.
	  *
	  * @param is  the input stream to read from
	  * @param len  the number of bytes to be read
	  * @param timeout  not used
	  *
	  * @return an array containing the specified number of bytes
	  * @throws EOFException if there are not enough bytes remaining to be read
	  * @throws IOException if an I/O error occurs
	  * @throws IllegalArgumentException if len is negative
	  * @see java.io.InputStream#read(byte[], int, int)
	  */
	public static byte[] readExactly(InputStream is, int len, int timeout) throws EOFException, IOException
	{
		if (len < 0)
		{
			throw new IllegalArgumentException("len must be >= 0");
		}  
		byte[] buf = new byte[len];
		for (int numRead = 0; numRead < len; )
		{
			// read may return fewer bytes than asked, so the loop continues until len bytes are
			// in. While bytes are still requested, read blocks for at least one, so the loop does
			// not spin. A len of 0 returns an empty array without reading.
			int n = is.read(buf, numRead, len - numRead);
			if (n == -1)
			{
				// The message reads, for example, "EOF received after having read 3 of 8 bytes."
				// The bytes already read are dropped with the exception.
				String msg = "EOF received after having read " +
					numRead + " of " + len + " bytes.";
				throw new EOFException(msg);
			}
			else
			{
				numRead += n;
			}
		}
		return buf;
	}

	/**
	 * Reads all bytes remaining to be read from the given input stream.
	 *
	 * @param is  the input stream to read from
	 * @return a byte array containing the bytes read from <code>is</code>
	 * @exception IOException if an I/O error occurs
	 */
	public static byte[] readAll(InputStream is) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int value;
		// Reads one byte per call, so an unbuffered stream costs a call per byte. Blocks until the
		// stream ends, and returns an empty array if it is already at its end.
		while ( ((value = is.read()) != -1) )
		{
			baos.write(value);
		}
		return baos.toByteArray();
	}
}
