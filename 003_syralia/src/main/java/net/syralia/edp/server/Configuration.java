package net.syralia.edp.server;

import java.io.ByteArrayOutputStream;

import net.syralia.edp.common.fs.FSLockFileSystemRequest;
import net.syralia.edp.common.fs.FSLockFileSystemResponse;
import net.syralia.edp.common.fs.FSMessage;
import net.syralia.edp.common.fs.FSReadFileSystemBlockResponse;
import net.syralia.edp.common.fs.FSReadFileSystemImageComplete;
import net.syralia.edp.common.fs.FSReadFileSystemImageRequest;
import net.syralia.edp.common.fs.FSUnlockFileSystemRequest;
import net.syralia.edp.common.fs.FSUnlockFileSystemResponse;
import net.syralia.edp.common.fs.FSWriteFileSystemBlockRequest;
import net.syralia.edp.common.fs.FSWriteFileSystemBlockResponse;
import net.syralia.edp.common.message.AbstractIncomingMessageEnd;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.util.lang.ByteUtil;
import net.syralia.util.log.Log;

/**
 * Drives a file system transfer with the device, one request per reply. A write goes lock, then
 * blocks, then unlock. A read sends one image request, collects block replies and ends on the
 * complete message.
 */
public class Configuration extends AbstractIncomingMessageEnd implements Facility {

    // Message offsets for this facility
    private static final int OPCODE_INDEX = 0;
    private static final int OPCODE_LENGTH = 1;
    private static final int STATUS_INDEX = 1;
    private static final int STATUS_LENGTH = 1;
    private static final int OFFSET_INDEX = 2;
    private static final int OFFSET_LENGTH = 4;
    
    private static final String PROP_CHUNKSIZE = "config.download.chunksize";
    
    private static final int LEN = 32;  // max length for hex data to send to log
    private static final boolean DEBUG = false;
    private static final int DEF_CHUNKSIZE = 512; // default max chunk size

    // Status codes
    public static final int STATUS_UNKNOWN                  = -1;
    public static final int STATUS_SUCCEEDED                = 0;
    public static final int STATUS_ALREADY_LOCKED           = 2;
    public static final int STATUS_WRITE_IN_PROGRESS        = 10;
    public static final int STATUS_LOCK_FAILED              = 11;
    public static final int STATUS_UNLOCK_FAILED            = 12;
    public static final int STATUS_WRITE_BLOCK_FAILED       = 13;
    public static final int STATUS_READ_BLOCK_FAILED        = 14;
    public static final int STATUS_READ_IN_PROGRESS         = 15;
    
    private int status;         // reply status received from peer
    private int offset;         // current file offset
    private int sendSize;       // size of data to send to peer in current packet
    private int chunkSize;      // configurable max chunk size to send to peer
    private byte[] image = null;             // image of file system
    private ByteArrayOutputStream baos;    // image of file system (NOTE: only used for READ)
    
    private FacilityMessageListener messageListener;
    private DeviceIdentifier deviceID;
    
    /**
     * Creates a Configuration Facility instance with no special OutgoingMessageReceiver.
     *
     */
    public Configuration() {
        this(null);
    }

    /**
     * Creates a Configuration instance with a special OutgoingMessageReceiver.
     * @param messageReceiver The special OutgoingMessageReceiver.  May be null.
     */
    public Configuration(OutgoingMessageReceiver messageReceiver) {
        super(messageReceiver);
        setMessageListener(null);
        offset = 0;
        setChunkSize();
        setStatus(STATUS_UNKNOWN);
    }

    /**
     * @param deviceId The DeviceId that can be used to identify the device.
     */
    public void setDeviceID(DeviceIdentifier deviceId) {
        deviceID = deviceId;
    }

    /**
     * @return Returns the deviceID.
     */
    public DeviceIdentifier getDeviceID() {
        return deviceID;
    }
    
    /**
     * Write a file system image to this device. 
     * @param data non null
     */
    public void writeFileSystem(byte[] data) {
        // save the data, intial offset, reset offset and start the
        // File Transfer process
        image = data;
        offset = 0;
        sendLockRequest();
        setStatus(STATUS_WRITE_IN_PROGRESS);
    }
    
    
    /**
     * Read the file system from this device. Initiates a file system download request.
     */
    public void readFileSystem() {
        // reset all startup parameters and start the 
        // File Upload process
        debug("In readFileSystem()");
        image = null;
        offset = 0;
        baos = new ByteArrayOutputStream();
        sendReadImageRequest();
        setStatus(STATUS_READ_IN_PROGRESS);
    }

    /**
     * Returns the last status received from the device. 
     * @return A status - STATUS_SUCCEEDED or pending when -1.
     * @see net.syralia.edp.server.Facility#getStatus()
     */
    public int getStatus() {
        return status;
    }

    /**
     * @return the contents of a file system before of after an op is complete.
     * Use with a download operation. Null if image has not been downloaded yet.
     */
    public byte[] getImage() {
        return image;
    }
    
