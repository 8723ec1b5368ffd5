/*
 * Builds the SQL text for one table operation (insert, update, delete, keyed get, list, or a
 * caller-written WHERE clause) from the table description in an SQLgen, and later binds the
 * matching values into a PreparedStatement. A caller first invokes one set* method, which fixes
 * sql, mode, prepared and whether values come from keyValues or from the IdbObj. setPsValues then
 * dispatches to setPsKeyValues or setPsObjValues. ignoreCase must be called before the set*
 * method, because UPPER() around string keys is written while the SQL is built. Each bound value
 * is also appended to usedValues, which showValues renders.
 */
package net.syralia.util.db;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

public class TableSQLObj  implements SQLObj
{
    //======== Fields ========

    protected static final int MODE_UNDEF      = 0;
    /**
     * The mode records which set* method built the SQL; setPsObjValues uses it to decide whether
     * to bind element values, key values or both, and rejects the keyed-read modes.
     */
    protected static final int MODE_INSERT     = 1;
    protected static final int MODE_UPDATE     = 2;
    protected static final int MODE_GET        = 3;
    protected static final int MODE_GETLIST    = 4;
    protected static final int MODE_DELETE     = 5;
    protected static final int MODE_EXTERN     = 6;

    /**
     * Only when true does setPsValues bind anything; setDelete(), setGetList() and
     * setWhere(String) produce SQL without placeholders and set it false.
     */
    protected boolean prepared        = false;
    /**
     * Selects the binding source: true binds keyValues in array order, false pulls element and key
     * values out of obj at binding time.
     */
    protected boolean useKeyValues    = false;
    protected SQLgen  sqlgen;
    protected String  sql;
    protected Object [] keyValues     = null;
    /**
     * Collects each value bound by setPsKeyValues or setPsObjValues, in binding order, for
     * showValues.
     */
    protected ArrayList usedValues;
    protected IdbObj  obj             = null;
    protected int     mode;
    protected boolean isWhere;
    protected boolean skipOrder;
    protected boolean noCase;

    //======== Constructors ========

    public TableSQLObj (SQLgen sqlgen) {
        this.sqlgen = sqlgen;
        mode = MODE_UNDEF;
        usedValues = new ArrayList();
        isWhere = false;
        skipOrder = false;
        noCase = false;
    }

    //======== Interface SQLObj ========

    public boolean isWhereClause()
    {  return isWhere;  }

    public boolean isPreparedStatement ()
    {  return prepared;  }

    public void order(boolean order) { 
        skipOrder = !order;
    } 

    public void ignoreCase() {
        noCase = true;
    }

    public String toString()
    {  return sql;  }

    /**
     * Has no effect when the last set* call produced SQL without placeholders; otherwise binds
     * from keyValues or from obj as that call chose.
     */
    public void setPsValues (PreparedStatement ps)
                       throws SQLException
    {
        if (prepared)
        {
            if (useKeyValues)
                setPsKeyValues (ps);
            else
                setPsObjValues (ps);
        }
    }

    /**
     * Joins the bound values with ", " and writes <null> for null entries, e.g. values 7, null,
     * "abc" give "7, <null>, abc"; returns an empty string when nothing is prepared.
     */
    public String showValues() {
        String ret = "";
        if (prepared && usedValues != null) {
            for (int i = 0; i < usedValues.size(); i++) {
                if (i > 0)
                  ret = ret + ", ";
                if (usedValues.get(i) != null)
                  ret =  ret + usedValues.get(i).toString();
                else
                  ret =  ret + "<null>";
            }
        }
        return ret;
    }

    //======== Other methods ========

