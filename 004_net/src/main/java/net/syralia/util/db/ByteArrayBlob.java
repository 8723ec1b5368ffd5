package net.syralia.util.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * Using a BLOB column in a table requires an implementation of
 * the interface java.sql.Blob. Instead of creating a Class for streaming
 * data we use a specialized Class instead that does nothing more
 * than send a ByteArray object so all we ever do with it is
 * just grab that object and send it to the database for insertion
 */
public class ByteArrayBlob implements Blob {

    private byte[] blob;

    /**
     * Constructor
     * @param blob Byte[]
     */
    public ByteArrayBlob(byte[] blob) {
        // The array is kept, not copied, so later changes by the caller show through.
        this.blob = blob;
    }

    /**
     * This constructor is used to transfer a blob gathered from a db query to a ByteArrayBlob.
     * @param blob Blob
     */
    public ByteArrayBlob(Blob blob) {
        try {
            long length = blob.length();
            InputStream is = blob.getBinaryStream();
            // The target is limited to an int, while a Blob length is a long.
            if (length <= Integer.MAX_VALUE) {
                int lengthInt = (int)length;
                this.blob = new byte[lengthInt];
                int rb = 0;
                int chunk = 0;
                // Stopping at zero remaining avoids a read of length 0, which returns 0 rather
                // than -1 and would loop forever.
                while (lengthInt > 0 && -1 != (chunk = is.read(this.blob, rb, lengthInt))) {
                    rb += chunk;
                    lengthInt -= chunk;
                }
            } else {
                throw new RuntimeException("ByteArrayBlob size limit exceeded: " + Long.toString(length));
            }
        } catch (Exception ex) {
            throw new RuntimeException("ByteArrayBlob unexpected exception: " + ex.getMessage());
        }
    }

    /**
     * This constructor is used to transfer an input stream, read to its end, to a ByteArrayBlob.
     * @param is InputStream
     */
    public ByteArrayBlob(InputStream is) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n = 0;
            while ((n = is.read(buffer, 0, buffer.length)) > 0) baos.write(buffer, 0, n);
            blob = baos.toByteArray();
        } catch (Exception ex) {
            throw new RuntimeException("ByteArrayBlob unexpected exception: " + ex.getMessage());
        }
    }

    /**
     * This method is used for reading the byte array as a stream
     * @return InputStream
     * @throws SQLException
     */
    public InputStream getBinaryStream() throws SQLException {
        try {
            return new ByteArrayInputStream(blob);
        } catch (Exception ex) {
            throw new SQLException(ex.getMessage());
        }
    }

    /**
     * This method is used for getting bytes of the byte array
     * @return byte[]
     * @throws SQLException
     */
    public byte[] getBytes() throws SQLException {
        return getBytes(1, blob.length);
    }

    /**
     * Returns a copy of length bytes starting at the one-based position pos.
     * @param pos long
     * @param length int
     * @throws SQLException
     * @return byte[]
     */
    public byte[] getBytes(long pos, int length) throws SQLException {
        // Larger positions cannot be cast to an int array index.
        if(Integer.MAX_VALUE < pos) {
            throw new SQLException("Blob position value:" + String.valueOf(pos) + "to large");
        }
        try {
            // As in java.sql.Blob, positions here are one-based. A negative length or a range
            // past the end fails in the copy and is rethrown as SQLException.
            byte[] buf = new byte[length];
            System.arraycopy(blob, (int)(pos - 1), buf, 0, length);
            return buf;
        } catch (Exception ex) {
            throw new SQLException(ex.getMessage());
        }
    }

    /**
     *
     * @throws SQLException
     * @return long
     */
    public long length() throws SQLException {
        try {
            return blob.length;
        } catch (Exception ex) {
            throw new SQLException(ex.getMessage());
        }
    }

    /**
     *
     * @param pattern Blob
     * @param start long
     * @throws SQLException
     * @return long
     */
    public long position(Blob pattern, long start) throws SQLException {
        // Always throws.
        throw new SQLException("Blob method position not implemented");
    }

    /**
     *
     * @param pattern byte[]
     * @param start long
     * @throws SQLException
     * @return long
     */
    public long position(byte[] pattern, long start) throws SQLException {
        throw new SQLException("Blob method position not implemented");
    }

    /**
     * Not supported; does nothing and returns 0.
     * @param pos long
     * @param bytes byte[]
     * @throws SQLException
     * @return int
     */
    public int setBytes(long pos, byte[] bytes) throws SQLException {
        // Writes are ignored, so the blob only serves to pass a fixed array.
        return 0;
    }

    /**
     * Not supported; does nothing and returns 0.
     * @param pos long
     * @param bytes byte[]
     * @param offset int
     * @param len int
     * @throws SQLException
     * @return int
     */
    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        return 0;
    }

    /**
     * Returns a new stream that is not connected to this blob's bytes.
     * @param pos long
     * @throws SQLException
     * @return OutputStream
     */
    public OutputStream setBinaryStream(long pos) throws SQLException {
        try {
            // Bytes written to this stream never reach the blob.
            return new ByteArrayOutputStream();
        } catch (Exception ex) {
            throw new SQLException(ex.getMessage());
        }
    }

    /**
     * Not supported; does nothing.
     * @param len long
     * @throws SQLException
     */
    public void truncate(long len) throws SQLException {
    }

    /**
     * Returns a stream of length bytes starting at the one-based position pos.
     */
    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        if (pos < 1 || length < 0 || pos - 1 + length > blob.length) {
            throw new SQLException("Blob range out of bounds");
        }
        return new ByteArrayInputStream(blob, (int)(pos - 1), (int)length);
    }

    /**
     * Releases the bytes held.
     */
    public void free() throws SQLException {
        blob = null;
    }
}
