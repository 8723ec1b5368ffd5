package net.syralia.util.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.util.log.Log;

/**
 *  This class provides the functionality of removing/cleaning up 
 *  all the custom tables, sequences and procedures of the current
 *  database, and of clearing the CustomAttr and PersistentClasses tables.
 */
public class Cleanup {
    public final static String SINGLE = "_SINGLE";
    public final static String CORE_TABLE = "_CORE";

    /**
     * Cleans up all the custom attribute tables and procedures.
     * The connection parameters of DB are set from the arguments first.
     * 
     * @param dbname    the name of the database
     * @param dbmgr     the ID for the database manager
     */
    public static void cleanupAllAttributes(String dbname, int dbmgr, String dbusername,
                    String dbpassword, int jdbcType,
                    String dbdriver, String dbpath, String dbhost, int dbport) {

        // Only the values 1 and 4 set the driver fields; for any other jdbcType the driver, path
        // and name fields keep whatever DB held before.
        if (jdbcType == 1) {
            DB.ODBC_NAME = dbname;
            DB.JDBC1_DRIVER = dbdriver;
            DB.JDBC1_PATH = dbpath;

        }
        if (jdbcType == 4) {
            DB.DB_NAME = dbname;
            DB.JDBC4_DRIVER = dbdriver;
            DB.JDBC4_PATH = dbpath;

        }
        // These DB fields are static, so every DB instance created after this point, here and
        // elsewhere in the process, uses the new connection parameters.
        DB.jdbcType = jdbcType;
        DB.DBMGR_NAME = dbname;       
        DB.DB_USERNAME = dbusername;
        DB.DB_PASSWORD = dbpassword;
        DB.DB_HOST = dbhost;
        // The port is stored as a string, e.g. 5432 becomes "5432".
        DB.DB_PORT = "" + dbport;
        DB.dbMgrType = dbmgr;
        
        // Becomes true once any replicated table or _CORE value is found; it decides whether the
        // shared procedures are dropped afterwards.
        boolean repl = false;

        // remove only the custom tables
        String sqlSelect = "SELECT DISTINCT ism, entity, type, reptype FROM CustomAttr "
                + "WHERE type != '" + CORE_TABLE + "' AND ism NOT LIKE '_LOCK_%' "
                + "ORDER BY ism";

        // This connection stays open for the select; each DROP below uses its own DB instance.
        DB db = new DB();
        String table = null;
        try {
            ResultSet records = db.executeQuery(sqlSelect);
            while (records.next()) {
                // trim() throws NullPointerException if ism, entity or type is NULL in a row, and
                // that is not caught by the SQLException handler.
                String ism = records.getString(1).trim();
                String entity = records.getString(2).trim();
                String type = records.getString(3).trim();
                boolean multiAttr = false;
                int rep = records.getInt(4);

                // Built from the untrimmed-order pair (entity, ism), e.g. entity "Pers", ism "hr"
                // gives "iT_Pers_hr".
                String insertTarget = 
                    Cleanup.genInsertTargetName(entity, ism);
                // Table name is ism_entity, plus _type unless the type is _SINGLE, e.g.
                // "hr_Pers_addr" or "hr_Pers".
                table = ism + "_" + entity;
                if (!type.equals(SINGLE)) {
                    table += "_" + type;
                    multiAttr = true;
                }
                // remove the table
                String sqld = "DROP TABLE " + table;
                String sqldSeq = null;
                // database manager 3 also needs its sequence dropped
                if(dbmgr == DB.ORACLE && multiAttr) {
                    sqldSeq = new StringBuffer("DROP SEQUENCE ").append(
                        table).append("Seq").toString();
                }

                DB db1 = null;
                // A failing DROP is only logged, so a table that is already gone does not stop the
                // rest of the cleanup.
                try {
                    db1 = new DB();
                    db1.executeUpdate(sqld);
                    if(null != sqldSeq) {
                        db1.executeUpdate(sqldSeq);
                    }
                } catch (SQLException ed) {
                    Log.log (null, "Error in Cleanup.cleanupAllAttributes <1> : " + ed.toString());
                } finally {
                    // If the DB constructor itself throws, db1 is still null here and close()
                    // throws NullPointerException.
                    db1.close();
                }
                // remove the replication procedures of the table
                if (rep > 0) {
                    repl = true;
                    dropCustomTableProcs(table, insertTarget);
                }
            }
            
            // add the drop of procs regarding _CORE replicated values
            sqlSelect = "SELECT DISTINCT name FROM CustomAttr WHERE type = '" 
                                                            + CORE_TABLE + "' AND RepType > 0";
            records = db.executeQuery(sqlSelect);
            while (records.next()) {
                table = records.getString(1).trim();
                repl = true;
                dropCustomTableProcs(table, null);
            }

        } catch (SQLException e) {
            Log.log (null, "Error in Cleanup.cleanupAllAttributes: <2> " + e.toString());
            // A failing select stops the whole cleanup, so CustomAttr and PersistentClasses are
            // left untouched.
            return;
        } finally {
            db.close();
        }

        // remove the procedures if there was any replicated value
        if (repl) {
            // remove the core procedures
            String [] procs = {"binToHex", "decRef", "incRef", "testTarget", "xmlString"};
            for (int k = 0; k < procs.length; k ++) {
                String sqld = "DROP PROCEDURE " + procs[k];
                DB db1 = null;
                try {
                    db1 = new DB();
                    db1.executeUpdate(sqld);
                } catch (SQLException ed) {
                    Log.log (null, "Error in Cleanup.cleanupAllAttributes: <3> " + ed.toString());
                } finally {
                    db1.close();
                }
            }
        }

        ////////////////////// remove the CustomAttr records
        String sqlRows = "DELETE FROM CustomAttr ";
        try {
            db = new DB();
            db.executeUpdate(sqlRows);
        } catch (SQLException ed) {
            Log.log (null, "Error in Cleanup.cleanupAllAttributes <4> : " + ed.toString());
        } finally {
            db.close();
        }


        /////////////////////  remove the core tables
        db = new DB();
        // remove tables for all core persistent classes
        sqlSelect = "SELECT tableName FROM PersistentClasses WHERE rtype = 1 AND " +
        " properties != 2";
        try {
            ResultSet records = db.executeQuery(sqlSelect);
            DB db1 = null;
            while (records.next()) {
                table = records.getString(1);
                String sqld = "DROP TABLE " + table;
                try {
                    db1 = new DB();
                    db1.executeUpdate(sqld);
                } catch (SQLException ed) {
                    Log.log (null, "Error in Cleanup.cleanupAllAttributes <5> : " + ed.toString());
                } finally {
                    db1.close();
                }
            }
        } catch (SQLException e) {
            Log.log (null, "Error in Cleanup.cleanupAllAttributes: <6> " + e.toString());
            // On a failing select the PersistentClasses rows are kept.
            return;
        } finally {
            db.close();
        }

        // clean up the PersistentClasses table
        sqlRows = "DELETE FROM PersistentClasses WHERE rtype != 4";
        String sqlSetid = "UPDATE PersistentClasses SET classId = 1 WHERE rtype = 4";
        try {
            db = new DB();
            db.executeUpdate(sqlRows);
            db.executeUpdate(sqlSetid);
        } catch (SQLException ed) {
            Log.log (null, "Error in Cleanup.cleanupAllAttributes <7> : " + ed.toString());
        } finally {
            db.close();
        }
    }

