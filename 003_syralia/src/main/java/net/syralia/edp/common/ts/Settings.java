package net.syralia.edp.common.ts;

import net.syralia.util.comm.DataBits;
import net.syralia.util.comm.FlowControl;
import net.syralia.util.comm.Parity;
import net.syralia.util.comm.StopBits;

/**
 * Serial port settings: speed, data bits, stop bits, parity and flow control.
 * A value left unspecified is 0 for the speed and null for the others.
 */
public class Settings
{
    /**
     * 0 means unspecified. setSpeed accepts any int with no range check.
     */
    private int speed;
    /**
     * null means unspecified, here and in the fields below.
     */
    private DataBits dataBits;
    private StopBits stopBits;
    private Parity parity;
    private FlowControl flowControl;

    /**
     * Settings with every value unspecified.
     */
    public static Settings createUnspecified()
    {
        // Same as the default constructor: speed 0 and every other field null.
        return new Settings();
    }

    public int getSpeed()
    {
        return speed;
    }

    public void setSpeed(int speed)
    {
        this.speed = speed;
    }

    public DataBits getDataBits()
    {
        return dataBits;
    }

    public void setDataBits(DataBits dataBits)
    {
        this.dataBits = dataBits;
    }

    public StopBits getStopBits()
    {
        return stopBits;
    }

    public void setStopBits(StopBits stopBits)
    {
        this.stopBits = stopBits;
    }

    public Parity getParity()
    {
        return parity;
    }

    public void setParity(Parity parity)
    {
        this.parity = parity;
    }

    public FlowControl getFlowControl()
    {
        return flowControl;
    }

    public void setFlowControl(FlowControl flowControl)
    {
        this.flowControl = flowControl;
    }
}
