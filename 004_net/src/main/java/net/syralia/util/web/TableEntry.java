package net.syralia.util.web;

/**
* This is intended to represent a table cell or standalone value for any given
* row. A TableEntry refers to a TableHeaderEntry as its column header.
*/
public class TableEntry
{

    private Object value;
    private String valueString;
    private String valueSpecial;

    /**
     * This is null until set by the caller or filled in by Table.validate from the column
     * position.
     */
    private TableHeaderEntry headerEntry;

    public TableEntry(Object value)
    {
        this.value = value;
        // valueString is taken once from value here, and a null value throws NullPointerException.
        valueString = value.toString();
    }

    /**
        Represents an entry with the given column header.
        @param hdr the header entry of this entry's column.
        @param value is the Object value of this entry.
    */
    public TableEntry(TableHeaderEntry hdr, Object value)
    {
        headerEntry = hdr;
        this.value = value;
        valueString = value.toString();
    }

    /**
        The Object value of this entry.
    */
    public Object getValue()
    {
        return value;
    }

    /**
        The Object value of this entry.
    */
    public void setValue(Object value)
    {
        // valueString is not updated. Call setValueString to keep the two in step.
        this.value = value;
    }


    /**
        The String value of this entry.
    */
    public String getValueString()
    {
        return valueString;
    }

    /**
        The String value of this entry.
    */
    public void setValueString(String valueString)
    {
        this.valueString = valueString;
    }

    /**
      @see #TableEntry(TableHeaderEntry hdr, Object value)
    */
    public TableHeaderEntry getHeaderEntry()
    {
        return headerEntry;
    }

    /**
      @see #TableEntry(TableHeaderEntry hdr, Object value)
    */
    public void setHeaderEntry(TableHeaderEntry headerEntry)
    {
        this.headerEntry = headerEntry;
    }

    public String getValueSpecial()
    {
        // This is null unless setValueString-like use of setValueSpecial has stored a value.
        return valueSpecial;
    }

    public void setValueSpecial(String valueSpecial)
    {
        this.valueSpecial = valueSpecial;
    }

}
