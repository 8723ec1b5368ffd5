/*
 * Wraps one database table behind record-level reads, counts, inserts, updates and deletes. It
 * uses a DB object for connections, and a SQLgen for the table name, the column names, the key
 * values and for turning result rows into IdbObj records. Each public operation takes a connection
 * before running its statement and hands it back afterwards, logging any SQLException instead of
 * throwing it; getSelect is the one read that leaves the connection open for the caller.
 * Statements that carry only a WHERE clause are wrapped in the inner DeleteSQL, SelectSQL, ListSQL
 * or CountSQL classes, whose text comes through getFromClause, so on Oracle a LEFT JOIN table name
 * is rewritten into outer-join syntax. getCount and getList keep their last error message in
 * dlError, which getErrors hands out once through the DisplayListSource interface.
 */
package net.syralia.util.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.syralia.util.log.Log;

public class Table2 implements DisplayListSource 
{
    // The DB object and SQLgen to be used.
    //
    protected DB theDB = null;
    protected SQLgen sqlgen = null;
    protected boolean noCase = false;  // if true, we ignore case for select.
    /**
     * Message of the last SQLException from getCount or getList; it is cleared at the start of
     * each of those calls and again when getErrors reads it, while the other operations only log
     * their errors.
     */
    protected String dlError = null;

