package com.zallevia.jsql;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Calendar;
import java.util.Vector;

/**
 * Holds both the outgoing packet being built and the reply being parsed. writePos, charWritePos
 * and readPos/dataLength track three separate cursors over byteBuffer and charBuffer.
 */
public class IOBuffer {
 
    /**
     * writePos is the next free byte of an outgoing packet. readPos and dataLength bound the
     * unread part of a received packet.
     */
    public int writePos;  // write position in byteBuffer
    public int readPos;
    /**
     * Count of chars queued in charBuffer. flushChars returns them and resets this to 0.
     */
    public int charWritePos;
    public int dataLength;
    /**
     * When true, strings go out as two bytes per char (low byte first). When false, only the low
     * byte of each char is written.
     */
    public boolean unicode;
    public PacketSocket handler;

    /**
     * One shared instance, refilled for every DONE-style token. The caller gets this same object
     * back each time, so it must read it before the next processPackets call.
     */
    private ColumnInfo doneToken;
     
    public byte[] byteBuffer;
    public char[] charBuffer;
    private boolean loggingEnabled;
    /**
     * Index of the RET_STAT token byte itself, so the 4-byte status starts at retStatIndex + 1. It
     * is -1 until such a token is seen in the current processPackets call.
     */
    protected int retStatIndex; // index of retstatus, if present
 
    //
    // Warnings collected from info tokens while processing packets,
    // chained in the order they arrive.
    protected Vector warnings;


    public IOBuffer() {

      growByteBuffer(256);
      growCharBuffer(256);
      unicode = true;
       // The token byte is the same value as the DONE token case in processPackets.
       doneToken = new ColumnInfo( (byte)0xfd);
    }

    //
    // sized byte buffer, with optional packet logging
    public IOBuffer(int lengthRequired, boolean enableLogging) {

      growByteBuffer(lengthRequired);
      growCharBuffer(256);
      unicode = true;
       doneToken = new ColumnInfo( (byte)0xfd);
  loggingEnabled= enableLogging;

    }

    /**
     * Builds a log tag from the thread and the last five chars of this object's and the handler's
     * toString. For example, "...@1a2b3c" gives "a2b3c". Strings shorter than five chars are kept
     * whole, because the start index is clamped to 0.
     */
    public final String describe() {

        String   m = "" + this;
       int pos = m.length();
 
       String conn = "" + handler;
       int connPos = conn.length();
        if (connPos  < 5) { connPos = 5; }
        if (pos  < 5) { pos = 5; }

       return "[" + Thread.currentThread()+ ", IO:" + m.substring(pos - 5) +
       ", Dbc:" + conn.substring(connPos - 5) + "]";
    }

   
 
    /**
     * Resolves the owning connection from the runtime type. It returns null for a plain IOBuffer,
     * so callers that log through it assume this is a connection or a statement.
     */
    private final JSQLConnection getConnection() {
       if ( this instanceof JSQLConnection) {
     
          return (JSQLConnection)this;
       }
       else if ( this instanceof StatementBase) {
        return  ((StatementBase)this).connection; 
       }
       else {
          return null;
       }
		 
    }
 
    /**
     * Grow the internal data byte array.
     * @param extraBytes extra bytes required beyond what is currently in the buffer.
     */
     public  void growByteBuffer(int extraBytes) {
        byte newBytes[];
        int newSize = 0;

        if (byteBuffer != null) {
            newSize = byteBuffer.length;
        }

        newSize = newSize + extraBytes;
        newBytes = new byte[newSize];

        if (byteBuffer != null) {
            System.arraycopy(byteBuffer, 0, newBytes, 0, byteBuffer.length);

            byteBuffer = null;
        }

        byteBuffer = null;
        byteBuffer = newBytes;
        newBytes = null;
    }



    //
    // expand buffer using a temporary file, to cater
    // for OutOfMemoryError conditions
    // Return true for expected behaviour
    protected final boolean expandViaTempFile(int extraBytes) throws SQLException {
	File bufFile = null;
        Throwable outOfMem = null;
	Throwable deleteFail = null;
	int origByteSize = byteBuffer.length;

        try {

	    bufFile = File.createTempFile("JSQL", null);

	    FileOutputStream fos = new FileOutputStream(bufFile);
	    fos.write(byteBuffer);
	    fos.close();

	    // get rid of old buffer
	    byteBuffer = null;
	    try {
	    	byteBuffer = new byte[origByteSize + extraBytes];

	        FileInputStream fin = new FileInputStream(bufFile);
                fin.read(byteBuffer);
                fin.close();

		
	    }
	    catch ( OutOfMemoryError ome2) {

		outOfMem = ome2;
            }

         }
         catch (Exception ex) {
            outOfMem = ex;
         }
	 finally {

		try {

        	    if ( bufFile != null) {
						
			if ( ! bufFile.delete() ) {
			     deleteFail = new Throwable("Cannot delete buffer file:" +  bufFile.toString() );
			}

        	    }
		}
		catch (Exception ex) {
	
			deleteFail = ex;
		}

	}

	// A failed delete alone does not fail the call.
	if ( outOfMem == null) {

		 return true;
        }
        else {

                String message = "OutOfMemoryError:";
                if (outOfMem != null) message = message + outOfMem.toString();
                if ( deleteFail != null) message = message + (" ") + deleteFail;
                throw new SQLException(message);
        }
    }




    /**
     * Grow the internal char array.
     * @param extraBytes extra chars required beyond what is currently in the buffer, at least 1024 are added.
     */
    public void growCharBuffer(int extraBytes) {
        char newBytes[];

        int newSize = 0;
	if ( extraBytes < 1024) { extraBytes = 1024; }

        if (charBuffer != null) {
            newSize = charBuffer.length;
        }

        newSize = newSize + extraBytes;
        newBytes = new char[newSize];

        if (charBuffer != null) {
            System.arraycopy(charBuffer, 0, newBytes, 0, charBuffer.length);

            charBuffer = null;
        }

        charBuffer = null;
        charBuffer = newBytes;
        newBytes = null;
    }

/**
 *
 * Send a packet of request data to the Server and read the reply
 * @param TDSpacketType TDS type of packet to send
 * @param timeOutSec timeout passed on to the handler
 * @param reuseSocketFlag flag passed on to the handler
 * @exception JSQLException
 *
 */
    protected final void dispatchPacket(byte TDSpacketType, int timeOutSec, boolean reuseSocketFlag) throws JSQLException {

	synchronized ( handler ) {


		if ( loggingEnabled ) {
	

		    // if's a RPC, try to find proc name from first packet
		    if ( TDSpacketType == 0x03 ) {
				String procName = "Not first RPC packet";


	
				// the name may run past the buffer, then the default text is logged
				try {

					if ( ! unicode) {

						// In the non-unicode layout, byte 0 is the name length and the name bytes
						// follow it. The length byte is read as unsigned.
						int rpcNameLen = byteBuffer[0] & 0x000000FF;
						byte lenBytes[] = new byte[rpcNameLen];
						for(int i = 0; i<rpcNameLen; i++) {
				       			 lenBytes[i] = byteBuffer[1+i];
						}
						procName = new String(lenBytes);
                			}
					else {

						// In the unicode layout, the length is two bytes with the low byte first,
						// and the name is UTF-16LE. Only the low byte of each char is kept. For
						// example, length bytes 3,0 read bytes 2, 4 and 6. Names of 100 chars or
						// more are left at the default text.
						int rpcNameLen = (byteBuffer[0] & 0x000000FF) + ((byteBuffer[1] & 0x000000FF) * 256);
						int maxRPCNameLen = 100;
						if ( rpcNameLen < maxRPCNameLen ) {
						    byte lenBytes[] = new byte[rpcNameLen];
						    for(int i = 0; i<rpcNameLen; i++) {
				       			 lenBytes[i] = byteBuffer[2+(i*2)];
						    }
						    procName = new String(lenBytes);
						}

					}


				}
				catch (IndexOutOfBoundsException ex) {  }
			
				getConnection().log(  "" + describe() + " RPC:" + procName );

		     }
		     if ( TDSpacketType == 0x01 ) {

		        // Type 0x01 packets are logged as the queued char text, not the byte buffer.
		        getConnection().log( "" + describe() + " " + new String(charBuffer, 0, this.charWritePos) );
		     }

		 }


	        // send, then wait for the reply unless the packet type is 0x06
	        handler.transmit(TDSpacketType, this, timeOutSec, 0, reuseSocketFlag);


	        // Type 0x06 is sent without waiting for a reply. Every other type blocks in receive
	        // until the reply is in this buffer.
	        if (TDSpacketType != (byte)0x06) {
	            handler.receive(TDSpacketType, this, timeOutSec, reuseSocketFlag);
	        }
	}

    }

