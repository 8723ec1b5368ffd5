package net.syralia.util.db;

import java.util.HashMap;

/**
 *
 * DisplayListManager stores information on the browsed DisplayList
 *   instance.
 */
public class DisplayListManager extends DisplayListManagerAbstract {
    
    /** source of the list */
    protected DisplayListSource table = null; 
    /** sql object for the list */
    protected ListSQLObj sqlObj = null;

    /** Constructor */
    public DisplayListManager() {
    }

    /**
     * Constructor.
     * @param table the source of the list.
     * @param sqlObj the search for the list
     */
    public DisplayListManager(DisplayListSource table, ListSQLObj sqlObj) {
        // Both arguments are required; the no-argument constructor leaves them null, and the
        // methods below then throw IllegalStateException.
        if(table == null || sqlObj == null) {
            throw new IllegalArgumentException("Error: the arguments table and sqlObj"
                                               + " cannot be null");        
        }
        this.table = table;
        this.sqlObj = sqlObj;
    }

    /**
     * Retrieves the sql filter used in the search.
     */
    public ListSQLObj getFilter() {
        return sqlObj;
    }

    /**
     * Retrieves the list of objects corresponding to the search and
     *   the current page.
     * @param table the table of the list
     * @param sqlObj the search for the list 
     */
    public void getItems(DisplayListSource table, SQLObj sqlObj) {
        if(sqlObj instanceof ListSQLObj) {
            ListSQLObj lsql = (ListSQLObj)sqlObj;
            // Paging continues from the last item shown, or from the first one when moving
            // backward.
            lsql.setLastItem((IdbObj)getLastItem());
            // The query order is flipped when paging backward, so a backward page is fetched in
            // reverse order.
            lsql.setAscending(ascending ? forward : !forward);
        }
        
        // One item more than the page is fetched so that nextLink() can tell whether another page
        // exists.
        items = table.getList(sqlObj, pageSize + 1);
      
        if(sqlObj instanceof ListSQLObj && calcTotal) {
            ListSQLObj lsql = (ListSQLObj)sqlObj;
            // reset lastItem to get the total
            IdbObj last = lsql.getLastItem();
            lsql.setLastItem(null);
            total = table.getCount(lsql);
            // set lastItem back to have the correct page
            lsql.setLastItem(last);
        }

        // collects the errors of the source
        HashMap rmErrors = table.getErrors();        
        if(rmErrors != null) {
            if(errors == null) {
                errors = new HashMap();
            }
            errors.putAll(rmErrors); 
        }

        processItems();
    }

    /**
     * Retrieves the list of objects corresponding to the search and
     *   the current page.
     */
    public void getItems() {
        if(table == null || sqlObj == null) {
            throw new IllegalStateException("Error: DiplayListManager.getItems() can be used"
                                            + " only if the DiplayListManager instance has been"
                                            + " created via the constructor"
                                            + " DisplayListManager(DisplayListSource, ListSQLObj)");
        }
        getItems(table, sqlObj);
    }

    /**
     * Sets the sort key.
     * @param sortKey the new sort key.
     */
    public void setSortKey(int sortKey) {
        if(table == null || sqlObj == null) {
            throw new IllegalStateException("Error: DiplayListManager.setSortKey() can be used"
                                            + " only if the DiplayListManager instance has been"
                                            + " created via the constructor"
                                            + " DisplayListManager(DisplayListSource, ListSQLObj)");        
        }
        // reset the DisplayListManager if a parameter that affects
        // the sql result changes
        if(sqlObj.getSortKey() != sortKey) {
            // A new sort invalidates the stored page position, so paging restarts from the first
            // page.
            reset();
        }

        sqlObj.setSortKey(sortKey);
    }

    /**
     * Sets the sort key to the default one.
     */
    public void setSortKeyDefault() {
        if(table == null || sqlObj == null) {
            throw new IllegalStateException("Error: DiplayListManager.setSortKeyDefault() can be"
                                            + " used only if the DiplayListManager instance has"
                                            + " been created via the constructor"
                                            + " DisplayListManager(DisplayListSource, ListSQLObj)");     
        }
        int oldKey = sqlObj.getSortKey();
        sqlObj.setSortKeyDefault();

        // Resets only when the default key differs from the current one.
        if(sqlObj.getSortKey() != oldKey) {
            reset();
        }
    }

    /**
     * Sets the sort order
     * @param order direction of the sort
     */
    public void setSortAscending(boolean order) {
        if(table == null || sqlObj == null) {
            throw new IllegalStateException("Error: DiplayListManager.setSortAscending() can be"
                                            + " used only if the DiplayListManager instance has"
                                            + " been created via the constructor"
                                            + " DisplayListManager(DisplayListSource, ListSQLObj)");     
        }
        // reset the DisplayListManager if a parameter that affects
        // the sql result changes
        if(ascending != order) {
            reset();
        }
        ascending = order;
    }
}