    ///////////////////////////////////////////////////////////////////////////
    // Constructor
    //
    public Table2(DB theDB, SQLgen sqlgen)
    {
        this.theDB = theDB;
        this.sqlgen = sqlgen;
        this.noCase = false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Get a single record using a key value.
    //
    public IdbObj get(String keyValue)
    {
        TableSQLObj sqlObj = getTableSQLObj();
        sqlObj.setGet(keyValue);

        return get(sqlObj);
    }
    public IdbObj getIgnoreCase(String keyValue)
    {
        // noCase is shared instance state, so it must be raised before getTableSQLObj builds the
        // key select and lowered again before returning, leaving later calls case-sensitive; get
        // catches SQLException itself, so the reset is always reached.
        noCase = true;
        TableSQLObj sqlObj = getTableSQLObj();
        sqlObj.setGet(keyValue);
        IdbObj obj = get(sqlObj);
        noCase = false;
        return obj;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    public IdbObj get(SQLObj sqlObj)
    {
        IdbObj obj = null;

        ResultSet result = null;

        SQLObj fullSql;

        // A bare WHERE clause becomes a SELECT of every column SQLgen names from its table, while
        // anything else is taken as a complete statement and run as is.
        if (sqlObj.isWhereClause())
            fullSql = new ListSQL(sqlObj,sqlgen.getElementNames(),sqlgen.getTableName());
        else
            fullSql = sqlObj;

        try
        {
            getConnection();
            result = theDB.executeQuery(fullSql);
            
            // Only the first row is turned into a record; when there is no row or the query fails,
            // null is returned.
            if (result.next())
                obj = sqlgen.buildObject(result);
        }
        catch( SQLException e )
        {
            Log.log
            (
                this,
                e.toString() + "  SQL= " + fullSql.toString(),
                Log.SEV_MINOR,
                2576
            );
        }
        finally
        {
            relConnection();
        }

        return obj;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    public int getCount()
    {
        return getCount(null);
    }
    public int getCount(SQLObj sqlObj)
    {
        // Returns the first column of the first row, or -1 when the query fails or returns no row;
        // a null sqlObj is wrapped in CountSQL with no condition, which counts the whole table.
        int count = -1;

        dlError = null;
        ResultSet result = null;

        SQLObj fullSql;

        if ((sqlObj == null) || (sqlObj.isWhereClause()))
            fullSql = new CountSQL(sqlObj,sqlgen.getTableName());
        else
            fullSql = sqlObj;

        try
        {
            getConnection();
            // Ordering on the caller's object is switched off only while the count runs and is
            // then switched back on, because CountSQL wraps this same object and its text is
            // rendered during executeQuery.
            if (sqlObj != null)
                sqlObj.order(false);
            result = theDB.executeQuery(fullSql);
            if (sqlObj != null)
                sqlObj.order(true);
            
            if (result.next())
                count = result.getInt(1);
        }
        catch( SQLException e )
        {
            dlError = e.toString();
            Log.log
            (
                this,
                e.toString() + "  SQL= " + fullSql.toString(),
                Log.SEV_MINOR,
                2576
            );
        }
        finally
        {
            relConnection();
        }

        return count;
    }

    ///////////////////////////////////////////////////////////////////////////
    // The connection is kept for reading the rows; the caller releases it with
    // getDB().relConnection(). It is released here only when the query fails.
    //
    public ResultSet getSelect(String selectClause, SQLObj whereObj)
    {
        // Only a WHERE clause is accepted because the table comes from SQLgen, and selectClause
        // must itself start with SELECT, since SelectSQL places it straight before the FROM
        // clause, as in 'SELECT a, b' followed by ' FROM tbl WHERE ...'.
        if (!whereObj.isWhereClause())
            throw new IllegalArgumentException
                ("The argument whereObj in getSelect() must be a WHERE clause");

        ResultSet result = null;

        SQLObj fullSql = new SelectSQL(whereObj,selectClause,sqlgen.getTableName());

        try
        {
            getConnection();
            result = theDB.executeQuery(fullSql);
        }
        catch( SQLException e )
        {
            Log.log
            (
                this,
                e.toString() + "  SQL= " + fullSql.toString(),
                Log.SEV_MINOR,
                2576
            );
            relConnection();
        }

        return result;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    public ArrayList getList()
    {
        return getList(null,0);
    }
    public ArrayList getList(int max)
    {
        return getList(null,max);
    }

    public ArrayList getList(SQLObj sqlObj, int max)
    {
        // Builds one IdbObj per row in result order and returns them in a new list; a null sqlObj
        // lists the whole table, a max of zero or less sets no row limit, and any SQLException
        // yields null with the message kept for getErrors.
        dlError = null;

        String sql = null;
        ArrayList ret = null;
        ResultSet result = null;

        SQLObj fullSql;

        if ((sqlObj == null) || (sqlObj.isWhereClause()))
            fullSql = new ListSQL(sqlObj,sqlgen.getElementNames(),sqlgen.getTableName());
        else
            fullSql = sqlObj;

        try
        {
            getConnection();
            if (max > 0)
                theDB.setMaxRows(max);
            result = theDB.executeQuery(fullSql);

            ret = new ArrayList();

            while (result.next())
            {
                IdbObj obj = sqlgen.buildObject(result);

                ret.add(obj);
            }
        }
        catch( SQLException e )
        {
            dlError = e.toString();
            Log.log
            (
                this,
                e.toString() + "  SQL= " + fullSql.toString(),
                Log.SEV_MINOR,
                2576
            );
        }
        finally
        {
            // The row limit is put back to 0 even on failure, so a limit set for this call does
            // not carry over to later queries on the same DB object.
            theDB.setMaxRows(0);
            relConnection();
        }

        return ret;
    }
    public ArrayList getList(SQLObj sqlObj)
    {
        return getList(sqlObj,0);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    public boolean add(IdbObj obj, boolean updateOK)
    {
        // Inserts the record and returns true on success; when updateOK is set and the insert
        // fails with one of the matched phrases in its message, the record is written with an
        // update instead, and true is returned only if that update changed at least one row.
        String sql = null;
        boolean ret = false;

        try
        {
            getConnection();
            add1(obj);
            relConnection();
            ret = true;
        }
        catch( SQLException e1 )
        {
            // The existing-record check reads the text of the exception, so it depends on the
            // wording the database driver uses for key and constraint violations.
            if ((updateOK) &&
                ((e1.toString().indexOf(" duplicate key ") != -1) ||
                 (e1.toString().indexOf(" unique constraint ") != -1) ||
                 (e1.toString().indexOf("Fractional truncation") != -1)))
            {
                // The record already exists, so update it instead.
                try
                {
                    TableSQLObj sqlObj = getTableSQLObj();
                    sqlObj.setUpdate(obj);
                    getConnection();
                    int ret3 = theDB.executeUpdate(sqlObj);

                    // Zero rows updated means no stored row matches the record's key either, so
                    // the call logs this and returns false.
                    if (ret3 == 0)
                    {
                        Log.log
                        (
                            this,
                            "ERROR: No record matching the update SQL= " +
                                sqlObj.toString(),
                            Log.SEV_MINOR,
                            16912
                        );
                    }
                    else
                    {
                        relConnection();
                        ret = true;
                    }
                }
                catch( SQLException e2 )
                {
                    Log.log
                    (
                        this,
                        e2.toString() + "  SQL= " + sql,
                        Log.SEV_MINOR,
                        2576
                    );
                }
            }
            else
            {
                Log.log
                (
                    this,
                    e1.toString(),
                    Log.SEV_MINOR,
                    16912
                );
            }
        }
        finally
        {
            relConnection();
        }

        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    private void add1(IdbObj obj)
        throws SQLException
    {
        // Any SQLException from the insert is left to reach add, which decides whether to retry
        // the record as an update.
        TableSQLObj sqlObj = getTableSQLObj();
        sqlObj.setInsert(obj);
        getConnection();
        theDB.executeUpdate(sqlObj);
        relConnection();
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    public boolean delete()
    {
        // Runs the statement produced by setDelete with no record, and reports true whenever it
        // executes without an SQLException, however many rows it removes.
        boolean ret = false;
        TableSQLObj sqlObj = getTableSQLObj();

        try
        {
            sqlObj.setDelete();
            getConnection();
            theDB.executeUpdate(sqlObj);
            relConnection();
            ret = true;
        }
        catch( SQLException e )
        {
            Log.log
            (
                this,
                e.toString() + "  SQL= " + sqlObj.toString(),
                Log.SEV_MINOR,
                2576
            );
        }
        finally
        {
            relConnection();
        }

        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    public boolean delete(IdbObj obj)
    {
        // Returns true only when the delete built for this record removes at least one row; zero
        // rows or an SQLException give false.
        boolean ret = false;
        TableSQLObj sqlObj = getTableSQLObj();

        try
        {
            sqlObj.setDelete(obj);
            getConnection();
            int deleted = theDB.executeUpdate(sqlObj);
            relConnection();
            ret = (deleted > 0);
        }
        catch( SQLException e )
        {
            Log.log
            (
                this,
                e.toString() + "  SQL= " + sqlObj.toString(),
                Log.SEV_MINOR,
                2576
            );
        }
        finally
        {
            relConnection();
        }

        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    public boolean delete(SQLObj sqlObj)
    {
        boolean ret = false;

        SQLObj fullSql;

        // A bare WHERE clause is wrapped as a DELETE on the SQLgen table, so 'WHERE id = 5' on
        // table tbl becomes 'DELETE FROM tbl WHERE id = 5'; any other object is run as a complete
        // statement.
        if (sqlObj.isWhereClause())
            fullSql = new DeleteSQL(sqlObj, sqlgen.getTableName());
        else
            fullSql = sqlObj;

        try
        {
            getConnection();
            int deleted = theDB.executeUpdate(fullSql);
            relConnection();
            ret = (deleted > 0);
        }
        catch( SQLException e )
        {
            Log.log
            (
                this,
                e.toString() + "  SQL= " + fullSql.toString(),
                Log.SEV_MINOR,
                2576
            );
        }
        finally
        {
            relConnection();
        }

        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Delete records using the records provided by the specified iterator.
    //
    public int delete(Iterator records)
    {
        // Counts only the records whose own delete removed a row; each element must be an IdbObj
        // or the cast throws.
        int count = 0;
        IdbObj obj;

        while (records.hasNext())
        {
            obj = (IdbObj)records.next();

            if (delete(obj))
                count++;
        }

        return count;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    public boolean update(IdbObj obj)
    {
        boolean ret = false;
        TableSQLObj sqlObj = getTableSQLObj();

        try
        {
            sqlObj.setUpdate(obj);
            getConnection();
            theDB.executeUpdate(sqlObj);
            relConnection();
            ret = true;
        }
        catch( SQLException e )
        {
            Log.log
            (
                this,
                e.toString() + "  SQL= " + sqlObj.toString(),
                Log.SEV_MINOR,
                2576
            );
        }
        finally
        {
            relConnection();
        }

        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Update the records provided by the specified iterator.  If delete ==
    // true, delete any records which exist in the DB as matched by delObj that
    // are not part of records, compared by their key values.
    //
    public int update(Iterator records, boolean delete, SQLObj delObj)
    {
        // Records are kept in al only when delete is set, because they are needed afterwards to
        // decide which stored rows survive.
        ArrayList al = new ArrayList();
        IdbObj obj;
        int count = 0;

        while (records.hasNext())
        {
            obj = (IdbObj)records.next();

            if (delete)
                al.add(obj);

            // Each record is inserted, or updated when it already exists, and count holds how many
            // of these succeeded; the deletions done later are not counted.
            if (add(obj,true))
                count++;
        }

        if (delete)
        {
            // A null delObj lists the whole table, and a failed list returns null, in which case
            // nothing is deleted.
            ArrayList ax = getList(delObj);
            IdbObj objx;
            IdbObj objl;
            boolean found;

            if (ax != null)
            {
                // Each stored row's key values are compared position by position with those of
                // every supplied record, and a row with no match is deleted; supplied keys {1} and
                // {2} against stored keys {1} and {3} delete only the {3} row, and an empty
                // iterator deletes every row delObj matches.
                for (int i = 0; i < ax.size(); i++)
                {
                    objx = (IdbObj)ax.get(i);
                    Object[] keysx = sqlgen.getKeyObjects(objx);
                    found = false;

                    for (int k = 0; k < al.size(); k++)
                    {
                        objl = (IdbObj)al.get(k);
                        Object[] keysl = sqlgen.getKeyObjects(objl);
                        // Rows with different numbers of key values cannot be compared, so the
                        // call stops with an exception, after the upserts have already run.
                        if (keysl.length != keysx.length)
                        {
                            throw new IllegalArgumentException
                                ("update: Records provided by the iterator have " +
                                 keysl.length + " keys, records in the DB have " +
                                 keysx.length + ".");
                        }

                        found = true;
                        for (int j = 0; j < keysl.length; j++)
                        {
                            if (!keysl[j].equals(keysx[j]))
                            {
                                found = false;
                                break;
                            }
                        }

                        if (found)
                            break;
                    }

                    if (!found)
                    {
                        delete(objx);
                    }
                }
            }
        }

        return count;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    public HashMap getErrors()
    {
        // Hands the last error out once under the key reportDB and clears it, so a second call
        // returns null until getCount or getList fails again.
        if (dlError == null)
           return null;

        String error = dlError;
        dlError = null;
        HashMap ret = new HashMap();
        ret.put("reportDB",error);

        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    public DB getDB()
    {
        return theDB;
    }
    public TableSQLObj getTableSQLObj()
    {
        TableSQLObj sqlObj = sqlgen.getTableSQLObj();

        // noCase is applied here, so every SQL object built while getIgnoreCase runs is marked
        // with ignoreCase.
        if (noCase)
           sqlObj.ignoreCase();

        return sqlObj;
    }
    private void getConnection()
        throws SQLException
    {
        theDB.getConnection();
    }
    private void relConnection()
    {
        theDB.relConnection();
    }
    private String getFromClause(String tableName, SQLObj whereObj)
    {
        // Returns ' FROM ' plus the table text and the where text; only an Oracle database with
        // LEFT JOIN in the table name gets the rewrite, and any other case appends the where text
        // as it is, or nothing when whereObj is null.
        String ret = " FROM ";

        // DB manager type 3 is Oracle.
        if ((DB.getDbMgrType() == DB.ORACLE) &&
            (tableName.indexOf("LEFT JOIN") != -1))
        {
            String where = null;

            if (whereObj != null)
                where = whereObj.toString();

            ret = ret + oracleJoin(tableName,where);
        }
        else
        {
            ret = ret + tableName + " " +
                (whereObj != null ? whereObj.toString() : "");
        }

        return ret;
    }
    //
    // Oracle does not support Left Join syntax.  Selects must be done using
    // the older outer join syntax.
    //
    private String oracleJoin(String tableName, String whereObj)
    {
        // Splits tableName at commas: each part holding LEFT JOIN adds both of its table names to
        // the list and an outer-join condition to join, and other parts are copied through; for
        // example 'A LEFT JOIN B ON A.id = B.aid' with no where text gives 'A, B WHERE A.id (+) =
        // B.aid'.
        String ret = "";
        String join = "";
        int lj = 0;
        int on = 0;
        int eq = 0;
        String table1;
        String table2;
        int whereX;
        int orderX;

        int lastSep = -1;
        int sep = tableName.indexOf(",");

        do
        {
            lj = tableName.indexOf("LEFT JOIN",lastSep + 1);
            // The LEFT JOIN is handled only when it lies in the current part, meaning before the
            // next comma or after the last one.
            if ((lj != -1) && ((lj <= sep) || (sep <= 0)))
            {
                table1 = tableName.substring(lastSep + 1,lj).trim();
                on = tableName.indexOf("ON",lj);
                // Adding nine skips past the text 'LEFT JOIN', so table2 is whatever lies between
                // it and the following ON.
                table2 = tableName.substring(lj + 9,on).trim();
                ret = ret + table1 + ", " + table2;
                if (sep > 0)
                    ret = ret + ", ";

                eq = tableName.indexOf("=",lj);

                if (!join.equals(""))
                    join = join + " AND ";

                // The left side of the condition is the text from just after ON up to the first
                // equals sign, marked with (+), followed by the rest of the condition up to the
                // next comma.
                join = join + tableName.substring(on + 2,eq).trim() +
                    " (+) ";
                if (sep > 0)
                    join = join + tableName.substring(eq,sep);
                else
                    join = join + tableName.substring(eq);
            }
            else
            {
                if (sep > 0)
                    ret = ret + tableName.substring(lastSep + 1,sep + 1);
                else
                    ret = ret + tableName.substring(lastSep + 1);
            }
            // The loop runs while the last comma found lies past index 0, so the part after the
            // final comma is still handled once sep has come back as -1.
            lastSep = sep;
            sep = tableName.indexOf(",",lastSep + 1);
        } while (lastSep > 0);

        if (whereObj == null)
        {
            if (!join.equals(""))
            {
                ret = ret + " WHERE " + join;
            }
        }
        else
        {
            // With both join conditions and where text, the text after WHERE is wrapped in
            // parentheses and ANDed after the joins, with any ORDER BY moved to the end; 'WHERE x
            // = 1 ORDER BY y' becomes ' WHERE <joins> AND ( x = 1 ) ORDER BY y'.
            if (!join.equals(""))
            {
                String where = whereObj.toString();
                whereX = where.indexOf("WHERE");
                orderX = where.indexOf("ORDER BY");

                if (orderX > 0)
                {
                    ret = ret + " WHERE " + join + " AND (" +
                    where.substring(whereX + 5,orderX) + ") " +
                    where.substring(orderX);
                }
                else
                {
                    ret = ret + " WHERE " + join + " AND (" +
                    where.substring(whereX + 5) + ")";
                }
            }
            else
                ret = ret + " " + whereObj.toString();
        }

        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Inner classes for building the queries used by the table.
    //
    class DeleteSQL
        extends FullSQLObj
    {
        /**
         * Each inner class builds its text in toString from the wrapped object and the table name,
         * so the Oracle rewrite in getFromClause is applied every time a statement is rendered.
         */
        String tableName = "";

        public DeleteSQL(SQLObj delSql, String tableName)
        {
            super(delSql);
            this.tableName = tableName;
        }

        public String toString()
        {
            // Yields 'DELETE FROM tbl ...', because getFromClause supplies the leading ' FROM '.
            return "DELETE" +
                getFromClause(tableName,whereObj);
        }
    }

    class SelectSQL
        extends FullSQLObj
    {
        String tableName = "";
        String select = null;

        public SelectSQL(SQLObj whereSql, String select, String tableName)
        {
            super(whereSql);

            this.select = select;
            this.tableName = tableName;
        }
        public String toString()
        {
            return select +
                getFromClause(tableName,whereObj);
        }
    }

    class ListSQL
        extends FullSQLObj
    {
        String tableName = "";
        String[] elems = null;

        public ListSQL(SQLObj listSql, String[] elems, String tableName)
        {
            super(listSql);

            this.tableName = tableName;
            this.elems = elems;
        }
        public String toString()
        {
            // DB.buildList turns the SQLgen column names into the select list.
            return "SELECT " +
                DB.buildList(elems) +
                getFromClause(tableName,whereObj);
        }
    }

    class CountSQL
        extends FullSQLObj
    {
        String tableName = "";

        public CountSQL(SQLObj countSql, String tableName)
        {
            super(countSql);
            this.tableName = tableName;
        }

        public String toString()
        {
            return "SELECT COUNT(*)" +
                getFromClause(tableName,whereObj);
        }
    }
}
