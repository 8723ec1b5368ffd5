package net.syralia.util.web;

import java.util.ArrayList;

/**
* A named list of table parts: a table holds its header and body, the body
* holds rows, and a row holds its entries.
*/
public class TableMember
    extends ArrayList
{
    private String name;

    /**
     * Starts empty; parts are added through the inherited list methods.
     */
    public TableMember(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
