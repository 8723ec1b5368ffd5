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
public class DB
{
	public static final int MAX_RECORD_SIZE = 8060;
	public static final int MAX_SQL_TRIES	= 10;
	public static final int WAIT_PER_CONN   = 10;
	// Configuration variables
	public static final String ODBC_PROPERTY	  = "server.odbc.name";
    public static       String ODBC_NAME          = System.getProperty(ODBC_PROPERTY);
    public static final String DB_NAME_PROPERTY   = "server.dbmgr.db";
    public static       String DB_NAME            = System.getProperty(DB_NAME_PROPERTY);
    public static final String DBMGR_TYPE_PROPERTY = "server.dbmgr.type";
	public static final String DBMGR_TYPE_PROPERTY_DEFAULT = "1";
	public static final int MS_SQL = 1;
	public static final int POSTGRESQL = 2;
	public static final int ORACLE = 3;
	public static final int MAX_ORACLE_IDENTIFIER = 30;
    private static final String DBMGR_WAIT_PROPERTY = "server.dbmgr.wait";
    public static       int DBMGR_WAIT  = Integer.parseInt(System.getProperty(DBMGR_WAIT_PROPERTY, "0").trim());
    public static final String DBMGR_DEBUG_DEFAULT    = "none";
    public static final String DBMGR_DEBUG_PROPERTY   = "server.dbmgr.debug";
    public static       String DBMGR_DEBUG    = System.getProperty(DBMGR_DEBUG_PROPERTY, DBMGR_DEBUG_DEFAULT).trim();
    public static final String DBMGR_TIME_DEFAULT = "false";
    public static final String DBMGR_TIME_PROPERTY = "server.dbmgr.time";
    public static       boolean DBMGR_TIME    = System.getProperty(DBMGR_TIME_PROPERTY, DBMGR_TIME_DEFAULT).trim().equalsIgnoreCase("true");
    public static final String JDBC_TYPE_PROPERTY  = "server.jdbc.type";
    public static final String DBMGR_NAME_PROPERTY = "server.dbmgr.name";
    public static       String DBMGR_NAME = System.getProperty(DBMGR_NAME_PROPERTY, "").trim();
    public static final String JDBC1_DRIVER_DEFAULT = "sun.jdbc.odbc.JdbcOdbcDriver";
    public static final String JDBC1_DRIVER_PROPERTY = "server.jdbc1.driver";
    public static       String JDBC1_DRIVER = System.getProperty(JDBC1_DRIVER_PROPERTY,
                                                                JDBC1_DRIVER_DEFAULT).trim();
    public static final String JDBC1_PATH_DEFAULT = "jdbc:odbc:";
    public static final String JDBC1_PATH_PROPERTY = "server.jdbc1.path";
    public static       String JDBC1_PATH = System.getProperty(JDBC1_PATH_PROPERTY,
                                                              JDBC1_PATH_DEFAULT).trim();

    // JDBC type 2 driver settings
    public static final String JDBC2_DRIVER_PROPERTY = "server.jdbc2.driver";
    public static       String JDBC2_DRIVER = System.getProperty(JDBC2_DRIVER_PROPERTY, "").trim();
    public static final String JDBC2_PATH_DEFAULT = "jdbc:odbc:";
    public static final String JDBC2_PATH_PROPERTY = "server.jdbc2.path";
    public static       String JDBC2_PATH = System.getProperty(JDBC2_PATH_PROPERTY,
                                                              JDBC2_PATH_DEFAULT).trim();
    
    // JDBC type 4 driver settings
    public static final String JDBC4_DRIVER_PROPERTY = "server.jdbc4.driver";
    public static       String JDBC4_DRIVER = System.getProperty(JDBC4_DRIVER_PROPERTY, "").trim();
    public static final String JDBC4_PATH_PROPERTY = "server.jdbc4.path";
    public static       String JDBC4_PATH = System.getProperty(JDBC4_PATH_PROPERTY, "").trim();
    
	public static final String DB_HOST_DEFAULT = "localhost";
    public static final String DB_HOST_PROPERTY = "server.dbmgr.host";
    public static		String DB_HOST = System.getProperty(DB_HOST_PROPERTY, DB_HOST_DEFAULT).trim();
	public static final String DB_PORT_DEFAULT = "1433";
    public static final String DB_PORT_PROPERTY = "server.dbmgr.port";
    public static       String DB_PORT = System.getProperty(DB_PORT_PROPERTY, DB_PORT_DEFAULT).trim();
	public static final String DB_USERNAME_PROPERTY = "server.dbmgr.username";
	public static final String DB_PASSWORD_PROPERTY = "server.dbmgr.password";
    public static       String DB_USERNAME     = System.getProperty(DB_USERNAME_PROPERTY, "").trim();
    public static       String DB_PASSWORD     = System.getProperty(DB_PASSWORD_PROPERTY, "").trim();
    public static final String DBMGR_CONN_PROPERTY = "server.dbmgr.connections";
    public static final String DBMGR_CONN_PROPERTY_DEFAULT = "5";
    public static final String MAX_CONNECTIONS_PROPERTY = "server.dbmgr.maxconn";
    public static final String MAX_CONNECTIONS_DEFAULT = "0";
    /**
     * A maxconn of 0, the default, means no limit on connections, so getPoolConnection can keep
     * growing the pool.
     */
    public static final int MAX_CONNECTIONS =
    (Integer.parseInt(System.getProperty(MAX_CONNECTIONS_PROPERTY, MAX_CONNECTIONS_DEFAULT).trim())==0)?
                                                 Integer.MAX_VALUE: Integer.parseInt(System.getProperty(MAX_CONNECTIONS_PROPERTY, MAX_CONNECTIONS_DEFAULT).trim());
    public static final String HAS_DATABASE_PROP  = "server.hasdatabase";  // do we run without a DB?
	
    // Other not configuration based constants
    public static final String NETDIRECT_DRIVER = "com.zallevia.jsql.JSQLDriver";
    
    public static final String VERSION = "Version";
    public static final String MAJOR = "major";
    public static final String MINOR = "minor";
    public static final String ID = "ID";
    
	// Current DB connection in use
    public Connection  con  = null;
    public Statement   stmt = null;
	public PreparedStatement pstmt = null;
	protected boolean keepCon = false;				// True to keep the connection between statements
	// Schema version read from the database by checkDB
	protected int schemaMajor = 0;
	protected int schemaMinor = 0;
	// DataBase manager type (1=MS SQL, 2=PostgreSQL, 3=Oracle)
	public static int dbMgrType = Integer.parseInt(System.getProperty(DBMGR_TYPE_PROPERTY, DBMGR_TYPE_PROPERTY_DEFAULT).trim());
	public static int dbMgrConnections = Integer.parseInt(System.getProperty(DBMGR_CONN_PROPERTY, DBMGR_CONN_PROPERTY_DEFAULT).trim());
	// use JDBC Type (1=ODBC, 2=JDBC type 2 driver, 4=JDBC type 4 driver)
	public static int jdbcType = Integer.parseInt(System.getProperty(JDBC_TYPE_PROPERTY, "0").trim());
	/**
	 * Fixed at class load from the property; later calls to setDBMSType do not change it.
	 */
	protected static final boolean skipIdField = (dbMgrType == MS_SQL);
	
