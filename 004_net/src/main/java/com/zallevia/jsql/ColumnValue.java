/*
 * Mutable holder for one decoded column value and its null, length and stream-reading state, with
 * a separate field for each value type. copy() duplicates every field into a new instance. reset()
 * and clearObjects() prepare the same instance for the next value.
 */
package com.zallevia.jsql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Implimentation Specific class.<br>
 * This class acts as a large struct to aid in the processing 
 * of returned result set rows.
 *
 */

public final class ColumnValue implements Cloneable
{
    /**
     * Sentinel that length holds until a real length is set; reset() restores it.
     */
    static public final int UNSET = 999;

    public int length = UNSET;
    public boolean isNull;
    public boolean valid;
    public int type;

    public String stringValue;
    public BigDecimal decimalValue;
    public int scale;
    public byte[] bytes;
    public InputStream stream;
    public Reader reader;
    public Calendar calendar;

    public int index;
    public boolean hasStream;
    public int count;
    public boolean eof;

    public long longValue;
    public double doubleValue;
    public float floatValue;
    public long bits;

    /**
     * Shallow copy: the new instance shares the same byte array, BigDecimal, stream, reader and
     * Calendar objects, so reading the stream through either copy advances both.
     */
    public ColumnValue copy()
    {
        ColumnValue col = new ColumnValue();

        col.length = this.length;
        col.isNull = this.isNull;
        col.valid = this.valid;
        col.type = this.type;

        col.stringValue = this.stringValue;
        col.decimalValue = this.decimalValue;
        col.scale = this.scale;
        col.bytes = this.bytes;
        col.stream = this.stream;
        col.reader = this.reader;
        col.index = this.index;
        col.hasStream = this.hasStream;
        col.count = this.count;
        col.eof = this.eof;

        col.longValue = this.longValue;
        col.doubleValue = this.doubleValue;
        col.floatValue = this.floatValue;
        col.bits = this.bits;
        col.calendar = this.calendar;

        return col;
    } 

    public void reset()
    {
        length = UNSET;
        isNull = false;
        clearObjects();
    }

    /**
     * Clears only the reference fields and marks the holder valid; primitives such as longValue,
     * type, index, count and eof keep their old contents.
     */
    public void clearObjects()
    {
        stringValue = null;
        decimalValue = null;
        bytes = null;
        stream = null;
        reader = null;
        calendar = null;

        valid = true;
    }
}
