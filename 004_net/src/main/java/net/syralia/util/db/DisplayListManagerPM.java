package net.syralia.util.db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import net.syralia.util.log.Log;

/**
 *
 * DisplayListManagerPM stores information on the browsed DisplayList
 *   instance. The list of results is ordered first in the browsing order.
 */
public class DisplayListManagerPM extends DisplayListManagerAbstract {
    
    private DB theDb;
    private Class pcClass;
    private boolean strict;
    private IQueryCondition qc;
    private QueryOrderInt order;
    private QueryOrderInt orderPage;

    private PersistencyManagerInt pm;
    private PCDescriptor pcd;

    /**
     * Constructor.
     * @param theDb context for the operations.
     * @param pcClass the Class to search in
     * @param strict whether subclasses are accepted
     * @param qc filter to select the list
     * @param order order of the list
     */
    public DisplayListManagerPM(DB theDb, Class pcClass, boolean strict, IQueryCondition qc,
                                QueryOrderInt order) {
        super();
        this.theDb = theDb;
        this.pcClass = pcClass;
        this.strict = strict;
        this.qc = qc;
        this.order = order;
        
        // Throws IllegalArgumentException if the class has no persistent definition.
        pm = PersistencyManagerFactory.getInstance().getPM(theDb);
        pcd = pm.getPersClassDef(pcClass);
        if(pcd == null) {
            throw new IllegalArgumentException("Class " + pcClass.getName()
                                               + " is not persistent.");
        }
        reset();
        setOrderPage();
    }

    /**
     * Retrieves the list of objects corresponding to the search and
     *   the current page.
     */
    public void getItems() {
        
        // items is cleared first, so after a query failure it stays null and nextLink() or
        // itemsInPage() throw.
        items = null;

        IQueryCondition qcPage = null;
        // Without a last item this is the first page and the filter is used as is.
        if(getLastItem() == null) {
            qcPage = qc;
        } else {
            qcPage = new AndConditionInt(qc, skipLast());
        }

        QueryOrderInt order = new QueryOrderInt(orderPage);
        // Fetching backward, or sorting descending, reverses the order; when both apply they
        // cancel out.
        if(ascending != forward) {
            order.reverse();
        }
        // run the query
        try {
            items = pm.getInstances(pcClass, strict, qcPage, order, pageSize + 1);
            // calculate the total if needed
            if(calcTotal) {
                // Counted on the plain filter, without the paging condition, so the total covers
                // the whole search.
                total = pm.getCount(pcClass, strict, qc);
            }
            processItems();
        } catch(SQLException e) {
            String error = "Error in getItems: " + e.toString();
            if(errors == null) {
                errors = new HashMap();
            }
            errors.put("reportDB", error);
            Log.log(this, error, Log.SEV_MINOR, Log.KYW_DATABASE);    
        }
    }

    /**
     * Sets the sort order
     * @param order direction of the sort
     */
    public void setSortAscending(boolean order) {
        if(ascending != order) {
            reset();
        }
        ascending = order;
    }


    /**
     * Tells PM to skip the lastItem for the Next/Prev paging.
     * @return IQueryCondition constraint to skip the lastItem
     */
    private IQueryCondition skipLast() {
        IQueryCondition ret = null;
        Object lastItem = getLastItem();

        ArrayList orderItems = orderPage.getItems();
        for(int j = 0; j < orderItems.size(); j ++) {
            IQueryCondition part = null;
            for(int i = 0; i <= j; i ++) {
                String oi = ((QueryOrderInt.OrderItem)orderItems.get(i)).name;
                // operator 0 for the leading items, 2 or 4 for the last one
                int op = 0;
                if(ascending == forward){
                    op = (i == j) ? SimplePredicateInt.GT : SimplePredicateInt.EQ;
                } else {
                    op = (i == j) ? SimplePredicateInt.LT : SimplePredicateInt.EQ;
                }
                if(i == 0) {
                    part = new SimplePredicateInt(oi, op, PMUtils.getElement(lastItem, oi));
                } else{
                    part = new AndConditionInt(part, new SimplePredicateInt(oi, op,
                                                           PMUtils.getElement(lastItem, oi)));
                }
            }
            if(j == 0) {
                ret = part;
            } else {
                ret = new OrConditionInt(ret, part);
                part = ret;
            }
        }
        return ret;
    }

    /**
     *  Adds the identifier to the list of order items if it is not included.
     *  This provides proper ordering in case of next/prev link paging.
     */
    private void setOrderPage() {
        String id = pcd.getIdentifier().getName();
        if(order == null) {
            orderPage = new QueryOrderInt(id, true);
        } else {
            // Copied so that adding the identifier does not change the caller's order.
            orderPage = new QueryOrderInt(order);
            // see if the identifier is already included
            ArrayList ois = orderPage.getItems();
            for(int i = 0; i < ois.size(); i ++) {
                String oi = ((QueryOrderInt.OrderItem)ois.get(i)).name;
                if(oi.equals(id)) {
                    return;
                }
            }
            orderPage.addOrderItem(id, true);
        }
    }
}