	// JDBC connection settings shared by all DB objects
	protected static String jdbcDriver = null;
	protected static String jdbcPath = null;
	protected static String dbHost = null;
	protected static String dbPort = null;
	protected static String dbName = null;	// ODBC name in the db string
	protected static String dbUser = null;
	protected static String dbPassword = null;	// DB user password
	protected boolean waited = false;
	protected int maxRows  = 0;			// limit rows returned by query, 0 means no limit
	private static List connList = Collections.synchronizedList(new LinkedList());
	private static List connAll = Collections.synchronizedList(new LinkedList());
	private static int connAllSize = 0;
	protected static CountersManager cm = CountersManager.getInstance();
	protected static Integer counter = new Integer(0);
	private static PrintStream connReport = null;
	private static final String CONN_REPORT_FILE = "connections.txt";

	private boolean transaction = false;
	/**
	 * DB constructor.  Uses the configured database name, username and password
	 * and sets the JDBC connection properties for the configured JDBC type.<p>
	 * @throws DbUnavailableException when the JDBC type is not supported
	 */
	public DB() {
		// The name passed is ODBC_NAME when jdbcType is 1 and DB_NAME otherwise; the password is
		// stored encrypted in the property and decrypted here.
		this( (jdbcType == MS_SQL) ? ODBC_NAME : DB_NAME, DB_USERNAME, EncryptPasswd.decrypt(DB_PASSWORD));
	} // DB ()
	private DB(String dbName) {					// constructor with database name
			this(dbName, DB_USERNAME, EncryptPasswd.decrypt(DB_PASSWORD));
	} // DB (dbName)
	/**
	 * The name, user and password are written into static fields, so every DB object and all later
	 * pooled connections use the values of the most recent constructor call.
	 */
	private DB (String dbName, String dbUser, String dbPassword) {
		this.dbName = dbName;
		// The report file is opened once per process, on the first construction with "connections"
		// debugging, and overwrites any existing file.
		if (DBMGR_DEBUG.equals("connections") && connReport == null) {
			try {
				FileOutputStream fos = new FileOutputStream(CONN_REPORT_FILE);
				connReport = new PrintStream(fos, true);
			} catch (Exception e) {
				throw new RuntimeException("unable to create "+CONN_REPORT_FILE+" file");
			} // complain
		} // if need to create connection report
	    DB.dbUser = dbUser;
	    DB.dbPassword = dbPassword;
		this.maxRows = 0;	// default 0, meaning no limit.
		// set DB connection information (host, path, driver)
		if ( !this.setDBURLProperties() ) {
			Log.log(this,"JDBC driver type "+jdbcType+" is not supported", 8, 2128);
			throw( new DbUnavailableException("JDBC driver type "+jdbcType+" is not supported") );
		} // if can't set DBURLName
    } // DB (dbName, dbUser, dbPassword)
    
    /**
     * Copies the driver, path and host for the JDBC type into the shared static fields; types 1
     * and 2 set an empty host and leave dbPort unchanged, and any other type returns false.
     */
    public static boolean setDBURLProperties() {
		boolean success = true;
		switch (jdbcType) {
			case 1: //ODBC
		    	jdbcDriver = JDBC1_DRIVER;
		    	jdbcPath = JDBC1_PATH;
		    	dbHost = "";
		    	break;
		    case 2:
				jdbcDriver = JDBC2_DRIVER;
				jdbcPath = JDBC2_PATH;
			    dbHost = "";
				break;
		    case 4:
		    	jdbcDriver = JDBC4_DRIVER;
		    	jdbcPath = JDBC4_PATH;
		   		dbPort = DB_PORT;
		   		dbHost = DB_HOST;
				break;
			default:
				success = false;
				break;
		} // case on jdbcType
		return(success);
    } // setDBURLProperties
    
    public static String getUserName() {
        return(dbUser);
    } // getUserName
    public static void setUserName(String dbUser) {
        DB.dbUser = dbUser;
    } // setUserName
    
    public static String getDatabaseName() {
        return(dbName);
    } // getDatabaseName
    public static void setDatabaseName(String dbName) {
        DB.dbName = dbName;
    } // setDatabaseName
    
    public static void setPasswd(String dbPassword) {
        DB.dbPassword = dbPassword;
    } // setPasswd
    
    public static String getDBHostName() {
        return(dbHost);
    } // getDBHostName
    public static String getDBPort() {
    	return(dbPort);
	} // getDBPort
	public static void setDBPort(String dbPort) {
		DB.dbPort = dbPort;
	} // setDBPort
	public static void setDBHostName(String dbHost) {
        DB.dbHost = dbHost;
    } // setDBHostName
    
    public static int getDBMSType() {
        return(dbMgrType);
    } // getDBMSType
    public static void setDBMSType(int dbMgrType) {
        DB.dbMgrType = dbMgrType;
    } // setDBMSType
    
    public static int getJDBCType() {
        return(jdbcType);
    } // getJDBCType
    public static void setJDBCType(int jdbcType) {
        DB.jdbcType = jdbcType;
    } // setJDBCType
    
