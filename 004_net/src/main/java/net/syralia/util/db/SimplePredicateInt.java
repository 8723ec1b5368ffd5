package net.syralia.util.db;

import java.util.ArrayList;

/** A simple predicate is a construct of the form
 * ( <i>element</i> <i>opcode</i> <i>value</i> ),<br> which in SQL language can simply
 * be appended to the <tt>WHERE</tt> clause. For example:
 * <p><tt>
 * sql += "WHERE " + predicate.getSQLQuery(hierarchy,pcTable)<br>
 * </tt>
 */
public class SimplePredicateInt implements IQueryCondition {

  // OpCodes
  public static final int EQ = 0; // equal
  /**
   * Opcode values index the code array below, so the numbers and the array order must stay in
   * step.
   */
  public static final int NE = 1; // not equal
  public static final int GT = 2; // greater than
  public static final int GE = 3; // greater than or equal
  public static final int LT = 4; // less than
  public static final int LE = 5; // less than or equal
  // Opcode representations
  private String[] code = {
    "=",
    "!=",
    ">",
    ">=",
    "<",
    "<=" };
  private String element;
  private ArrayList values;
  private int opcode;

  public SimplePredicateInt(String element, int opcode, Object value) {
    if ((element == null) || (value == null))
      throw new IllegalArgumentException("None of the arguments to " +
           "SimplePredicate() can be null.");
    // Range 0..5 matches the six entries of code, so getSQLQuery can index it without a bounds
    // error.
    if ((opcode < 0)||(opcode > 5))
      throw new IllegalArgumentException("Illegal opcode value.");
    this.element = element;
    this.opcode = opcode;
    values = new ArrayList();
    // A single value is stored, matching the single "?" placeholder emitted by getSQLQuery.
    values.add(value);
  }

  /** Generates the SQL condition for this predicate.
   */
  public String getSQLQuery(ArrayList hierarchy, PCDescriptorTable pcTable) {
    String fullName = PMUtils.getFullElementName(element,hierarchy);
    if (fullName == null)
      throw new IllegalArgumentException("Element "+
        element+" is not a persistent element of class "+
        ((PCDescriptor) hierarchy.get(hierarchy.size()-1)).getClassName());
    // The value is bound through a placeholder, e.g. "T.age >= ?", with its value taken from
    // getSQLQueryValues.
    String sql =
      fullName
      + " "
      + code[opcode]
      + " ?";
    return sql;
  }

  /** Returns list of java.lang.Objects representing values in the query,
   * in the same order as in the <tt>WHERE</tt> part of the query
   * @return list of java.lang.Objects.
   */
  public ArrayList getSQLQueryValues() {
    return values;
  }

  /** Builds a list of strings representing tables needed to be joined to
   * process the query.
   *
   * This method cooperates with <tt>PMUtils.getTableName()</tt> to generate the
   * list.
   *
   * @param hierarchy hierarchy of the <tt>PCDescriptor</tt>
   * @param pcTable <tt>PCDescriptorTable</tt> of all possible PC classes
   * involved
   * @return an <tt>ArrayList</tt> that contains names of the tables needed to
   * be joined to execute the query
   */
  public ArrayList getSQLQueryTables(ArrayList hierarchy, PCDescriptorTable pcTable) {
    ArrayList ret = new ArrayList();
    // Only the table holding the element is needed, since this predicate touches one element.
    String table = PMUtils.getTableName(element,hierarchy);
    if (table == null)
      throw new IllegalArgumentException("Element "+
        element+" is not a persistent element of class "+
        ((PCDescriptor) hierarchy.get(hierarchy.size()-1)).getClassName());
    ret.add(table);
    return ret;
  }

  /** Builds a list of strings representing joined condition for foreign keys
   *
   * @return an <tt>ArrayList</tt> that contains strings with the join
   *         conditions
   */
  public ArrayList getJoins() {
    // A simple predicate never adds join conditions, so an empty list is returned each time.
    return new ArrayList();
  }

}
