package net.syralia.util.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * FullSQLObj defines a sql query string and parameters.
 */
public abstract class FullSQLObj implements SQLObj {

    /** the sql where clause stored as a SQLObj */
    protected SQLObj whereObj = null;
    /** set to true to skipOrderBy clauses */
    protected boolean skipOrder = false;

    /** Constructor.
     * @param whereObj the object that represents the WHERE part
     *   of the SQL string.
     */
    public FullSQLObj(SQLObj whereObj) {
	this.whereObj = whereObj;
    }

    /**
     * A full query is not a WHERE clause.
     */
    public boolean isWhereClause() {
        return false;
    }

    public boolean isPreparedStatement() {
        // Parameters come only from the where object; with none the query runs as plain SQL.
        if(whereObj != null) {
            return whereObj.isPreparedStatement();
        }
        return false;
    }

    public void setPsValues(PreparedStatement ps) throws SQLException {
        if(whereObj != null) {
            whereObj.setPsValues(ps);
        }
    }

    public String showValues() {
        if(whereObj != null) {
            return whereObj.showValues();
        }
        return "";
    }

    /** to activate or deactivate the order by */
    public void order(boolean order) {
	// Stored inverted: order(false) sets skipOrder.
	skipOrder = !order;
    }

    /** ignore case does not apply to this object unless redefined */
    public void ignoreCase() {
        throw new UnsupportedOperationException("ignoreCase() is not supported by FullSQL");
    }
}