    /**
     * Marks the receive side empty. writePos and charWritePos are left untouched.
     */
    public final void resetPosition() {

        dataLength = 0;
        readPos = 0;
    }

    public final boolean hasNoMoreData() {
        if (readPos >= dataLength) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Names token bytes for diagnostics only. An unlisted byte still prints as "TDS_(n)" with its
     * signed value, for example 0xd1 shows as -47.
     */
    private final String tokenName(byte f) {

        String s = "";
        switch (f) {

                case (byte)0xa9:   s = "ORDER"; break;
                case (byte)0xa5:   s = "UNKNOWN_165"; break;
                case (byte)0xaa:   s = "ERR"; break;
                case (byte)0x79:   s = "RET_STAT"; break;
                case (byte)0x7c:   s = "PROCID"; break;
                case (byte)0xa0:  s = "COL_NAME(v6)"; break;
                case (byte)0xd1: s = "ROW"; break;
                case (byte)0x81:  s = "COL_INFO"; break;
                case (byte)0xa1: s = "COL_INFO(v6)"; break;
                case (byte)0xac: s = "RET_VAL"; break;
		case (byte)0xfd: s = "DONE"; break;
		case (byte)0xfe: s = "DONEPROC"; break;
		case (byte)0xff: s = "DONEINPROC"; break;
		    case (byte)0xa4: s = "TABNAME"; break;


        }

        return "TDS_" + s + "(" + f + ")";

}

    //
    // a token body must lie within the data received
    private final void checkTokenLength(JSQLConnection conn, int tokenLen) throws JSQLException {
        if ( tokenLen < 0 || readPos + tokenLen > dataLength ) {
            JSQLException je = new JSQLException( conn, this, "Token length " + tokenLen + " at index:" + readPos +
                    " exceeds data end at:" + dataLength, true);
            conn.handler.notifyError( je );
            throw je;
        }
    }

    /**
     * Process the tokens in the read buffer until one of the requested tokens is found.
     * @param fields the token types looked for
     * @return the matched token, or null when a token was deferred or the buffer ran out
     */
    public final Result processPackets(JSQLConnection conn, TokenSpec[] fields,
				    int targetCount, boolean buggyColDetect, String comment,
    				    boolean returnEmptyReadBuffer) throws JSQLException {
        int  mpos;
	int tokenLen;
        Result outputRow = null;
	boolean deferred = false;
	ColumnInfo2 prevColInfo = null;

        byte packetType;
        // Reset per call, so a status position from an earlier call is never reused.
        retStatIndex = -1; // not known
        int mpassed = targetCount;
	warnings = null;

        while (!deferred) {

            // Check what the token is (token type)
            if (readPos >= dataLength) {
		    if ( returnEmptyReadBuffer) {

			return null;
		    }
		    else {
		       String message =  "Exhausted input. Context:" + comment + " - did not receive expected packet of type:";
		       for (int xx =0; xx<mpassed; xx++) {

		          message = message + tokenName( (byte)fields[xx].tokenType) + " ";
		       }

                       JSQLException je = new JSQLException( getConnection(), this, message, true);
		       je.printStackTrace();
		       dumpBuffer( comment + " " + message, byteBuffer, readPos); // diagnostic dump !
                       conn.handler.notifyError( je );
                       throw je;
		    }

	    }



            // The token byte is consumed here. A deferring case has to step readPos back over it,
            // and over any length bytes it has also read.
            packetType = byteBuffer[readPos++];
	    mpos = -1;
	    for ( int xx = 0; xx < mpassed; xx++) {

		    if ( packetType == fields[xx].tokenType ) {

			mpos = xx;
			break;
		    }
	    }

            switch (packetType) {

            //
            // TDS_ERROR: error token, 0xab is collected as a warning
            case (byte) 0xab:
            case (byte) 0xaa:
                // Read the packet length
                tokenLen = byteBuffer[readPos++] & 0x000000FF;
                tokenLen = tokenLen + ((byteBuffer[readPos++] & 0x000000FF) << 8);
                checkTokenLength(conn, tokenLen);

                byte msg[] = new byte[tokenLen];
                System.arraycopy(byteBuffer, readPos, msg, 0, msg.length);

		// Only 0xaa becomes an ErrorToken result, which is then thrown below. 0xab is turned into
		// an SQLWarning and parsing continues.
		if ( packetType == (byte)0xaa) {

                   outputRow = (Result) new ErrorToken( msg, unicode);
		}
		else {


                   ErrorToken et = new ErrorToken( msg, unicode);

	           // Each new warning is chained onto the previous one and also kept in the Vector.
	           // The first element then heads a chain in arrival order.
	           SQLWarning sw = new SQLWarning(et.getMessage(), et.getSqlState(), et.errorCode);

		   if ( warnings == null)
		   {
		      warnings = new Vector();
		   }
		   else {
	
  		   	// chain the new warning to the last one
		   	int size =  warnings.size();
		        ((SQLWarning)warnings.elementAt(size-1)).setNextWarning(sw);
                   }

		   warnings.add(sw);

		}

		readPos += tokenLen;
                break;

            //
            // token 0xad, parsed only when requested
            case (byte) 0xad:

               // Read the packet length
                tokenLen = byteBuffer[readPos++] & 0x000000FF;
                tokenLen = tokenLen + ((byteBuffer[readPos++] & 0x000000FF) << 8);

                // Its body is only copied when requested. Otherwise the length is used just to
                // skip it, with no bounds check.
                if ( mpos > -1 ) {

                    checkTokenLength(conn, tokenLen);
                    byte ordermsg[] = new byte[tokenLen];

                    System.arraycopy(byteBuffer, readPos, ordermsg, 0, ordermsg.length);
                    outputRow = (Result) new OrderToken(ordermsg, unicode);
        
                }

                readPos += tokenLen;
                break;

            //
            // TDS_TABNAME, TDS_ORDER: skipped
            case (byte) 0xa4:
            case (byte) 0xa9:
                tokenLen = byteBuffer[readPos++] & 0x000000FF;
                tokenLen = tokenLen + ((byteBuffer[readPos++] & 0x000000FF) << 8);
                checkTokenLength(conn, tokenLen);
                readPos += tokenLen;
                break;

            //
            // other length prefixed tokens: skipped
            case (byte) 0xa5:
            case (byte) 0xa7:
            case (byte) 0xa8:
            case (byte) 0xe2:
                tokenLen = byteBuffer[readPos++] & 0x000000FF;
                tokenLen = tokenLen + ((byteBuffer[readPos++] & 0x000000FF) << 8);
                checkTokenLength(conn, tokenLen);
                readPos += tokenLen;
                break;

            //
            // TDS_COLMETADATA: colmumn details for result set
            case (byte) 0x81:
            case (byte) 0xa1:

		// a requested but not consumable token is left in the buffer
		if ( (mpos >= 0) && ( ! fields[mpos].consumable ) ) {

		     fields[mpos].defered = true;
		     readPos = readPos - 1;
		     outputRow = null;  // signal no method success or deferred/output
		     deferred = true;
		     break;
		}
		
                ColumnInfo2 ci2 = new ColumnInfo2();
		// The parser reports how many bytes it used, since this token has no two-byte length in
		// front read here.
		int colRdCount = ci2.parse( packetType, getConnection(), byteBuffer, readPos, unicode);
                readPos = readPos + colRdCount;

		if ( mpos >= 0) {
			 outputRow = ci2;

                	 // In non-unicode mode the column names come from an earlier 0xa0 token in the
                	 // same call. If there was none, this is an error.
                	 if ( ! unicode) {
				// compulsory usage of TDS_COLNAME with ASCII variant !
                         	if ( prevColInfo == null) {
                              		JSQLException je = new JSQLException( conn, this, "No result set column names to merge", true);
			            	conn.handler.notifyError(je);
			            	throw je;
		             	}
				 else {

		    		   ci2.metadata.readMetadata( prevColInfo.metadata);

				}

        		 }
		}

                break;

            //
            // TDS_COL_NAME: describe names of columns returned from query as opposed to table name
            case (byte)0xa0:
                tokenLen = (byteBuffer[readPos++] & 0x000000FF);
                tokenLen = tokenLen + ((byteBuffer[readPos++] & 0x000000FF) << 8);
		if ( mpos >= 0) {

		    if ( ! fields[mpos].consumable ) {

		      fields[mpos].defered = true;
		      // Steps back three bytes: the token byte plus the two length bytes already read. The
		      // next call then sees the whole token again.
		      readPos = readPos - 3;
		      outputRow = null;  // signal no method success or deferred/output
		      deferred = true;
                      break;
		    }
                    checkTokenLength(conn, tokenLen);
                    byte [] colNameBytes = new byte[tokenLen]; // copy to right size
                    System.arraycopy(byteBuffer, readPos , colNameBytes, 0, tokenLen);
		    prevColInfo = new ColumnInfo2();
                    // The parse is given the copied name bytes, starting at offset 0.
                    prevColInfo.parse(packetType, getConnection(), colNameBytes, 0, unicode);
		}
                readPos += tokenLen;
                break;


            //
            // TDS_ROW: a single row
            case (byte) 0xd1:

		if ( (mpos >= 0) && ( ! fields[mpos].consumable ) ) {


		      fields[mpos].defered = true;
		      readPos = readPos - 1;
		      outputRow = null;
		      deferred = true;
                      break;
		}


                // A row is only valid while it is requested and left unconsumed. In any other case
                // it means the reply is out of step, so parsing stops with an error.
                JSQLException je = new JSQLException( conn, this, "processPackets::found unexpected row packet", true);		
                conn.handler.notifyError( je );
                throw je;
		
            //
            // TDS_RET_STAT: remember where the return status is
            case (byte) 0x79:

		if ( (mpos >= 0) && ( ! fields[mpos].consumable ) ) {

		      fields[mpos].defered = true;
		      readPos = readPos - 1;
		     outputRow = null;  // signal no method success or deferred/output
		      deferred = true;
                     break;
		}

                // Points at the token byte. The 4-byte status that follows is skipped here and
                // read later through retStatIndex.
                retStatIndex = readPos - 1;
                readPos += 4;

		break;


            //
            // TDS_PROC_ID: an 8 byte value for the procid
            case (byte) 0x7c:
                // This token has a fixed size, so there is no length prefix and no bounds check.
                tokenLen = 8;
                readPos += tokenLen;
                break;

            //
            // token 0xe3: skipped
            case (byte) 0xe3:
                tokenLen = (byteBuffer[readPos++] & 0x000000FF);
                tokenLen = tokenLen + ((byteBuffer[readPos++] & 0x000000FF) << 8);
                checkTokenLength(conn, tokenLen);
                readPos += tokenLen;
                break;

            //
            // TDS_RETURNVALUE
            case (byte) 0xac:
                tokenLen = (byteBuffer[readPos++] & 0x000000FF);
                tokenLen = tokenLen + ((byteBuffer[readPos++] & 0x000000FF) << 8);

		if ( mpos >= 0) {

		    if ( ! fields[mpos].consumable ) {

		      fields[mpos].defered = true;
		      // Same three-byte step back as for column names: the token byte plus the length.
		      readPos = readPos - 3;
		      outputRow = null;  // signal no method success or deferred/output
		      deferred = true;
                      break;
		    }

                    checkTokenLength(conn, tokenLen);
                    byte refmsg[] = new byte[tokenLen];

                    System.arraycopy(byteBuffer, readPos, refmsg, 0, tokenLen);

                    outputRow = (Result) new ReturnValueToken(refmsg, unicode);
		}

                readPos += tokenLen;
                break;

            //
            // TDS_DONE, TDS_DONEINPROC: the current query is done
            case (byte) 0xfd:  
            case (byte) 0xff:

		// The DONE body is fixed at 8 bytes. It is parsed only when requested, and it becomes the
		// result when either status test passes.
		if (mpos>=0) {
			doneToken.readMetadata( packetType, byteBuffer, readPos);
			if ( doneToken.isNullable() ) {

				outputRow = doneToken;
			}

			if (  doneToken.isWritable() ) {

				outputRow = doneToken;
			}

			
		}

		// a terminal token is always returned
 		if ( (mpos>=0) && (fields[mpos].terminal) ) {

			outputRow = doneToken;
		}
		readPos += 8;
		break;

            // DONEPROC uses only the first status test. No terminal check applies to it.
            case (byte) 0xfe:  //TDS_DONEPROC:

       		if (mpos>=0) {
			doneToken.readMetadata( packetType, byteBuffer, readPos);
			if ( doneToken.isNullable() ) {

				outputRow = doneToken;
			}
			
		}

                readPos += 8;

                break;

            //
            // NOT mapped packet type
            // Throw an exception, and log it for later scrutiny
            default:
	      // readPos - 1 reports the position of the unknown token byte itself.
	      String message1 = "IOBuffer::processPackets Unknown packet type:" + packetType + " at index:" +
                    (readPos - 1) + ", end at:" + dataLength + " ";

	      String message2 = message1 + "Looking for packets:";
              for (int xx =0; xx<mpassed; xx++) {

		          message2 = message2 + tokenName( (byte)fields[xx].tokenType) + " ";
	      }
	      System.out.println("Dumping in buffer to driver log file..");
               je = new JSQLException(getConnection() , this, message2, true);

		dumpBuffer( comment + " " + message2, byteBuffer, readPos-1);
                conn.handler.notifyError( je );
                throw je;

            }

	    // check for errors here rather than javax.resultset for these driver-generated errors
	     if (outputRow instanceof ErrorToken){
			JSQLException ue =
				new JSQLException( conn, this, ((ErrorToken)outputRow).getMessage(),
			((ErrorToken)outputRow).getSqlState(), ((ErrorToken)outputRow).errorCode, false);

			throw ue;
	     }


	    // Returns null when a token was deferred. Otherwise it keeps looping over skipped tokens
	    // until one gives a result.
	    if  (  (outputRow!=null) || deferred ) {

			return outputRow;
    	    }

        }

        return null;
    }

    //
    // dump in buffer (bytebuffer) to log file
    protected final void dumpBuffer(String lab, byte buffer[], int cPos) {

	JSQLConnection conn = getConnection();
	
	if (buffer == null) {

	          return;
	}
	if (buffer.length == 0) {

	     return;
	}
	conn.log("==>IOBuffer::In buffer dump. Context:" + lab + " Buffer Capacity:" + buffer.length + " Buffer Data Len:" + dataLength + " Current Index:" + cPos);

	int i;

	int rowLimit = 16;
      	int xx = 0;
	String inBuffDump = "";

	for( i = 0; i < dataLength + 1; i++) {

	    inBuffDump += "" + i + "=" + buffer[i] + " ";

            xx++;
            if (xx >= rowLimit) {

                conn.log( inBuffDump);
                xx = 0;
                inBuffDump = "";
            }
        }

         if ( inBuffDump.length() > 0 ) { conn.log( inBuffDump); }
         conn.log( "-----End in packet dump -----:");

     }
     

     /**
      * Prints the outgoing bytes up to writePos. A line break follows index 0 and then every 24th
      * index.
      */
     public final void dumpBytes() {

		System.out.println("dumpOut --------------------");

		for(int q = 0; q<writePos; q++) {

			System.out.print("" + q + "=" + byteBuffer[q] + " ");
                        if (q%24 == 0) { System.out.println(""); }


		}
		System.out.println("dumpOut --------------------");
	}

     /**
      * Appends after the queued chars. Growth is at least 1024, so one check is enough for this
      * chunk.
      */
     public final void writeChars(String chunk) {
        // Expand internal buffer if the chunk passed in won't fit
	int len = chunk.length();
	if( (charWritePos + len) > charBuffer.length ) {
	    growCharBuffer( len );
        }


    	chunk.getChars(0, len, charBuffer, charWritePos);
	charWritePos+= len;
    }

    // insert the chunk before the chars already written
    public final void prependChars(String chunk) {
        // Expand internal buffer if the chunk passed in won't fit
	int chunkLen = chunk.length();
	if( (charWritePos + chunkLen) > charBuffer.length ) {
	    growCharBuffer( chunkLen );
        }

        System.arraycopy(charBuffer, 0, charBuffer, chunkLen, charWritePos);

    	chunk.getChars(0, chunkLen, charBuffer,  0);
	charWritePos+= chunkLen;
    }


    // internal method, always assume this is ok
    public final void writeChar(char c) {
	int len = 1;
        // Expand internal buffer if the char won't fit

	if( (charWritePos + len) > charBuffer.length) {
	    growCharBuffer( 10 );
        }


	charBuffer[charWritePos++] = c; 

    }

     /**
      * Makes sure mc more chars fit after charWritePos, with 10 spare. For example, length 1024,
      * position 1020 and mc 8 give an overflow of 4, so the buffer grows by at least 1024.
      */
     public final void ensureCharCapacity(int mc) {


        int overflow = mc - ((charBuffer.length - charWritePos));
	if (overflow > 0) {
                growCharBuffer( overflow + 10);      // buffer should never be full
        }


     }



    public final String flushChars() {

        String retCharData = new String( charBuffer, 0, charWritePos);
	charWritePos = 0; 
	return  retCharData; 
    }
    
    /**
     * Write a sequence of bytes to the raw output stream.
     * @param chunk The byte sequence to write.
     */
    protected final void writeBytes(byte[] chunk) {
       	// Expand internal buffer if the chunk passed in won't fit

       int chunkLen = chunk.length;
	if( (writePos + chunkLen) > byteBuffer.length) {
	    growByteBuffer( chunkLen );
        }

    	System.arraycopy(chunk, 0, byteBuffer, writePos, chunkLen);
	writePos+= chunkLen;
    }


    /**
     * Write a string to the raw output stream, two bytes per char in unicode mode.
     * @param nonNullDataToWrite The string to write.
     */
    public final void writeString(String nonNullDataToWrite) {
        int uStrSizeInBytes;

        // Expand internal buffer if the chunk passed in won't fit

        int numberofCharsToCopy = nonNullDataToWrite.length();
	uStrSizeInBytes = numberofCharsToCopy;
        boolean fullUnicode  = unicode;

	if ( fullUnicode ) {

	    uStrSizeInBytes  = uStrSizeInBytes << 1;
        }

	if( (writePos + uStrSizeInBytes) > byteBuffer.length) {
	    growByteBuffer( uStrSizeInBytes );
        }

	char dataItem;
        for (int k = 0; k < numberofCharsToCopy; k++) {

	   dataItem = nonNullDataToWrite.charAt(k);
	    byteBuffer[writePos++] = (byte)(dataItem & 0x000000FF);
            if (fullUnicode) {

		   byteBuffer[writePos++] = (byte)( (dataItem & 0x0000FF00) >> 8 );
	    }

        }

    }

    /**
     * Always one byte per char, whatever the unicode setting. Chars above 0xFF lose their high
     * byte.
     */
    public final void writeAsciiString(String nonNullDataToWrite) {
        int uStrSizeInBytes;

        // Expand internal buffer if the chunk passed in won't fit

        int numberofCharsToCopy = nonNullDataToWrite.length();
	uStrSizeInBytes = numberofCharsToCopy;

	if( (writePos + uStrSizeInBytes) > byteBuffer.length) {
	    growByteBuffer( uStrSizeInBytes );
        }

	char dataItem;
        for (int k = 0; k < numberofCharsToCopy; k++) {

	    dataItem = nonNullDataToWrite.charAt(k);
	    byte bc = ((byte)(dataItem & 0x000000FF));

	    byteBuffer[writePos++] = bc;

        }

    }



    /**
     * Write a string padded with zero bytes up to colSize.
     *
     */
    public final void writePaddedString(String nonNullDataToWrite, int colSize) {

	writeString(nonNullDataToWrite);

	int padbytes =  (colSize -  nonNullDataToWrite.length());

	 if (padbytes<=0) return;


	byte [] fakePadLen = new byte[padbytes];
	this.writeBytes(fakePadLen);
    }

    protected final void writeByte(byte val) {
	    if ( (writePos + 1) > byteBuffer.length) {
		    growByteBuffer( 1 );
        }

		byteBuffer[writePos++] = val;
    }

    protected final void writeShort(short val) {
	    int shortLen = 2;

	    if( (writePos + shortLen) > byteBuffer.length) {
		    growByteBuffer( shortLen );
			}

		// Low byte first, as every multi-byte value in this class is written.
		byteBuffer[writePos++] = (byte) (val >>  0 & 0xff);
		byteBuffer[writePos++] = (byte) (val >>  8 & 0xff);
    }

    protected final void writeInt(int val) {
	    int intLen = 4;
	    if( (writePos + intLen) > byteBuffer.length) {
		    growByteBuffer( intLen );
      }

		byteBuffer[writePos++] = (byte) (val >>  0 & 0xff);
		byteBuffer[writePos++] = (byte) (val >>  8 & 0xff);
		byteBuffer[writePos++] = (byte) (val >> 16 & 0xff);
		byteBuffer[writePos++] = (byte) (val >> 24 & 0xff);
    }

   // Write a parameter name and  a 4 byte integer value
    protected final void writeIntParam(String paramName, int iInput, boolean Nullable, boolean ParamIn) {

         boolean paramNameMissing = false;
	 if ( paramName == null) {
		     paramNameMissing = true;
	 }

	boolean sendNull = false;
    if (Nullable) {

        sendNull = true;
    }

    int maxLength = 4;
    // The 9 bytes cover the fixed fields and the 4-byte value. The name is reserved at two bytes
    // per char, including the '@'.
    int bytesReq = 9;
    int paramNameByteCount = 0;

    if ( ! paramNameMissing) {

        paramNameByteCount = paramName.length();
        paramNameByteCount++; // plus leading @
        bytesReq =  bytesReq + (paramNameByteCount * 2);

    }





if( (writePos + bytesReq) > byteBuffer.length) {

    growByteBuffer( bytesReq );
}


    // write the length bytes first
    byteBuffer[writePos++] = (byte) paramNameByteCount;

    // now write the name
    if (paramNameByteCount > 0) {

            byteBuffer[writePos++] = (byte)'@';
            // The zero byte is the high half of '@' in the two-byte encoding. writeString then
            // adds the rest of the name in the same width.
            if ( unicode) { byteBuffer[writePos++] = (byte) 0; }          
	    writeString( paramName);
    }


    if (ParamIn) {
               byteBuffer[writePos++] = (byte) 1;
    }
    else {
               byteBuffer[writePos++] = (byte) 0;
    }


    byteBuffer[writePos++] = (byte) 0x26;
    byteBuffer[writePos++] = (byte) maxLength;


    if (!sendNull) {

        byteBuffer[writePos++] = (byte) maxLength;
	writeInt( iInput);
    }
    else {

        byteBuffer[writePos++] = (byte) 0;
    }

    }



   protected final void writeNVarcharParam(String paramName, String sInput, boolean ParamIn) {
           boolean paramNameMissing = false;
	   if ( paramName == null) {
		     paramNameMissing = true;
	   }

	    boolean sendNull = false;

	    if (sInput == null) {

        	sendNull = true;
	    }


	    int bytesReq = 7;
            int paramNameByteCount = 0;
	    int sInputByteCount =0;
	    if ( ! paramNameMissing) {

                paramNameByteCount = paramName.length();
                paramNameByteCount++; // plus leading @
		bytesReq =  bytesReq + (paramNameByteCount * 2);

	    }
            if ( ! sendNull) {

	        // Sent as two bytes per char. For example, "abc" sends a length of 6 and then 6 bytes.
	        sInputByteCount = sInput.length() * 2;
		bytesReq =  bytesReq + sInputByteCount;

            }


    if( (writePos + bytesReq) > byteBuffer.length) {

    	growByteBuffer( bytesReq );
     }

    // write the length bytes first
    byteBuffer[writePos++] = (byte) paramNameByteCount;

    // now write the name
    if (paramNameByteCount > 0) {

		    byteBuffer[writePos++] = (byte)'@';
           	     byteBuffer[writePos++] = (byte) 0;
	             writeString( paramName);
    }


    if (ParamIn) {
               byteBuffer[writePos++] = (byte) 1;
    }
    else {
               byteBuffer[writePos++] = (byte) 0;
    }



    // type token, then max length 8000 (low byte first)
    byteBuffer[writePos++] = (byte) 0xe7;
    // 0x40, 0x1f is 0x1f40 = 8000, low byte first.
    byteBuffer[writePos++] = (byte) 0x40;
    byteBuffer[writePos++] = (byte) 0x1f;



    if (sendNull) {
                // A length of -1 (0xFFFF) marks null for this type.
                writeShort((short) -1);
      }
      else {
                writeShort((short) sInputByteCount);
		writeString( sInput);
      }

    }



   protected final void writeVarcharParam(String paramName, String sInput, boolean ParamIn) {
           boolean paramNameMissing = false;
	   if ( paramName == null) {
		     paramNameMissing = true;
	   }

	    boolean sendNull = false;

	    if (sInput == null) {

        	sendNull = true;
	    }


	    int bytesReq = 7;
            int paramNameByteCount = 0;
	    int sInputByteCount =0;
	    if ( ! paramNameMissing) {

                paramNameByteCount = paramName.length();
                paramNameByteCount++; // plus leading @
		bytesReq =  bytesReq + (paramNameByteCount * 2);

	    }
            if ( ! sendNull) {

	        // One byte per char, and the length is a single byte. The value bytes are written
	        // one per char, whatever the unicode setting.
	        sInputByteCount = sInput.length() * 1;
		bytesReq =  bytesReq + sInputByteCount;

            }


    if( (writePos + bytesReq) > byteBuffer.length) {

    	growByteBuffer( bytesReq );
     }

    // write the length bytes first
    byteBuffer[writePos++] = (byte) paramNameByteCount;

    // now write the name
    if (paramNameByteCount > 0) {

		    byteBuffer[writePos++] = (byte)'@';
		    if ( unicode) { byteBuffer[writePos++] = (byte) 0; }
	             writeString( paramName);
    }


    if (ParamIn) {
               byteBuffer[writePos++] = (byte) 1;
    }
    else {
               byteBuffer[writePos++] = (byte) 0;
    }



    // Type 0x27 with a max length byte of 0xFF. A null is sent as a zero length.
    byteBuffer[writePos++] = (byte) 0x27; // type token
    byteBuffer[writePos++] = -1; // max length

    if (sendNull) {
                writeByte((byte) 0);
      }
      else {
                writeByte((byte) sInputByteCount);
		writeAsciiString( sInput);
      }


    }


    protected final void writeNCharParam(String paramName, String sInput, boolean ParamIn) {
           boolean paramNameMissing = false;
	   if ( paramName == null) {
		     paramNameMissing = true;
	   }

	    boolean sendNull = false;

	    if (sInput == null) {

        	sendNull = true;
	    }

	    // 12 bytes cover the fixed header, type, 4-byte max length and 4-byte data length.
	    int bytesReq = 12;
            int paramNameByteCount = 0;
	    int sInputByteCount =0;
	    if ( ! paramNameMissing) {

                paramNameByteCount = paramName.length();
                paramNameByteCount++; // plus leading @
		bytesReq =  bytesReq + (paramNameByteCount * 2);

	    }
            if ( ! sendNull) {

	        sInputByteCount = sInput.length() * 2;
		bytesReq =  bytesReq + sInputByteCount;

            }


    if( (writePos + bytesReq) > byteBuffer.length) {

    	growByteBuffer( bytesReq );
     }

    // write the length bytes first
    byteBuffer[writePos++] = (byte) paramNameByteCount;

    // now write the name
    if (paramNameByteCount > 0) {

		    byteBuffer[writePos++] = (byte)'@';
           	     byteBuffer[writePos++] = (byte) 0;
	             writeString( paramName);
    }


    if (ParamIn) {
               byteBuffer[writePos++] = (byte) 1;
    }
    else {
               byteBuffer[writePos++] = (byte) 0;
    }


    // TYPE TOKEN
    byteBuffer[writePos++] = (byte) 0x63;

    // unsigned int max_length;
    byteBuffer[writePos++] = (byte) -1;
    byteBuffer[writePos++] = (byte) -1;
    byteBuffer[writePos++] = (byte) -1;
    byteBuffer[writePos++] = (byte) 127;

    if (sendNull) {
                // A data length of -1 marks null for this type.
                writeInt(-1);
      }
      else {
                writeInt(sInputByteCount);
		writeString(sInput);
      }


    }

    //
    // text param, one byte per char
    protected final void writeTextParam(String paramName, String sInput, boolean ParamIn) {

           boolean paramNameMissing = false;
	   if ( paramName == null) {
		     paramNameMissing = true;
	   }

	    boolean sendNull = false;

	    if (sInput == null) {

        	sendNull = true;
	    }

	    int bytesReq = 12;
            int paramNameByteCount = 0;
	    int sInputByteCount =0;

    if ( ! paramNameMissing) {

        paramNameByteCount = paramName.length();
    paramNameByteCount++; // plus leading @
    bytesReq =  bytesReq + (paramNameByteCount * 2);

    }

    if ( ! sendNull) {

        sInputByteCount = sInput.length();
        bytesReq =  bytesReq + sInputByteCount;

    }


    if( (writePos + bytesReq) > byteBuffer.length) {

    	growByteBuffer( bytesReq );
     }

    // write the length bytes first
    byteBuffer[writePos++] = (byte) paramNameByteCount;


    // now write the name
    if (paramNameByteCount > 0) {

                byteBuffer[writePos++] = (byte)'@';
                 byteBuffer[writePos++] = (byte) 0;
                 writeString( paramName);
    }

    if (ParamIn) {
               byteBuffer[writePos++] = (byte) 1;
    }
    else {
               byteBuffer[writePos++] = (byte) 0;
    }


    // TYPE TOKEN
    byteBuffer[writePos++] = (byte) 0x23;

    // unsigned int max_length;
    byteBuffer[writePos++] = (byte) -1;
    byteBuffer[writePos++] = (byte) -1;
    byteBuffer[writePos++] = (byte) -1;
    byteBuffer[writePos++] = (byte) 127;

    if (sendNull) {
    writeInt(-1);
    }
    else {
    writeInt(sInputByteCount);
    writeAsciiString(sInput);
    }
    }


     //
    // binary stream param, sent in chunks that fill each packet
    protected final void writeBinaryParam(String paramName, InputStream iStream, int iStreamLen, int paramTokenType, boolean ParamIn) throws JSQLException {
        boolean paramNameMissing = false;
	if ( paramName == null) {

            paramNameMissing = true;
        }

        boolean sendNull = false;

        if (iStream == null) {

            sendNull = true;
        }

        int MAXCHARPACKETSIZE = 4088;


        int bytesReq = 32;
        int paramNameByteCount = 0;


        if ( ! paramNameMissing) {

            paramNameByteCount = paramName.length();
            paramNameByteCount++; // plus leading @
            bytesReq =  bytesReq + (paramNameByteCount * 2);

        }



        // The header needs up to 32 bytes plus the name. If that would pass the packet limit, the
        // current packet is sent first.
        if( (writePos + bytesReq) > MAXCHARPACKETSIZE) {
            handler.transmit( (byte)3, this, 0, 2, false);

	} // ensure capacity for sure


        // write the length bytes first
        byteBuffer[writePos++] = (byte) paramNameByteCount;

        // now write the name
        if (paramNameByteCount > 0) {

            byteBuffer[writePos++] = (byte)'@';
                         byteBuffer[writePos++] = (byte) 0;
                         writeString( paramName);
        }

        if (ParamIn) {
            byteBuffer[writePos++] = (byte) 1;
        }
        else {
               byteBuffer[writePos++] = (byte) 0;
        }


        // TYPE TOKEN
        byteBuffer[writePos++] = (byte)paramTokenType;

        // unsigned int max_length;
        byteBuffer[writePos++] = (byte) -1;
        byteBuffer[writePos++] = (byte) -1;
        byteBuffer[writePos++] = (byte) -1;
        byteBuffer[writePos++] = (byte) 127;

        if ( sendNull) {

		 writeInt(-1);
	}
        else  {


		writeInt(iStreamLen);
		int totalBytes = iStreamLen;
		// The first chunk only fills what is left of the current packet. For example, with
		// writePos 100 and 10000 bytes: 3988, then 4088, then 1924.
		int allowedBytesInPacket = MAXCHARPACKETSIZE - writePos;

		while (true) {

		   int nextChunkBytes;
		   if (totalBytes > allowedBytesInPacket) {
		       nextChunkBytes = allowedBytesInPacket;
		   }
		   else {
		       nextChunkBytes = totalBytes;
		   }

			try {

				int sPos = 0;

				// read straight into the packet buffer
				while ( sPos < nextChunkBytes) {

					// The stream is read straight into the packet area. Short reads loop until the
					// chunk is complete.
					sPos += iStream.read( byteBuffer, writePos+sPos, nextChunkBytes-sPos);

	            			if ( sPos < 0 ) {

				                     throw new JSQLException( getConnection(), this, "Premature end of binary stream, specified length was:" + iStreamLen, false);
	            			}

	                         }

					writePos += nextChunkBytes;

			}
			 catch (IOException ioEx) {

				 throw new JSQLException( getConnection(), this, ioEx.toString(), false);
			 }

		   totalBytes -= nextChunkBytes;
		   if (totalBytes == 0) {
		       return;
		   }

		   // packet is full, send it and continue in a fresh one
		   handler.transmit( (byte)3, this, 0, 2, false);
		   // Every later chunk may use a full packet's worth of bytes.
		   allowedBytesInPacket = MAXCHARPACKETSIZE;
        	}
        }
    }

    //
    // sends the current packet, the flag is not passed on
    protected final void flushPacket(boolean reuseSocketFlag) throws JSQLException {
	handler.transmit( (byte)3, this, 0, 2, false);
    }

    //
    // character stream, based on writeBinaryParam
    protected final void writeCharStreamParam(String paramName, Reader iStream, int iStreamLen,
                int paramTokenType, boolean ParamIn, boolean reuseSocketFlag) throws JSQLException {

        boolean paramNameMissing = false;

        if ( paramName == null) {

            paramNameMissing = true;
        }

        boolean sendNull = false;

        if (iStream == null) {
            sendNull = true;
        }

	// every token type other than 0x23 is sent as two bytes per char
	boolean unicodeOutput = (paramTokenType != 0x23 );
	// Only the first flush in this call gets the caller's flag. After that it is false.
	boolean forceFlush = reuseSocketFlag;

        int MAXCHARPACKETSIZE = 4088;


        int bytesReq = 32;
        int paramNameByteCount = 0;


        if ( ! paramNameMissing) {

            paramNameByteCount = paramName.length();
            paramNameByteCount++; // plus leading @
            bytesReq =  bytesReq + (paramNameByteCount * 2);

        }

        // ensure capacity for sure
        if( (writePos + bytesReq) > MAXCHARPACKETSIZE) {
		flushPacket(forceFlush);
       	}

        // write the length bytes first
        byteBuffer[writePos++] = (byte) paramNameByteCount;

	//  parameter plus @ prefix
        if (paramNameByteCount > 0) {

            byteBuffer[writePos++] = (byte)'@';
	    byteBuffer[writePos++] = (byte)0;
	    writeString( paramName);
        }

        if (ParamIn) {
            byteBuffer[writePos++] = (byte) 1;
        }
        else {
            byteBuffer[writePos++] = (byte) 0;
        }


        // TYPE TOKEN
	if ( unicodeOutput) {
		byteBuffer[writePos++] = (byte) 0x63;
	}
	else {
		byteBuffer[writePos++] = (byte) 0x23;
	}

        // unsigned int max_length;
        byteBuffer[writePos++] = (byte) -1;
        byteBuffer[writePos++] = (byte) -1;
        byteBuffer[writePos++] = (byte) -1;
        byteBuffer[writePos++] = (byte) 127;

        //
        //
        if ( sendNull) {

		writeInt( -1);


	}
        else  {

		int totalChars = iStreamLen;


		// the length is sent in bytes, two per char in the unicode case
		if ( unicodeOutput ) {

			// The length is sent in bytes. For example, 10 chars in unicode mode send 20.
			totalChars = totalChars * 2; 

		}

		writeInt( totalChars);

		int packetLimit = MAXCHARPACKETSIZE;

		for (int xx =0; xx<iStreamLen; xx++) {

			try {

				// Reader.read returns one char, or -1 at the end. Reaching the end before
				// iStreamLen chars have been read is an error.
				int currByte = iStream.read();

				if ( currByte == -1) {

					throw new JSQLException( getConnection(), this, "Premature end of character stream at index:" + xx + ", specified length was:" + iStreamLen, false);
				}

				// The packet limit is checked before each byte, so the two bytes of one char may
				// land in different packets.
				if ( writePos >= packetLimit) {

					flushPacket(forceFlush);
					forceFlush = false;
					packetLimit = MAXCHARPACKETSIZE;
				}

				byteBuffer[writePos++] = (byte) (currByte & 0x000000FF);

		        	if ( unicodeOutput) {

					if ( writePos >= packetLimit) {

						flushPacket(forceFlush);
						forceFlush = false;
						packetLimit = MAXCHARPACKETSIZE;
					}

					byteBuffer[writePos++] = (byte) ((currByte & 0x0000FF00) >> 8);
				}
			}
			catch (IOException ioEx) {

				throw new JSQLException( getConnection(), this, ioEx.toString(), false);
			}

                }
        }

    } // end writeCharStreamParam



    /**
     * Type 0x6d with max length 8. When Nullable is true a null is sent (actual length 0) and
     * fInput is ignored.
     */
    protected final void writeFloatParam(String paramName, double fInput, boolean Nullable, boolean ParamIn) {
           boolean paramNameMissing = false;
	   if ( paramName == null) {
		     paramNameMissing = true;
	   }

	    boolean sendNull = false;
	    if (Nullable) {

        	sendNull = true;
	    }

	    int FLT8 = 8;
	    int maxLength =  FLT8;


	    int bytesReq = 16;

            int paramNameByteCount = 0;

	    if ( ! paramNameMissing) {

                paramNameByteCount = paramName.length();
                paramNameByteCount++; // plus leading @
		bytesReq =  bytesReq + (paramNameByteCount * 2);

	    }


    if( (writePos + bytesReq) > byteBuffer.length) {

    	growByteBuffer( bytesReq );
     }

    // write the length bytes first
    byteBuffer[writePos++] = (byte) paramNameByteCount;

    // now write the name
    if (paramNameByteCount > 0) {

            byteBuffer[writePos++] = (byte) '@';
            if ( unicode) { byteBuffer[writePos++] = (byte) 0; }
	    writeString(paramName);
    }


    if (ParamIn) {
               byteBuffer[writePos++] = (byte) 1;
    }
    else {
               byteBuffer[writePos++] = (byte) 0;
    }


    // TYPE TOKEN
    byteBuffer[writePos++] = (byte) 0x6d;

    // max length
    byteBuffer[writePos++] = (byte) maxLength;

    if (sendNull) {

                          byteBuffer[writePos++] = (byte) 0;
      }
      else {

                          byteBuffer[writePos++] = (byte) maxLength;

			// The IEEE 754 bits are sent low byte first. For example, 1.0 is 0x3FF0000000000000,
			// so seven zero bytes go first, then F0, then 3F.
			long fltBits = Double.doubleToLongBits(fInput);

			// the 8 bytes of the double, low byte first
			int displacement = 0;
			long mask = 0x00000000000000FF;
			for( int i = 0; i < 8; i++) {

			 byteBuffer[writePos++] = (byte) ((fltBits & mask) >> displacement);


                        displacement = displacement + 8;
			mask = mask << 8;

			}

      }

    }


    //
    // Support SQL DATA TYPES:  BINARY, VARBINARY
    protected final void writeBytesParam(String paramName, byte[] cInput, boolean ParamIn, boolean unicodeFormat) {
           boolean paramNameMissing = false;
	   if ( paramName == null) {
		     paramNameMissing = true;
	   }

	    boolean sendNull = false;
	    if (cInput == null) {

        	sendNull = true;
	    }

 	    // Above 8000 bytes in the two-byte length format, or above 255 in the one-byte format, the
 	    // data is sent as type 0x22 with a 4-byte length.
 	    int usDINTMAX = 0;  // 1 when the data needs a 4 byte length

	    if ( ! sendNull) {

			if (unicodeFormat ) {

				if ( cInput.length > 8000 ) {

				   usDINTMAX = 1;

				}
			}

			else if (cInput.length > 255)  {

				   usDINTMAX = 1;
			}
        }


	    int bytesReq = 30;

            int paramNameByteCount = 0;

	    if ( ! paramNameMissing) {

                paramNameByteCount = paramName.length();
                paramNameByteCount++; // plus leading @
		bytesReq =  bytesReq + (paramNameByteCount * 2);

	    }

              if ( ! sendNull) {

	    		  bytesReq =  (bytesReq + cInput.length);
	      }


    if( (writePos + bytesReq) > byteBuffer.length) {

    		growByteBuffer( bytesReq );
     }

    // write the length bytes first
    byteBuffer[writePos++] = (byte) paramNameByteCount;

    // now write the name
    if (paramNameByteCount > 0) {

            byteBuffer[writePos++] = (byte) '@';
            // Unlike the other writers, the zero byte after '@' depends on unicodeFormat, not on
            // the unicode field.
            if ( unicodeFormat) { byteBuffer[writePos++] = (byte) 0; }
	    writeString(paramName);
    }


    if (ParamIn) {
               byteBuffer[writePos++] = (byte) 1;
    }
    else {
               byteBuffer[writePos++] = (byte) 0;
    }

    // TYPE TOKEN
    if ( usDINTMAX == 1 ) {
	    byteBuffer[writePos++] = (byte) 0x22;
	    // 4 byte length data type
	    byteBuffer[writePos++] = (byte) 0xFF;
	    byteBuffer[writePos++] = (byte) 0xFF;
	    byteBuffer[writePos++] = (byte) 0xFF;
	    byteBuffer[writePos++] = (byte) 0x7F;

     }
     else {

		if ( unicodeFormat) {

			byteBuffer[writePos++] = (byte) 0xa5;
			writeShort( (short) 8000) ;
		}
		else {

			byteBuffer[writePos++] = (byte) 0x25;
			writeByte( (byte) 0xFF) ;
		}
     }

    if (sendNull) {
	 // Null is 0xFFFF for the two-byte length format and 0 for the one-byte format.
	 if ( unicodeFormat) {   writeShort( (short) 0xFFFF); }  else { writeByte( (byte) 0) ;  }

    }
    else {

	    if ( usDINTMAX == 1 ) {
		 writeInt( cInput.length);
	    }
            else if ( unicodeFormat) {

		 writeShort( (short) cInput.length);

	    } else {
                  writeByte( (byte) cInput.length);
            }


	System.arraycopy( cInput, 0 , byteBuffer, writePos, cInput.length);
	writePos = writePos + ( cInput.length);


      }

    }


    //
    // Support SQL DATA TYPES, DECIMAL,  DEC
    protected final void writeDecimalParam(String paramName, BigDecimal sqlBigDecimal,
				    int pInfo, boolean ParamIn) {
           boolean paramNameMissing = false;
	   if ( paramName == null) {
		     paramNameMissing = true;
	   }

	    boolean sendNull =  false;

	    if (sqlBigDecimal == null) {

        	sendNull = true;
	    }


            int bytesReq = 12;

            int paramNameByteCount = 0;
            int sInputByteCount;
            boolean negative;
            byte[] bitData = null;

            if ( sendNull) {

                sInputByteCount = 0;
                negative = false;
            }
            else {

                negative = sqlBigDecimal.signum() < 0;
                sqlBigDecimal.toBigInteger();

                // magnitude of the unscaled value
                BigInteger unscaledVal = sqlBigDecimal.unscaledValue();
                // The magnitude is taken so that the sign travels only in the sign byte.
                // toByteArray can add a leading zero byte, which is then counted in the length.
                if ( negative) {
                    unscaledVal = unscaledVal.negate();
                }
                bitData = unscaledVal.toByteArray();
                sInputByteCount = bitData.length;
                bytesReq = bytesReq + sInputByteCount;
            }


            if ( ! paramNameMissing) {

                paramNameByteCount = paramName.length();
                paramNameByteCount++; // plus leading @
		bytesReq =  bytesReq + (paramNameByteCount * 2);

            }


    if( (writePos + bytesReq) > byteBuffer.length) {

            growByteBuffer( bytesReq );
     }

    // write the length bytes first
    byteBuffer[writePos++] = (byte) paramNameByteCount;

    // now write the name
    if (paramNameByteCount > 0) {

            byteBuffer[writePos++] = (byte) '@';
            if ( unicode) { byteBuffer[writePos++] = (byte) 0; }
            writeString(paramName);
    }


    if (ParamIn) {
               byteBuffer[writePos++] = (byte) 1;
    }
    else {
               byteBuffer[writePos++] = (byte) 0;
    }


    // TYPE TOKEN
    byteBuffer[writePos++] = (byte) 0x6a;
    byteBuffer[writePos++] = (byte) 11;
    byteBuffer[writePos++] = (byte) 28;


    if (sendNull) {

                          // For null, pInfo goes where the scale would be, followed by a zero
                          // length.
                          byteBuffer[writePos++] = (byte) pInfo;
			  byteBuffer[writePos++] = (byte) 0;
			  return;
      }

		// scale, data length and sign

			byteBuffer[writePos++] = (byte) sqlBigDecimal.scale();
			byteBuffer[writePos++] = (byte) (sInputByteCount + 1);
			if( negative) 
			{
				byteBuffer[writePos++] =  0;
			}
			else
			{
				byteBuffer[writePos++] =  1;
			}

			// the unscaled value, low byte first
			int lastIndex = sInputByteCount-1;

			// toByteArray is big-endian, so it is walked backwards to write low byte first.
			for(int nIndex = lastIndex;nIndex>=0;nIndex--) {

				byteBuffer[writePos++] =  bitData[nIndex];
			}

    }



    /**
     * Type 0x6f with length 8. The 8 value bytes are filled in by DataTypes.writeDateTime at
     * writePos, then skipped past. The caller decides null through sendNull.
     */
    protected final void writeDateTimeParam(String paramName, long longTime, Calendar calUsed, boolean sendNull, boolean ParamIn) {

           boolean paramNameMissing = false;
	   if ( paramName == null) {
		     paramNameMissing = true;
	   }

	    // 50 bytes is a fixed reserve that covers the header and the 8-byte value. The name is
	    // added on top.
	    int bytesReq = 50;

            int paramNameByteCount = 0;

	    if ( ! paramNameMissing) {

                paramNameByteCount = paramName.length();
                paramNameByteCount++; // plus leading @
		bytesReq =  bytesReq + (paramNameByteCount * 2);

	    }

    if( (writePos + bytesReq) > byteBuffer.length) {

	    growByteBuffer( bytesReq );
     }

    // write the length bytes first
    byteBuffer[writePos++] = (byte) paramNameByteCount;

    // now write the name
    if (paramNameByteCount > 0) {

            byteBuffer[writePos++] = (byte) '@';
            if ( unicode) { byteBuffer[writePos++] = (byte) 0; }
	    writeString(paramName);
    }


    if (ParamIn) {
               byteBuffer[writePos++] = (byte) 1;
    }
    else {
               byteBuffer[writePos++] = (byte) 0;
    }


    // TYPE TOKEN
    byteBuffer[writePos++] = (byte) 0x6f;
    int maxLength = 8;
    byteBuffer[writePos++] = (byte) maxLength;

    if (sendNull) {

                          byteBuffer[writePos++] = (byte) 0;
      }
      else {

                          byteBuffer[writePos++] = (byte) maxLength;
                         DataTypes.writeDateTime( longTime,  calUsed,   byteBuffer, writePos);
			 writePos += 8;

     }

    }


} // end of IOBuffer class
