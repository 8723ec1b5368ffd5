package net.syralia.util;

/**
 * Fixed-size circular byte buffer. A write into a full buffer overwrites the oldest bytes, and
 * reads never block.
 */
public class ByteBuffer {
	
    private byte buffer[];
                // The circular buffer into which incoming data is placed.
    
    private static final int PIPE_SIZE = 1024;
    
    private int in = -1;	
                // The index of the position in the circular buffer at which
                // the next byte of data will be stored when written.
                // When in equals out the buffer is full.
                // When in is -1 then the buffer is empty
    private int out = 0;	
                // The index of the position at which data will be read from
                // the buffer, by a call to the read() method.
                // When in equals out the buffer is full.
                // When in is -1 then the buffer is empty

    public ByteBuffer(){
        this.buffer = new byte[PIPE_SIZE];
    }
    
    public ByteBuffer(int pipeSize){
        this.buffer = new byte[pipeSize];
    }
    
    /**
     * Receive a byte of data into the pipe. This
     * method is synchronized, so only one piece of data can go into
     * the pipe at a time.
     */
    private synchronized void receive(int b) {
        boolean full = (in == out);
        // A negative in marks the buffer as empty, so both indices restart at 0.
        if (in < 0) {
            in = 0;
            out = 0;
        }

        buffer[in++] = (byte)(b & 0xFF);
        // Wraps in around. When in catches up with out, the buffer is full, and further writes
        // overwrite the oldest bytes, moving out along with in.
        if (in >= buffer.length) {
            in = 0;
        }  
        if (full) {
            out = in;
        }
    }
    
    
    /**
     * Receive a chunk of data into the pipe. This
     * method is synchronized, so the chunk goes in as a whole.
     */
    private synchronized void receive(byte b[],int offset,int length) 
    {
        for(length--; length >= 0; length--) {
            receive(b[offset++]);
        }
    }

    
    public synchronized int read() {
        
        if (in < 0) 
            return -1;

        int data = buffer[out++] & 0xFF;

        if (out >= buffer.length) {
            out = 0;
        }

        // When out reaches in, every byte has been consumed, so the buffer goes back to the empty
        // state (-1).
        if (in == out) {
            in = -1;	/* pipe is empty */
        }

        return data;
    }

    
    /**
     * Read a chunk of bytes into a destination array.
     * This method is synchronized.
     */
    public synchronized int read(byte b[], int offset, int length) {
        if (b == null) {
            throw new NullPointerException();
        } else if ((offset < 0) || (offset > b.length) || (length < 0) ||
                    ((offset + length) > b.length) 
                    || ((offset + length) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (length == 0) {
            return 0;
        }

               // Returns -1 without blocking when no data is available.

        int c = read();
        if (c < 0) {
            return -1;
        }
        b[offset] = (byte)c;
        int rlen = 1;
        // Copies directly while data remains, stopping at length bytes or when the buffer empties,
        // whichever comes first.
        while ((in >= 0) && (--length > 0)) {
            b[offset + rlen] = buffer[out++];
            rlen++;
            if (out >= buffer.length) {
                out = 0;
            }    
            if (in == out) {
                in = -1;	/* pipe is empty */
            }
        }
        return rlen;
    }
    
    
    
    /**
     * in == out with in >= 0 means full. Example: with length 1024, in = 10 and out = 1000,
     * available is 10 + 1024 - 1000 = 34.
     */
    public synchronized int available() {
        if (in < 0) 
            return 0;
        else if (in == out) 
            return buffer.length;
        else if (in > out) 
            return in - out;
        else
            return in + buffer.length - out;
    }

    
        /**
         * Write a byte to the buffer
         *
         * @param value	the byte to write
         */
        public void write(int value) {
            receive(value);
        }
        
        
        /**
         * This method is not synchronized itself; atomicity comes from the synchronized receive.
         */
        public void write(byte b[], int off, int length) {
        if (b == null) {
            throw new NullPointerException();
        } else if ((off < 0) || (off > b.length) || (length < 0) ||
                   ((off + length) > b.length) || ((off + length) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (length == 0) {
            return;
        }
        receive(b, off, length);
    }
}
