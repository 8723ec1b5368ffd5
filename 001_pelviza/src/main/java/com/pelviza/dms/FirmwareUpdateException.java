package com.pelviza.dms;

/**
 * A firmware update that could not be started. The error code tells the kind of failure
 * (100: no image for the requested version and device type).
 */
public class FirmwareUpdateException extends Exception
{
    /**
     * Zero until set; isErrorCode compares exactly, so an unset code matches only 0.
     */
    private int errorCode = 0;

    public FirmwareUpdateException(String msg)
    {
        super(msg);
    }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public boolean isErrorCode(int errorCode)
    {
        return this.errorCode == errorCode;
    }
}
