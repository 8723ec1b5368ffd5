package net.syralia.util.web;

/**
* The header entry of a table column; its value is the column title.
*/
public class TableHeaderEntry
    extends TableEntry
{
    /**
     * The value is kept by TableEntry, the same way as for a body entry.
     */
    public TableHeaderEntry(Object value)
    {
        super(value);
    }
}
