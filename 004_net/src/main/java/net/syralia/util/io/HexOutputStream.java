/*
 * Writes each byte as a hex string and a space through a character writer on the underlying
 * stream, starting a new line before an entry that would push the current line past maxLineLength.
 */
package net.syralia.util.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import net.syralia.util.lang.ByteUtil;

/**
 * <p><strong>Description:</strong>
 * This output stream writes hex strings of data to the underlying output stream.
 * </p>
 **/
public class HexOutputStream extends FilterOutputStream
{
	private static final int DEFAULT_MAX_LINE_LENGTH = 75;
	
	private int maxLineLength;
	private int lineLength;
	private Writer writer;

	public HexOutputStream(OutputStream out)
	{
		this(out, DEFAULT_MAX_LINE_LENGTH);
	}

	public HexOutputStream(OutputStream out, int maxLength)
	{
		super(out);
		this.maxLineLength = maxLength;
		this.lineLength = 0;
		this.writer = new OutputStreamWriter(out);
	}
	
	public int getMaxLineLength()
	{
		return maxLineLength;
	}
	
	public void setMaxLineLength(int maxLength)
	{
		this.maxLineLength = maxLength;
	}

	public void write(int b) throws IOException
	{
		String hexB = ByteUtil.toHexString((byte)b);
		String output = hexB + " ";
		
		if ((lineLength + output.length()) > maxLineLength)
		{
			writer.write("\n");
			lineLength = 0;
		}
		writer.write(output);
		// Flushing per byte keeps the writer's buffer empty, because the inherited flush and close
		// reach only the underlying stream.
		writer.flush();
		lineLength += output.length();
	}
}
