package com.pelviza.config.core;

/**
 * RciProtocol - holds static strings and definitions used for the RCI
 * protocol. This classes and its subclasses define the format of RCI requests and
 * responses.
 * 
 */
public abstract class RciProtocol
{
    // version
    
    /**
     * Gets the version.
     * 
     * @return the version
     */
    public abstract String getVersion();
    
    /** RCI message doc elements. */
    public static final String REQUEST_DOC = "rci_request";
    
    /** The Constant REPLY_DOC. */
    public static final String REPLY_DOC = "rci_reply";
    
    /** The Constant INDEX_ATTR. */
    public static final String INDEX_ATTR = "index";
    
    /** The Constant TYPE_ATTR. */
    public static final String TYPE_ATTR = "type";
    
    /**
     * Represents the 'on' value for RCI boolean fields 
     */
    public static final String TRUE = "on";

    /**
     * Represents the 'off' value for RCI boolean fields.
     */
    public static final String FALSE = "off";
    
    /**
     * Gets the boolean.
     * 
     * @param strVal the str val
     * 
     * @return the boolean
     */
    public static boolean booleanValue(String strVal)
    {
        // Case-insensitive, so "ON" is true; null and every other value are false.
        return "on".equalsIgnoreCase(strVal);
    }
    
    /**
     * Checks if is boolean.
     * 
     * @param strVal the str val
     * 
     * @return true, if is boolean
     */
    public static boolean isBoolean(String strVal)
    {
        // Only "on" or "off" in any case counts as a boolean; null gives false.
        return "on".equalsIgnoreCase(strVal) || "off".equalsIgnoreCase(strVal);
    }
    
    /**
     * To string.
     * 
     * @param val the val
     * 
     * @return the string
     */
    public static String toString(boolean val)
    {
        // Inverse of booleanValue: true maps to "on" and false to "off".
        return ( val ? TRUE : FALSE );
    }
    
    /** The Constant ASSERTED. */
    public static final String ASSERTED = "asserted";
    
    /** The Constant UNASSERTED. */
    public static final String UNASSERTED = "unasserted";
    
    /**
     * Asserted string.
     * 
     * @param val the val
     * 
     * @return the string
     */
    public static String assertedString(boolean val)
    {
        return ( val ? ASSERTED : UNASSERTED );
    }
    
    /** The Constant ERROR_TAG. */
    public static final String ERROR_TAG = "error";
    
    /** The Constant ERROR_CODE_TAG. */
    public static final String ERROR_CODE_TAG = "id";
    
    /** The Constant SEVERITY_TAG. */
    public static final String SEVERITY_TAG = "severity";
    
    /** The Constant HINT_TAG. */
    public static final String HINT_TAG = "hint";
    
    /** The Constant DESCRIPTION_TAG. */
    public static final String DESCRIPTION_TAG = "desc";
    
    /*
     * Error warning levels
     */
    
    /** The Constant WARNING. */
    public static final int WARNING = 0;
    
    /** The Constant ERROR. */
    public static final int ERROR   = 1;
    
    /*
     * Error codes. (3xx)
     */
    
    /** The Constant SERVER_PROCESSING_ERROR_ID. */
    public static final int SERVER_PROCESSING_ERROR_ID = 300;
    
    /** The Constant UNRECOGNIZED_RCI_DOCUMENT_ERROR_ID. */
    public static final int UNRECOGNIZED_RCI_DOCUMENT_ERROR_ID = 301;
    
    /** The Constant DEVICE_NOT_PROVISIONED_ERROR_ID. */
    public static final int DEVICE_NOT_PROVISIONED_ERROR_ID = 302;
    
    /** The Constant DEVICE_NOT_AVAILABLE_ERROR_ID. */
    public static final int DEVICE_NOT_AVAILABLE_ERROR_ID = 303;
    
    /** The Constant DEVICE_DUPLICATE_ERROR_ID. */
    public static final int DEVICE_DUPLICATE_ERROR_ID = 304;
    
}
