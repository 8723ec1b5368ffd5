package net.syralia.util.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * The ByteArrayBlob is implemented based on a byte array. It is used for Blob 
 * elements gathered from performing querying in the database. 
 *
 */
public class ByteArrayBlob implements Blob
{
	/**
	 * Holds the array passed in, or the bytes read in full; every getter reads straight from it
	 * and nothing ever writes to it.
	 */
	private byte[] blob;


	/**
	 * Constructor taking a byte array as parameter.
	 *
	 * @param blob    The byte array.
	 **/
	public ByteArrayBlob(byte[] blob)
	{
		// The array is kept as given, so later writes to it by the caller show through this blob.
		this.blob = blob;
	}


	/*
	 * This constructor is used to transfer a blob to a ByteArrayBlob.
	 *
	 * @param blob a blob gathered from a db query.
	 */
	public ByteArrayBlob(Blob blob)
	{
		try
		{
			// The length is read before the stream so the buffer can be sized once, up front.
			long length = blob.length(); 
			InputStream is = blob.getBinaryStream();

			//The target blob value is limited to an int. However the
			//available size to store the blob is a long => be sure
			//that they're not overflowed.
			if(length<=Integer.MAX_VALUE)
			{
				// The mask changes nothing here, because the check above already keeps the length
				// within int range.
				int lengthInt = (int) (length & 0x7FFFFFFF);
				this.blob = new byte[lengthInt];

				int rb = 0;
				int chunk = 0;
				// The third argument is the bytes still missing, so a short read is followed by
				// another read at offset rb. For a 10 byte blob read 6 then 4, rb goes 0, 6, 10
				// and lengthInt goes 10, 4, 0.
				while (-1 != (chunk = is.read(this.blob, rb, lengthInt)))
				{
					rb += chunk;
					lengthInt -= chunk;
					// Stopping at zero remaining avoids a read of length 0, which returns 0 rather
					// than -1 and would loop forever.
					if(lengthInt<=0) break;
				}
			}
			else
			{
				throw new RuntimeException("ByteArrayBlob size limit exceeded: " + Long.toString(length));
			}
		}catch(Exception e)
		{
			// This also wraps the size-limit exception thrown above, so callers only ever see this
			// one message prefix with the cause's message appended.
			throw new RuntimeException("ByteArrayBlob unexpected exception: " + e.getMessage());
		}

	}


	/**
	 * This constructor is used to transfer an inputstream to a ByteArrayBlob.
	 *
	 * @param is the stream to read all bytes from.
	 */
	public ByteArrayBlob(InputStream is)
	{
		try
		{
			//ByteArrayOutputStream to hold all the bytes read from the input stream
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n = 0;
			while ((n = is.read(buffer, 0, buffer.length)) > 0) baos.write(buffer, 0, n);
			blob = baos.toByteArray();

		}catch(Exception e)
		{
			throw new RuntimeException("ByteArrayBlob unexpected exception: " + e.getMessage());
		}

	}


    /**
     * Returns this BLOB designator as a stream.
     *
     * @return A stream containing the binary data designated by this <code>Blob</code> object.
     * @exception  SQLException
     *              If an error occurs creating the stream.
     */
	public InputStream getBinaryStream() throws SQLException
	{
		try
		{
			return new ByteArrayInputStream(blob);
		}catch(Exception e)
		{
			throw new SQLException(e.getMessage());
		}
	}


	/**
	 * Returns this BLOB designator as a byte array (copy).
	 *
	 * @return A byte array containing the binary data designated by this <code>Blob</code> object.
	 * @exception  SQLException If an error  occurs accessing the value.
	 */
	public byte[] getBytes() throws SQLException
	{
		// The copy starts at position 1 and covers the whole array, so changing it does not touch
		// the blob.
		return getBytes(1L, blob.length);
	}


    /**
     * Returns, as a byte array, part of the BLOB designated by this <code>Blob</code> instance.
     *
     * @param pos  The ordinal position of the first byte in the BLOB data to be extracted (first byte is at position 1).
     * @param length  The number of consecutive bytes of BLOB data to be extracted.
     * @return A byte array containing <code>length</code> consecutive bytes from the BLOB designated by this
     *         <code>Blob</code> object, starting with the byte at position <code>pos</code>.
     * @exception  SQLException If <code>pos</code> exceeds the int range or the requested bytes cannot be copied.
     */
	public byte[] getBytes(long pos, int length) throws SQLException
	{
		// As in java.sql.Blob, positions here are 1-based. A pos below 1 or an out-of-range length fails in arraycopy and comes back as an
		// SQLException.
		if(Integer.MAX_VALUE<pos) throw new SQLException("Blob position value:" + String.valueOf(pos) + "to large");

		try
		{
			byte[] bytes = new byte[length];
			System.arraycopy(blob, (int) (pos - 1), bytes, 0, length);
			return bytes;
		}catch(Exception e)
		{
			throw new SQLException(e.getMessage());
		}
	}


    /** Returns the length of this Blob value in bytes.
     *
     * @return The length of this Blob in bytes.
     * @exception SQLException If an error  occurs accessing the value.
     */
	public long length() throws SQLException
	{
		try
		{
			return blob.length;
		}catch(Exception e)
		{
			throw new SQLException(e.getMessage());
		}
	}


	/**
	 * Throws a SQL exception.
	 */
	public long position(Blob pattern, long start) throws SQLException
	{
		throw new SQLException("Blob method position not implemented");
	}


	/**
	 * Throws a SQL exception.
	 */
	public long position(byte[] pattern, long start) throws SQLException
	{
		throw new SQLException("Blob method position not implemented");
	}


	/**
	 * Does nothing.
	 **/
	public int setBytes(long position, byte[] pattern) throws SQLException
	{	
		// Returns 0 to report that no bytes were written; the contents stay as they were.
		return 0;
	}


	/**
	 * Does nothing.
	 **/
	public int setBytes(long position, byte[] pattern, int offset, int length) throws SQLException
	{	
		return 0;
	}


	/**
	 * Does nothing.
	 **/
	public void truncate(long arg0) throws SQLException
	{
	}


	/*
	 * Returns a new, unconnected output stream; writes to it do not change this blob.
	 */
	public OutputStream setBinaryStream(long pos) throws SQLException
	{
		try 
		{
			return new ByteArrayOutputStream();
		} catch (Exception e)
		{
			throw new SQLException( e.getMessage() );
		}
	}
}
