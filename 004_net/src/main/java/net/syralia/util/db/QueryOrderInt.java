package net.syralia.util.db;

import java.util.ArrayList;

/** <b>QueryOrderInt</b> defines order for resulting set of objects.<p>
 * In addition to structure for holding the order information, this class<p>
 * contains the method <tt>getSQLOrder()</tt>, which return SQL <tt>ORDER BY
 * ...</tt> part of the query corresponding to the order definition contained
 * in the instance of the QueryOrderInt.
 */
public class QueryOrderInt {

  private ArrayList items = new ArrayList();

  /**
   * Only used through this(), so every public instance starts with at least the items it is
   * constructed with.
   */
  private QueryOrderInt() {
  };

  public QueryOrderInt(String name, boolean ascending) {
    this();
    addOrderItem(name, ascending);
  }

  /**
   * Copies each OrderItem, so flipping directions on the copy leaves the source order unchanged.
   */
  public QueryOrderInt(QueryOrderInt order) {
    this();
    for (int i=0;i<order.items.size();++i) {
      OrderItem oi = (OrderItem) order.items.get(i);
      items.add(new OrderItem(oi));
    }
  }

  /** Returns SQL <tt>ORDER BY</tt> part of the query.
   */
  protected String getSQLOrder(ArrayList hierarchy) {
    String sql = "";
    // An empty item list yields "" rather than a bare " ORDER BY ".
    if (items.size() > 0) {
      sql += " ORDER BY ";
      for (int i=0;i<items.size();++i) {
        if (i > 0) sql += ", ";
        OrderItem oi = (OrderItem) items.get(i);
        // Names are resolved against the class hierarchy; the last entry is taken as the queried
        // class when reporting an unknown element.
        String fullName = PMUtils.getFullElementName(oi.name,hierarchy);
        if (fullName == null)
          throw new IllegalArgumentException("Element "+
            oi.name+" is not a persistent element of class "+
            ((PCDescriptor) hierarchy.get(hierarchy.size()-1)).getClassName());
        sql += fullName;
        // Ascending is the SQL default, so only descending keys get a suffix, e.g. "A.x, A.y
        // DESC".
        if (!oi.ascending) sql += " DESC";
      }
    }
    return sql;
  }

  /** Adds an order item (element name, criterion) to the list.
   * @param name the name of the field to be used as an order key.
   * @param ascending order is ascending or descending
   */
  public void addOrderItem(String name, boolean ascending) {
    OrderItem oi = new OrderItem(name,ascending);
    items.add(oi);
  }

  /** Returns items contained in the list
   * @return a list of items
   */
  public ArrayList getItems() {
    return items;
  }

  /** Returns reversed queryOrderInt
   */
  public QueryOrderInt reverse() {
    // Uses the private constructor so the result starts with no items.
    QueryOrderInt ret = new QueryOrderInt();
    for (int i=0;i<items.size();++i) {
      OrderItem oi = (OrderItem) items.get(i);
      oi.ascending = !oi.ascending;
      ret.items.add(oi);
    }
    return ret;
  }

  /** <b>OrderItem</b> defines one key of a multi-key ordering of the selected
   * objects.
   */

  public class OrderItem {
    protected String name;
    protected boolean ascending;

    protected OrderItem(String name, boolean ascending) {
      this.name = name;
      this.ascending = ascending;
    }

    protected OrderItem(OrderItem oi) {
      name = oi.name;
      ascending = oi.ascending;
    }
  }
}
