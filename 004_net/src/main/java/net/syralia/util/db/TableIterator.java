/*
 * Walks the results of a list query page by page. Each page comes from a DisplayListSource through
 * getList, limited to chunkSize rows, after the ListSQLObj has been handed the last record of the
 * previous page through setLastItem. hasNext fetches a new page whenever the buffered one is used
 * up, and next returns the buffered records in order. After each fetch the source's getErrors is
 * checked, and any reported error becomes a RuntimeException.
 */
package net.syralia.util.db;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * An <code>Iterator</code> that obtains - in chunks - the results of an
 * arbitrary query.
 * 
 */
public class TableIterator implements Iterator {

    private static final int CHUNK_DEFAULT = 10;
    
    private DisplayListSource table;
    private ListSQLObj sqlObj;
    private int chunkSize = CHUNK_DEFAULT;
    /**
     * Starts empty with chunkIndex at 0, so the first hasNext call triggers the first fetch.
     */
    private List chunk = new ArrayList();
    private int chunkIndex = 0;
    /**
     * Last record of the most recent non-empty page; it is null until then, so the first fetch
     * passes null to setLastItem.
     */
    private IdbObj lastItem = null;

    public TableIterator(DisplayListSource table, ListSQLObj sqlObj) {
        if (table == null)
            throw new NullPointerException("table");
        if (sqlObj == null)
            throw new NullPointerException("sqlObj");
        this.table = table;
        this.sqlObj = sqlObj;
    }

    /**
     * Takes effect on the next fetch; the page already buffered keeps its size.
     */
    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }
    
    public int getChunkSize() {
        return chunkSize;
    }
    
    /* (non-Javadoc)
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext() {
        fetchChunkIfNecessary();
        // An empty page ends the iteration, and each later call asks the source again with the
        // same last item.
        return chunkIndex < chunk.size();
    }

    /* (non-Javadoc)
     * @see java.util.Iterator#next()
     */
    public Object next() {
        if (!hasNext())
            throw new NoSuchElementException();
        Object obj = chunk.get(chunkIndex);
        ++chunkIndex;
        return obj;
    }

    /**
     * If the chunk has been exhausted, obtains the next chunk.
     * Database errors reported by the table cause a RuntimeException
     * to be thrown.
     */
    private void fetchChunkIfNecessary() {
        if (chunkIndex == chunk.size()) {
            sqlObj.setLastItem(lastItem);
            chunk = table.getList(sqlObj, chunkSize);
            chunkIndex = 0;
            // lastItem moves only on a non-empty page.
            if (chunk != null && !chunk.isEmpty())
                lastItem = (IdbObj)chunk.get(chunk.size() - 1);
            
            Map errors = table.getErrors();
            if (errors != null) {
                StringBuffer sb = new StringBuffer();
                sb.append("The following database errors occurred:");
                for (Iterator i = errors.entrySet().iterator(); i.hasNext();) {
                    Map.Entry entry = (Map.Entry)i.next();
                    sb.append("\n");
                    sb.append(entry.getKey());
                    sb.append("; ");
                    sb.append(entry.getValue());
                    sb.append(".");
                }
                throw new RuntimeException(sb.toString());
            }
        }
    }

    /* (non-Javadoc)
     * @see java.util.Iterator#remove()
     */
    public void remove() {
        throw new UnsupportedOperationException();
    }

}
