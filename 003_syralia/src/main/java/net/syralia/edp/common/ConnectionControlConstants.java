package net.syralia.edp.common;

/**
 * This class is used to define a set of constants used in parsing the data
 * carried by a connection control message.
 *
 */
public class ConnectionControlConstants
{
    /**
     * Every index in this class is a byte offset into the control message body, and the opcode
     * byte always comes first.
     */
    public static final int OPCODE_INDEX = 0;

    /**
     * For the OPCODE_SET_PREFERRED_SDA value, there is an additional field
     * (a single byte) defined that tells the number of URLs in the entire
     * message.
     */
    public static final int URL_COUNT_INDEX  = OPCODE_INDEX  + 1;
    /**
     * The URL count is a single byte, so a preferred-SDA message can list at most 255 URLs.
     */
    public static final int URL_COUNT_LENGTH = 1;

    /**
     * For the OPCODE_REDIRECT_REPORT message format, there is an additional
     * field (a single byte) defined that stores the redirection result code.
     * Additionally, for when the redirection result is NOT successful, there is
     * also a field (a single byte) defined that stores the length of the
     * redirection result message.
     */
    public static final int REPORT_CODE_INDEX = OPCODE_INDEX  + 1;
    /**
     * The length byte and the text that follows it are read only when the report code is not
     * RC_REDIRECTION_SUCCESSFUL.
     */
    public static final int MSG_LENGTH_INDEX  = REPORT_CODE_INDEX  + 1;
    public static final int REPORT_MSG_INDEX  = MSG_LENGTH_INDEX  + 1;

    /**
     * For the OPCODE_REDIRECT_TO_SDA message, there is an additional field
     * (a 16-bit short value) defined that stores the length of the URL (in
     * bytes)
     */
    public static final int URL_LEN_LENGTH    = 2;

    /**
     * For the OPCODE_CONNECTION_REPORT message, the payload starts at the first
     * index.
     */
    public static final int CONNECTION_REPORT_INDEX = 1;


    /*
     * The following are OPCODE values.
     */
    public static final byte OPCODE_DISCONNECT           = (  0);
    /**
     * These opcode values share one byte and must stay distinct, since receivers branch on the
     * byte at OPCODE_INDEX.
     */
    public static final byte OPCODE_SET_DEFAULT_SDA      = (  1);
    public static final byte OPCODE_SET_PREFERRED_SDA    = (  2);
    public static final byte OPCODE_REDIRECT_TO_SDA      = (  3);
    public static final byte OPCODE_REDIRECT_REPORT      = (  4);
    public static final byte OPCODE_CONNECTION_REPORT    = (  5);


    /**
     * Redirection result codes (for OPCODE_REDIRECT_REPORT control packets)
     */
    public static final byte RC_NOT_REDIRECTED = (0);
    /**
     * Result codes go in the byte at REPORT_CODE_INDEX of a redirect report.
     */
    public static final byte RC_REDIRECTION_SUCCESSFUL = (1);
    public static final byte RC_UNSPECIFIED_ERROR = (2);

}