    // Accounts for an identity field of the table
    public void setInsert (IdbObj obj)
    {
        // build a string like:
        // INSERT INTO table ( keyName1, keyName2, ...) VALUES ( ?, ?, ...);
        sql = (new StringBuffer("INSERT INTO ")).append(sqlgen.getTableName())
                                                .append(" ( ").toString();

        String identityVal = null;
        // Element names may carry a table prefix; the loop keeps only the part after the first
        // period, e.g. "t.col" becomes "col", so the column list holds bare names.
        String[] eNamesOrig = sqlgen.getElementNames();
        String[] eNames = new String[eNamesOrig.length];
        // remove table name preceding field names
        for ( int i=0; i< eNamesOrig.length; i++) {
          int period = eNamesOrig[i].indexOf('.');
          if ( period == -1 ) 
            eNames[i] = eNamesOrig[i];
          else 
            eNames[i] = eNamesOrig[i].substring(period+1);
        }
        // fills attribute "sql" like "foo ( bar, baz ) VALUES ( ?, ?, ?)"
        if (sqlgen.hasIdentity()) {
           // With an identity column there is one placeholder fewer than elements, because
           // setPsObjValues starts binding at element 1; the identity column is either left out or
           // given sqlgen.identityValue() literally. E.g. 4 elements give 3 placeholders.
           if (DB.skipIdentityField())
              sql += DB.buildList( DB.skipFirst(eNames) ) + " ) VALUES ( " +
                     DB.buildParamList(eNames.length - 1) + ");";
           else
              sql += DB.buildList(eNames) + " ) VALUES ( " +
                     sqlgen.identityValue() + ", " +
                     DB.buildParamList(eNames.length - 1) + ")"; 
        } else {
           // Without an identity column every element gets a placeholder, bound in element order.
           sql += DB.buildList(eNames) + " ) VALUES ( " +
                  DB.buildParamList(eNames.length) + ")";
        }
        useKeyValues = false;
        this.obj = obj;
        mode = MODE_INSERT;
        isWhere = false;
        prepared = true;
    }

    // Accounts for an identity field of the table
    public void setUpdate (IdbObj obj)
    {
        // build a string like:
        // UPDATE table SET attr1 = ?, attr2 = ? ... WHERE keyName1 = ? AND keyName2 = ? AND ...;
        sql = (new StringBuffer("UPDATE ")).append (sqlgen.getTableName())
                                           .append (" SET ").toString();

        String[] eNamesOrig = sqlgen.getElementNames();
        String[] eNames = new String[eNamesOrig.length];

        // remove table name preceding field names
        for ( int i=0; i< eNamesOrig.length; i++) {
          int period = eNamesOrig[i].indexOf('.');
          if ( period == -1 ) 
            eNames[i] = eNamesOrig[i];
          else 
            eNames[i] = eNamesOrig[i].substring(period+1);
        }
        // With an identity column the first element gets no assignment, matching setPsObjValues,
        // which skips element 0 when hasIdentity is true.
        if (sqlgen.hasIdentity())
           sql += DB.buildAssignList (DB.skipFirst(eNames));
        else
           sql += DB.buildAssignList (eNames);

        // Key placeholders follow the SET placeholders; setPsObjValues binds them starting at
        // firstKey.
        sql += " WHERE " + getKeyList();

        useKeyValues= false;
        this.obj = obj;
        mode = MODE_UPDATE;
        isWhere = false;
        prepared = true;
    }

    /**
     * No WHERE clause, so the statement matches every row of the table, and prepared is false so
     * nothing is bound.
     */
    public void setDelete ()
    {
        // build a string like:
        // DELETE FROM table
        sql = "DELETE FROM " + sqlgen.getTableName();
        useKeyValues= false;
        mode= MODE_DELETE;
        isWhere = false;
        prepared = false;
    }

    /**
     * Deletes by obj's keys; the key values are read from obj only when setPsObjValues runs.
     */
    public void setDelete (IdbObj obj)
    {
        // build a string like:
        // DELETE FROM table WHERE keyName1 = ? AND keyName2 = ? ...
        sql = "DELETE FROM " + sqlgen.getTableName();
        sql += " WHERE " + getKeyList();

        useKeyValues= false;
        this.obj = obj;
        mode= MODE_DELETE;
        isWhere = false;
        prepared = true;
    }

    public void setGet (Object [] keyValues)
    {
        // Requires exactly one value per key column; e.g. a table with two keys rejects a
        // one-element array with IllegalArgumentException.
        if (keyValues.length != sqlgen.getKeyNames().length)
            throw new IllegalArgumentException ("The table " +
                                                sqlgen.getTableName() +
                                                " expects " +
                                                sqlgen.getKeyNames().length +
                                                " key(s) in its get() commands");
        // build a string like:
        // SELECT elem1, elem2, ... FROM table WHERE keyName1 = ? AND keyName2 = ? ...
        sql = (new StringBuffer("SELECT ")).append(DB.buildList (sqlgen.getElementNames()))
                                           .append (" FROM ")
                                           .append (sqlgen.getTableName())
                                           .append (" WHERE ")
                                           .append (getKeyList()).toString();
        useKeyValues = true;
        // The array is held by reference, so changes to it before setPsValues alter the bound
        // values.
        this.keyValues = keyValues;
        mode = MODE_GET;
        isWhere = false;
        prepared = true;
    }


