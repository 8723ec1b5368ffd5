package net.syralia.util.util;

/**
* Thrown when a property is missing or malformed.
*/
public class PropertyException
    extends Exception
{

    /**
     * Messages from PropertyUtil end with the property key.
     */
    public PropertyException(String msg)
    {
        super(msg);
    }

}
