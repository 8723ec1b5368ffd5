package net.syralia.util;

import java.util.Iterator;

/**
 * Miscellaneous HTML related utility functions.
 *
*/

public class
HTMLUtil {

    /**
     * Only static methods are offered, so no instances are made.
     */
    private HTMLUtil() {
    }

    /**
     * Generates a table with one header row and any number of
     * data rows.
     *
     * @param firstRow The first row of the table.  Provides names
     *      for the columns.
     * @param i The remaining rows.
     * @param tableAttributes Attributes for the entire "table"
     *      tag.  Can be used for alignment and padding, for example.
    */
    public static String
    toTable(String firstRow, Iterator i, String tableAttributes) {

        StringBuffer sb = new StringBuffer();

        sb.append("<table ");
        // The attributes are inserted as given; a null value is written out as the text "null".
        sb.append(tableAttributes);
        sb.append(">\n");

        // A null header row is skipped; the row content must already hold the cell tags.
        if (firstRow != null) {
            sb.append(" <tr>");
            sb.append(firstRow);
            sb.append("</tr>\n\n");
        }
        while (i.hasNext()) {
            sb.append(" <tr>");
            sb.append(i.next());
            sb.append("</tr>\n");
        }
        sb.append("</table>\n");
        return sb.toString();
    }
}