    /**
     * Sets the <code>FacilityMessageListener<code> to be notified when 
     * messages arrive from the device or its inappropriate otherwise. i.e.:
     * Lock fails (not now), Block read or block write fails.
     * @param l A FacilityMessageListener used to detect incoming messages from this Facility.
     * null means just discard.
     */
    public void setMessageListener(FacilityMessageListener l) {
        if (l != null) {
            messageListener = l;
        } else {
            // A null listener is replaced with one that does nothing, so notifyMessageListener
            // never needs a null check.
            messageListener = new FacilityMessageListener() {
                    public void messageReceived(Facility f) {
                    }
                };
        }
    }
    
    public synchronized void processIncomingMessage(Message m) {
        FSMessage fsm = null;
        byte[] data = m.getData();
        
        // get a FS message on a specialised MessageEnd
        try {
            fsm = FSMessage.create(data);
        } catch (Exception e) {
            Log.log(this, "Error while processing FileSystem message from device " + deviceID.toString() + " : " + e.getMessage(), 
                    4, 
                    8708);
            return;
        }
        
        // get the opcode for downcast to a fs sub type
        switch (data[OPCODE_INDEX]) {
            case FSLockFileSystemResponse.OPCODE: processLockResponse((FSLockFileSystemResponse)fsm);
                    break;
            case FSUnlockFileSystemResponse.OPCODE: processUnlockResponse((FSUnlockFileSystemResponse)fsm);
                    break;
            case FSWriteFileSystemBlockResponse.OPCODE: processWriteBlockResponse((FSWriteFileSystemBlockResponse)fsm);
                    break;
            case FSReadFileSystemBlockResponse.OPCODE: processReadBlockResponse((FSReadFileSystemBlockResponse)fsm);
                    break;
            case FSReadFileSystemImageComplete.OPCODE: processReadCompleteResponse((FSReadFileSystemImageComplete)fsm);
                    break;
        default: logInvalidOpcode(data[OPCODE_INDEX]);
                 break;
        } // end of switch
    }
    
    public boolean isMPschema() {
        return false;
    }
    
    // get the max chunk size set by environment or use default
    private void setChunkSize() {
        chunkSize = DEF_CHUNKSIZE;
        // A value that is not a number falls back to the default of 512.
        String config = System.getProperty(PROP_CHUNKSIZE);
        if (config != null) {
            try {
                chunkSize = Integer.parseInt(config);
            } catch (NumberFormatException nfe) {
                // got invalid number in environment, just use default
            }
        }
    }

    
    private void processLockResponse(FSLockFileSystemResponse resp) { 
        debug("LockResponse");

        // ALREADY_LOCKED is accepted like success, so the first block is sent either way.
        if (resp.getStatus() != STATUS_SUCCEEDED && 
            resp.getStatus() != STATUS_ALREADY_LOCKED) {
            setStatus(STATUS_LOCK_FAILED);
            logFailure();
            
        } else {
            sendWriteBlockRequest();
        }

    }
    
    private void processUnlockResponse(FSUnlockFileSystemResponse resp) { 
        debug("UnlockResponse");
        if (resp.getStatus() == STATUS_SUCCEEDED) {
            // A successful unlock reports success only while a write is in progress. It does not
            // replace a failure status set earlier.
            if (status == STATUS_WRITE_IN_PROGRESS) {
                setStatus(STATUS_SUCCEEDED);
            }
        } else {
            setStatus(STATUS_UNLOCK_FAILED);
            logFailure();
        }

    }
    
    private void processWriteBlockResponse(FSWriteFileSystemBlockResponse resp) {  
        debug("WriteBlockResponse");

        if (resp.getStatus() == STATUS_SUCCEEDED) {
            sendWriteBlockRequest();
        } else {
            setStatus(STATUS_WRITE_BLOCK_FAILED);
            logFailure();
        }
    }
    
    private void processReadBlockResponse(FSReadFileSystemBlockResponse resp) {  
        debug("ReadBlockResponse");
        if (resp.getStatus() == STATUS_SUCCEEDED) {
            byte[] data = resp.getData();
            try {
                debug("ReadBlockResponse - offset = "+resp.getOffset()+", length = "+data.length+", data = \n", data);
                copyChunk(data, resp.getOffset());
            } catch (Exception e) {
                debug("ReadBlockResponse failed - " + e.getMessage());
                e.printStackTrace();
                setStatus(STATUS_READ_BLOCK_FAILED);
                logFailure();
            } 
        } else {
            debug("ReadBlockResponse failed");
            setStatus(STATUS_READ_BLOCK_FAILED);
            logFailure();
        }
    }
    
    private void processReadCompleteResponse(FSReadFileSystemImageComplete comp) {
        // The assembled image is published only if the read is still in progress. A complete
        // message after a block failure leaves image as it was.
        if (status == STATUS_READ_IN_PROGRESS) {
            image = baos.toByteArray();
            offset = image.length;
            setStatus(STATUS_SUCCEEDED);
        }
    }
    
    private void logSuccess() {
        Log.log(this, "Configuration download to : " + deviceID.toString() + " successful.", 
                2, 
                8708);
    }

