/*
 * Base for WHERE-clause SQL objects that carry their own parameter values: a non-empty values
 * array makes the clause a prepared statement, and setPsValues binds the values to placeholders 1
 * to n in array order.
 */
package net.syralia.util.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;

//======== Compound object for  WHERE clause ========

public abstract class WhereSQLAbs implements SQLObj
{
    //======== Fields ========

    protected boolean skipOrder         = false;
    protected boolean order             = true;
    protected Object [] values          = null;
    protected boolean noCase            = false;

    //======== Constructors ========

    public WhereSQLAbs () {
    }

    /**
     * Copies the flags and shares the same values array rather than copying it.
     */
    public WhereSQLAbs (WhereSQLAbs wabs) {
    	skipOrder = wabs.skipOrder;
    	order = wabs.order;
    	values = wabs.values;
    	noCase = wabs.noCase;
    }

    //======== Interface SQLObj ========

    public boolean isWhereClause()
    {  return true;  }

    public boolean isPreparedStatement ()
    {
        return values != null && values.length > 0;
    }

    public void setPsValues (PreparedStatement ps)
                       throws SQLException
    {
        if (values != null)
            for (int i=0; i<values.length; i++) {
                SQLObjUtils.setPsValue (ps, i+1, values[i], noCase);
            }
    }

    public String showValues() {
      String ret = "";

      if (values != null)
        for (int i=0; i<values.length; i++) {
          if (!ret.equals("")) ret += ", ";
          ret += values[i].toString();
        }
      return ret;
    }

    /**
     * order(false) sets skipOrder; sort direction is kept separately through setAscending.
     */
    public void order (boolean order) {
        skipOrder = !order;
    }

    public void setAscending (boolean order) {
        this.order = order;
    }

    public boolean isAscending () {
        return order;
    }
    
    public void ignoreCase () {
        noCase = true;
    }
}