    public static int getPoolSize() {
		return(dbMgrConnections);
    } // getPoolSize
	public static void setPoolSize(int newPoolSize) {
	    DB.dbMgrConnections = newPoolSize;
	} // setPoolSize
	/**
	 * Grows or shrinks the pool to dbMgrConnections; it fails with an exception if more
	 * connections are in use than the new size, and returns false after MAX_SQL_TRIES failed opens
	 * or closes.
	 */
	public static boolean initializePool() {
		if (connAllSize - connList.size() > dbMgrConnections)
			throw (new IllegalStateException("Number of connections in use exceeds, Pool size"));
		int connFailed = 0;
		if (connAllSize < dbMgrConnections) {
			while (connAllSize < dbMgrConnections) {
				try {
					synchronized (connAll) {
						Connection con = getNewConnection();
						connAll.add(con);
						connList.add(con);
						++connAllSize;
					}
					cm.addConnection();
				} catch (SQLException e) {
				    if ((++connFailed) == MAX_SQL_TRIES) {
					    return (false);
				    }
				}
			}
		} else if (connAllSize > dbMgrConnections) {
			connFailed = 0;
			// Shrinking only closes free connections, so it can stop above the target when the
			// rest are in use.
			while (connAllSize > dbMgrConnections && connList.size() > 0) {
				try {
					synchronized (connAll) {
						// Takes from the tail because getPoolConnection hands out from the head.
						Connection con = (Connection)((LinkedList)connList).getLast();
						connAll.remove(con);
						connList.remove(con);
						// Remove connection
				     	con = (Connection)closeConnection(con);
						--connAllSize;
					}
					cm.delConnectionInUse();
				} catch (SQLException e) {
				    if ((++connFailed) == MAX_SQL_TRIES) {
					    return (false);
				    }
			    } // try reconnect
		  	} // while in error
		} // if more
		return (true);
	} // initializePool
	public static List getPooledConnectionList() {
		return(connList);
	} // getPooledConnectionList
	public static int getTotalConnections() {
		return(connAllSize);
	} // getTotalConnections
	public static int getTotalFreeConnections() {
		return(connList.size());
	} // getTotalFreeConnections
	public static boolean isDBConnectionInUse() {
		boolean isInUse = false;
		if (connAll.size() > connList.size()) {
			isInUse = true;
		} // if something not in pool list
		return(isInUse);
	} // isDBConnectionInUse
	/**
	 * Closes and reopens every pooled connection in place, including ones held by DB objects,
	 * which then hold a closed connection; connList.set assumes both lists have the same order and
	 * size.
	 */
	public static boolean replaceAllConnections() throws SQLException {
		boolean success = true;
		synchronized (connAll) {
			for (int p=0; p<connAll.size(); p++) {
				Connection con = (Connection)connAll.get(p);
				con = (Connection)closeConnection(con);
				con = getNewConnection();
				connAll.set(p, con);
				connList.set(p, con);
			} // for each con in All list
		} // shadow
		return(success);
	} // replaceAllConnections
	private static Connection closeConnection(Connection con) throws SQLException {
		try {
			con.close();
		} catch (SQLException e) { throw e; }
		con = null;
		return(null);
	} // closeConnection
   /**
    * checkDB checks the current version of the database to the program version.
    * may simply report the version or could be extended to support version
    * transformation.
    * @return true if the schema major version matches and the minor version is at least the requested one.
    */
    public boolean checkDB(int major, int minor) {	//->true means compatible
		// Reads the row with the highest ID from the Version table; with no rows the result stays
		// incompatible and the schema version stays 0.
		String sql = "SELECT major, minor FROM "+VERSION+" WHERE "+ID+" = (SELECT MAX("+
                     ID+") FROM "+VERSION+")";
		ResultSet	rs=null;    // DB retrieved schema version
		boolean		compatible = false;
        try {
				getStatement();
                rs = executeQuery(sql);
                if (rs.next()) {
                    schemaMajor = rs.getInt(1);
                    schemaMinor = rs.getInt(2);
                    // Example: a schema of 2.5 is compatible with a request of 2.3 but not with
                    // 3.0 or 2.6.
                    compatible = schemaMajor == major && schemaMinor >= minor;
                } // if found
		} catch (SQLException e) {
            // -1 marks that the version table could not be read, as opposed to 0 when it holds no
            // row.
            schemaMajor = -1;
			Log.log(this, e.toString()+"\nSQL= "+sql+"\nNOTE: "+
					"This error may be caused by trying to access the wrong DB or an "+
					"uninitialized DB. Please select the correct DB and/or run the "+
					"appropriate initialization script.",
			4, 2576);
        } // check
		relConnection();
		return(compatible);
	} // checkDB
	/**
	 * hasDatabase is a static method to determine whether to use a database or not
	 */
	static public boolean hasDatabase() {
		boolean result = false;
		String hasDb = System.getProperty(HAS_DATABASE_PROP,"").trim();
		if (hasDb.equals("") || "false".equalsIgnoreCase(hasDb)) {
			return(false);
		} else if ("true".equalsIgnoreCase(hasDb)) {
			return(true);
		}
		return(result);
	} // hasDatabase
	/**
	 * ok reports whether a database is configured and a connection can be obtained.
	 */
	public boolean ok() {
		if (!hasDatabase()) return(false);
		boolean result = true;
		try {
			getConnection();
			result = con != null;
			relConnection();
		} catch (SQLException e) {
			Log.log(this, "ERROR: "+e.toString(), 8, 2128);
			throw(new DbUnavailableException(e.toString()));
		} // check
		return(result);
	} // ok
	/**
	 * The ResultSet belongs to stmt and the connection is kept, so the caller must read it and
	 * then call relConnection or close.
	 */
	public ResultSet executeQuery(String sql) throws SQLException {
	    ResultSet rs = null;
		if (stmt==null) {
			getStatement();
		} // if needs a statement object
		cm.addWaitDb();
		Date start = null;
		if (DBMGR_TIME) start = new Date();
		debug(this, false, sql, true);
		try {
			rs = stmt.executeQuery(sql);
		} catch (SQLException e) {  // if sockets die and ask for data, reestablish connection and reattempt
			// Only an error text containing "socket write error" is retried, once, on a fresh
			// connection; any other SQLException, or a second failure, reaches the caller.
			if (e.toString().indexOf("socket write error") != -1) {
				replaceConnection();
				getStatement();
				rs = stmt.executeQuery(sql);
			} else { throw(e); } // complain
        } finally {
			if (DBMGR_TIME) printDuration(sql, start);
			cm.delWaitDb();
		} // tidy up
        return(rs);
	} // executeQuery (simple query)
    
	public ResultSet executeQuery(String sql, Object param) throws SQLException {
		Object params[] = new Object[1];
		params[0] = param;
		return(executeQuery(sql, params));
	} // executeQuery (sql and one param) 
    
	/**
	 * params must not be null; values bind to placeholders from index 1 in array order, and the
	 * connection is kept until the caller releases it.
	 */
	public ResultSet executeQuery(String sql, Object params[]) throws SQLException {
		ResultSet rs = null;
		PreparedStatement pstmt;
		getConnection();
		debug(this, false, sql, true);
		pstmt = getPStatement(sql);
		for (int p=0; p<params.length; p++) {
	    	SQLObjUtils.setPsValue(pstmt, p+1, params[p], false);
	    } // while adding parameters
	    debug(this, false, params);
		cm.addWaitDb();
	    long start = 0;
		if (DBMGR_TIME) start = (new Date()).getTime();
		try {
			rs = pstmt.executeQuery();
		} catch (SQLException e) {  // if sockets die and ask for data, reestablish connection and reattempt
			if (e.toString().indexOf("socket write error") != -1) {
				replaceConnection();
				pstmt = getPStatement(sql);
				for (int p=0; p<params.length; p++) {
					SQLObjUtils.setPsValue(pstmt, p+1, params[p], false);
				} // for each param
				rs = pstmt.executeQuery();
			} else { throw(e); } // complain
        } finally {
	    	if (DBMGR_TIME) Log.log(this, sql+"\nDuration: "+((new Date()).getTime()-start));
			cm.delWaitDb();
		} // tidy up
        return(rs);
	} // executeQuery (query with parameters)
    
