/*
 * Holds a caller-written WHERE clause as sql together with optional placeholder values, which the
 * base class binds and reports; toString returns the clause text.
 */
package net.syralia.util.db;

//======== Compound object for  WHERE clause ========

public class WhereSQLObj extends WhereSQLAbs
{
    //======== Fields ========

    protected String sql;

    //======== Constructors ========

    public WhereSQLObj () {
    }

    /**
     * Clause without values: values stays null, so isPreparedStatement is false.
     */
    public WhereSQLObj (String sql) {
        setSql (sql);
    }

    public WhereSQLObj (String sql, Object value) {
        if (value == null)
            throw new IllegalArgumentException ("WhereSQLObj(): the argument value cannot be null");
        setSql (sql, value);
    }

    /**
     * Nulls are rejected here before setSql repeats the same checks, so no placeholder is bound to
     * null.
     */
    public WhereSQLObj (String sql, Object [] values) {
        if (values == null)
            throw new IllegalArgumentException ("WhereSQLObj(): the argument values cannot be null");
        for (int i=0; i<values.length; i++)
            if (values[i] == null)
                throw new IllegalArgumentException ("WhereSQLObj(): the argument values cannot include "
                                                    + " any null element");
        setSql (sql, values);
    }

    //======== Interface SQLObj ========

    public String toString()
    {  return sql;  }

    //======== Other methods ========

    public void setSql (String sql) {
        // Clears any earlier values, so reusing an object with a value-free clause stops binding.
        this.sql = sql;
        values = null;
    }

    public void setSql (String sql, Object value) {
        if (value == null)
            throw new IllegalArgumentException ("WhereSQLObj.setSQl(): the argument value cannot be null");
        this.sql = sql;
        // The single value is wrapped in a one-element array and bound to placeholder 1.
        values = new Object [1];
        values [0] = value;
    }

    public void setSql (String sql, Object [] values) {
        if (values == null)
            throw new IllegalArgumentException ("WhereSQLObj.setSQl(): the argument values cannot be null");
        for (int i=0; i<values.length; i++)
            if (values[i] == null)
                throw new IllegalArgumentException ("WhereSQLObj.setSQl(): the argument values cannot include "
                                                    + " any null element");
        this.sql = sql;
        // The caller's array is held by reference, not copied.
        this.values = values;
    }
}
