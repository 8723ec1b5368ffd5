package net.syralia.util.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * DisplayListManagerAbstract stores information on the browsed DisplayList
 *   instance, page by page.
 */
public abstract class DisplayListManagerAbstract implements Iterator {
    
    /** default page size */
    protected final static int PAGE_DEFAULT = 10;

    /** first item of the displayed list */
    protected Object first = null;
    /** last item of the displayed list */
    protected Object last = null;
    /** number of items displayed */
    protected int pageSize = PAGE_DEFAULT;
    /** order number of the first displayed item */
    protected int firstOrd = 0;
    /** order number of the last displayed item */
    protected int lastOrd = 0;
    /** total number of items in the full list */
    protected int total = 0;
    /** forward direction if true, backward otherwise */
    protected boolean forward = true;
    /** set to true when the items are shown in the reverse order */
    protected boolean reversed = false;
    /** order direction of the sort */
    protected boolean ascending = true;
    /** ArrayList of items */
    protected ArrayList items = null;
    /** current item in items */
    protected int current = 0;
    /** size of the list */
    protected int size = 0;
    /** set to true to calculate the total, false to save time */
    protected boolean calcTotal = true;

    /** Errors from the DisplayListSource list */
    protected HashMap errors = null;   

    /** Constructor */
    public DisplayListManagerAbstract() {
    }

    /**
     * Resets the internal structures.
     */
    public void reset() {
        // pageSize, ascending, reversed and calcTotal are kept across a reset.
        first = null;
        last = null;
        firstOrd = 0;
        lastOrd = 0;
        total = 0;
        items = null;
        forward = true;
        errors = null;
    }

    /**
     * Sets whether the items displayed in the page
     *   are shown in the reverse order.
     * @param reversed true if the order is reversed
     */
    public void showReversed(boolean reversed) {
        this.reversed = reversed;
    }

    /**
     * Sets the value of forward
     * @param forward direction of the items
     */
    public void setForward(boolean forward) {
        this.forward = forward;
    }

    /**
     * Retrieves the forward value.
     * @return forward direction of the items
     */
    public boolean isForward() {
        // When the display is reversed, the reported direction is the opposite of the paging
        // direction.
        if (!reversed) {
            return forward;
        }
        else {
            return !forward;
        }
    }

    /** by default, the total is calculated */
    public void calcTotal(boolean calcTotal) {
        this.calcTotal = calcTotal;
    }

    /**
     * Sets the total, such that it does not need to be calculated.
     * @param total the number of items in the total list.
     */
    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Retrieves the total size of the original list. Only valid
     *  when the search is over.
     * @return int the total size of the original list.
     */
    public int getTotal() {
        return total;
    }


    /**
     * Sets the page size.
     * @param pageSize the page size
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Retrieves the page size.
     * @return int the page size
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * Retrieves the first displayed order number.
     */
    public int getFrom() {
        return firstOrd;
    }

    /**
     * Retrieves the last displayed order number.
     */
    public int getTo() {
        return lastOrd;
    }

    /**
     * Defines whether the Next link exists. The order list is tested
     *  to check whether we are on the last page, after the search
     *  is done.
     * @return boolean true if the next link exists
     */
    public boolean nextLink() {

        // Needs items to be filled by getItems(); on a backward page a next page always exists.
        if(forward) {
            // if pageSize < 0, no increment size active
            return (pageSize >= 0) ? (items.size() > pageSize) : false;
        } else {
            return true;
        }
    }


    /**
     * Defines whether the Previous link exists.
     * @return boolean true if the previous link exists
     */
    public boolean prevLink() {
        // Order numbers start at 1, so a previous page exists only after the first item.
        return (firstOrd > 1);
    }

    /**
     * Retrieves the list of objects corresponding to the search and
     *   the current page.
     */
    abstract public void getItems();

    /**
     * Retrieves the last item, to find the start of a new result list.
     *  When paging backward, the first element is returned.
     * @return Object the last item, or first item if backward
     */
    public Object getLastItem() {
        if(forward) {
            return last;
        } else {
            return first;
        }
    }

    /**
     * Retrieves the list of objects of the current page,
     *   in display order.
     * @return ArrayList the list of items.
     */
    public ArrayList getItemsArray() {
        // Iterates on a copy of the position and restores current, so an iteration in progress is
        // not disturbed.
        int save = current;
        current = 0;
        ArrayList ret = new ArrayList();
        while(hasNext()) {
            ret.add(next());
        }

        current = save;
        return ret;
    }

    /**
     * Retrieves the number of items displayed in the current page.
     * @return int the number of items displayed in the current page.
     */
    public int itemsInPage() {
        // A negative pageSize means no page limit, so all fetched items are shown.
        return (pageSize >=0 && items.size() > pageSize) ? pageSize : items.size();
    }

    /**
     * Allows to iterate through the list of DisplayListItems
     */
    public boolean hasNext() {
        return (current < size);
    }

    /**
     * Retrieves the object of the current row of the Display list.
     * @return Object the object corresponding to the current row.
     */
    public Object next() {
        if(hasNext()) {            
            Object ret;
            // Items fetched backward are stored in reverse, so they are read from the end unless
            // reversed display flips this again.
            boolean tforw = (reversed) ? !forward : forward;
            if(tforw) {
                ret = items.get(current);
            } else {
                ret = items.get(size - 1 - current);
            }
            current++;
            return ret;
        } else {
            throw new NoSuchElementException();
        }
    }
    
    /**
     * Not implemented
     */
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * Sets the sort order
     * @param order direction of the sort
     */
    abstract public void setSortAscending(boolean order);
   
    /**
     * Does secondary calculations on the items list
     */
    protected void processItems() {
        current = 0;
        // The extra item fetched for nextLink() is dropped here; e.g. pageSize 10 and 11 items
        // gives size 10.
        size = (pageSize >= 0 && (items.size() >= pageSize)) ? pageSize : items.size();
        if(forward) {
            // Forward: with lastOrd 10 and size 10, the new page covers 11 to 20; backward: with
            // firstOrd 11, it covers 1 to 10.
            firstOrd = lastOrd + 1;
            lastOrd = firstOrd + size - 1;
        } else {
            lastOrd = firstOrd - 1;
            firstOrd = lastOrd - size + 1;
        }
        // On an empty page first and last keep their old values.
        if(size > 0) {
            if(forward) {
                // Items must be IdbObj, otherwise this cast throws ClassCastException.
                first = (IdbObj)items.get(0);
                last = (IdbObj)items.get(size - 1);
            } else {
                last = (IdbObj)items.get(0);
                first = (IdbObj)items.get(size - 1);
            }
        }
    }

    /** gets the errors for the page */
    public HashMap getErrors() {
        return errors;
    }
}