	public ResultSet executeQuery(SQLObj sqlObj) throws SQLException {
		// A SQLObj holding only a WHERE clause cannot be run on its own.
		if (sqlObj.isWhereClause()) throw(new IllegalArgumentException("executeQuery requires sqlObj to be a full SQL statement"));
		ResultSet rs = null;
		getConnection();
		String sql = sqlObj.toString();
		debug(this, false, sql, true);
		if (sqlObj.isPreparedStatement()) {
			PreparedStatement pstmt = getPStatement(sql);
			sqlObj.setPsValues(pstmt);
			debug(this, false, sqlObj);
			cm.addWaitDb();
            Date start = null;
            if (DBMGR_TIME) start = new Date();
			try {
				rs = pstmt.executeQuery();
			} catch (SQLException s) {  // if sockets die and ask for data, reestablish connection and reattempt
				if (s.toString().indexOf("socket write error") != -1) {
					replaceConnection();
					pstmt = getPStatement(sql);
					sqlObj.setPsValues(pstmt);
					rs = pstmt.executeQuery();
				} else { throw(s); } // complain
        	} finally {
	        	if (DBMGR_TIME) printDuration(sql, sqlObj, start);
				cm.delWaitDb();
			} // tidy up
        } else {
		    if (stmt==null) {
			    getStatement();
		    } // if needs a statement object
			cm.addWaitDb();
            Date start = null;
            if (DBMGR_TIME) start = new Date();
			try {
				rs = stmt.executeQuery(sql);
			} catch (SQLException e) {  // if sockets die and ask for data, reestablish connection and reattempt
				if (e.toString().indexOf("socket write error") != -1) {
					replaceConnection();
					getStatement();
					rs = stmt.executeQuery(sql);
				} else { throw(e); } // complain
	        } finally {
	    	    if (DBMGR_TIME) printDuration(sql, start);
				cm.delWaitDb();
			} // tidy up
        } // if to do statement
        return(rs);
    } // executeQuery
    
	/**
	 * Unlike queries, updates release the connection afterwards unless keepCon is set.
	 */
	public int executeUpdate(String sql) throws SQLException {
	    int result = 0;
	    if (stmt==null) {
    	    getStatement();
	    } // if needs a statement object
	    debug(this, true, sql, true);
        cm.addWaitDb();
        Date start = null;
        if (DBMGR_TIME) start = new Date();
        try {
        	    result = stmt.executeUpdate(sql);
        } catch (SQLException e) {
            if (e.toString().indexOf("socket write error") != -1) {
            	replaceConnection();
	        	getStatement();
				result = stmt.executeUpdate(sql);
	        } else { throw(e); } // complain
       	} finally {
	        if (DBMGR_TIME) printDuration(sql, start);
			cm.delWaitDb();
		} // tidy up
        relConnection();
		return(result);
	} // executeUpdate
    
	public int executeUpdate(SQLObj sqlObj) throws SQLException {
	    int result = 0;
		if (sqlObj.isWhereClause()) throw(new IllegalArgumentException("executeUpdate requires sqlObj to be a full SQL statement"));
		getConnection();
		String sql = sqlObj.toString();
		debug(this, true, sql, true);
		if (sqlObj.isPreparedStatement()) {
		    PreparedStatement pstmt = getPStatement(sql);
	    	sqlObj.setPsValues(pstmt);
	    	debug(this, true, sqlObj);
			cm.addWaitDb();
            Date start = null;
            if (DBMGR_TIME) start = new Date();
			try {
				result = pstmt.executeUpdate();
			} catch (SQLException s) {  // if sockets die and ask for update, reestablish connection and reattempt
				if (s.toString().indexOf("socket write error") != -1) {
					replaceConnection();
					pstmt = getPStatement(sql);
					sqlObj.setPsValues(pstmt);
					result = pstmt.executeUpdate();
				} else { throw(s); } // complain
        	} finally {
	        	if (DBMGR_TIME) printDuration(sql, sqlObj, start);
				cm.delWaitDb();
			} // tidy up
    	} else {
		    if (stmt==null) {
			    getStatement();
		    } // if needs a statement object
			cm.addWaitDb();
            Date start = null;
            if (DBMGR_TIME) start = new Date();
			try {
				result = stmt.executeUpdate(sql);
			} catch (SQLException e) {  // if sockets die and ask for update, reestablish connection and reattempt
				if (e.toString().indexOf("socket write error") != -1) {
					replaceConnection();
					getStatement();
					result = stmt.executeUpdate(sql);
				} else { throw(e); } // complain
        	} finally {
        		if (DBMGR_TIME) printDuration(sql, start);
				cm.delWaitDb();
			} // tidy up
     	} // if to do statement
     	relConnection();
		return(result);
    } // executeUpdate
    
	public int executeUpdate(String sql, Object param) throws SQLException {
		Object params[] = new Object[1];
		params[0] = param;
		return(executeUpdate(sql, params));
	} // executeUpdate (sql and one param) 
    
	public int executeUpdate(String sql, Object params[]) throws SQLException {
		return(executeUpdate(sql,params,null));
	} // executeUpdate (sql and params)  with no types outside DB
    
	public int executeUpdate(String sql, Object params[], int types[]) throws SQLException {
  		int result = 0;
		getConnection();
		debug(this, true, sql, true);
		PreparedStatement pstmt = getPStatement(sql);
		for (int p=0; p<params.length; p++) {
			if (types==null) {
    			SQLObjUtils.setPsValue(pstmt, p+1, params[p], false);
    		} else {
    	    	// types must have at least as many entries as params; the retry after a socket
    	    	// error below binds without types.
    	    	SQLObjUtils.setPsValue(pstmt, p+1, params[p], types[p], false,0);
			} // if typelist were sent
	    } // while adding parameters
	    debug(this, true, params);
		cm.addWaitDb();
	    long start = 0;
	    if (DBMGR_TIME) start = (new Date()).getTime();
		try {
        	    result = pstmt.executeUpdate();
		} catch (SQLException e) {  // if sockets die and ask for data, reestablish connection and reattempt
			if (e.toString().indexOf("socket write error") != -1) {
				replaceConnection();
				pstmt = getPStatement(sql);
				for (int p=0; p<params.length; p++) {
					SQLObjUtils.setPsValue(pstmt, p+1, params[p], false);
				} // for each param
				result = pstmt.executeUpdate();
	        } else { throw(e); } // complain
       	} finally {
	    	if (DBMGR_TIME) Log.log(this, sql+"\nDuration: "+((new Date()).getTime()-start));
			cm.delWaitDb();
		} // tidy up
        relConnection();
		return(result);
	} // executeUpdate (update with parameters)
	public Timestamp getDbDate() {
		Timestamp ts = null;
		String sql = null;
		if (dbMgrType == MS_SQL) {
			sql = "SELECT GETDATE()";
		} else if (dbMgrType == ORACLE) {
    		sql = "SELECT SYSDATE FROM DUAL";
    	} else if (dbMgrType == POSTGRESQL) {
    		sql = "SELECT CURRENT_TIMESTAMP";
    	} // if SQL type
		try {
			ResultSet rs = executeQuery(sql);
			if (rs.next()) {
				ts = rs.getTimestamp(1);
			} // if obtained the date
			relConnection();
		} catch (SQLException e) {
			Log.log(this, "ERROR: Unable to get DB time: "+e.toString()+"\n"+sql,
							4, 16912);
		} // try SQL
		return(ts);
	} // getDbDate
	/**
	 * Builds "execute name ?, ?" for MS SQL and "name(?, ?)" for Oracle, with one placeholder per
	 * parameter; a null params gives no placeholders.
	 */
	public void callProcedure(String name, String params[]) throws SQLException {
		String callStg = null;
		switch (dbMgrType) {
			case MS_SQL:
				callStg = "execute "+name;
				if (params!=null) {
					for (int p=0; p<params.length; p++) {
						callStg += ((p>0)? ", ": " ")+"?";
					}
				}
				break;
			case ORACLE:
				callStg = name+"(";
				if (params!=null) {
					for (int p=0; p<params.length; p++) {
						callStg += ((p>0)? ", ": "")+"?";
					}
				}
				callStg += ")";
				break;
			case POSTGRESQL:
				throw( new UnsupportedOperationException("DB.callProcedure does not support DB type "+dbMgrType) );
			default:
				throw( new UnsupportedOperationException("DB.callProcedure does not support DB type "+dbMgrType) );
		} // case on DB type enabling JDBC database specific stored procedure calls
	    debug(this, true, callStg, true);
	    // The connection is kept after the call, so the caller must release it.
	    if (con == null) getConnection();
	    CallableStatement call = con.prepareCall(callStg);
	    setCallParams(call, params);
        try {
			call.executeUpdate();
		} catch (SQLException e) {  // if sockets die and ask for update, reestablish connection and reattempt
			if (e.toString().indexOf("socket write error") != -1) {
				replaceConnection();
				call = con.prepareCall(callStg);
				setCallParams(call, params);
				call.executeUpdate();
			} else { throw(e); } // complain
        } // try call
	} // callProcedure
	private static void setCallParams(CallableStatement call, String params[]) throws SQLException {
		if (params != null) {
			for (int p=0; p<params.length; p++) {
				call.setString(p+1, params[p]);
			} // for each param
		}
	} // setCallParams
	//******************************* DBO Methods *********************************
	public boolean startTransaction() {
		boolean success = false;
		try {
			if (con==null) {
				getConnection();
			}
		    keepCon = true;
            // A connection already out of auto-commit is treated as a transaction in progress and
            // the start is refused.
            if (con.getAutoCommit()) {
				con.setAutoCommit(false);
	    	    this.transaction = true;
				success = true;
			} else {
				Log.log(this, "ERROR: Unable to start transaction, transaction in progress",
								4, 16912);
			} // if already in transaction
        } catch (SQLException sE) {
			Log.log(this, "SQLException: "+sE.getMessage(), 4, 2576);
		} // transaction
		return(success);
	} // startTransaction
    
