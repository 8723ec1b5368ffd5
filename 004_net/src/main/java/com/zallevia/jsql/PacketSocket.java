package com.zallevia.jsql;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.sql.SQLException;

/**
* <h1>THE Most Important Comms Class - PacketSocket</h1>
* Socket to the DB Server.
* <P>
* PacketSocket handles packetised transmission and receipt of data
* with the DB Server.
* <P>
* Timeout handling uses a run method - the timer is handled in
* a separate thread which calls a method to send the ATTN packet
* to the DB Server
* <P>
*/

public final class PacketSocket
    extends Socket
    implements Runnable {
    /**
     * Every packet starts with this 8-byte header. Byte 0 is the type, byte 1 the flags (1 marks
     * the last packet), bytes 2-3 the total length big-endian including the header, and bytes 4-7
     * zero on send.
     */
    public static final int HEADER_SIZE = 8;
    public static final int FLAG_NONE = 0x00;
    public static final int FLAG_TWO = 0x02;
    private boolean useWideChars;
    private JSQLConnection connection;
    public static final byte TYPE_TEXT = 1;
    public static final byte TYPE_DATA = 2;
    public static final byte FLAG_SIXTEEN = 0x10;
    public static final byte TYPE_CONTROL = 3;
    public static final byte TYPE_STATUS = 4;
    public static final byte TYPE_CANCEL = 6;

    public static final int LARGE_BUFFER_SIZE = 4096;

    private int packetCount;
    private int transmitCount;
    private int reserved;
    private int receiveCount;
    /**
     * Sized by getBufferSize: 4096 bytes with wide characters, 512 otherwise. It is reused for
     * every packet, for both the outgoing copy and the incoming header.
     */
    private byte[] buffer; // large enough for a full packet
    public boolean connected;
    public OutputStream output;
    public InputStream input;
    private int timeoutSeconds;
    private boolean cancelled;
    private static int warmupCount =0;
    static final byte TOKEN_121 = (byte)0x79;
    static final byte TOKEN_124 = (byte)0x7c;
    static final byte TOKEN_NEG127 = (byte)0x81;
    static final byte TOKEN_NEG92 = (byte)0xa4;
    static final byte TOKEN_NEG91 = (byte)0xa5;
    static final byte TOKEN_NEG89 = (byte)0xa7;
    static final byte TOKEN_NEG88 = (byte)0xa8;
    static final byte TOKEN_NEG87 = (byte)0xa9;
    static final byte TOKEN_NEG86 = (byte)0xaa;
    static final byte TOKEN_NEG85 = (byte)0xab;
    static final byte TOKEN_NEG84 = (byte)0xac;
    static final byte TOKEN_NEG83 = (byte)0xad;
    static final byte TOKEN_NEG82 = (byte)0xae;
    static final byte TOKEN_NEG47 = (byte)0xd1;
    static final byte TOKEN_NEG30 = (byte)0xe2;
    static final byte TOKEN_NEG29 = (byte)0xe3;
    static final byte TOKEN_NEG27 = (byte)0xe5;
    static final byte TOKEN_NEG18 = (byte)0xee;
    static final byte TOKEN_NEG3 = (byte)0xfd;
    static final byte TOKEN_NEG2 = (byte)0xfe;
    static final byte TOKEN_NEG1 = (byte)0xff;

    static final byte TOKEN_NEG96 = (byte)0xa0;
    static final byte TOKEN_NEG95 = (byte)0xa1;

    /**
     * Constructor for the PacketSocket object
     *
     * @param connection the owning connection
     * @param host    server host
     * @param port    server port
     * @param wideChars whether text is sent as two-byte characters
     * @exception JSQLException on driver errors
     * @exception IOException if the socket cannot be opened
     */
    public PacketSocket( JSQLConnection connection, String host, int port, boolean wideChars )
        throws JSQLException, IOException {
        super( host, port );
        this.useWideChars = wideChars;
        this.connection = connection;
        int size = getBufferSize();

        buffer = new byte[ size ];
        try {
            setReceiveBufferSize( size );
            setSendBufferSize( size );
            setTcpNoDelay( true );
            setKeepAlive( true );
        }
        catch ( NoSuchMethodError n ) {}
        catch ( SocketException s ) {}
        output = getOutputStream();
        input = getInputStream();
        connected = true;
        // warmupCount is static, so each new socket resets the busy loop run at the start of every
        // transmit for all instances.
        warmupCount = DriverSettings.zoneAdjust;
    }


    /**
     * Relies on close being idempotent through the connected flag. An explicit close followed by
     * finalization does not close twice.
     */
    @Override
    public void finalize() {
        close();
    }


    /**
     * connected is cleared only when super.close succeeds. After an IOException, a later call will
     * try again.
     */
    @Override
    public void close() {
		if(!connected)
		{//already closed to DB Server 
			return;
		}
        try {
            super.close();
            connected = false;
        }
        catch ( IOException e ) {}
    }

    /**
     * Getter for property 'bufferSize'.
     *
     * @return Value for property 'bufferSize'.
     */
    public int getBufferSize() {
        // Text payloads in wide mode use two bytes per character, which is why that mode gets the
        // larger buffer.
        return ( useWideChars ) ? LARGE_BUFFER_SIZE : 512;
    }

    /**
     * Gets the maxDataSize
     *
     * @return The maxDataSize value
     */
    public int getMaxDataSize() {
        return getBufferSize() - HEADER_SIZE;
    }


    /**
     * Transmit data
     *
     * @param type     packet type
     * @param buf      buffer holding the data to send
     * @param lastByte not used
     * @param len      when 0, the final packet is flagged as the last one
     * @param convert  passed on, negated, to the exception raised on write errors
     * @exception JSQLException if writing fails
     */
    public void transmit( byte type, IOBuffer buf, int lastByte, int len, boolean convert )
        throws JSQLException {
            Integer tempi = null;


			int dataLen, dataOffset, charOffset, len2;
			char[] charBuffer;

			if ( warmupCount > 0 )
			{
				for (int y = 0; y < warmupCount; y++ )
				{
					tempi = new Integer (y);
					int tempo = 0;
					for ( int x=0; x<10; x++ )
						tempo = tempi.intValue() * tempi.intValue();
				}
			}
            dataOffset = 0;
            charOffset = 0;
            // Recorded so that receive can drain input and report cancellation once the reply
            // arrives.
            cancelled = ( type == TYPE_CANCEL );
            len2 = dataLen = 0;
            if ( type == TYPE_TEXT ) {
                len2 = buf.charWritePos;
                if ( useWideChars ) len2 *= 2; // byte size
            }
            else {
                len2 = buf.writePos;
            }
            buf.writePos = 0;
            buf.charWritePos = 0;
            int maxSize = buffer.length - HEADER_SIZE;

            // A cancel packet has no data: len2 is 0, one 8-byte header is written, and the loop
            // exits through the break after the write. Other types with nothing buffered send no
            // packet at all.
            for ( int flags = 0; len2 > 0 || type == TYPE_CANCEL; ) {
                if ( len2 > maxSize ) dataLen = maxSize;
                else {
                    dataLen = len2;
                    if ( len == 0 ) flags = 1; // last packet
                }

                buffer[ 0 ] = ( byte )( ( type ) & 0xff );
                buffer[ 1 ] = ( byte )( ( flags ) & 0xff );
                int dataDim = dataLen + HEADER_SIZE;
                buffer[ 2 ] = ( byte )( ( dataDim >> 8 ) & 0xff );
                buffer[ 3 ] = ( byte )( ( dataDim >> 0 ) & 0xff );
                buffer[ 4 ] = 0;
                buffer[ 5 ] = 0;
                buffer[ 6 ] = 0;
                buffer[ 7 ] = 0;

                if ( type == TYPE_TEXT ) {
                    charBuffer = buf.charBuffer;
                    // In wide mode each character is written low byte first and then high byte.
                    // dataLen is an even number of bytes here because maxSize, 4088, is even.
                    for ( int k = 0; k < dataLen; ) {
                        // low/high byte
                        char ch = charBuffer[ charOffset++ ];
                        buffer[ HEADER_SIZE + ( k++ ) ] = ( byte )( ( ch & 0xff ) ); ///*low*/
                        if ( useWideChars ) buffer[ HEADER_SIZE + ( k++ ) ] = ( byte )( ( ( ch >> 8 ) & 0xff ) ); /*high*/
                    }
                }
                else
                    //copy block, since uneven wide char byte arrays
                {
                    System.arraycopy( buf.byteBuffer, dataOffset, buffer, HEADER_SIZE, dataLen );
                }

                try {
                    output.write( buffer, 0, dataDim );
                    if ( type == TYPE_CANCEL ) break;
                    dataOffset += dataLen;
                    len2 -= dataLen;
                    packetCount++;
                }
                catch ( Exception e ) {
                    if ( connection != null ) {
                        notifyError( e );
                    }
                    throw new JSQLException(
                        connection,
                        null,
                        "DBComms::transmit exception:" + e,
                        "08S01",
                        0,
                        !convert );
                }

        }
        transmitCount++;
    }


	/**
	 * notify connection pool of error
	 *
	 */
	public  void notifyError( Exception e ) {
		// Only pooled connections are told about failures. Callers check that connection is
		// non-null before calling this.
		if ( connection.pooledConnection != null ) {
			connection.pooledConnection.notifyEvent( new SQLException( e.getMessage() ) );
		}
	}


    /**
     * For debugging
     *
     * @param b packet buffer
     * @param status not used
     */
    private void logHeaderBytes( byte[] b, boolean status ) {
        String s = "";
        try {
            for ( int i = 0; i < HEADER_SIZE; i++ ) {
                s += "" + i + "=" + b[i] + "  ";
            }
        }
        catch ( ArrayIndexOutOfBoundsException e ) {
        }
        finally {
            connection.log( "Packet header bytes:[" + s + "]" );
            System.out.println( "Packet header bytes:[" + s + "]" );
        }
    }

    /**
     * For debugging
     *
     * @param s message to log
     */
    private void log( String s ) {
        connection.log( s );
        System.out.println( s );
    }

    /**
     * For debugging
     *
     * @param bufName label for the dump
     * @param b buffer to dump
     * @param len number of bytes to dump
     */
    private void dumpBuffer( String bufName, byte[] b, int len ) {
        String lineStr = "";

        log( bufName + " InBuffer dump start, size:" + len );

        int lineSize = 16;
        int lineCount = 0;
        try {
            for ( int i = 0; i < len; i++ ) {
                if ( i > 0 && i % lineSize == 0 ) {
                    log( lineStr );
                    lineStr = "";
                    lineCount++;
                }
                lineStr += "" + i + "=" + b[i] + "  ";
            }
        }
        catch ( ArrayIndexOutOfBoundsException e ) {
        }
        log( lineStr );
        log( "InBuffer dump end, size:" + len );
    }

    /**
     * Has the effect of sleeping until the timeout period
     * is up, then sends a cancel packet.
     *
     */
    public void run() {
        try {
            for ( int k = 0; k < this.timeoutSeconds; k++ ) {
                Thread.currentThread().sleep( 1000 );
            }
        }
        catch ( InterruptedException e ) {
			return;
        }
        try {
            transmit( PacketSocket.TYPE_CANCEL,
                new IOBuffer( 4096, false ),
                0, 0, false );
        }
        catch ( JSQLException e ) {}
    }

    /**
     * Reports a failed read and throws.
     *
     * @param message context of the read
     * @param nPacket number of the packet being read
     * @param nRead bytes read so far in this packet
     * @exception JSQLException always
     */
    private void failRead( String message, int nPacket, int nRead )
        throws JSQLException {
        if ( connection != null ) {
            notifyError( new IOException( message ) );
        }
        throw new JSQLException(
            connection,
            null,
            "DBComms::error reading input. Context:" + message
             + ", negative read result"
             + ", PktNumber:" + nPacket
             + ", ReadThisPacket:" + nRead
             + ", PktDataSize:" + getBufferSize(),
            true );
    }


    /**
     * Receive data.
     */
    public void receive( byte type, IOBuffer ioBuf, int timeout, boolean convert )
        throws JSQLException {
        int dataLen;
        boolean more = true;

        ioBuf.resetPosition();

        int nPacket = 0;
        int allocLen = 16 * 1024;
        Thread thread = null;
        while ( more ) {
            try {
                // A new timeout thread is started for each packet. It is interrupted once that
                // packet's header is fully read, so the timeout limits the wait for each header,
                // not the whole reply.
                if ( timeout > 0 ) {
                    thread = new Thread( this );
                    thread.setDaemon( true );
                    this.timeoutSeconds = timeout;
                    thread.start();
                }
                // receive the header
                int nRead = 0;
                // A single read may return fewer bytes than requested, so the loop repeats until
                // all 8 header bytes are present.
                while ( nRead < HEADER_SIZE ) {
                    int n = input.read( buffer, nRead, HEADER_SIZE - nRead );
                    if ( n < 0 ) {
                        failRead( "Read packet header", nPacket, nRead );
                    }
                    nRead += n;
                }

                //interrupt waiting, since data has come in
                if ( thread != null ) {
                    thread.interrupt();
                    thread = null;
                }

                byte b = buffer[ 0 ];

                if ( ( b != PacketSocket.TYPE_STATUS
                         && b != PacketSocket.TYPE_DATA
                         && b != PacketSocket.TYPE_TEXT ) ) {
                    logHeaderBytes( buffer, true );
                    throw new JSQLException(
                        connection,
                        null,
                        "DBComms::receive, Invalid packet header type:" + b
                         + ", PktNum:" + nPacket
                         + ", nReceived:" + nRead,
                        true );
                }

                // packet length from the header
                int len1 = ( ( ( buffer[ 2 ] & 0xff ) ) << 8 ) | ( ( buffer[ 3 ] & 0xff ) );
                // A length field below 8 cannot describe a valid packet and is rejected. Exactly 8
                // means an empty body.
                dataLen = len1 - HEADER_SIZE;
                if ( dataLen < 0 ) {
                    logHeaderBytes( buffer, true );
                    throw new JSQLException(
                        connection,
                        null,
                        "DBComms::receive, Negative data packet length:" + dataLen
                         + ", PktNum:" + nPacket
                         + ", nReceived:" + nRead
                         + ", PktDataSize:" + dataLen,
                        true );
                }

                more = ( ( buffer[ 1 ] ) == 1 ) ? false : true;

                // grow the buffer if this packet doesn't fit
                if ( dataLen + ioBuf.dataLength > ioBuf.byteBuffer.length ) {
                    try {
                        ioBuf.growByteBuffer( 1 * allocLen );
                    }
                    catch ( OutOfMemoryError e ) {
						try
						{
                        	// On heap exhaustion, it falls back to a temp-file-backed buffer asked
                        	// for twice the current step.
                        	ioBuf.expandViaTempFile( 2 * allocLen );
						}
						catch (SQLException sq)
						{
							throw new JSQLException(
					        			connection,
					        			null,
					        			"Out of memory - please use a server side cursor for large result sets:" 
							        			+ sq
							        			+ ", JVM total mem in bytes:" + Runtime.getRuntime().totalMemory(),
					        			false );
						}
                    }
                    // grow by increasing amounts next time, capped at 4 MB
                    allocLen = allocLen * 4;
                    if ( allocLen > 4 * 1048576 ) allocLen = 4 * 1048576;
                }

                // Must dereference from same buffer location, since it may
                //have grown
                nRead = 0;
                // Taken after any growth, because growing may replace the byte array.
                byte[] inBuffer = ioBuf.byteBuffer;
                while ( nRead < dataLen ) {
                    int n = input.read( inBuffer, ioBuf.dataLength, dataLen - nRead );
                    if ( n < 0 ) {
                        failRead( "Read packet body", nPacket, nRead );
                    }
                    nRead += n;
                    ioBuf.dataLength += n;
                }

            }
            catch ( IOException e ) {
                // A non-null thread means the header read was still waiting on the timer, so the
                // IOException is reported as a timeout. This covers the case where the cancel
                // closed or disturbed the stream.
                if ( thread != null ) {
                    throw new JSQLException( connection, null, "Query timed out", false );
                }
                if ( connection != null ) {
                    notifyError( e );
                }
                throw new JSQLException(
                    connection,
                    null,
                    "DBComms::receive exception:" + e.toString()
                     + ", PktNum:" + nPacket
                     + ", TotalReceived:" + ioBuf.dataLength
                     + ", PktSize:" + getBufferSize(),
                    "08S01",
                    0,
                    !convert );
            }
            nPacket++; //increment number of packets received
        }
        receiveCount++;
        // After a cancel, the reply is read in full and any bytes still available are discarded,
        // then an exception is raised. The caller never sees data from a cancelled request as a
        // normal result.
        if ( cancelled ) {
            cancelled = true;
            try {
                while ( input.available() > 0 ) {
                    if ( input.read() < 0 ) break;
                }
            }
            catch ( IOException e ) {}
            throw new JSQLException( connection, null, "Query was cancelled or timed out", false );
        }
    }
}