    /**
     * Drops clear_, delete_, insert_, resend_ and update_ procedures for the table, then the
     * insertTarget procedure when one is given; each failure is logged and skipped.
     */
    private static void dropCustomTableProcs(String table, String insertTarget) {
        DB db1 = null;
        // remove the procedures
        String sqld = null;
        // remove the procedure of each operation on the table
        String [] operations = {"clear", "delete", "insert", "resend", "update"};
        for (int l = 0; l < operations.length; l++) {
            sqld = "DROP PROCEDURE " + operations[l] + "_" + table;
            try {
                db1 = new DB();
                db1.executeUpdate(sqld);
            } catch (SQLException ed) {
                // The error tags <4> and <5> here repeat those used in cleanupAllAttributes.
                Log.log (null, "Error in Cleanup.cleanupAllAttributes: <4> " + ed.toString());
            } finally {
                db1.close();
            }
        }
        // remove its insertTarget proc
        if (insertTarget != null) {
            sqld = "DROP PROCEDURE " + insertTarget;
            try {
                db1 = new DB();
                db1.executeUpdate(sqld);
            } catch (SQLException ed) {
                Log.log (null, "Error in Cleanup.cleanupAllAttributes: <5> " + ed.toString());
            } finally {
                db1.close();
            }
        }
    }

    /**
     * Generates the name of the insertTarget procedure for a given
     * instance of class ism.entity.
     */
    public static String genInsertTargetName (String entity, String ism) {
        // Argument order is entity then ism, the reverse of the table name prefix.
        return "iT_" + entity + "_" + ism;
    }

}
