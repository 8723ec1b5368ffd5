/*
 * Converts serial Settings to and from an 8-byte record: a 4-byte speed, then one byte each for
 * data bits, stop bits, parity and flow control. Parsing starts from Settings.createUnspecified
 * and sets only the fields whose byte is not -1. Parity and flow control are coded as small
 * indexes. Each of these two uses an array for decoding and a map for encoding, and both must list
 * the same values at the same positions.
 */
package net.syralia.edp.common.ts;

import java.util.HashMap;
import java.util.Map;

import net.syralia.util.comm.DataBits;
import net.syralia.util.comm.FlowControl;
import net.syralia.util.comm.Parity;
import net.syralia.util.comm.StopBits;
import net.syralia.util.lang.ByteUtil;

public class SettingsMessage
{
    /**
     * Layout by offset: speed at 0 to 3, data bits at 4, stop bits at 5, parity at 6 and flow
     * control at 7, which gives LENGTH 8.
     */
    private static final int SPEED_OFFSET = 0;
    private static final int SPEED_LENGTH = 4;
    private static final int DATABITS_OFFSET = SPEED_OFFSET + SPEED_LENGTH;
    private static final int STOPBITS_OFFSET = DATABITS_OFFSET + 1;
    private static final int PARITY_OFFSET = STOPBITS_OFFSET + 1;
    private static final int FLOWCONTROL_OFFSET = PARITY_OFFSET + 1;
    
    public static final int LENGTH = FLOWCONTROL_OFFSET + 1;

    /**
     * The wire byte is the index into this array, so 0 decodes to NONE and 4 decodes to SPACE.
     */
    private static final Parity[] PARITY_OBJECTS = { 
        Parity.NONE, 
        Parity.EVEN, 
        Parity.ODD, 
        Parity.MARK, 
        Parity.SPACE
    };
    /**
     * This is the inverse of PARITY_OBJECTS, so a new parity must be added to both at the same
     * position.
     */
    private static final Map PARITY_VALUES = new HashMap();
    static 
    {
        PARITY_VALUES.put(Parity.NONE, new Byte((byte) 0));
        PARITY_VALUES.put(Parity.EVEN, new Byte((byte) 1));
        PARITY_VALUES.put(Parity.ODD, new Byte((byte) 2));
        PARITY_VALUES.put(Parity.MARK, new Byte((byte) 3));
        PARITY_VALUES.put(Parity.SPACE, new Byte((byte) 4));
    }
    
    /**
     * Decoding table for flow control, indexed by the wire byte 0 to 2.
     */
    private static final FlowControl[] FLOWCONTROL_OBJECTS = {
        FlowControl.NONE,
        FlowControl.SOFTWARE,
        FlowControl.HARDWARE
    };
    /**
     * This is the inverse of FLOWCONTROL_OBJECTS and follows the same order.
     */
    private static final Map FLOWCONTROL_VALUES = new HashMap();
    static 
    {
        FLOWCONTROL_VALUES.put(FlowControl.NONE, new Byte((byte) 0));
        FLOWCONTROL_VALUES.put(FlowControl.SOFTWARE, new Byte((byte) 1));
        FLOWCONTROL_VALUES.put(FlowControl.HARDWARE, new Byte((byte) 2));
    }
    
    private SettingsMessage()
    {
    }

    public static Settings parseMessage(byte[] data, int offset)
            throws IllegalArgumentException
    {
        // This only checks that at least LENGTH bytes remain after the offset.
        if ((data.length - offset) < LENGTH)
            throw new IllegalArgumentException(
                    "Data length + offset must be at least " + LENGTH + 
                    " bytes long.");
        Settings settings = Settings.createUnspecified();
        settings.setSpeed(ByteUtil.getMultiByte(data, offset + SPEED_OFFSET, 
                SPEED_LENGTH));
        // Data bits and stop bits bytes are passed on without a range check here; -1 leaves them unspecified.
        if (data[offset + DATABITS_OFFSET] != -1)
            settings.setDataBits(new DataBits(data[offset + DATABITS_OFFSET]));
        if (data[offset + STOPBITS_OFFSET] != -1)
            settings.setStopBits(new StopBits(data[offset + STOPBITS_OFFSET]));
        // For example, byte 2 selects Parity.ODD, -1 leaves parity unset, and 5 or -3 throws.
        byte parityValue = data[offset + PARITY_OFFSET];
        if (parityValue >= 0 && parityValue < PARITY_OBJECTS.length)
            settings.setParity(PARITY_OBJECTS[parityValue]);
        else if (parityValue != -1)
            throw new IllegalArgumentException("Unrecognized parity '" + 
                    parityValue + "'.");
        // Flow control follows the same rule as parity, with the valid range 0 to 2.
        byte flowControlValue = data[offset + FLOWCONTROL_OFFSET];
        if (flowControlValue >= 0 && 
                flowControlValue < FLOWCONTROL_OBJECTS.length)
            settings.setFlowControl(FLOWCONTROL_OBJECTS[flowControlValue]);
        else if (flowControlValue != -1)
            throw new IllegalArgumentException("Unrecognized flow control '" + 
                    flowControlValue + "'.");
        return settings;
    }
    
    public static void writeMessage(Settings settings, byte[] data, 
            int offset)
    {
        if ((data.length - offset) < LENGTH)
            throw new IllegalArgumentException(
                    "Data length + offset must be at least " + LENGTH + 
                    " bytes long.");
        
        // -1 marks a value as unspecified on the wire
        int speed = settings.getSpeed();
        // A speed of 0 is treated as unspecified here.
        if (speed == 0)
            speed = -1;
        ByteUtil.setMultiByte(data, offset + SPEED_OFFSET, SPEED_LENGTH, speed);
        
        DataBits dataBits = settings.getDataBits();
        byte dataBitsValue;
        if (dataBits == null)
            dataBitsValue = -1;
        else
            dataBitsValue = (byte) dataBits.intValue();
        data[offset + DATABITS_OFFSET] = dataBitsValue;
        
        StopBits stopBits = settings.getStopBits();
        byte stopBitsValue;
        if (stopBits == null)
            stopBitsValue = -1;
        else
            stopBitsValue = (byte) stopBits.intValue();
        data[offset + STOPBITS_OFFSET] = stopBitsValue;
        
        Parity parity = settings.getParity();
        byte parityValue;
        if (parity == null)
            parityValue = -1;
        else
            parityValue = ((Byte) PARITY_VALUES.get(parity)).byteValue();
        data[offset + PARITY_OFFSET] = parityValue;
        
        FlowControl flowControl = settings.getFlowControl();
        byte flowControlValue;
        if (flowControl == null)
            flowControlValue = -1;
        else
            flowControlValue = ((Byte) FLOWCONTROL_VALUES.get(
                    flowControl)).byteValue();
        data[offset + FLOWCONTROL_OFFSET] = flowControlValue;
    }
}
