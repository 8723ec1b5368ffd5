package net.syralia.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connection that can be read from and written to, such as a socket or a
 * pair of pipes.
 */
public interface BidirectionalStream
{
	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream() throws IOException;

	/**
	 * Ends the whole connection. For a socket, closing it also closes both of its streams.
	 */
	void close() throws IOException;
}
