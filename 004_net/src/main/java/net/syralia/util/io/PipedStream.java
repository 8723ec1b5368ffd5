package net.syralia.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * Allows setting up a two-way stream analogous to PipedOutputStream and
 * PipedInputStream for the case where bidirectional streams are needed.
 */
public class PipedStream implements BidirectionalStream
{
	private PipedInputStream pis;
	private PipedOutputStream pos;
	private PipedStream otherEnd;
	/**
	 * Constructs new stream which is not initially connected.
	 */
	public PipedStream()
	{
		try
		{
			initHelper(null);
		}
		catch (IOException e)
		{
			// Should never happen!
		}
	}
	/**
	 * Constructs a new stream connected to the specified stream.
	 */
	public PipedStream(PipedStream oe) throws IOException
	{
		initHelper(oe);
	}
	private void initHelper(PipedStream oe) throws IOException
	{
		pis = new PipedInputStream();
		pos = new PipedOutputStream();
		if (oe != null)
		{
			connect(oe);
		}
	}
	/**
	 * Connects this stream to the specified stream.
	 */
	public void connect(PipedStream oe) throws IOException
	{
		if (otherEnd != null)
		{
			throw new IOException("This end is already connected.");
		}
		if (oe.otherEnd != null)
		{
			throw new IOException("Other end is already connected.");
		}

		// Both links are set before the pipes connect, so if a pipe connect throws, the two ends
		// still refer to each other and cannot be connected again.
		otherEnd = oe;
		otherEnd.otherEnd = this;

		// The connection crosses over: this end's input reads what the other end writes, and its
		// output feeds the other end's input.
		pis.connect(otherEnd.pos);
		pos.connect(otherEnd.pis);
	}
	/**
	 * Obtains stream to read from other end.
	 */
	public InputStream getInputStream() throws IOException
	{
		return pis;
	}
	/**
	 * Obtains stream to write to other end.
	 */
	public OutputStream getOutputStream() throws IOException
	{
		return pos;
	}
	/**
	 * Closes both the input and output streams on this end.
	 */
	public void close() throws IOException
	{
		// The input closes first; if that throws, the output on this end stays open.
		pis.close();
		pos.close();
	}
}