	public boolean commitTransaction() {
		boolean success = false;
		if (con==null) {
			Log.log(this, "ERROR: Unable to commit transaction, no transaction in progress",
							4, 16912);
		} else {
			try {
                if (!con.getAutoCommit()) {
					con.commit();
					// Auto-commit is restored before release so the next holder of the pooled
					// connection does not inherit the open transaction.
					con.setAutoCommit(true);
					keepCon = false;
					relConnection();
					this.transaction = false;
					success = true;
				} else {
					Log.log(this, "ERROR: Unable to commit transaction, no transaction in progress",
									4, 16912);
				}
			} catch (SQLException sE) {
				Log.log(this, "SQLException: "+sE.toString(), 4, 2576);
			} // commit transaction
		} // if problem
		return(success);
	} // commitTransaction
    
	public boolean rollbackTransaction() {
		boolean success = false;
		if (con==null) {
			Log.log(this, "ERROR: Unable to rollback transaction, no transaction in progress",
							4, 16912);
		} else {
			try {
                if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
					keepCon = false;
					relConnection();
					this.transaction = false;
					success = true;
				} else {
					Log.log(this, "ERROR: Unable to rollback transaction, no transaction in progress",
									4, 16912);
				} // if in transaction
			} catch (SQLException sE) {
				Log.log(this, "SQLException: "+sE.toString(), 4, 2576);
			} // rollback transaction
		} // if problem
		return(success);
	} // rollbackTransaction
	
	public boolean inTransaction() {
		return(this.transaction);
	} // inTransaction
	
	public void keepConnection(boolean keep) {
		this.keepCon = keep;
	} // keepConnection

	public void close() {
		keepCon = false;
		relConnection();
	} // close
	
	/**
	 * A positive limit pins the connection so the limit on stmt stays in force across queries; 0
	 * or less removes the pin, and on the JDBC Statement 0 means no limit.
	 */
	public void setMaxRows(int maxRows) {
		try {
		   if (stmt == null) getStatement();
		   if (maxRows > 0) {
			 keepConnection(true);
		   } else {
			 keepConnection(false);
		   }
		   stmt.setMaxRows(maxRows);
		   this.maxRows = maxRows;
		} catch (SQLException e) {
		   Log.log(this,"Unable to set MaxRows for the JDBC Database "+e.toString(),
			   4, 2576);
		}
	} // setMaxRows
	public int getMaxRows() {
		return(maxRows);
	} // getMaxRows
	
