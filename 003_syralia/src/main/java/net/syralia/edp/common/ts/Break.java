/*
 * Value object for a line break: a level, either MARK_LEVEL (false) or SPACE_LEVEL (true), and a
 * signed byte multiplier that defaults to 1.
 */
package net.syralia.edp.common.ts;

public class Break
{
    public static final boolean MARK_LEVEL = false;
    public static final boolean SPACE_LEVEL = true;

    private boolean level;
    private byte multiplier;
    
    public Break()
    {
        this(MARK_LEVEL, (byte) 1);
    }
    
    public Break(boolean level, byte multiplier)
    {
        setLevel(level);
        setMultiplier(multiplier);
    }
    
    public boolean getLevel()
    {
        return level;
    }
    
    public void setLevel(boolean level)
    {
        this.level = level;
    }
    
    public byte getMultiplier()
    {
        return multiplier;
    }
    
    /**
     * Zero is the only rejected value, so negative bytes pass. Both constructors also go through
     * this check.
     */
    public void setMultiplier(byte multiplier)
    {
        if (multiplier == 0)
            throw new IllegalArgumentException("Multipler of 0 is illegal.");
        this.multiplier = multiplier;
    }
}