    /**
     * Single-key form: rejects tables whose key count is not one and wraps the value in a
     * one-element keyValues array.
     */
    public void setGet (Object keyValue)
    {
        if (sqlgen.getKeyNames().length != 1)
            throw new IllegalArgumentException ("The table " +
                                                sqlgen.getTableName() +
                                                "expects " +
                                                sqlgen.getKeyNames().length +
                                                " key(s) in its get() commands");

        // build a string like:
        // SELECT elem1, elem2, ... FROM table WHERE keyName1 = ?
        sql = (new StringBuffer("SELECT ")).append(DB.buildList (sqlgen.getElementNames()))
                                           .append (" FROM ")
                                           .append (sqlgen.getTableName())
                                           .append (" WHERE ")
                                           .append (getKeyList()).toString();
        useKeyValues = true;
        keyValues = new Object [1];
        keyValues [0] = keyValue;
        mode = MODE_GET;
        isWhere = false;
        prepared = true;
    }


    /**
     * Lists every row with no placeholders, so prepared is false and setPsValues binds nothing.
     */
    public void setGetList ()
    {
        // build a string like:
        // SELECT elem1, elem2, ... FROM table
        sql = (new StringBuffer("SELECT ")).append(DB.buildList (sqlgen.getElementNames()))
                                           .append (" FROM ")
                                           .append (sqlgen.getTableName()).toString();
        mode = MODE_GETLIST;
        isWhere = false;
        prepared = false;
    }

    /**
     * Null or empty values fall back to the unfiltered list.
     */
    public void setGetList (Object [] keyValues)
    {
        if (keyValues == null || keyValues.length == 0) {
            setGetList();
            return;
        }
        // Filters on a prefix of the key columns: n values match the first n key names, e.g. keys
        // {a, b, c} with two values give "a = ? AND b = ?". More values than keys throws
        // IllegalArgumentException.
        String [] keyNames = sqlgen.getKeyNames();
        int nKeys = keyValues.length;
        if (nKeys > keyNames.length)
            throw new IllegalArgumentException ("The table supports only " +
                                                keyNames.length + " keys");

        String [] keyNames1 = new String [nKeys];
        for (int i=0; i<nKeys; i++)
            keyNames1[i] = keyNames[i];

        // build a string like:
        // SELECT elem1, elem2, ... FROM table WHERE keyName1 = ? ...
        sql = (new StringBuffer("SELECT ")).append(DB.buildList (sqlgen.getElementNames()))
                                           .append (" FROM ")
                                           .append (sqlgen.getTableName()).toString();
        if (nKeys > 0)
            sql += " WHERE " + getKeyList (keyNames1);

        useKeyValues = true;
        this.keyValues = keyValues;
        mode = MODE_GETLIST;
        isWhere = false;
        prepared = true;
    }

    /**
     * Takes caller-written SQL with no placeholders; mode and useKeyValues keep their earlier
     * values, and prepared is false so nothing is bound.
     */
    public void setWhere (String where)
    {
        sql = where;
        isWhere = true;
        prepared = false;
    }

    /**
     * Caller-written SQL whose placeholders are bound from values in order through setPsKeyValues,
     * because useKeyValues is set.
     */
    public void setWhere (String where, Object [] values)
    {
        sql = where;
        this.keyValues = values;
        useKeyValues = true;
        mode = MODE_EXTERN;
        isWhere = true;
        prepared = true;
    }

    //======== Protected methods ========

    protected void setPsKeyValues (PreparedStatement ps) 
                             throws SQLException
    {
        // Parameter indexes are 1-based, so keyValues[i] goes to index i+1.
        for (int i=0; i<keyValues.length; i++)
        {
            SQLObjUtils.setPsValue (ps, i+1, keyValues[i], noCase);
            usedValues.add(keyValues[i]);
          }
    }

