package net.syralia.util.db;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import net.syralia.util.log.Log;
import net.syralia.util.log.StackTrace;
import net.syralia.util.security.EncryptPasswd;

/**
 * JDBC database utility functions - database queries can be executed by means
 * of an implicit or an explicit transaction, i.e. using transaction methods.
 *
 * While a transaction is active the connection is kept, so queries made on
 * this object are executed as part of the transaction. Transaction methods
 * should be used to group queries together that must succeed or fail as a
 * single unit.
 *
 * Important transaction methods are:
 *   startTransaction()
 *   commitTransaction()
 *   rollbackTransaction()
 *   inTransaction()
 *
 * @see net.syralia.util.security.EncryptPasswd  to encrypt Database password
 *
 * DB defines constant values, retrieves optional configuration parameters from
 * system properties, and provides static methods to simplify some database
 * related tasks.<p>
 * It keeps a static pool of JDBC connections shared by all DB objects, runs
 * queries and updates (plain, with parameters or built through SQLObj),
 * handles transactions by turning off auto-commit, and offers static helpers
 * that build pieces of SQL statements for the supported database types.
 * @see SQLObj
 * @see SQLObjUtils
 */
public class DB {

    // Misc constants
    public static final int MAX_RECORD_SIZE = 8060;
    public static final int MAX_SQL_TRIES = 10;
    public static final int WAIT_PER_CONN = 10;  // wait 10 ms per connection

    // Specific odbc name.
    public static final String ODBC_PROPERTY = "server.odbc.name";
    public static String ODBC_NAME = System.getProperty(ODBC_PROPERTY);

    public static final String DB_NAME_PROPERTY = "server.dbmgr.db";
    public static String DB_NAME = System.getProperty(DB_NAME_PROPERTY);

    //DB type and related constants
    public static final String DBMGR_TYPE_PROPERTY = "server.dbmgr.type";
    //MS SQL Server is the default
    public static final String DBMGR_TYPE_PROPERTY_DEFAULT = "1";
    public static final int MS_SQL = 1;
    public static final int POSTGRESQL = 2;
    public static final int ORACLE = 3;
    public static final int MAX_ORACLE_IDENTIFIER = 30;

    // Default server.dbmgr.wait to 0.
    private static final String DBMGR_WAIT_PROPERTY = "server.dbmgr.wait";
    public static int DBMGR_WAIT = Integer.parseInt(System.getProperty(DBMGR_WAIT_PROPERTY,"0").trim());

    //String constants for Database manager debugging
    public static final String DBMGR_DEBUG_DEFAULT = "none";
    public static final String DBMGR_DEBUG_PROPERTY = "server.dbmgr.debug";
    public static String DBMGR_DEBUG = System.getProperty(DBMGR_DEBUG_PROPERTY, DBMGR_DEBUG_DEFAULT).trim();

    //Constants for timing of SQL statements
    public static final String DBMGR_TIME_DEFAULT = "false";
    public static final String DBMGR_TIME_PROPERTY = "server.dbmgr.time";
    public static boolean DBMGR_TIME = System.getProperty(DBMGR_TIME_PROPERTY, DBMGR_TIME_DEFAULT).trim().equalsIgnoreCase("true");

    //Constants for server.jdbc.type
    public static final String JDBC_TYPE_PROPERTY = "server.jdbc.type";

    //Constants for DB NAME
    public static final String DBMGR_NAME_PROPERTY = "server.dbmgr.name";
    public static String DBMGR_NAME = System.getProperty(DBMGR_NAME_PROPERTY, "").trim();

    //Constants for type 1 (java-odbc bridge)
    public static final String JDBC1_DRIVER_DEFAULT = "sun.jdbc.odbc.JdbcOdbcDriver";
    public static final String JDBC1_DRIVER_PROPERTY = "server.jdbc1.driver";
    public static String JDBC1_DRIVER = System.getProperty(JDBC1_DRIVER_PROPERTY, JDBC1_DRIVER_DEFAULT).trim();
    
    public static final String JDBC1_PATH_DEFAULT = "jdbc:odbc:";
    public static final String JDBC1_PATH_PROPERTY = "server.jdbc1.path";
    public static String JDBC1_PATH = System.getProperty(JDBC1_PATH_PROPERTY, JDBC1_PATH_DEFAULT).trim();

    //Constants for type 2
    public static final String JDBC2_DRIVER_PROPERTY = "server.jdbc2.driver";
    //No default for JDBC2_DRIVER.
    public static String JDBC2_DRIVER = System.getProperty(JDBC2_DRIVER_PROPERTY,"").trim();
    public static final String JDBC2_PATH_DEFAULT = "jdbc:odbc:";
    public static final String JDBC2_PATH_PROPERTY = "server.jdbc2.path";
    public static String JDBC2_PATH = System.getProperty(JDBC2_PATH_PROPERTY, JDBC2_PATH_DEFAULT).trim();

    //Constants for type 4 (Pure java)
    public static final String JDBC4_DRIVER_PROPERTY = "server.jdbc4.driver";
    //No default for JDBC4_DRIVER.
    public static String JDBC4_DRIVER = System.getProperty(JDBC4_DRIVER_PROPERTY,"").trim();
    public static final String JDBC4_PATH_PROPERTY = "server.jdbc4.path";
    //No default for JDBC4_PATH.
    public static String JDBC4_PATH = System.getProperty(JDBC4_PATH_PROPERTY,"").trim();

    public static final String DB_HOST_DEFAULT = "localhost";
    public static final String DB_HOST_PROPERTY = "server.dbmgr.host";
    public static String DB_HOST = System.getProperty(DB_HOST_PROPERTY, DB_HOST_DEFAULT).trim();

    public static final String DB_PORT_DEFAULT = "1433";
    public static final String DB_PORT_PROPERTY = "server.dbmgr.port";
    public static String DB_PORT = System.getProperty(DB_PORT_PROPERTY, DB_PORT_DEFAULT).trim();

    public static final String DB_USERNAME_PROPERTY = "server.dbmgr.username";
    public static String DB_USERNAME = System.getProperty(DB_USERNAME_PROPERTY, "").trim();

    public static final String DB_PASSWORD_PROPERTY = "server.dbmgr.password";
    public static String DB_PASSWORD = System.getProperty(DB_PASSWORD_PROPERTY, "").trim();

    public static final String DBMGR_CONN_PROPERTY = "server.dbmgr.connections";
    public static final String DBMGR_CONN_PROPERTY_DEFAULT = "5";

    public static final String MAX_CONNECTIONS_PROPERTY = "server.dbmgr.maxconn";
    // Default server.dbmgr.maxconn to 0, no limit.
    public static final String MAX_CONNECTIONS_DEFAULT = "0";
    /**
     * A maxconn of 0, the default, means no limit on connections, so getPoolConnection can keep
     * growing the pool.
     */
    public static final int MAX_CONNECTIONS =
        (Integer.parseInt(System.getProperty(MAX_CONNECTIONS_PROPERTY, MAX_CONNECTIONS_DEFAULT).trim()) == 0)
            ? Integer.MAX_VALUE
            : Integer.parseInt(System.getProperty(MAX_CONNECTIONS_PROPERTY, MAX_CONNECTIONS_DEFAULT).trim());

    public static final String HAS_DATABASE_PROP = "server.hasdatabase";

    public static final String NETDIRECT_DRIVER = "com.zallevia.jsql.JSQLDriver";

    //Version database column constants
    public static final String VERSION = "Version";
    public static final String MAJOR = "major";
    public static final String MINOR = "minor";
    public static final String ID = "ID";

