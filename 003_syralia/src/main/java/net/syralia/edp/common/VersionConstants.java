package net.syralia.edp.common;

/**
 * Constants that are a function of the VersionMessages,
 * EDP Versioning Messages.
 *
 */

public class VersionConstants {


    /* Versioning   */
    public static final int VERSION_INDEX = 0;
    /**
     * Each version value takes 4 bytes starting at offset 0 of the message.
     */
    public static final int VERSION_SIZE = 4;

    /**
     * Version 1 discovery implementation
     */
    public static final int VERSION_FIRST = 256;

    /**
     * Version 1 with 'use existing connection'
     */
    public static final int VERSION_OVERLOADED = 272;

    /**
     * Latest version
     */
    public static final int VERSION_LATEST = 288;

    /**
     * Version indicating security support
     */
    public static final int VERSION_VKS = 288;


    /* Version opcode: position, size and values */
    public static final int VERSION_OPC_INDEX = 0;
    /**
     * A one-byte opcode at offset 0 of the version reply, taking one of the values below.
     */
    public static final int VERSION_OPC_SIZE = 1;

    public static final int VERSION_OPC_OK = 0;
    public static final int VERSION_OPC_ERR = 1;
    public static final int VERSION_OPC_OVERLOADED = 2;




}