    protected void setPsObjValues (PreparedStatement ps)
                             throws SQLException
    {
        // Keyed get and list modes bind from keyValues, never from obj, so reaching here with them
        // is a state error.
        if ((mode == MODE_UNDEF) || (mode == MODE_GET) || (mode == MODE_GETLIST))
            throw new IllegalStateException ("Calling setPsObjValues for mode = " + mode);
        Object [] objValues = sqlgen.getElementObjects (obj);

        // firstKey is the parameter index of the first key placeholder; it stays 1 for DELETE,
        // whose SQL holds only key placeholders.
        int firstKey = 1;
        if ((mode == MODE_INSERT) || (mode == MODE_UPDATE))
        {
            int first = 0;
            if (sqlgen.hasIdentity())
                first = 1;
            for (int i=first; i<objValues.length; i++) {
                // the length of a stream is taken from the Integer element preceding it
                int inputStreamLength = 0;
                // A stream's length comes from the element just before it when that element is an
                // Integer, e.g. elements [2048, stream] bind the stream with length 2048;
                // otherwise 0 is passed.
                if (i>0 && (objValues[i] instanceof InputStream) &&
                           (objValues[i-1] instanceof Integer)) {
                    inputStreamLength = ((Integer)objValues[i-1]).intValue();
                }
                // Subtracting first makes element 1 land on placeholder 1 when the identity
                // element is skipped.
                SQLObjUtils.setPsValue (ps, 1+i-first, objValues[i],
                                        SQLObjUtils.getSqlType (sqlgen.getElementTypes()[i]),
                                        false,
                                        inputStreamLength);
                usedValues.add(objValues[i]);
             }
            // E.g. 4 elements with identity bind placeholders 1 to 3, so firstKey = 4 - 1 + 1 = 4.
            firstKey = objValues.length - first + 1;
        }

        if ((mode == MODE_UPDATE) || (mode == MODE_DELETE))
        {
            // For UPDATE and DELETE the key values come from obj and replace keyValues.
            keyValues = sqlgen.getKeyObjects (obj);
            for (int i=0; i<keyValues.length; i++) {
                // Key values are bound with case folding after ignoreCase(), to match the
                // UPPER() column that getKeyList may produce.
                SQLObjUtils.setPsValue (ps, firstKey+i, keyValues[i], noCase);
                usedValues.add(keyValues[i]);
             }
        }
    }

    /**
     * Joins one "key = ?" per key column with AND; after ignoreCase, CHAR and VARCHAR keys are
     * wrapped, e.g. keys id (not a string type) and name (VARCHAR) give "id = ? AND  UPPER(name) =
     * ?".
     */
    protected String getKeyList()
    {
        String ret = "";
        String [] keys = sqlgen.getKeyNames();
        for (int i=0; i<keys.length; i++)
        {
            boolean string = isString (keys[i]);
            if (!ret.equals ("")) ret += " AND ";
            if (noCase && string) ret += " UPPER(";
            ret += keys[i];
            if (noCase && string) ret += ")";
            ret += " = ?";
        }

        return ret;
    }

    /**
     * Same construction as getKeyList() but over the given names, used for the key prefix in
     * setGetList.
     */
    protected String getKeyList (String [] keys)
    {
        String ret = "";
        for (int i=0; i<keys.length; i++)
        {
            boolean string = isString (keys[i]);
            if (!ret.equals ("")) ret += " AND ";
            if (noCase && string) ret += " UPPER(";
            ret += keys[i];
            if (noCase && string) ret += ")";
            ret += " = ?";
        }
        return ret;
    }

    /**
     * Looks the key up among the element names by exact match, so a key must appear there spelled
     * the same, prefix included; returns true only for CHAR or VARCHAR, and throws
     * IllegalArgumentException when no element matches.
     */
    protected boolean isString (String element)
    {
        String [] eNames = sqlgen.getElementNames();
        String [] eTypes = sqlgen.getElementTypes();
        for (int i=0; i<eNames.length; i++)
            if (element.equals (eNames[i]))
                return (SQLObjUtils.getSqlType(eTypes[i]) == Types.CHAR ||
                        SQLObjUtils.getSqlType(eTypes[i]) == Types.VARCHAR) ;
        throw new IllegalArgumentException ("isString: Element \'" + element +
                                            "\' not found in list of " +
                                            "elements for table " +
                                            sqlgen.getTableName());
    }
}