    private void logFailure() {
        Log.log(this, "Configuration download to : " + deviceID.toString() + " failed - status = " + status, 
                8, 
                8708);
    }
    
    private void sendWriteBlockRequest() {
        
        if (!done()) {
            byte[] data = getData();
            // Block layout: the opcode byte, then the offset in OFFSET_LENGTH bytes, then the
            // data. OPCODE_LENGTH is not used for the size.
            byte[] msg = new byte[1+OFFSET_LENGTH+data.length];
    
            msg[OPCODE_INDEX] = FSWriteFileSystemBlockRequest.OPCODE;
            ByteUtil.setMultiByte(msg, 1, OFFSET_LENGTH, offset);
            System.arraycopy(data, 0, msg, 1+OFFSET_LENGTH, data.length);
    
            debug("Sending WriteBlockRequest", msg);
            write(msg);
            // offset moves on only after the block is sent. The next write reply then sends from
            // the new offset. For a 1300 byte image with 512 byte chunks, blocks go out at offsets
            // 0, 512 and 1024 with sizes 512, 512 and 276. The reply after that finds done() true
            // and sends the unlock.
            offset += sendSize;
            
            debug("offset = "+offset+" sendSize = "+sendSize);
        } else {
            sendUnlockRequest();
        }
    }
    
    private byte[] getData() {
        // The last block is cut to what is left of the image, so a block never runs past its end.
        sendSize = chunkSize;
        if (chunkSize + offset > image.length) {
            sendSize = image.length - offset;
        }
        
        byte[] data = new byte[sendSize];
        System.arraycopy(image, offset, data, 0, sendSize);
        
        return data;
    }
    
 
    // Copy the chunk of data into proper location within the final image
    // Fill in empty bytes if necessary
    private void copyChunk(byte[] chunk, int curOffset) {
        debug("copyChunk: offset = "+curOffset+", buffer size = "+baos.size());
        // Blocks must arrive at or after the current end of the buffer. A gap is filled with zero
        // bytes up to the given offset. An offset already covered throws, and the caller turns
        // that into READ_BLOCK_FAILED.
        if (baos.size() == curOffset) {
            baos.write(chunk,0, chunk.length);
        } else if (baos.size() < curOffset) {
            byte[] fillerBytes = new byte[curOffset - baos.size()];
            for(int i=0;i<fillerBytes.length;i++) {
                fillerBytes[i] = 0x00;
            }
            baos.write(fillerBytes,0,fillerBytes.length);
            baos.write(chunk,0,chunk.length);
        } else {
            throw new IllegalArgumentException("Invalid offset received");
        }
    }
    
    private void sendLockRequest() {
        byte[] msg = new byte[1];
        msg[OPCODE_INDEX] = FSLockFileSystemRequest.OPCODE;

        debug("SendLockRequest", msg);
        write(msg);
    }
    
    private void sendUnlockRequest() {
        byte[] msg = new byte[1];
        msg[OPCODE_INDEX] = FSUnlockFileSystemRequest.OPCODE;

        debug("SendUnlockRequest", msg);
        write(msg);
    }

    private void sendReadImageRequest() {
        byte[] msg = new byte[1];
        msg[OPCODE_INDEX] = FSReadFileSystemImageRequest.OPCODE;

        debug("SendReadImageRequest", msg);
        write(msg);
    }

    
    private void setStatus(int stat) {
        // Every status change, including the initial UNKNOWN, notifies the listener.
        status = stat;
        notifyMessageListener();
    }
    
    private void notifyMessageListener() {
        debug("Configuration facility notify listener");
        messageListener.messageReceived(this);
    }
    
    private void logInvalidOpcode(int op) {
        Log.log(this, "Configuration download to : " + deviceID.toString() + " received an invalid opcode: " + op,
                4, 
                8708);
    }
    
    private synchronized void write(byte[] data) {
        Message msgOut = new MessageImpl(data);
        sendOutgoingMessage(msgOut);
    }
    
    private boolean done() {
        return (offset >= image.length);
    }
    
    private void debug(String s) {
        debug(s, null);
    }
    
    private void debug(String s, byte[] b) {
        if (DEBUG) {
            System.out.println(System.currentTimeMillis() +": "+s);
            if (b != null) {
                System.out.print(createHex(b));
                System.out.println();
            }
        }
    }

    private StringBuffer createHex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        int max = b.length;
        // At most LEN (32) bytes are dumped per message.
        if (b.length > LEN) {
            max = LEN;
        }
        for(int i=0;i<max;i++) {
            String cs = getHex(b[i]);
            sb.append(cs+" ");
        }
        return sb;
    }
    
    /**
     * Bytes arrive sign-extended, so only the last two hex digits are kept. For example, -1 gives
     * "ffffffff", which becomes "FF", and 5 gives "05".
     */
    private String getHex(int val) {
        String cs = Integer.toHexString(val);
        if (cs.length() < 2) {
            cs = "0"+cs;
        }
        if (cs.length() > 2) {
            cs = cs.substring(cs.length()-2);
        }
        return cs.toUpperCase();
    }

    
}
