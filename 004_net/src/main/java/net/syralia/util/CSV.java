package net.syralia.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.util.util.CollectionUtil;

/**
 * Holds comma separated values, one list of items per line.
 */

public class
CSV {
    ///////////////////////////////////////////////
    //Fields
    ///////////////////////////////////////////////

    private ArrayList lines = new ArrayList();
    ///////////////////////////////////////////////
    //Public Methods
    ///////////////////////////////////////////////

    public
    CSV() {
    }

    /** Reads csv format from the given <code>InputStream</code>.
        Leaves the <code>InputStream</code> open.
     */
    public void
    parse(InputStream is) throws IOException {
        // Uses the platform default charset; the reader is not closed, so the stream is left open.
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line = "";
        // Drops any earlier content, so each parse replaces the stored lines.
        clear();
        while((line = br.readLine())!=null) {
            ArrayList list = new ArrayList();
            // Each input line becomes its own list, so row indexes follow line order starting at
            // 0.
            CollectionUtil.addCommaSeparatedList(list, line);
            lines.add(list);
        }
    }

    public int
    getNumberOfLines() {
        return lines.size();
    }

    /**
     * Returns an <code>Iterator</code> over the items in the given
     * line.  The rows and columns are indexed from 0.
     */
    public Iterator
    getLineIterator(int index) {
        return getLine(index).iterator();
    }

    public List
    getLine(int index) {
        // An index outside 0..getNumberOfLines()-1 throws IndexOutOfBoundsException.
        ArrayList line = (ArrayList)lines.get(index);
        return line;
    }

    public void
    clear() {
        for(Iterator i = lines.iterator(); i.hasNext(); ) {
            ArrayList list = (ArrayList)i.next();
            // Also empties lists already handed out through getLine.
            list.clear();
        }
        lines.clear();
    }
}
