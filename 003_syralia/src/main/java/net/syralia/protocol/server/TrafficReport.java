package net.syralia.protocol.server;

/**
 *   Class used to report the current traffic for a Server.
 */
public class TrafficReport
{
	/**
	 * Counters are plain ints with no locking and no overflow check; more than Integer.MAX_VALUE
	 * bytes wraps to a negative value.
	 */
	private int bytesIn;
	private int bytesOut;

	/**
	 * Constructs a TrafficReport instance.
	 */
	public TrafficReport()
	{
		this(0, 0);
	}

	/**
	 * Construct a <b><code>TrafficReport</code></b>.
	 */
	public TrafficReport(int bytesIn, int bytesOut)
	{
		this.bytesIn = bytesIn;
		this.bytesOut = bytesOut;
	}

	/**
	 * Increment the incoming bytes by a certain amount.
	 *
	 * @param bytesToAdd the amount to increment bytes
	 *    in.
	 */
	public void incBytesIn(int bytesToAdd)
	{
		// A negative argument lowers the count; nothing rejects it.
		bytesIn += bytesToAdd;
	}

	/**
	 * Increment the outgoing bytes by a certain amount.
	 *
	 * @param bytesToAdd the amount to increment bytes out.
	 */
	public void incBytesOut(int bytesToAdd)
	{
		bytesOut += bytesToAdd;
	}

	/**
	 * Get the number of incoming bytes
	 *
	 * @return the number of bytes in
	 */
	public int getBytesIn()
	{
		return  bytesIn;
	}

	/**
	 * Get the number of outgoing bytes
	 *
	 * @return the number of bytes out
	 */
	public int getBytesOut()
	{
		return  bytesOut;
	}
}
