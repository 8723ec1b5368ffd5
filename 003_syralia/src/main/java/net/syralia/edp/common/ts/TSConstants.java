/*
 * Byte positions and codes for the messages. The opcode is byte 0 and the data starts at byte 1.
 */
package net.syralia.edp.common.ts;

public class TSConstants
{
    public static final int OPCODE_INDEX = 0;
    public static final int OPCODE_LENGTH = 1;

    public static final int DATA_INDEX = OPCODE_INDEX + OPCODE_LENGTH;
    
    /**
     * A settings write reply puts a one-byte status at index 1, after the opcode, and the settings
     * at index 2.
     */
    public static final int SETTINGS_WRITE_REPLY_STATUS_INDEX = DATA_INDEX;
    public static final int SETTINGS_WRITE_REPLY_STATUS_LENGTH = 1;
    public static final int SETTINGS_WRITE_REPLY_SETTINGS_INDEX = 
    	SETTINGS_WRITE_REPLY_STATUS_INDEX + SETTINGS_WRITE_REPLY_STATUS_LENGTH;

    /**
     * Opcodes run from 0 to 13, and each request code is followed by its reply code, for example 4
     * then 5 for a settings read.
     */
    public static final byte OPCODE_DATA_SEND = 0;
    public static final byte OPCODE_DATA_RECEIVE = 1;
    public static final byte OPCODE_SEND_BREAK = 2;
    public static final byte OPCODE_RECEIVE_BREAK = 3;
    public static final byte OPCODE_SETTINGS_READ_REQUEST = 4;
    public static final byte OPCODE_SETTINGS_READ_REPLY = 5;
    public static final byte OPCODE_SETTINGS_WRITE_REQUEST = 6;
    public static final byte OPCODE_SETTINGS_WRITE_REPLY = 7;
    public static final byte OPCODE_SIGNALS_READ_REQUEST = 8;
    public static final byte OPCODE_SIGNALS_READ_REPLY = 9;
    public static final byte OPCODE_SIGNALS_WRITE_REQUEST = 10;
    public static final byte OPCODE_SIGNALS_WRITE_REPLY = 11;
    public static final byte OPCODE_SIGNALS_ALERT_MASK = 12;
    public static final byte OPCODE_SIGNALS_ALERT = 13;
    
    /**
     * Status value 0 in a settings write reply is the success code.
     */
    public static final byte SETTINGS_WRITE_REPLY_SUCCESSFUL = 0x00;
}