    // members
    public Connection con = null;
    public Statement stmt = null;
    public PreparedStatement pstmt = null;
    protected boolean keepCon = false;
    protected int schemaMajor = 0;
    protected int schemaMinor = 0;
    public static int dbMgrType = Integer.parseInt(System.getProperty(DBMGR_TYPE_PROPERTY,DBMGR_TYPE_PROPERTY_DEFAULT).trim());
    public static int dbMgrConnections = Integer.parseInt(System.getProperty(DBMGR_CONN_PROPERTY,DBMGR_CONN_PROPERTY_DEFAULT).trim());
    public static int jdbcType = Integer.parseInt(System.getProperty(JDBC_TYPE_PROPERTY, "0").trim());
    // identity fields are skipped for MS SQL Server
    // Fixed at class load from the property; later calls to setDBMSType do not change it.
    protected static final boolean skipIdField = dbMgrType==MS_SQL;
    // protected members
    protected static String jdbcDriver = null;
    protected static String jdbcPath   = null;
    protected static String dbHost     = null;
    protected static String dbPort     = null;
    protected static String dbName     = null;
    protected static String dbUser     = null;
    protected static String dbPassword = null;
    protected boolean waited = false;
    protected int maxRows = 0;
    private static List connList = Collections.synchronizedList(new LinkedList());
    private static List connAll = Collections.synchronizedList(new LinkedList());
    private static int connAllSize = 0;
    protected static CountersManager cm = CountersManager.getInstance();

    protected static Integer counter = new Integer(0);
    private static PrintStream connReport = null;
    private static final String CONN_REPORT_FILE = "connections.txt";

    // transaction management variables
    private boolean transaction = false;

    /**
     * constructor based on class properties
     *
     * DB constructor.  Uses the configured database name, username and password
     * and sets the JDBC connection properties for the configured JDBC type.<p>
     * @throws DbUnavailableException when the JDBC type is not supported
     */
    public DB() {

        this((jdbcType==1? ODBC_NAME : DB_NAME), DB_USERNAME, EncryptPasswd.decrypt(DB_PASSWORD));
    }

    /**
     * constructor based on a specific database
     */
    private DB(String dbName) {
        this(dbName, DB_USERNAME, EncryptPasswd.decrypt(DB_PASSWORD));
    }

    /**
     * constructor based on a specific database, user, and password
     *
     * The name, user and password are written into static fields, so every DB object and all later
     * pooled connections use the values of the most recent constructor call.
     */
    private DB(String dbName, String user, String password) {

        // initialize members
        this.dbName = dbName;
        if (DBMGR_DEBUG.equals("connections") && connReport == null) {
            try {
                FileOutputStream os = new FileOutputStream(CONN_REPORT_FILE);
                connReport = new PrintStream(os, true);
            } catch (Exception e) {
                throw new RuntimeException("unable to create " + CONN_REPORT_FILE + " file");
            }
        }
        dbUser = user;
        dbPassword = password;
        maxRows = 0;
        if (!setDBURLProperties()) {
           Log.log(this, "JDBC driver type "+jdbcType+" is not supported", Log.SEV_MAJOR, 2128);
           throw new DbUnavailableException("JDBC driver type "+jdbcType+" is not supported");
        }
    }  // constructor based on a specific database

    /**
     * Set the DB URL properties based on jdbcType.
     *
     * Copies the driver, path and host for the JDBC type into the shared static fields; types 1
     * and 2 set an empty host and leave dbPort unchanged, and any other type returns false.
     */
    static public boolean setDBURLProperties() {
       boolean result = true;
       switch (jdbcType) {
           case 1:  jdbcDriver = JDBC1_DRIVER; 
                    jdbcPath   = JDBC1_PATH;
                    dbHost     = "";
                    break;
           case 2:  jdbcDriver = JDBC2_DRIVER;
                    jdbcPath   = JDBC2_PATH;
                    dbHost     = "";
                    break;
           case 4:  jdbcDriver = JDBC4_DRIVER;
                    jdbcPath   = JDBC4_PATH;
                    dbPort     =  DB_PORT;
                    dbHost     =  DB_HOST;
                    break;
           default: result = false;
                    break;
       }
       return result;
    }

    /**
     * get the name of the user used for the connection
     */
    public static String getUserName() {
        return dbUser;
    }
    public static void setUserName(String name) {
        dbUser = name;
    }

    /**
     * get the name of the database
     */
    public static String getDatabaseName() {
        return dbName;
    }
    public static void setDatabaseName(String name) {
        dbName = name;
    }
    
    public static void setPasswd(String passwd) {
        dbPassword = passwd;
    }

    /**
     * get the name of the host where the database server runs
     */
    public static String getDBHostName() {
        return dbHost;
    }
     /**
     * get the port number of the where the database server listens
     */
    public static String getDBPort() {
        return dbPort;
    }

    public static void setDBPort(String port) {
        dbPort = port;
    }
    
     public static void setDBHostName(String name) {
        dbHost = name;
    }
    
    /**
     * get the type of the database
     */
    public static int getDBMSType() {
        return dbMgrType;
    }
    
    public static void setDBMSType(int type) {
        dbMgrType = type;
    }
  
    /**
     * get the JDBC driver type (Type 1, 2. 3, etc)
     */
    public static int getJDBCType() {
        return jdbcType;
    }

    public static void setJDBCType(int type) {
        jdbcType = type;
    }

    /**
     * get the size of the DB pool
     */
    public static int getPoolSize() {
        return dbMgrConnections;
    }

    public static void setPoolSize(int size) {
        dbMgrConnections = size;
    }

    /**
     * initialize DB pool with requested size
     *
     * Grows or shrinks the pool to dbMgrConnections; it fails with an exception if more
     * connections are in use than the new size, and returns false after MAX_SQL_TRIES failed opens
     * or closes.
     */
    public static boolean initializePool() {
        if ( (connAllSize - connList.size()) > dbMgrConnections ) {
            throw new IllegalStateException("Number of connections in use exceeds, Pool size");
        }

        int sqlTry = 0;

        // If Connection pool size increased - fill by new values
        if ( connAllSize < dbMgrConnections ) {
                while (connAllSize < dbMgrConnections) {
                    try {
                       synchronized (connAll){
                        Connection connection = getNewConnection();
                        connAll.add(connection);
                        connList.add(connection);
                        connAllSize++;
                      }
                      cm.addConnection();
                    } catch (SQLException ex) {
                        if (++sqlTry == MAX_SQL_TRIES) {
                            return false;
                        }
                    }
                }
            // truncate the Connection pool, if needed
        } else if (connAllSize > dbMgrConnections) {
                sqlTry = 0;
                while (connAllSize > dbMgrConnections && connList.size() > 0) {
                    try {
                      synchronized(connAll){
                        Connection connection = (Connection)((LinkedList)connList).getLast();
                        connAll.remove(connection);
                        connList.remove(connection);
                        connection = closeConnection(connection);
                        connAllSize--;
                      }
                      cm.delConnectionInUse();
                    } catch (SQLException ex) {
                        if (++sqlTry == MAX_SQL_TRIES) {
                            return false;
                        }
                    }
                }
        }

        return true;
    }

    /**
     * returns the DB pool
     */
    public static List getPooledConnectionList() {
        return connList;
    }
    
    public static int getTotalConnections() {
        return connAllSize;
    }
    
    public static int getTotalFreeConnections() {
        return connList.size();
    }

    /**
     * check if database in use
     */
    public static boolean isDBConnectionInUse() {
        return (connAll.size() > connList.size());
    }

