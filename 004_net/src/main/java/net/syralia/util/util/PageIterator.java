/*
 * Serves a list one page at a time by moving a half-open window [from, to) forward with next or
 * back with previous, keeping both ends inside the list. The total is captured when the list is
 * given and the window starts at zero, so the first next returns the first page.
 */
package net.syralia.util.util;

import java.util.List;

/**
* A convenience class for consumers to deal with pages of objects from a list.
*/

public class PageIterator{


    protected List itemList;
    private int from;
    private int to;
    private int total;
    private int pageSize;

    public PageIterator(){
        itemList = null;
        pageSize = 0;
        total = 0;
    }

    public PageIterator(List itemList, int pageSize){
        this.itemList = itemList;
        this.pageSize = pageSize;
        this.total = itemList.size();
    }

    public List next(){
        from = to;
        to = from + pageSize;
        to = to < total ? to : total;

        List page = itemList.subList(from, to);

        return page;
    }

    public List previous(){
        // Steps back from the current start: with 25 items and page size 10, three next calls
        // leave the window at 20–25, and previous then gives 10–20.
        from -= pageSize;
        from = from < 0 ? 0 : from;

        to = from + pageSize;
        to = to < total ? to : total;

        List page = itemList.subList(from, to);

        return page;
    }

    public int getFrom(){
        // Converts the zero-based start to one-based for display.
        return from + 1;
    }

    public int getTo(){
        return to;
    }

    public int getTotal(){
        return total;
    }

    public int getPageSize(){
        return pageSize;
    }

    public void setPageSize(int pageSize){
        this.pageSize = pageSize;
    }

    public void setItemList(List itemList){
        this.itemList = itemList;
        this.total = itemList.size();
        this.reset();
    }

    public void reset(){
        from = 0;
        to = 0;
    }

    public boolean hasNext(){
        return to < total;
    }

    public boolean hasPrevious(){
        return from > 0;
    }


}
