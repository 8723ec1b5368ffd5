/*
 * Abstract description of how objects map to one table: column names, their database types, key
 * columns and, optionally, an identity expression drawn from a sequence. The constructor checks
 * that these arrays agree. Subclasses turn objects into key and element values and rebuild objects
 * from a ResultSet.
 */
package net.syralia.util.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class ObjectDB implements SQLgen {

    /**
     * Cleared by the constructor that takes no sequence.
     */
    protected boolean           hasId = true;
    protected String            idString;
     protected String            tableName;
    protected String[]          elementNames;
    protected String[]          dbTypes;
    protected String[]          keyNames;

    public ObjectDB(String tableName, String[] elementNames, String[] dbTypes, String[] keyNames){
        this(null, tableName, elementNames, dbTypes,keyNames);
        // Set after delegating, because the delegated constructor leaves the field true.
        hasId = false;
    }

    public ObjectDB(String seqString, String tableName, String[] elementNames, String[] dbTypes, String[] keyNames){
        // For sequence "S", Oracle gives "S.NEXTVAL" and PostgreSQL gives "NEXTVAL('S')". Any
        // other database type leaves idString null.
        if(DB.dbMgrType == DB.ORACLE){
            idString = seqString + ".NEXTVAL";
       } else if(DB.dbMgrType == DB.POSTGRESQL){
           idString = "NEXTVAL('" + seqString + "')";
       }
        
        this.tableName = tableName;
        this.elementNames = elementNames;
        this.dbTypes = dbTypes;
        this.keyNames = keyNames;
        
        // Element and type arrays must be the same length. There must be at least one key, and
        // each key must match an element name exactly, case included. Otherwise an
        // IllegalArgumentException is thrown.
        if(elementNames.length != dbTypes.length)
            throw new IllegalArgumentException("ObjectDB: elementnames and dbTypes must have the same number of entries.");
        if(keyNames.length == 0)
            throw new IllegalArgumentException("ObjectDB: keyNames must have at least one entry.");
        for(int i=0; i<keyNames.length; i++){
            boolean found = false;
            for(int k=0; k<elementNames.length;k++){
                if(keyNames[i].equals(elementNames[k])){
                    found = true;
                    break;
                }
            }
            if(!found)
                throw new IllegalArgumentException("ObjectDB: There is no element matching the key " + keyNames[i] + ".");
        }
    }
    
    protected int     getNbElements() { return 0; }

    public boolean    hasIdentity() { return hasId; }

    public String     identityValue() { return idString; }

    public TableSQLObj  getTableSQLObj() { return new TableSQLObj(this); }
    
    public String[] getElementNames() { return elementNames; }
    public String[] getElementTypes() { return dbTypes; }
     public String[] getKeyNames() { return keyNames; }
    
    public String getTableName() { return tableName; }
    
    public abstract Object[] getKeyObjects(IdbObj obj); 
    public abstract Object[] getElementObjects(IdbObj obj);
    public abstract IdbObj buildObject(ResultSet rs) throws SQLException;

     /**
      * Concatenates two arrays into a new one. For example, {"a"} with {"b","c"} gives
      * {"a","b","c"}. A null second array yields a copy of the first, but first must not be null.
      */
     public static String[] cat(String[] first, String[] second){
        String[] ret;
        if(second != null)
            ret = new String[first.length+second.length];
        else ret = new String[first.length];
        for(int i=0; i<first.length; i++)
            ret[i] = first[i];
        if(second != null)
            for(int i=0; i<second.length; i++)
                ret[i+first.length] = second[i];
        return ret;
    }
    
    
   
        /**
         * Names are compared ignoring case, either bare or prefixed with the table name. With
         * table "PERSON", the stored name "PERSON.NAME" matches the request "name". Returns null
         * when nothing matches.
         */
        public String getDbType(String element){
        for(int i=0; i<elementNames.length; i++){
           if(elementNames[i].equalsIgnoreCase(element) || elementNames[i].equalsIgnoreCase(tableName+"."+element)) return this.dbTypes[i];
        }
        return null;
    }
}