    /**
     * Make new connections and replace connections in the pool with them - old
     * connections will be closed.
     *
     * Closes and reopens every free pooled connection in place; connections held by DB objects
     * are left as they are.
     */
    public static boolean replaceAllConnections() throws SQLException {
        Connection connection;
        boolean result = false;
        synchronized (connAll) {
            for (int i = 0;  i < connAll.size(); i++) {
                synchronized (connList) {
                    connection = (Connection)connAll.get(i);
                    int ix = connList.indexOf(connection);
                    if (ix == -1) {
                        continue;  // in use, left to its holder
                    }
                    connection = closeConnection(connection);
                    Connection newConnection = getNewConnection();
                    connAll.set(i, newConnection);
                    connList.set(ix, newConnection);
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * close a database connection
     */
    private static Connection closeConnection(Connection conn) throws SQLException {
       conn.close();
       conn = null;
       return conn;
    }

    /**
     * check if the database on which our constructor
     * was called has the required schema
     *
     * checkDB checks the current version of the database to the program version.
     * may simply report the version or could be extended to support version
     * transformation.
     * @return true if the schema major version matches and the minor version is at least the requested one.
     */
    public boolean checkDB(int major, int minor) {

        String sql = "SELECT major, minor FROM " + VERSION + " WHERE " +
        ID + " = (SELECT MAX(" + ID + ") FROM " + VERSION + ")";
        ResultSet result = null;
        boolean ret = false;


        try {
            getStatement();
            result = executeQuery(sql);
            if (result.next()) {
                schemaMajor = result.getInt(1);
                schemaMinor = result.getInt(2);
                ret = (schemaMajor == major && schemaMinor >= minor);
            }
        } catch (SQLException e) {
            schemaMajor = -1; // unable to get Version information
            Log.log(this, e.toString() +
                "\nSQL= " + sql + "\n" +
                "NOTE: This error may be caused by trying to access the wrong DB" +
                " or an uninitialized DB. Please select the correct DB and/or" +
                " run the appropriate initialization script.",
                Log.SEV_MINOR, 2576);
        }
        relConnection();
        return ret;
    }

    
    /**
     * 
     * @return true if server has DB
     *
     * hasDatabase is a static method to determine whether to use a database or not
     */
    public static boolean hasDatabase() {
        boolean result = false;

        String hasDatabase = System.getProperty(HAS_DATABASE_PROP, "").trim();
        if ( hasDatabase.equals("") || "false".equalsIgnoreCase(hasDatabase) ) { // server has no database [DEFAULT]
            result = false;
        } else if ( "true".equalsIgnoreCase(hasDatabase) ) { // server has database
            result = true;
        }

        return result;
    }  // hasDatabase


    /**
     * return true if we can access the database on which the constructor was called
     *
     * ok reports whether a database is configured and a connection can be obtained.
     */
    public boolean ok() {
        boolean ret = false;

        if ( !hasDatabase() ) {
            return false;   // No Database
        }

        try {
            getConnection();
            ret = (con != null);
            relConnection();

        } catch (SQLException e) {
            Log.log(this, "ERROR: " + e.toString(), Log.SEV_MAJOR, 2128);
            throw new DbUnavailableException(e.toString());
        }

        return ret;
    }  // ok

    /**
     * execute a SELECT query
     *
     * The ResultSet belongs to stmt and the connection is kept, so the caller must read it and
     * then call relConnection or close.
     */
     public ResultSet executeQuery(String sql) throws SQLException {

          ResultSet result=null;

          //Ensure that statement exists
          if ( stmt == null )
             getStatement(); // Makes sure that all other conditions are sorted out
          cm.addWaitDb();
          Date started = null;

          if (DBMGR_TIME) {
             started = new Date();
          }

          debug(this,false,sql,true);

          try {
              result = stmt.executeQuery(sql);
          } catch (SQLException e) {
              if (e.toString().indexOf("socket write error") != -1) {
                  // replace the current connection with a new one
                  replaceConnection();
                  getStatement();
                  result = stmt.executeQuery(sql);
              } else {
                  throw e;
              }
          } finally {
              if (DBMGR_TIME) {
                 printDuration(sql, started);
              }
              cm.delWaitDb();
          }

          return result;
     }  // executeQuery

     /**
      * execute a parameterized SELECT query with a single parameter
      */
    public ResultSet executeQuery(String psql, Object value) throws SQLException {
        Object[] values = new Object[1];
        values[0] = value;
        return executeQuery(psql, values);
    }

        /**
      * execute a parameterized SELECT query
      *
      * values must not be null; they bind to placeholders from index 1 in array order, and the
      * connection is kept until the caller releases it.
      */
     public ResultSet executeQuery(String psql, Object[] values) throws SQLException {

          PreparedStatement ps;
          ResultSet result=null;
          long now1 = 0;

          getConnection();  // Get a database connection
          debug(this,false,psql,true);
          ps = getPStatement(psql); // get a prepared statement

          for (int i=0;i< values.length;i++) {
              SQLObjUtils.setPsValue(ps,(i+1),values[i],false);
          }


          debug(this,false,values);

          cm.addWaitDb();

          if (DBMGR_TIME) {
             now1 = (new Date()).getTime();
          }

          try {
              result = ps.executeQuery();
          } catch (SQLException e) {
              if (e.toString().indexOf("socket write error") != -1) {
                  // replace the current connection with a new one
                  replaceConnection();
                  ps = getPStatement(psql);
                  for (int i=0;i< values.length;i++) {
                      SQLObjUtils.setPsValue(ps,(i+1),values[i],false);
                  }

                  result = ps.executeQuery();
              } else {
                  throw e;
              }
          } finally {
              if (DBMGR_TIME) {
                  Log.log(this, psql+"\nDuration: " +
                             ((new Date()).getTime() - now1));
              }
              cm.delWaitDb();
          }

          return result;
     }  // executeQuery

      /**
      * execute an SQL SELECT statement
      */
     public ResultSet executeQuery(SQLObj sqlObj) throws SQLException {

          if ( sqlObj.isWhereClause() )
             throw new IllegalArgumentException("executeQuery requires sqlObj to be a full SQL statement");

          PreparedStatement ps;
          ResultSet result=null;

          getConnection();  // Get a database connection

          String sql = sqlObj.toString();
          debug(this,false,sql,true);

          if ( !(sqlObj.isPreparedStatement()) ) {

              //Ensure that statement exists
              if ( stmt == null )
                 getStatement(); // Makes sure that all other conditions are sorted out
              cm.addWaitDb();
              Date started = null;

              if (DBMGR_TIME) {
                 started = new Date();
              }

              try {
                  result = stmt.executeQuery(sql);
              } catch (SQLException e) {
                  if (e.toString().indexOf("socket write error") != -1) {
                      // replace the current connection with a new one
                      replaceConnection();
                      getStatement();
                      result = stmt.executeQuery(sql);
                  } else {
                      throw e;
                  }
              } finally {
                  if (DBMGR_TIME) {
                     printDuration(sql, started);
                  }
                  cm.delWaitDb();
              }

          } else {

              ps = getPStatement(sql); // get a prepared statement

              sqlObj.setPsValues(ps);

              debug(this,false,sqlObj);

              cm.addWaitDb();
              Date started = null;

              if (DBMGR_TIME) {
                 started = new Date();
              }

              try {
                  result = ps.executeQuery();
              } catch (SQLException e) {
                  if (e.toString().indexOf("socket write error") != -1) {
                      // replace the current connection with a new one
                      replaceConnection();
                      ps = getPStatement(sql);
                      sqlObj.setPsValues(ps);
                      result = ps.executeQuery();
                  } else {
                      throw e;
                  }
              } finally {
                  if (DBMGR_TIME) {
                     printDuration(sql, sqlObj, started);
                  }
                  cm.delWaitDb();
              }
          }

          return result;
     }  // executeQuery

     /**
      * execute an SQL INSERT/UPDATE/DELETE statement
      *
      * Unlike queries, updates release the connection afterwards unless keepCon is set.
      */
    public int executeUpdate(String sql) throws SQLException {
        int ret = 0;
        // Make sure that statement exists
        if (stmt == null) {
           getStatement();
        }
        debug(this,true,sql,true);
        cm.addWaitDb();
        Date started = null;
        if (DBMGR_TIME) {
           started = new Date();
        }
        try {
            ret = stmt.executeUpdate(sql);
        } catch (SQLException e) {
            if (e.toString().indexOf("socket write error") != -1) {
                // replace the current connection with a new one
                replaceConnection();
                getStatement();
                ret = stmt.executeUpdate(sql);
            } else {
                throw e;
            }
        } finally {
            if (DBMGR_TIME) {
               printDuration(sql, started);
            }
            cm.delWaitDb();
        }
        //release the connection
        relConnection();
        return ret;
    }

    /**
      * execute an SQL INSERT/UPDATE/DELETE statement
      */
     public int executeUpdate(SQLObj sqlObjInput) throws SQLException {

          if ( sqlObjInput.isWhereClause() )
             throw new IllegalArgumentException("executeUpdate requires sqlObj to be a full SQL statement");

          PreparedStatement ps;
          int ret = 0;

          getConnection();  // Get a database connection

          String sql = sqlObjInput.toString();
          debug(this,true,sql,true);

          if ( !(sqlObjInput.isPreparedStatement()) ) {

              //Ensure that statement exists
              if ( stmt == null )
                 getStatement(); // Makes sure that all other conditions are sorted out
              cm.addWaitDb();
              Date started = null;

              if (DBMGR_TIME) {
                 started = new Date();
              }

              try {
                  ret = stmt.executeUpdate(sql);
              } catch (SQLException e) {
                  if (e.toString().indexOf("socket write error") != -1) {
                      // replace the current connection with a new one
                      replaceConnection();
                      getStatement();
                      ret = stmt.executeUpdate(sql);
                  } else {
                      throw e;
                  }
              } finally {
                  if (DBMGR_TIME) {
                     printDuration(sql, started);
                  }
                  cm.delWaitDb();
              }

          } else {

              ps = getPStatement(sql); // get a prepared statement

              sqlObjInput.setPsValues(ps);

              debug(this,true,sqlObjInput);

              cm.addWaitDb();
              Date started = null;

              if (DBMGR_TIME) {
                 started = new Date();
              }

              try {
                  ret = ps.executeUpdate();
              } catch (SQLException e) {
                  if (e.toString().indexOf("socket write error") != -1) {
                      // replace the current connection with a new one
                      replaceConnection();
                      ps = getPStatement(sql);
                      sqlObjInput.setPsValues(ps);
                      ret = ps.executeUpdate();
                  } else {
                      throw e;
                  }
              } finally {
                  if (DBMGR_TIME) {
                     printDuration(sql, sqlObjInput, started);
                  }
                  cm.delWaitDb();
              }

          }

          //release the connection
          relConnection();

          return ret;
     }   // executeUpdate

    /**
      * execute a prepared SQL INSERT/UPDATE/DELETE statement
      */
     public int executeUpdate(String psql, Object value) throws SQLException {
        Object[] s = new Object[1];
        s[0] = value;
        return executeUpdate(psql,s);
     }

    /**
      * execute a prepared SQL INSERT/UPDATE/DELETE statement
      */
    public int executeUpdate(String psql, Object[] values) throws SQLException {

        return executeUpdate(psql, values, null);
    }

    /**
         * execute a prepared SQL INSERT/UPDATE/DELETE statement
         */
       public int executeUpdate(String psql, Object[] values, int[] types) throws SQLException {

             PreparedStatement ps;
             int ret = 0;
             long now1 = 0;

             getConnection();  // Get a database connection

             debug(this,true,psql,true);

             ps = getPStatement(psql); // get a prepared statement

             for (int i=0;i< values.length;i++) {
                 if (types == null) {
                     SQLObjUtils.setPsValue(ps,(i+1),values[i],false);
                 } else {
                     SQLObjUtils.setPsValue(ps,(i+1),values[i],types[i],false, 0);
                 }
             }


             debug(this,true,values);

             cm.addWaitDb();

             if (DBMGR_TIME) {
                now1 = (new Date()).getTime();
             }

             try {
                 ret = ps.executeUpdate();
             } catch (SQLException e) {
                 if (e.toString().indexOf("socket write error") != -1) {
                     // replace the current connection with a new one
                     replaceConnection();
                     ps = getPStatement(psql);
                     for (int i=0;i< values.length;i++) {
                         SQLObjUtils.setPsValue(ps,(i+1),values[i],false);
                     }

                     ret = ps.executeUpdate();
                 } else {
                     throw e;
                 }
             } finally {
                 if (DBMGR_TIME) {
                     Log.log(this, psql+"\nDuration: " +
                                ((new Date()).getTime() - now1));
                 }
                 cm.delWaitDb();
             }

             //release the connection
             relConnection();

             return ret;
        }   // executeUpdate

    /**
     * get date on Database host
     *
     * Each supported database has its own current-time query; null is returned if the query fails
     * or gives no row.
     */
    public Timestamp getDbDate() {
        Timestamp ret = null;
        String sql = null;
        if (dbMgrType == MS_SQL) {
            sql = new String("SELECT GETDATE()");
        } else if (dbMgrType == ORACLE) {
            sql = new String("SELECT SYSDATE FROM DUAL");
        } else if (dbMgrType == POSTGRESQL) {
           sql = new String("SELECT CURRENT_TIMESTAMP");
        }

        try {
            ResultSet rs = executeQuery(sql);
            if (rs.next()) ret = rs.getTimestamp(1);
            relConnection();
        } catch (SQLException e) {
            Log.log(this, "ERROR: Unable to get DB time: "+e.toString()+"\n"+sql, Log.SEV_MINOR, 16912);
        }
        return ret;
    }
    
    /**
     * call a stored procedure with the given arguments
     *
     * Oracle gets {call name(a, b)}; MS SQL gets "execute name a, b". Arguments are inserted as given, so
     * string values must already be quoted.
     */
    public void callProcedure(String procedure, String[] args) throws SQLException {
        String sql = null;
        switch (dbMgrType) {
            case MS_SQL:
                sql = "execute "+procedure;
                if (args!=null) {
                    for (int i=0; i<args.length; i++) {
                        sql+=(i>0?", ":" ")+args[i];
                    }
                }
                break;
            case ORACLE:
                sql = "{call "+procedure+"(";
                if (args!=null) {
                    for (int i=0; i<args.length; i++) {
                        sql+=(i>0?", ":"")+args[i];
                    }
                }
                sql+=")}";
                break;
            default:
                throw new UnsupportedOperationException("DB.callProcedure does not support DB type "+dbMgrType);
        }
        debug(this, true, sql, true);
        if (con==null) getConnection();
        CallableStatement cs = con.prepareCall(sql);
        try {
            cs.executeUpdate();
        } catch (SQLException e) {
           if (e.toString().indexOf("socket write error") != -1) {
               // replace the current connection with a new one
               replaceConnection();
               cs = con.prepareCall(sql);
               cs.executeUpdate();
           } else {
               throw e;
           }
        } finally {
            cs.close();
        }
    }


    // ============================= //
    // Transaction control functions //
    // ============================= //

    /**
     * Start a transaction.  There may not be already a transaction in progress
     *
     * Starts a transaction for the current database connection. Returns true if successful,
     * false otherwise.
     */
    public boolean startTransaction() {
        try {
            if ( con == null ) {
                getConnection();  // Get a database connection
            }
            keepCon = true;  // So the connection stays open for the transaction
            boolean autoCommit = con.getAutoCommit();
            if ( autoCommit ) {
                con.setAutoCommit(false);
                transaction = true;
                return true;
            } else {
                Log.log(this, "ERROR: Unable to start transaction, transaction in progress", Log.SEV_MINOR, 16912 );
            }
        } catch (SQLException e) {
            Log.log(this, "SQLException: " + e.getMessage(), Log.SEV_MINOR, 2576);
        }
        return false;
    }  // startTransaction

    /**
     * Commit a transaction which may already be in progress
     *
     * Commits a transaction for the current database connection. Returns true if successful,
     * false otherwise.
     */
    public boolean commitTransaction() {

        if ( con == null ) {
            Log.log(this, "ERROR: Unable to commit transaction, no transaction in progress", Log.SEV_MINOR, 16912);
            return false;
        }

        try {
            boolean autoCommit = con.getAutoCommit();
            if ( !autoCommit ) {
                con.commit();
                con.setAutoCommit(true);
                keepCon = false;   // set to allow releasing database connection
                relConnection();
                transaction = false;
                return true;
            } else {
                Log.log(this, "ERROR: Unable to commit transaction, no transaction in progress", Log.SEV_MINOR, 16912);
            }
        } catch (SQLException e) {
            Log.log(this, "SQLException: " + e.toString(), Log.SEV_MINOR, 2576);
        }
        return false;
    }  // commitTransaction

    /**
     * Rollback a transaction which may already be in progress
     *
     * Rollbacks a transaction for the given database connection. Returns true if successful,
     * false otherwise.
     */
    public boolean rollbackTransaction() {

        if ( con == null ) {
            Log.log(this, "ERROR: Unable to rollback transaction, no transaction in progress", Log.SEV_MINOR, 16912);
            return false;
        }

        try {
            boolean autoCommit = con.getAutoCommit();
            if ( !autoCommit ) {
                con.rollback();
                con.setAutoCommit(true);
                keepCon = false;  // set to allow releasing database connection
                relConnection();
                transaction = false;
                return true;
            } else {
                Log.log(this, "ERROR: Unable to rollback transaction, no transaction in progress", Log.SEV_MINOR, 16912);
            }
        } catch (SQLException e) {
            Log.log(this, "SQLException: " + e.toString(), Log.SEV_MINOR, 2576);
        }
        return false;
    }  // rollbackTransaction

    /**
     * Is a transaction in progress?
     */
    public boolean inTransaction() { return transaction; }

    /**
     * Should the connection be kept open?
     */
    public void keepConnection(boolean flag) { keepCon = flag; }
    

    /**
     * Explicitly close
     */
    public void close() { keepCon = false; relConnection(); }

    /**
     * Set the max number of records returned by a query to nb.
     * The default value is 0: unlimited.
     * If MaxRows is set to a value greater than zero,
     * the statement object given for the query to
     * the JDBC driver will return a ResultSet object
     * of the given size or less, and the connection is kept.
     * Setting it back to 0 releases the kept connection.
     *
     * A positive limit pins the connection so the limit on stmt stays in force across queries; 0
     * or less removes the pin, and on the JDBC Statement 0 means no limit.
     */
    public void setMaxRows(int nb) {
        try {
           //Ensure that statement exists
           if ( stmt == null )
              getStatement(); // Makes sure that all other conditions are sorted out
           if (nb > 0) {
              // Internal statement needs to be kept open so that its
              // previous result stays accessible
              keepConnection(true);
           }
           else {
              // reverts back to default state
              keepConnection(false);
           }
           stmt.setMaxRows(nb);
           maxRows = nb;
        } catch (SQLException e) {
            // Could not initialize Statement object
            Log.log(this, "Unable to set MaxRows for the JDBC Database " + e.toString(), Log.SEV_MINOR, 2576);
        }
    }

    public int getMaxRows() {
        return maxRows;
    }

    /**
     * output an SQL statement passed as String
     */
    public static void debug(Object obj, boolean update, String sql, boolean stackOk) {
        String stackS = (update ? "stackUpdate" : "stackQuery");
        String sqlS = (update ? "sqlUpdate" : "sqlQuery");
        boolean stack = (stackOk && (DBMGR_DEBUG.equals("stack") || DBMGR_DEBUG.equals(stackS)));

        if (DBMGR_DEBUG.equals("sql") || DBMGR_DEBUG.equals(sqlS) || DBMGR_DEBUG.equals("stack") || DBMGR_DEBUG.equals(stackS)) {
            if (stack) {
                System.out.println("DB:" + StackTrace.get(sql));
            } else {
                System.out.println("DB:" + sql);
            }
        }
    }

    /**
     * output an SQL statement passed as SQLObj
     */     
    public static void debug(Object obj, boolean update, SQLObj sqlObj) {
        String sqlS = (update ? "sqlUpdate" : "sqlQuery");

        if (DBMGR_DEBUG.equals("sql") || DBMGR_DEBUG.equals(sqlS)) {
            System.out.println("DB:" + sqlObj.showValues());
        }
    }

    /**
     * output an SQL statement paremeters passed as an array of Objects
     *
     * A null element in values throws NullPointerException when printing is enabled.
     */     
    public static void debug(Object obj, boolean update, Object[] values) {
        String sqlS = (update ? "sqlUpdate" : "sqlQuery");

        if (DBMGR_DEBUG.equals("sql") || DBMGR_DEBUG.equals(sqlS)) {
            String s = "";
            for(int i = 0; i < values.length; i++){
                if (i > 0) s += ", ";
                s += values[i].toString();
            } // for
            System.out.println("DB:" + s);
        }
    }

    /**
     * build a list of element names as used within an SQL INSERT statement
     *
     * Null entries add nothing to the size estimate but are still appended, as the text "null".
     */
    public static String buildList(String[] eList) {
        StringBuffer ret = new StringBuffer();

        if (eList.length > 0) {
            ret.append(eList[0]);
            for (int i = 1; i < eList.length; i++) {
                ret.append(", " + eList[i]);
            }
        }

        return ret.toString();
    }


    /**
     * build a list of value elements as used within an SQL INSERT statement
     */
    public static String buildValueList(String[] vList) {

        StringBuffer ret = new StringBuffer();

        if (vList.length > 0) {
            ret.append(quotes(vList[0]));
            for (int i = 1; i < vList.length; i++) {
                                  if (vList[i] != null) {
                                      ret.append(new StringBuffer(", ")
                                      .append(quotes(vList[i]))
                                      .toString());
                                  } else {
                                      ret.append(", null");
                }
            }
        }

        return ret.toString();
    }

    /**
     * build a list of element assignments as used within an SQL UPDATE statement
     *
     * vList must be at least as long as eList; a null value becomes "= null", which SQL never
     * treats as true in a WHERE clause.
     */
    public static String buildAssignList(String[] eList, String[] vList) {

        StringBuffer ret = new StringBuffer();

        if (eList.length > 0) {
                          if (vList[0] != null) {
                              ret.append(new StringBuffer(String.valueOf(eList[0]))
                              .append(" = ")
                              .append(quotes(vList[0]))
                              .toString());
                          } else {
                              ret.append(eList[0]+" = "+"null");
            }
            for (int i = 1; i < eList.length; i++) {
                              if (vList[i] != null) {
                                  ret.append(new StringBuffer(", ")
                                  .append(eList[i])
                                  .append(" = ")
                                  .append(quotes(vList[i]))
                                  .toString());
                              } else {
                                  ret.append(new StringBuffer(", ")
                                  .append(eList[i])
                                  .append(" = "+"null").toString());
            }
            }
        }

        return ret.toString();
    }
    /**
     * build a list of parameterized element assignments as used within an SQL UPDATE statement
     */
    public static String buildAssignList(String[] eList) {

        StringBuffer ret = new StringBuffer();

        if (eList.length > 0) {
                          ret.append(String.valueOf(eList[0])+" = ?");
            for (int i = 1; i < eList.length; i++) {
                                  ret.append(new StringBuffer(", ")
                                  .append(eList[i])
                                  .append(" = ?").toString());
            }
        }
        return ret.toString();
    }

    /**
     * build a list of parameterized elements as used within an SQL where clause
     */
    public static String buildAndList(String[] eList) {
        StringBuffer ret = new StringBuffer();

        if (eList.length > 0) {
                          ret.append(String.valueOf(eList[0])+" = ?");
            for (int i = 1; i < eList.length; i++) {
                                  ret.append(new StringBuffer(" AND ")
                                                          .append(eList[i])
                                                          .append(" = ?").toString());
            }
        }

        return ret.toString();
    }

    /**
     * build a list of element assignments as used within an SQL where clause
     *
     * Each pair becomes key = 'value', or key = null for a null value, joined with AND; the arrays
     * must be the same length.
     */
    public static String buildAndList(String[] eList, String[] vList) {
        if (vList.length != eList.length) {
           throw new IllegalArgumentException("DB.buildAndList: Incorrect number of value elements");
        }
        StringBuffer ret = new StringBuffer();

        if (eList.length > 0) {
                          if (vList[0] != null) {
                              ret.append(new StringBuffer(String.valueOf(eList[0]))
                              .append(" = ")
                              .append(quotes(vList[0]))
                              .toString());
                          } else {
                              ret.append(eList[0]+" = "+"null");
            }
            for (int i = 1; i < eList.length; i++) {
                                  if (vList[i] != null) {
                                      ret.append(new StringBuffer(" AND ")
                                      .append(eList[i])
                                      .append(" = ")
                                      .append(quotes(vList[i]))
                                      .toString());
                                  } else {
                                      ret.append(new StringBuffer(" AND ")
                                      .append(eList[i])
                                      .append(" = "+"null").toString());
                   }
            }
        }

        return ret.toString();
    }

    /**
     * build a list of element assignments as used within an SQL where clause,
     * taking the values from two lists in sequence
     *
     * eList is matched first against vList and then against vList1, so its length must equal
     * the two lengths added together.
     */
    public static String buildAndList(String[] eList,String[] vList,String[] vList1) {
        if (vList1 == null ) return buildAndList(eList, vList);
        if (eList.length != (vList.length + vList1.length)) {
           throw new IllegalArgumentException("DB.buildAndList: Incorrect number of value elements");
        }
        StringBuffer ret = new StringBuffer();

        if (eList.length > 0) {
            if (vList.length > 0) {
                if (vList[0] != null) {
                    ret.append(new StringBuffer(String.valueOf(eList[0]))
                    .append(" = ")
                    .append(quotes(vList[0]))
                    .toString());
                } else {
                    ret.append(eList[0]+" = "+"null");
                }
                for (int i = 1; i < vList.length; i++) {
                    if (vList[i] != null) {
                        ret.append(new StringBuffer(" AND ")
                        .append(eList[i])
                        .append(" = ")
                        .append(quotes(vList[i]))
                        .toString());
                    } else {
                        ret.append(new StringBuffer(" AND ")
                        .append(eList[i])
                        .append(" = "+"null").toString());
                    }
                }
                for (int i = 0; i < vList1.length; i++) {
                    if (vList1[i] != null) {
                        ret.append(new StringBuffer(" AND ")
                        .append(eList[i+vList.length])
                        .append(" = ")
                        .append(quotes(vList1[i]))
                        .toString());
                    } else {
                        ret.append(new StringBuffer(" AND ")
                        .append(eList[i+vList.length])
                        .append(" = "+"null").toString());
                    }
                }
            } else {  // vList.length == 0
                if (vList1[0] != null) {
                    ret.append(new StringBuffer(String.valueOf(eList[0]))
                    .append(" = ")
                    .append(quotes(vList1[0])).toString());
                } else {
                    ret.append(eList[0]+" = "+"null");
                }
                for (int i = 1; i < vList1.length; i++) {
                    if (vList1[i] != null) {
                        ret.append(new StringBuffer(" AND ")
                        .append(eList[i])
                        .append(" = ")
                        .append(quotes(vList1[i]))
                        .toString());
                    } else {
                        ret.append(new StringBuffer(" AND ")
                        .append(eList[i])
                        .append(" = "+"null").toString());
                    }
                }
            }  // vList.length == 0
        }
        return ret.toString();
    }

    /**
      * build a list of parameterized keys as used within an SQL where clause
      * possibly including at the beginning a parameter that reflects an index
      *
      * @param name  a parameter that is not part of the key, can be null
      * @param keys  list of key parameters
      * @param extra reserve one additional empty slot at the end
      * @return      list of keys plus possibly one additional parameter at the beginning
      *
      * With extra the array gets one extra slot that stays null at the end; e.g. name "ID", two
      * keys and extra give {"ID", k0, k1, null}.
      */
     public static String[] buildKeys(String name, String[] keys, boolean extra) {
        int keysLength = 0, first = 0;
        if (keys!=null) keysLength = keys.length;
        int size = keysLength;
        if (name!=null) size++;
        if (extra) size++;
        String[] ret = new String[size];
        if (name!=null) {
           first = 1;
           ret[0] = name;
        }
        for (int i=0; i<keysLength; i++) {
            ret[i+first] = keys[i];
        }
        return ret;
     }
     
     /**
      * return an array of strings without the first element
      *
      * An empty array gives an empty array; otherwise the result is one element shorter, starting
      * from the second value.
      */
     public static String[] skipFirst(String[] list) {
        int length = list.length;
        if (length > 0) length--;
        String ret[] = new String[length];
        for(int i=0; i<length; i++) {
            ret[i] = list[i+1];
        }
        return ret;
     }

    /**
     * quote a String object, doubling each quote character within it
     *
     * Wraps the text in single quotes and doubles each embedded quote, e.g. O'Neil becomes
     * 'O''Neil'; null gives ''.
     */
    public static String quotes(String str) {
        StringBuffer sb = new StringBuffer();
        if (str==null) return "''";
        sb.append("'");
        for (int i=0; i<str.length(); i++) {
            sb.append(str.charAt(i));
            if (str.charAt(i)=='\'') sb.append('\'');
        }
        sb.append("'");
        return sb.toString();
    }

        /**
         * double each quote character within an String object and prepend a N character for oracle
         *
         * The N prefix is added only for Oracle, and also before the empty literal returned for null.
         */
        public static String quotesUni(String str) {
          StringBuffer sb = new StringBuffer();
          if (dbMgrType == ORACLE) sb.append("N");
          if (str==null) {
              sb.append("''");
              return sb.toString();
          }
          sb.append("'");
          for (int i=0; i<str.length(); i++) {
              sb.append(str.charAt(i));
              if (str.charAt(i)=='\'') sb.append('\'');
          }
          sb.append("'");
          return sb.toString();
        }

    /**
     * return a string value from a result set. In case of a null result, however,
     * return an empty string instead of null.
     *
     * getString extracts strings from ResultSets while converting NULL to "".
     */
    public static String getString(ResultSet result, int n) throws SQLException {
       String ret = result.getString(n);
       if (ret == null) {
          ret = "";
       }
       return ret;
    }
    
    /**
     * return the current dbMgrType constant.
     */
    public static int getDbMgrType() {
        return dbMgrType;
    }
    
    /**
     * return true if identity fields are to be skipped
     */
    public static boolean skipIdentityField() {
        return skipIdField;
    }
    
    /**
     * Only MS SQL gets nvarchar; PostgreSQL and Oracle use plain varchar.
     */
    public static String getUnicodeType() {
        return (dbMgrType==POSTGRESQL || dbMgrType==ORACLE ? "varchar" : "nvarchar");
    }
    
    /**
     * The MS SQL collation is case-sensitive (CS); the NoCase variant below uses CI and has no
     * PostgreSQL or Oracle form.
     */
    public static String getCollating() {
        return (dbMgrType==POSTGRESQL || dbMgrType==ORACLE ? "" : 
                "COLLATE SQL_Latin1_General_CP1_CS_AS");
    }

    public static String getCollatingNoCase() {
        if (dbMgrType==POSTGRESQL || dbMgrType==ORACLE) {
            throw new UnsupportedOperationException(
                "ORACLE and POSTGRESQL do not yet support case insensitive tables");
        }
        return "COLLATE SQL_Latin1_General_CP1_CI_AS";
    }
    
    /**
     * convert bytes to a literal String format compatible with the current DB type 
     *
     * Returns at most maxBytes bytes, as a bit string B'...' for PostgreSQL or as 0x hex otherwise;
     * negative bytes give 32-bit strings, which are cut to their low 8 bits or 2 hex digits, e.g.
     * -1 gives 11111111 or ff.
     */
    public static String bytesToString(byte[] bytes, int maxBytes) {
       String ret = null;
       if (bytes==null) return ret;
       if (DB.getDbMgrType()==POSTGRESQL) {
          ret = "B'";
          String zeros = "00000000";
          for (int i=0; i<bytes.length && i<maxBytes; i++) {
              String byteStr = Integer.toBinaryString(bytes[i]);
              if (byteStr.length()==8) {
                 ret+=byteStr;
              }
              else if (byteStr.length()<8) {
                 ret+=zeros.substring(0,8-byteStr.length())+byteStr;
              }
              else {
                 ret+=byteStr.substring(byteStr.length()-8);
              }
          }
          ret+="'";
       } else {
          ret = "0x";
          for (int i=0; i<bytes.length && i<maxBytes; i++) {
             String byteStr = Integer.toHexString(bytes[i]);
             if (byteStr.length()==2) {
                ret+=byteStr;
             } else if (byteStr.length()==1) {
                ret+="0"+byteStr;
             } else {
                ret+=byteStr.substring(byteStr.length()-2);
             }
          }
       }
       return ret;
    }

    /**
     * truncate string according to data type
     *
     * The length is all digits in type joined together, e.g. "varchar(20)" gives 20; no digits give
     * 0, so the result is empty, and a null str also gives "".
     */
    public static String truncate(String str, String type) {
        if (str==null) return "";
        int max = 0;
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<type.length(); i++) {
            if (Character.isDigit(type.charAt(i))) {
                sb.append(type.charAt(i));
            }
        }
        try {
            if (sb.length()>0) {
               max = Integer.parseInt(sb.toString());
            }
        } catch (NumberFormatException e) {
        }
        if (max>str.length()) {
            return str;
        }
        return str.substring(0,max);
    }
    
    /**
     * Example: 3 gives " ? , ? , ? "; 0 or less gives "".
     */
    public static String buildParamList(int n) {
        String ret = "";
        for (int i=0; i<n; i++) {
            if (i>0) ret+=",";
            ret+=" ? ";
        }
        return ret;
    }    
    
    /**
     * returns the DBMS-specific functionality for the difference between 2 date/timestamp
     * values, in seconds.
     */
    public static String dateDiff(String elem1, String elem2) {
        String ret = null;
        switch (dbMgrType) {
            case MS_SQL:
               ret = new StringBuffer("DATEDIFF(second, ")
                         .append(elem1)
                         .append(", ")
                         .append(elem2)
                         .append(")").toString();
               break;
            case POSTGRESQL:
               // age(end, start) keeps the end-minus-start order of the other branches, so a
               // later end gives a positive number.
               ret = new StringBuffer("extract( epoch from age(")
                             .append(elem2)
                             .append(", ")
                             .append(elem1)
                             .append("))").toString();
               break;
            case ORACLE: 
                // Oracle date subtraction yields days, so the difference is scaled by 86400
                // seconds per day (86400000 ms in dateDiffMsec).
                ret = new StringBuffer("((")
                              .append(elem2)
                              .append(" - ")
                              .append(elem1)
                              .append(")*86400)").toString();
                break;                
            default:
                throw new IllegalArgumentException("DB.dateDiff: illegal "+
                    " dbMgrType: "+dbMgrType);
        }
        return ret;                         
    }

    /**
     * returns the DBMS-specific functionality for the difference between 2 date/timestamp
     * values, in milliseconds.
     */
    public static String dateDiffMsec(String elem1, String elem2) {
        String ret = null;
        switch (dbMgrType) {
            case MS_SQL:
               ret = new StringBuffer("DATEDIFF(millisecond, ")
                         .append(elem1)
                         .append(", ")
                         .append(elem2)
                         .append(")").toString();
               break;
            case POSTGRESQL:
               ret = new StringBuffer("(extract( epoch from age(")
                             .append(elem2)
                             .append(", ")
                             .append(elem1)
                             .append(")) * 1000)").toString();
               break;
            case ORACLE:
                ret = new StringBuffer("((")
                              .append(elem2)
                              .append(" - ")
                              .append(elem1)
                              .append(")*86400000)").toString();
                break;
            default:
                throw new IllegalArgumentException("DB.dateDiff: illegal "+
                    " dbMgrType: "+dbMgrType);
        }
        return ret;                         
     }
     
    /**
     * applies DBMS-specific delimiting to an element name
     *
     * PostgreSQL has no case here and throws like any unknown type.
     */
    public static String elemQuote(String elem) {
        String ret = null;
        switch (dbMgrType) {
            case MS_SQL:
               ret = new StringBuffer("[")
                         .append(elem)
                         .append("]").toString();
               break;
            case ORACLE:
                ret = new StringBuffer("\"")
                              .append(elem)
                              .append("\"").toString();
                break;                
            case POSTGRESQL: 
            default:
                throw new IllegalArgumentException("DB.elemQuote: illegal "+
                    " dbMgrType: "+dbMgrType);
        }
        return ret;                         
    }
    

    
    // create a new database connection
    /**
     * Builds one of three URL forms: the NETDIRECT form carries user and password in the URL,
     * PostgreSQL uses host:port/name, and all others use the Oracle form with an optional :name
     * suffix.
     */
    private static Connection getNewConnection() throws SQLException {
       Connection conn = null;
       try {
          Class driverClass = Class.forName(jdbcDriver);
          // the Oracle driver is registered explicitly
          if (dbMgrType == ORACLE) {
            Driver oracleDriver = (Driver) driverClass.newInstance();  
            DriverManager.registerDriver(oracleDriver);
          }
          
          if (jdbcDriver.equals(NETDIRECT_DRIVER)) {
             String url = jdbcPath + "//" + dbHost + ":" + dbPort
                                   + "/user=" + dbUser.trim()
                                   + "/password=" + dbPassword;
             if (dbName != null && !dbName.trim().equals("")) {
                url += "/database=" + dbName.trim();
             }

             Driver driver = (Driver) driverClass.newInstance();
             conn = driver.connect(url, new Properties());
          }
          else if (dbMgrType == POSTGRESQL) {
             String connPath= jdbcPath + "//" + dbHost + ":" + dbPort
                                       + "/" + dbName;
             conn = DriverManager.getConnection(connPath, dbUser, dbPassword);             
          }
          else {
             String connPath= jdbcPath + "@" + dbHost + ":" + dbPort;
             if (dbName != null && !dbName.trim().equals("")) {
                connPath += ":" + dbName.trim();
             }
             conn = DriverManager.getConnection(connPath, dbUser, dbPassword);
          }
          return conn;
       } catch (Exception e) {
          String msg = null;
          String errMsg = e.toString();
          // mask the password if the driver message contains it
          int pwdIx = errMsg.indexOf(dbPassword);
          if ( pwdIx != -1 ) {
             String tmp = errMsg.substring(0,pwdIx);
             tmp += "******";
             tmp += errMsg.substring(pwdIx+(dbPassword.length()));
             errMsg = tmp;
          }

          if (jdbcType == 1) {
             msg = "Unable to access the ODBC Data Source " + dbName;
          } else {
             msg = "Unable to access the Database " + dbName + " via JDBC";
          }

          String state = null;
          if (e instanceof SQLException) {
             state = ((SQLException)e).getSQLState();
          }

          throw new SQLException(msg + ": " + errMsg, state );
       }
     }     

    /**
     * getConnection obtains a connection from the shared pool when this DB object
     * does not already hold one. The pool is first filled up to the configured
     * pool size.
     */
    public void getConnection() throws SQLException {
       if (con == null) {
          while(connAllSize < dbMgrConnections){
            addConnection();
          }
          getPoolConnection();
       }
    }

    /**
     * connAllSize is recounted from connAll rather than incremented so it cannot drift from the
     * list.
     */
    private void addConnection() throws SQLException {
       // Create connection
       synchronized (connAll) {
          Connection connection = getNewConnection();
          connAll.add(connection);
          connList.add(connection);
          connAllSize = connAll.size();
       }
       cm.addConnection();
    }

    /**
     * Blocks until a pooled connection is taken; below MAX_CONNECTIONS it waits WAIT_PER_CONN ms
     * per existing connection, e.g. 5 connections give a 50 ms wait, then grows the pool by one
     * instead of waiting longer.
     */
    private void getPoolConnection() throws SQLException {
        while (true) {
            int waittime = (connAllSize >= MAX_CONNECTIONS) ? 0 : WAIT_PER_CONN*connAllSize;
            boolean grow = false;
            synchronized(connList){
                if (connList.size() == 0) {
                    try {
                        // wait for a connection to be released
                        cm.addWaitDbConn();
                        try {
                            connList.wait(waittime);
                        } finally {
                            cm.delWaitDbConn();
                        }
                    } catch (InterruptedException e) {}
                }
                if ( connList.size() == 0 && connAllSize < MAX_CONNECTIONS ) {  // no connections in pool - increase pool size
                    grow = true;
                }
                if (connList.size() > 0) {
                    con = (Connection)connList.get(0);
                    connList.remove(0);
                    cm.addConnectionInUse();
                }
            }
            if ( con != null && con.isClosed() ) {
                replaceConnection();  // closed by the server: a new one takes its place
            }
            if (grow) {
                addConnection();
                continue;
            }
            if ( connAllSize < MAX_CONNECTIONS || con != null ) {
                break;  // out of while loop
            }
        }
        if ( DBMGR_DEBUG.equals("connections") ) {
            connReport.println(new StringBuffer("Get ")
                         .append(con.hashCode())
                         .append(" connAllSize = ")
                         .append(connAllSize)
                         .append(" in use = ")
                         .append(connAllSize - connList.size())
                         .append("\n").append(StackTrace.get()));
        }
    }
    
    
    /**
     * release a connection
     *
     * Does nothing while keepCon is set, so transactions and row limits keep the same connection
     * across statements; statements are closed before the connection goes back to the free list.
     */
    public void relConnection() {
        // don't release connection under the following conditions
        // - the connection has not been allocated or
        // - the connection is to be kept open
        if (con != null && !keepCon) {
            try {
                closeStatement();
                closePStatement();

                if ( DBMGR_DEBUG.equals("connections") ) {
                    connReport.println(new StringBuffer("Release ")
                                    .append(con.hashCode())
                                    .append(" ")
                                    .append(StackTrace.get()));
                }
                synchronized (connList) {
                  connList.add(con);
                  cm.delConnectionInUse();
                  connList.notify();
                  con = null;
                }
            } catch (SQLException e) {
                Log.log(this, "Unable to release the DB connection: " + e.toString(), Log.SEV_MINOR, 2576);
            }
        }
    }

    /**
     * Swaps the held connection for a fresh one in connAll only; the new connection is not put in
     * connList here, it joins it when relConnection releases it.
     */
    private void replaceConnection() throws SQLException {
        if ( con == null ) {
            throw new IllegalStateException("replaceConnection has no current connection");
        }

        synchronized(connAll) {
          int ix = connAll.indexOf(con);
          if ( ix == -1 ) {
              throw new IllegalStateException("replaceConnection cannot find the current connection");
          }

          con = null;
          connAll.remove(ix);
          connAllSize = connAll.size();

          con = getNewConnection();
          stmt = null;  //get rid of statement
          connAll.add(con);
          connAllSize = connAll.size();
        }
    }

    public Statement getStatement() throws SQLException {
        if ( con == null )
            getConnection();
        closeStatement();
        stmt = con.createStatement();
        return stmt;
    }

    public PreparedStatement getPStatement(String sql) throws SQLException {
        closePStatement();
        pstmt = con.prepareStatement(sql);
        pstmt.setMaxRows(maxRows);
        return pstmt;
    }

    public void closeStatement() throws SQLException {
        if (stmt!=null) stmt.close();
        stmt = null;
    }

    public void closePStatement() throws SQLException {
        if (pstmt!=null) pstmt.close();
        pstmt = null;
    }


    /**
     * explicit finalization - release the connection
     *
     * Returns a connection still held by an abandoned DB object to the pool, even when keepCon was
     * set.
     */
    protected void finalize() throws java.lang.Throwable, java.sql.SQLException {

        keepCon = false;
        relConnection(); //get rid of connection
        super.finalize();
    }

    /**
     * prints elapsed time for performance measuring
     */
    protected static void printDuration(String sql, Date started) {
       printDuration(sql, null, started);
    }

    /**
     * prints elapsed time for performance measuring
     *
     * The tag counter is replaced by a new Integer each time, so synchronizing on it does not keep
     * two threads from using the same tag.
     */
    protected static void printDuration(String sql, SQLObj sqlObj, Date started) {

       synchronized (counter) {
          int tag = counter.intValue()+1;
          counter = new Integer(tag);
          String msg = "[tag] "+tag+" - "+sql;
          if ((sqlObj != null) && (sqlObj.isPreparedStatement())) {
             msg += ("\n" + sqlObj.showValues());
          }
          Log.log(null, msg+"\nDuration: " +
                    (new Date().getTime() - started.getTime()));
       }
    }


}