//******************************* DB Methods *********************************
	public static void debug(Object caller, boolean update, String sql, boolean stack) {
		String upKey = (update)?"stackUpdate":"stackQuery";
		String sqKey = (update)?"sqlUpdate":"sqlQuery";
	    boolean allowStack = (stack && ( DBMGR_DEBUG.equals("stack") || DBMGR_DEBUG.equals(upKey)));
		if ( DBMGR_DEBUG.equals("sql") || DBMGR_DEBUG.equals(sqKey) || DBMGR_DEBUG.equals("stack") || DBMGR_DEBUG.equals(upKey) ) {
			if (allowStack) {
				System.out.println("DB:"+StackTrace.get(sql));
			} else {
				System.out.println("DB:"+sql);
			} // if allowStack
	   	} // if eligible
	} // debug
    
	public static void debug(Object caller, boolean update, SQLObj sqlObj) {
    	 String sqKey = (update)?"sqlUpdate":"sqlQuery";
    	 if ( DBMGR_DEBUG.equals("sql") || DBMGR_DEBUG.equals(sqKey) ) {
    		 System.out.println("DB:"+sqlObj.showValues());
    	 }
   	 } // debug
    
	/**
	 * A null element in params throws NullPointerException when printing is enabled.
	 */
	public static void debug(Object caller, boolean update, Object params[]) {
		String sqKey = (update)?"sqlUpdate":"sqlQuery";
	    if ( DBMGR_DEBUG.equals("sql") || DBMGR_DEBUG.equals(sqKey) ) {
    	    String stg = "";
    		for (int p=0; p<params.length; p++) {
    			stg += (p>0)?", "+params[p].toString():params[p].toString();
    		} // for each param
    		System.out.println("DB:"+stg);
	   	}
   	} // debug
    
	public static String buildList(String fields[]) {
		StringBuffer list = new StringBuffer();
		if (fields.length > 0) {
		    list.append(fields[0]);
		    for (int p=1; p<fields.length; p++) {
				list.append(", "+fields[p]);
			}
	    } // if there are values
	    return(list.toString());
	} // buildList
	/**
	 * The first element is quoted even when null, giving "''"; later nulls become SQL null. quotes
	 * adds the surrounding quotes, so these lines wrap each value a second time.
	 */
	public static String buildValueList(String fields[]) {
		StringBuffer list = new StringBuffer();
		if (fields.length > 0) {
		    list.append("\'"+quotes(fields[0])+"\'");
		    for (int p=1; p<fields.length; p++) {
		    	if (fields[p]!=null) {
		    		list.append(", \'"+quotes(fields[p])+"\'");
		    	} else {
		    		list.append(", null");
		    	} // if null
			} // for each field
	    } // if there are values
	    return(list.toString());
	} // buildValueList
	/**
	 * values must be at least as long as fields; a null value becomes "= null", which SQL never
	 * treats as true in a WHERE clause.
	 */
	public static String buildAssignList(String fields[], String values[]) {
		StringBuffer assign = new StringBuffer();
		if (fields.length > 0) {
			if (values[0] != null) {
				assign.append( fields[0]+" = '"+quotes(values[0])+"'" );
			} else {
				assign.append( fields[0]+" = null" );
			} // if value exists
		    for (int p=1; p<fields.length; p++) {
				if (values[p] != null) {
					assign.append(", "+fields[p]+" = '"+quotes(values[p])+"'");
				} else {
					assign.append(", "+fields[p]+" = null");
				} // if it exists
			}
	    } // if there are values
	    return(assign.toString());
	} // buildAssignList
	public static String buildAssignList(String fields[]) {
	    StringBuffer assign = new StringBuffer();
	    if (fields.length > 0) {
   	    	assign.append( fields[0]+" = ?" );
   		    for (int p=1; p<fields.length; p++) {
    	    	assign.append(", "+fields[p]+" = ?");
    		}
	    } // if there are values
	    return(assign.toString());
	} // buildAssignList
	public static String buildAndList(String fields[]) {
	    StringBuffer assign = new StringBuffer();
	    if (fields.length > 0) {
   	    	assign.append( fields[0]+" = ?" );
   		    for (int p=1; p<fields.length; p++) {
    	    	assign.append(" AND "+fields[p]+" = ?");
    		}
	    } // if there are values
	    return(assign.toString());
	} // buildAndList (field list only)
	public static String buildAndList(String fields[], String values[]) {
		if (values.length != fields.length) {
			throw(new IllegalArgumentException("DB.buildAndList: Incorrect number of value elements"));
		}
	    StringBuffer assign = new StringBuffer();
	    if (fields.length > 0) {
	    	if (values[0] != null) {
				assign.append( fields[0]+" = '"+quotes(values[0])+"'" );
			} else {
				assign.append( fields[0]+" = null" );
	    	} // if value existed
   		    for (int p=1; p<fields.length; p++) {
				if (values[p] != null) {
					assign.append(" AND "+fields[p]+" = '"+quotes(values[p])+"'");
				} else {
					assign.append(" AND "+fields[p]+" = null");
				} // if value exists
			}
	    } // if there are values
	    return(assign.toString());
	} // buildAndList (field and value lists)
	/**
	 * fields is matched first against values and then against moreValues, so its length must equal
	 * the two lengths added together.
	 */
	public static String buildAndList(String fields[], String values[], String moreValues[]) {
		if (moreValues==null) return(buildAndList(fields, values)); else
		if (values.length+moreValues.length != fields.length) {
			throw(new IllegalArgumentException("DB.buildAndList: Incorrect number of value elements"));
		} // if can process and proceed
	    StringBuffer assign = new StringBuffer();
	    if (fields.length > 0) {
	    	if (values.length > 0) {
			    if (values[0] != null) {
				    assign.append( fields[0]+" = '"+quotes(values[0])+"'" );
			    } else {
				    assign.append( fields[0]+" = null" );
			    } // if value existed
   		        for (int p=1; p<values.length; p++) {
			    	if (values[p] != null) {
					    assign.append(" AND "+fields[p]+" = '"+quotes(values[p])+"'");
				    } else {
					    assign.append(" AND "+fields[p]+" = null");
				    } // if value exists
				} // for each modifier
				for (int p=0; p<moreValues.length; p++) {
					if (moreValues[p] != null) {
					    assign.append(" AND "+fields[p+values.length]+" = '"+quotes(moreValues[p])+"'");
				    } else {
					    assign.append(" AND "+fields[p+values.length]+" = null");
				    } // if value exists
				} // for each modifier
			} else {
				// With an empty values array, moreValues maps directly onto fields from index 0.
				if (moreValues[0] != null) {
				    assign.append( fields[0]+" = '"+quotes(moreValues[0])+"'" );
			    } else {
				    assign.append( fields[0]+" = null" );
			    } // if value existed
   		        for (int p=1; p<moreValues.length; p++) {
			    	if (moreValues[p] != null) {
					    assign.append(" AND "+fields[p]+" = '"+quotes(moreValues[p])+"'");
				    } else {
					    assign.append(" AND "+fields[p]+" = null");
				    } // if value exists
				} // for each modifier
			} // if there are values
	    } // if there are values
	    return(assign.toString());
	} // buildAndList (field and two value lists)
	/**
	 * With allowA the array gets one extra slot that stays null at the end; e.g. key "ID", two
	 * mods and allowA give {"ID", m0, m1, null}.
	 */
	public static String[] buildKeys(String keyField, String mods[], boolean allowA) {
	    int modLen = 0;
	    int startPos = 0;
	    if (mods != null) {
	    	modLen = mods.length;
	    } // if there are mods
	    int keyLen = modLen;
		if (keyField != null) {
			keyLen++;
			startPos = 1;
	    } // if keyField used
	    if (allowA) {
	    	keyLen++;
		}
	    String keys[] = new String[ keyLen ];
    	if (keyField != null) {
			keys[0] = keyField;
		}
    	for (int p=0; p<modLen; p++) {
			keys[p+startPos] = mods[p];
		}
	    return(keys);
	} // buildKeys
    
	/**
	 * An empty array gives an empty array; otherwise the result is one element shorter, starting
	 * from the second value.
	 */
	public static String[] skipFirst(String values[]) {
		int skippedLen = values.length;
		if (skippedLen > 0) {
			skippedLen--;
		}
		String skipped[] = new String[skippedLen];
		for (int p=0; p<skippedLen; p++) {
			skipped[p] = values[p+1];
		}
		return(skipped);
	} // skipFirst
	/**
	 * Wraps the text in single quotes and doubles each embedded quote, e.g. O'Neil becomes
	 * 'O''Neil'; null gives ''.
	 */
	public static String quotes(String in) {
		StringBuffer result = new StringBuffer();
		if (in==null) return("\'\'");
        result.append("\'");
        for (int p=0; p<in.length(); p++) {
            result.append(in.charAt(p));
            if (in.charAt(p)=='\'') {
                result.append('\'');
            } // if single quote, double it
        } // for string
        result.append("\'");
        return(result.toString());
    } // quotes
	/**
	 * The N prefix is added only for Oracle, and also before the empty literal returned for null.
	 */
	public static String quotesUni(String in) {
		StringBuffer result = new StringBuffer();
		if (dbMgrType == ORACLE) {
			result.append("N");
		}
		if (in==null)  {
			result.append("\'\'");
			return(result.toString());
		} // if null
        
        result.append("\'");
        for (int p=0; p<in.length(); p++) {
            result.append(in.charAt(p));
            if (in.charAt(p)=='\'') {
                result.append('\'');
            } // if single quote, double it
        } // for string
        result.append("\'");
        return(result.toString());
    } // quotesUni
	
	/**
	 * getString extracts strings from ResultSets while converting NULL to "".
	 */
	public static String getString(ResultSet rs, int p) throws SQLException {
	    String cat = rs.getString(p);
	    if (cat==null) {
			cat = "";
		} // if null
    	return(cat);
	} // getString
	
	public static int getDbMgrType() { return(dbMgrType); }
	
	public static boolean skipIdentityField() { return(skipIdField); }
    
	public static String getUnicodeType() {
	    return((dbMgrType==POSTGRESQL || dbMgrType==ORACLE)?"varchar":"nvarchar"); }
	
	public static String getCollating() {
		if (dbMgrType == POSTGRESQL || dbMgrType == ORACLE) {
			return("");
		} else {
	        return("COLLATE SQL_Latin1_General_CP1_CS_AS"); }
	} // getCollating
	
	public static String getCollatingNoCase() {
		if (dbMgrType == POSTGRESQL || dbMgrType == ORACLE) {
			throw( new UnsupportedOperationException("ORACLE and POSTGRESQL do not yet support case insensitive tables") );
		} else {
	        return("COLLATE SQL_Latin1_General_CP1_CI_AS"); }
	} // getCollatingNoCase
    
	/**
	 * Returns at most size bytes, as a bit string B'...' for PostgreSQL or as 0x hex otherwise;
	 * negative bytes give 32-bit strings, which are cut to their low 8 bits or 2 hex digits, e.g.
	 * -1 gives 11111111 or ff.
	 */
	public static String bytesToString(byte[] in, int size) {
		String out = null;
		if (in==null) return(out);
		if (getDbMgrType() == POSTGRESQL) {
			out = "B'";
			String place = "00000000";
			for (int p=0; p<in.length && p<size; p++) {
				String bitStg = Integer.toBinaryString(in[p]);
				if (bitStg.length() == 8) {
					out += bitStg;
				} else
				if (bitStg.length() < 8) {
					out += place.substring(0,8-bitStg.length())+bitStg;
				} else { // if more than 8 places
					out += bitStg.substring(bitStg.length()-8);
				}
			} // for each byte
			out += "'"; 
		} else {
			out = "0x";
			for (int p=0; p<in.length && p<size; p++) {
				String hexStg = Integer.toHexString(in[p]);
				if (hexStg.length() == 2) {
					out += hexStg;
				} else
				if (hexStg.length() == 1) {
					out += "0" + hexStg;
				} else { // if more than 2 places
					out += hexStg.substring(hexStg.length()-2);
				}
			} // for each byte
		} // if hexadecimal type
		return(out);
	} // bytesToString
	
	/**
	 * The length is all digits in t joined together, e.g. "varchar(20)" gives 20; no digits give
	 * 0, so the result is empty, and a null s also gives "".
	 */
	public static String truncate(String s, String t) {
		if (s==null) {
			return("");
		} // if no source .. assume empty
		int len = 0;
		StringBuffer num = new StringBuffer();
		for (int p=0; p<t.length(); p++) {
		    if (Character.isDigit(t.charAt(p))) {
				num.append(t.charAt(p));
			}
		} // for each digit
	    try {
			if (num.length() > 0) {
				len = Integer.parseInt(num.toString());
			}
	    } catch (NumberFormatException e) {
        } // attempt to parse
        return((len > s.length())? s:s.substring(0,len));
    } // truncate
	/**
	 * Example: 3 gives " ? , ? , ? "; 0 or less gives "".
	 */
	public static String buildParamList(int count) {
		String list = "";
		for (int p=0; p<count; p++) {
			list += ((p>0)?",":"") + " ? ";
		} // for all params
		return(list);
	} // buildParamList
	/**
	 * Returns seconds from time1 to time2 for MS SQL and PostgreSQL, but time1 minus time2 for
	 * Oracle, so the Oracle sign is the reverse.
	 */
	public static String dateDiff(String time1, String time2) {
		String dateDiff = null;
		switch (dbMgrType) {
			case MS_SQL:
				dateDiff = "DATEDIFF(second, "+time1+", "+time2+")";
				break;
			case POSTGRESQL:
				dateDiff = "extract( epoch from age("+time2+", "+time1+"))";
				break;
			case ORACLE:
				dateDiff = "((" + time1 + " - " + time2 + ")*86400)";
				break;
			default:
				throw (new IllegalArgumentException("DB.dateDiff: illegal  dbMgrType: "+dbMgrType) );
		}
		return (dateDiff);
	} // dateDiff
	public static String dateDiffMsec(String time1, String time2) {
		String dateDiff = null;
		switch (dbMgrType) {
			case MS_SQL:
				dateDiff = "DATEDIFF(millisecond, "+time1+", "+time2+")";
				break;
			case POSTGRESQL:
				dateDiff = "(extract( epoch from age("+time2+", "+time1+")) * 1000)";
				break;
			case ORACLE:
				dateDiff = "((" + time1 + " - " + time2 + ")*86400000)";
				break;
			default:
				throw (new IllegalArgumentException("DB.dateDiff: illegal  dbMgrType: "+dbMgrType) );
		}
		return (dateDiff);
	} // dateDiffMsec
	/**
	 * PostgreSQL has no case here and throws like any unknown type.
	 */
	public static String elemQuote(String s) {
		String str = null;
		switch (dbMgrType) {
			case MS_SQL:
				str = '[' + s + ']';
			break;
			case ORACLE:
				str = "\"" + s + "\"";
			break;
			default:
				throw (new IllegalArgumentException("DB.elemQuote: illegal  dbMgrType: "+dbMgrType) );
		} // case
		return (str);
	} // elemQuote
    
	/**
	 * Builds one of three URL forms: the NETDIRECT form carries user and password in the URL,
	 * PostgreSQL uses host:port/name, and all others use the Oracle form with an optional :name
	 * suffix.
	 */
	private static Connection getNewConnection() throws SQLException {
		Connection con = null;
		try {
			Class driver = Class.forName(jdbcDriver);
			if (dbMgrType == ORACLE) {
				// Only Oracle registers an instance explicitly; other drivers are expected to
				// register themselves when Class.forName loads them.
				DriverManager.registerDriver((Driver)driver.newInstance());
			}
			if (jdbcDriver.equals(NETDIRECT_DRIVER)) {
				String url = jdbcPath+"//"+dbHost+":"+dbPort+"/user="+
				dbUser.trim()+"/"+"password="+dbPassword;
				if (dbName != null && !dbName.trim().equals("")) {
					url = url+"/"+"database="+dbName.trim();
				} // if database name
				Driver driverInstance = (Driver) driver.newInstance();
				Properties props = new java.util.Properties();
				con = driverInstance.connect( url, props );
			} else if (dbMgrType == POSTGRESQL) {
				String url = jdbcPath+"//"+dbHost+":"+dbPort+"/"+dbName;
				con = DriverManager.getConnection( url, dbUser, dbPassword);
			} else { // open Oracle style JDBC Connection
				String url = jdbcPath+"@"+dbHost+":"+dbPort;
				if (dbName != null && !dbName.trim().equals("")) {
					url += ":"+dbName.trim();
				} // if database name
				con = DriverManager.getConnection( url, dbUser, dbPassword);
			} // if direct driver
		} catch (Exception e) {
			// hide the password in the reported error text
			String err = e.toString();
			// The password is masked in the error text because the NETDIRECT URL embeds it and
			// drivers may echo the URL.
			int start = err.indexOf(dbPassword);
			if (start != -1) {
				String lead = err.substring(0, start);
				String newPd = lead+"******";
				newPd += err.substring(start+dbPassword.length());
            	err = newPd;
			}
			String msg = null;
			// This compares jdbcType with MS_SQL, which is 1, the same value as the ODBC JDBC
			// type, so the ODBC message appears for JDBC type 1.
			if (jdbcType == MS_SQL) {
				msg = "Unable to access the ODBC Data Source "+dbName;
			} else {
				msg = "Unable to access the Database "+dbName+" via JDBC";
			} // if odbc
			String code = null;
			if (e instanceof SQLException) {
				code = ((SQLException)e).getSQLState();
			} // if sqle
			// The SQL state of the driver's SQLException is kept; other exceptions, such as a
			// missing driver class, give a null state.
			throw(new SQLException(msg+": "+err, code));
		} // try connect
		return(con);
	} // getNewConnection
	
	/**
	* getConnection obtains a connection from the shared pool when this DB object
	* does not already hold one. The pool is first filled up to the configured
	* pool size.
	*/
	public void getConnection() throws SQLException {
		// The pool is filled to dbMgrConnections before the first take; any failure to open
		// propagates as SQLException.
		if (con==null) {
			while (connAllSize < dbMgrConnections) {
				addConnection();
			}
			getPoolConnection();
		} // if doesn't currently have one
	} // getConnection
	
	/**
	 * connAllSize is recounted from connAll rather than incremented so it cannot drift from the
	 * list.
	 */
	private void addConnection() throws SQLException {
			synchronized (connAll) {
				Connection con = getNewConnection();
				connAll.add(con);
				connList.add(con);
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
		do {
			// wait longer as the pool grows; wait without limit once the pool is at its maximum
			int waitms = ((connAllSize >= MAX_CONNECTIONS)?0:WAIT_PER_CONN*connAllSize);
			synchronized (connList) {
				if (connList.size() == 0) {
					try {
						cm.addWaitDbConn();
						try {
							connList.wait(waitms);
						} finally {
							cm.delWaitDbConn();
					    } // tidy up
					} catch (InterruptedException ie) {}
				} // if need to sleep for a connection to become available
				if (connList.size() == 0 && connAllSize < MAX_CONNECTIONS) {
					addConnection();
				} // if can't find a connection and one can be added
				if (connList.size() > 0) {
					con =(Connection)connList.get(0); connList.remove(0);
					cm.addConnectionInUse();
					// A closed connection has already been removed from the free list and counted
					// as in use when this throws, so it is not returned to the pool.
					if (con.isClosed()) {
						throw (new RuntimeException("Connection in pool is closed"));
					}
				} // if get out
			} // end synchronized
		} while (connAllSize >= MAX_CONNECTIONS && this.con == null); // until a connection is obtained
	    // connReport is opened by the constructor only when the debug mode is "connections", so
	    // this line relies on a DB object having been constructed first.
	    if (DBMGR_DEBUG.equals("connections")) connReport.println("Get "+con.hashCode()+" connAllSize = "+connAllSize+" in use = "+(connAllSize-connList.size())+"\n"+StackTrace.get());
	} // getPoolConnection
    
	/**
	 * Does nothing while keepCon is set, so transactions and row limits keep the same connection
	 * across statements; statements are closed before the connection goes back to the free list.
	 */
	public void relConnection() {
		if (con!=null && !keepCon) {
			try {
				closeStatement();
				closePStatement();
				if (DBMGR_DEBUG.equals("connections")) connReport.println("Release "+con.hashCode()+" "+StackTrace.get());
				synchronized (connList) {
					connList.add(con);cm.delConnectionInUse();con=null;
					// Wakes one thread blocked in getPoolConnection, matching the single
					// connection just returned.
					connList.notify();
				}
			} catch (SQLException e) {
			Log.log(this,"Unable to release the DB connection: "+e.toString(),
				4, 2576);
			}
		} // if
	} // relConnection
	
	/**
	 * Swaps the held connection for a fresh one in connAll only; the new connection is not put in
	 * connList here, it joins it when relConnection releases it.
	 */
	private void replaceConnection() throws SQLException {
		if (con==null) {
			throw (new IllegalStateException("replaceConnection has no current connection"));
		} // you shouldn't ask me this if you have no connection.
		
		synchronized (connAll) {
			int at = connAll.indexOf(con);
			if (at != -1) {
				// stmt is cleared so callers must create a new statement on the new connection;
				// pstmt is left as it was and is replaced by the caller's getPStatement.
				con = null;connAll.remove(at);connAllSize=connAll.size();con=getNewConnection();stmt=null;
				connAll.add(con);connAllSize=connAll.size();
			    return;
			}
			// Reached when the held connection is no longer in connAll, for example after
			// replaceAllConnections swapped it out.
			throw (new IllegalStateException("replaceConnection cannot find the current connection"));
		} // protect connAll manipulation
	} // replaceConnection
   
	public Statement getStatement() throws SQLException {
		if (con==null) {
			getConnection();
		} // if not connected
	    closeStatement();
	    stmt = con.createStatement();
        return(stmt);
	} // getStatement
    
	public PreparedStatement getPStatement(String sql) throws SQLException {
		closePStatement();
		this.pstmt = this.con.prepareStatement(sql);
		this.pstmt.setMaxRows(this.maxRows);
		return(this.pstmt);
	} // getPStatement
    
	public void closeStatement() throws SQLException {
		if (stmt != null) stmt.close();
		stmt = null;
	} // closeStatement
	
	public void closePStatement() throws SQLException {
		if (pstmt != null) pstmt.close();
		pstmt = null;
	} // closePStatement
	
	/**
	 * Returns a connection still held by an abandoned DB object to the pool, even when keepCon was
	 * set.
	 */
	protected void finalize() throws SQLException, Throwable {
		keepCon = false;
		relConnection();
		super.finalize();
	} // finalize
    
	// DB time reporting for timing queries
	protected static void printDuration(String sql, Date start) {
		printDuration(sql, null, start);
	} // printDuration
	/**
	 * The tag counter is replaced by a new Integer each time, so synchronizing on it does not keep
	 * two threads from using the same tag.
	 */
	protected static void printDuration(String sql, SQLObj sqlObj, Date start) {
		synchronized (counter) {
			int tag = counter.intValue()+1;
			counter = new Integer(tag);
			String prepQuery = "[tag] "+tag+" - "+sql;
			if (sqlObj != null && sqlObj.isPreparedStatement()) {
				prepQuery += "\n"+sqlObj.showValues();
			} // append values if needed
			Log.log(null, prepQuery+"\nDuration: "+
			((new Date()).getTime()-start.getTime()));
		} // gain a unique value and do it all
	} // printDuration
} // DB
