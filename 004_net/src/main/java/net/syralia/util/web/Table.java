package net.syralia.util.web;

import java.util.Iterator;

/**
 * A Table holds exactly two children, the header at index 0 and the body at index 1. The getters
 * and validate depend on this order.
 */
public class Table
    extends TableMember
{

    public Table (String name)
    {
        super(name);

        add(new TableMember(name + ":header"));
        add(new TableMember(name + ":body"));
    }

    public TableMember getHeader()
    {
        TableMember header;

        try
        {
            // Any failure of the lookup or the cast becomes a RuntimeException, and the cause is
            // dropped.
            header = (TableMember)get(0);
        }
        catch(Exception e)
        {
            throw new RuntimeException("Table Header not initialized");
        }

        return header;

    }

    private void setHeader(TableMember header)
    {
        try
        {
            set(0,header);
        }
        catch(Exception e)
        {
            throw new RuntimeException("Table Header not initialized");
        }

    }

    public TableMember getBody()
    {
        TableMember body;

        try
        {
            body = (TableMember)get(1);
        }
        catch(Exception e)
        {
            throw new RuntimeException("Table Body not initialized");
        }

        return body;

    }

    private void setBody(TableMember body)
    {
        try
        {
            set(1,body);
        }
        catch(Exception e)
        {
            throw new RuntimeException("Table Body not initialized");
        }

    }


    /**
    * Validate this table. Validation means to ensure all rows have the required
    * number of columns, and fill in the header entry of each TableEntry that
    * has none.
    *
    * @exception Exception Will throw when this table does not validate.
    */
    public void validate() throws Exception
    {

        TableMember hdr = getHeader();
        TableMember bdy = getBody();

        // The column count is the number of header entries. Each body row must be a TableMember of
        // TableEntry objects with exactly that many entries.
        int colCount = hdr.size();
        int rowCount = bdy.size();


        Iterator itRow = bdy.iterator();
        TableMember row;
        Iterator itEntry;
        TableEntry entry;
        int iRow = 0;
        int iEntry;


        while (itRow.hasNext())
        {
            row = (TableMember)itRow.next();
            itEntry = row.iterator();
            iEntry = 0;
            while (itEntry.hasNext())
            {

                //  Toss exception if row has more items than header row.
                if (iEntry >= colCount)
                {
                    // This is checked before the entry is read, so an extra entry fails even if it
                    // already has a header.
                    throw new Exception("Row "+iRow+" has more entries than the header.");
                }

                entry = (TableEntry)itEntry.next();

                //  If no header assigned for the entry, assign it.
                if(entry.getHeaderEntry() == null)
                {
                    // Only entries without a header get the header at the same column position.
                    // Existing header links are left as they are.
                    entry.setHeaderEntry((TableHeaderEntry)hdr.get(iEntry));
                }

                iEntry++;
            }

            //  Toss exception if row has fewer items than header row.
            if (iEntry < colCount)
            {
                // Row numbers in messages are zero-based. Validation stops at the first bad row,
                // and headers assigned in earlier rows remain set.
                throw new Exception("Row "+iRow+" has fewer entries than the header.");
            }

            iRow++;
        }

    }
}
