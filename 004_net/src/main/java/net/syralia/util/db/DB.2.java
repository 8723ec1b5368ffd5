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

public class DB
{
	// Maximum allowed length of a database record (bytes)
	public static final int MAX_RECORD_SIZE			= 8060;

	// Maximum number of times that we will attempt to connect to the
	// database in the case of an SQL exception
	public static final int MAX_SQL_TRIES 			= 10;

	// Default number of milliseconds to wait for a connection
	// per existing connection in the pool
	public static final int WAIT_PER_CONN 			= 10;

	// This class understands a variety of database configurations.
	// The following parameters control this complexity.

	public static final String ODBC_PROPERTY		= "server.odbc.name";
	// null if the property isn't set
	public static String ODBC_NAME					= System.getProperty(ODBC_PROPERTY);

	public static final String DB_NAME_PROPERTY		= "server.dbmgr.db";
	// null if the property isn't set
	public static String DB_NAME					= System.getProperty(DB_NAME_PROPERTY);

	public static final String DBMGR_TYPE_PROPERTY = "server.dbmgr.type";
	public static final String DBMGR_TYPE_PROPERTY_DEFAULT = "1";
	public static final int MS_SQL 					= 1;
	public static final int POSTGRESQL 				= 2;
	public static final int ORACLE 					= 3;
	// Oracle allows only 30 character identifiers
	public static final int MAX_ORACLE_IDENTIFIER	= 30;

	private static final String DBMGR_WAIT_PROPERTY = "server.dbmgr.wait";
	public static int DBMGR_WAIT 					= Integer.parseInt(System.getProperty(DBMGR_WAIT_PROPERTY, "0").trim());

	public static final String DBMGR_DEBUG_DEFAULT	= "none";
	public static final String DBMGR_DEBUG_PROPERTY = "server.dbmgr.debug";
	public static String DBMGR_DEBUG				= System.getProperty(DBMGR_DEBUG_PROPERTY,
																		 DBMGR_DEBUG_DEFAULT).trim();

	public static final String DBMGR_TIME_DEFAULT	= "false";
	public static final String DBMGR_TIME_PROPERTY	= "server.dbmgr.time";
	public static boolean DBMGR_TIME 				= System.getProperty(DBMGR_TIME_PROPERTY,
																		 DBMGR_TIME_DEFAULT).trim().equalsIgnoreCase("true");

	// We support several different types of JDBC access.
	// Type 1: ODBC jdbc level access using (jdbc:odbc:<ODBC dsn>)
	// Type 2: jdbc level access via jdbc (jdbc:<driver syntax>)
	// Type 4: jdbc driver addressed by host and port
	public static final String JDBC_TYPE_PROPERTY		= "server.jdbc.type";
	// Access information for database
	public static final String DBMGR_NAME_PROPERTY		= "server.dbmgr.name";
	public static String DBMGR_NAME						= System.getProperty(DBMGR_NAME_PROPERTY, "").trim();
	public static final String JDBC1_DRIVER_DEFAULT		= "sun.jdbc.odbc.JdbcOdbcDriver";
	public static final String JDBC1_DRIVER_PROPERTY	= "server.jdbc1.driver";
	public static String JDBC1_DRIVER					= System.getProperty(JDBC1_DRIVER_PROPERTY,
																			 JDBC1_DRIVER_DEFAULT).trim();
	public static final String JDBC1_PATH_DEFAULT		= "jdbc:odbc:";
	public static final String JDBC1_PATH_PROPERTY		= "server.jdbc1.path";
	public static String JDBC1_PATH						= System.getProperty(JDBC1_PATH_PROPERTY,
																			 JDBC1_PATH_DEFAULT).trim();
	public static final String JDBC2_DRIVER_PROPERTY	= "server.jdbc2.driver";
	public static String JDBC2_DRIVER					= System.getProperty(JDBC2_DRIVER_PROPERTY, "").trim();
	public static final String JDBC2_PATH_DEFAULT		= "jdbc:odbc:";
	public static final String JDBC2_PATH_PROPERTY		= "server.jdbc2.path";
	public static String JDBC2_PATH						= System.getProperty(JDBC2_PATH_PROPERTY,
																			 JDBC2_PATH_DEFAULT).trim();
	public static final String JDBC4_DRIVER_PROPERTY	= "server.jdbc4.driver";
	public static String JDBC4_DRIVER					= System.getProperty(JDBC4_DRIVER_PROPERTY, "").trim();
	public static final String JDBC4_PATH_PROPERTY		= "server.jdbc4.path";
	public static String JDBC4_PATH						= System.getProperty(JDBC4_PATH_PROPERTY, "").trim();
	// Access information for database
	public static final String DB_HOST_DEFAULT	= "localhost";
	public static final String DB_HOST_PROPERTY = "server.dbmgr.host";
	public static String DB_HOST				= System.getProperty(DB_HOST_PROPERTY, DB_HOST_DEFAULT).trim();
	public static final String DB_PORT_DEFAULT	= "1433";
	public static final String DB_PORT_PROPERTY	= "server.dbmgr.port";
	public static String DB_PORT				= System.getProperty(DB_PORT_PROPERTY, DB_PORT_DEFAULT).trim();
	public static final String DB_USERNAME_PROPERTY = "server.dbmgr.username";
	public static String DB_USERNAME			= System.getProperty(DB_USERNAME_PROPERTY, "").trim();
	public static final String DB_PASSWORD_PROPERTY = "server.dbmgr.password";
	public static String DB_PASSWORD			= System.getProperty(DB_PASSWORD_PROPERTY, "").trim();

	//Database connection pool parameters
	public static final String DBMGR_CONN_PROPERTY = "server.dbmgr.connections";
	public static final String DBMGR_CONN_PROPERTY_DEFAULT = "5";
	public static final String MAX_CONNECTIONS_PROPERTY = "server.dbmgr.maxconn";
	public static final String MAX_CONNECTIONS_DEFAULT = "0";
	/**
	 * A setting of 0 (the default) means no cap, stored as Integer.MAX_VALUE; any other value caps
	 * the total connections getPoolConnection may open.
	 */
	public static final int MAX_CONNECTIONS =
			Integer.parseInt(System.getProperty(MAX_CONNECTIONS_PROPERTY, MAX_CONNECTIONS_DEFAULT).trim()) == 0
			? Integer.MAX_VALUE :
			Integer.parseInt(System.getProperty(MAX_CONNECTIONS_PROPERTY, MAX_CONNECTIONS_DEFAULT).trim());

	// Does this server have a database?
	public static final String HAS_DATABASE_PROP = "server.hasdatabase";

	public static final String NETDIRECT_DRIVER = "com.zallevia.jsql.JSQLDriver";

	// Schema version table and columns
	public static final String VERSION = "Version";
	public static final String MAJOR = "major";
	public static final String MINOR = "minor";
	public static final String ID = "ID";

	public Connection con = null;
	public Statement stmt = null;
	public PreparedStatement pstmt = null;
	protected boolean keepCon = false;
	protected int schemaMajor = 0;
	protected int schemaMinor = 0;

	public static int dbMgrType 				= Integer.parseInt(System.getProperty(DBMGR_TYPE_PROPERTY,
																						  DBMGR_TYPE_PROPERTY_DEFAULT).trim());
	public static int dbMgrConnections 			= Integer.parseInt(System.getProperty(DBMGR_CONN_PROPERTY,
																						  DBMGR_CONN_PROPERTY_DEFAULT).trim());
	public static int jdbcType					= Integer.parseInt(System.getProperty(JDBC_TYPE_PROPERTY, "0").trim());

	// indicates whether microsofts sql-server is used as database
	// (identity column tables)
	protected static final boolean skipIdField = DB.dbMgrType == DB.MS_SQL;
	// jdbc connection information for database
	protected static String jdbcDriver = null,
			jdbcPath = null,
			dbHost = null,
			dbPort = null,
			dbName = null,
			dbUser = null,
			dbPassword = null;
	protected boolean waited = false;
	protected int maxRows = 0;
	private static List connList = Collections.synchronizedList(new LinkedList());
	private static List connAll = Collections.synchronizedList(new LinkedList());
	private static int connAllSize = 0;
	protected static CountersManager cm = CountersManager.getInstance();
	protected static Integer counter = new Integer(0);
	/**
	 * Opened once, the first time a DB is built while debug is "connections"; every later
	 * Get/Release line goes to this one file, so relConnection and getPoolConnection assume it is
	 * non-null under that debug setting.
	 */
	private static PrintStream connReport = null;
	private static final String CONN_REPORT_FILE = "connections.txt";
	private boolean transaction = false;
	private static String dbPass = EncryptPasswd.decrypt(DB_PASSWORD);

	/**
	 * Creates a DB handle using the configured database name and credentials.
	 */
	public DB() {
		this((jdbcType==1 ? ODBC_NAME : DB_NAME), DB_USERNAME, dbPass);
	}

	private DB(String dbName, String dbUser, String dbPassword) {

		// dbName, dbUser and dbPassword are static, so each new DB rewrites the shared values that
		// every later getNewConnection uses for the whole pool, not just this handle.
		this.dbName = dbName;
		if(DBMGR_DEBUG.equals("connections") && connReport == null){
			try	{
				FileOutputStream report = new FileOutputStream(CONN_REPORT_FILE);
				connReport = new PrintStream(report, true);
			}
			catch(Exception e) {
				throw new RuntimeException("unable to create " + CONN_REPORT_FILE + " file");
			}
		}
		this.dbUser = dbUser;
		this.dbPassword = dbPassword;
		this.maxRows = 0;

		if (!setDBURLProperties()) {
			Log.log(this, "JDBC driver type " + jdbcType + " is not supported",
					8, 2128);
			throw new DbUnavailableException("JDBC driver type " + jdbcType + " is not supported");
		}
	}

	/**
	 * Chooses driver, URL prefix, host and port from jdbcType 1, 2 or 4; any other type returns
	 * false and the constructor refuses to build.
	 */
	public static boolean setDBURLProperties() {
		boolean jdbcOk = true;

		switch (jdbcType) {
			case 1:
				jdbcDriver = JDBC1_DRIVER;
				jdbcPath = JDBC1_PATH;
				dbHost = "";   // ODBC name is URL
				break;
			case 2:
				jdbcDriver = JDBC2_DRIVER;
				jdbcPath = JDBC2_PATH;
				dbHost = "";   // ODBC name is URL
				break;
			case 4:
				jdbcDriver = JDBC4_DRIVER;
				jdbcPath = JDBC4_PATH;
				dbPort = DB_PORT;
				dbHost = DB_HOST;
				break;
			default:
				jdbcOk = false;
		}
		return (jdbcOk);
	}

	public static String getUserName() {
		return dbUser;
	}

	public static void setUserName(String userName) {
		dbUser = userName;
	}

	public static String getDatabaseName() {
		return dbName;
	}

	public static void setDatabaseName(String databaseName) {
		dbName = databaseName;
	}

	public static void setPasswd(String passwd) {
		dbPassword = passwd;
	}

	public static String getDBHostName() {
		return dbHost;
	}

	public static String getDBPort() {
		return dbPort;
	}

	public static void setDBPort(String port) {
		dbPort = port;
	}

	public static void setDBHostName(String name) {
		dbHost = name;
	}

	public static int getDBMSType() {
		return dbMgrType;
	}

	public static void setDBMSType(int type) {
		dbMgrType = type;
	}

	public static int getJDBCType() {
		return jdbcType;
	}

	public static void setJDBCType(int type) {
		jdbcType = type;
	}

	public static int getPoolSize() {
		return dbMgrConnections;
	}

	public static void setPoolSize(int size) {
		dbMgrConnections = size;
	}

	/**
	 * Brings the pool to dbMgrConnections. Grows until the size is reached, giving up and
	 * returning false after MAX_SQL_TRIES (10) failed opens; shrinks only by closing idle
	 * connections, so in-use ones are never taken.
	 */
	public static boolean initializePool() {
		int failCount = 0;

		// More connections in use than the new pool size can never be shrunk to, so this is
		// refused up front.
		if (connAllSize - connList.size() > dbMgrConnections) {
			throw new IllegalStateException("Number of connections in use exceeds, Pool size");
		}

		if (connAllSize < dbMgrConnections) {
			while (connAllSize < dbMgrConnections) {
				try {
					synchronized (connAll) {
						Connection newCon = getNewConnection();
						connAll.add(newCon);
						connList.add(newCon);
						connAllSize++;
					}
					cm.addConnection();
				}
				catch (SQLException e) {
					if(++failCount == MAX_SQL_TRIES) {
						return false;
					}
				}
			}
		}
		else if( connAllSize > dbMgrConnections) {
			failCount = 0;
			while (connAllSize > dbMgrConnections && connList.size() > 0) {
				try {
					synchronized (connAll) {
						// Idle connections are closed from the tail, while getPoolConnection hands
						// them out from the head.
						Connection newCon = (Connection) ((LinkedList) connList).getLast();
						connAll.remove(newCon);
						connList.remove(newCon);
						closeConnection(newCon);
						connAllSize--;
					}
					cm.delConnectionInUse();
				}
				catch (SQLException e) {
					if(++failCount == MAX_SQL_TRIES) {
						return false;
					}
				}
			}
		}

		return true;
	}

	public static List getPooledConnectionList() {
		return connList;
	}

	public static int getTotalConnections() {
		return connAllSize;
	}

	public static int getTotalFreeConnections() {
		return connList.size();
	}

	public static boolean isDBConnectionInUse() {
		return connAll.size() > connList.size();
	}

	/**
	 * Closes and reopens every connection in place, including ones currently held by handles, so
	 * callers should run this only while no connection is in use. Index i must mean the same
	 * connection in connAll and connList.
	 */
	public static boolean replaceAllConnections() throws SQLException {
		int i = 0;
		synchronized (connAll) {
			for (i = 0; i < connAll.size(); i++) {
				closeConnection( (Connection) connAll.get(i));
				Connection newCon = getNewConnection();
				connAll.set(i, newCon);
				connList.set(i, newCon);
			}
			return true;
		}
	}

	private static Connection closeConnection(Connection con) throws SQLException {
		con.close();
		return null;
	}

	/**
	 * Accepts the schema when the major number matches exactly and the stored minor is at least
	 * the one asked for: stored 3.5 passes for (3, 4) but fails for (4, 0) and (3, 6). Only the
	 * row with the highest ID is read.
	 */
	public boolean checkDB(int major, int minor)
	{
		boolean ok = false;
		String sql = "SELECT " + DB.MAJOR + ", " + DB.MINOR
					 + " FROM " + DB.VERSION + " WHERE ID = (SELECT MAX(ID) FROM " + DB.VERSION + ")";
		ResultSet rs = null;
		try {
			getStatement();
			rs = executeQuery(sql);
			if(rs.next()) {
				schemaMajor = rs.getInt(1);
				schemaMinor = rs.getInt(2);
				ok = (schemaMajor == major && schemaMinor >= minor);
			}
		}
		catch(SQLException e){
			// -1 marks that the Version table could not be read at all, distinct from a version
			// mismatch.
			schemaMajor = -1;
			Log.log(this,
					e.toString()
					+ "\nSQL= " + sql
					+ "\nNOTE: This error may be caused by trying to access the wrong DB" +
					" or an uninitialized DB. Please select the correct DB and/or" +
					" run the appropriate initialization script.",
					4, 2576);
		}
		// Runs on both the success and error paths so the connection always goes back to the pool.
		relConnection();

		return ok;
	}

	/**
	 * Only "true" in any case turns this on; empty, "false" and any other text all mean no
	 * database.
	 */
	public static boolean hasDatabase() 	{
		boolean rv = false;
		String s = System.getProperty(HAS_DATABASE_PROP, "").trim();

		if(s.equals("") || "false".equalsIgnoreCase(s)) {
			rv = false;
		}
		else if("true".equalsIgnoreCase(s)) {
			rv = true;
		}
		return rv;
	}

	public boolean ok() {
		if(!hasDatabase()) {
			return false;
		}
		try {
			getConnection();
			boolean ok = (con != null);
			relConnection();
			return ok;
		}
		catch (SQLException e) {
			Log.log(this, "ERROR: " + e.toString(), 8, 2128);
			throw new DbUnavailableException(e.toString());
		}
	}

	public ResultSet executeQuery(String sql) throws SQLException	{
		ResultSet rv = null;
		if ( stmt == null ) {
			getStatement();
		}
		cm.addWaitDb();

		Date date = null;
		if(DBMGR_TIME) {
			date = new Date();
		}
		debug(this, false, sql, true);
		try {
			rv = stmt.executeQuery(sql);
		}
		catch(SQLException e) {
			// A "socket write error" is taken as a dead pooled connection: it is replaced and the
			// query retried exactly once. Any other error, or a second failure, reaches the
			// caller.
			if(e.toString().indexOf("socket write error")!=-1)  {
				replaceConnection();
				getStatement();
				rv = stmt.executeQuery(sql);
			}
			else {
				throw e;
			}
		}
		finally{
			if(DBMGR_TIME) {
				printDuration(sql, date);
			}
			cm.delWaitDb();
		}
		return rv;
	}

	public ResultSet executeQuery(String sql, Object arg) throws SQLException	{

		Object[]args = {arg};
		return executeQuery(sql, args);
	}

	public ResultSet executeQuery(String sql, Object[] args) throws SQLException {
		ResultSet rv = null;
		int i = 0;
		java.util.Date date = null;

		getConnection();
		debug(this, false, sql, true);
		PreparedStatement ps = getPStatement(sql);

		for(i=0; i < args.length; i++) {
			SQLObjUtils.setPsValue(ps, i+1, args[i], false);
		}
		debug(this, false, args);
		cm.addWaitDb();
		long dur = 0;
		if(DBMGR_TIME) {
			date = new java.util.Date();
			dur = date.getTime();
		}
		try {
			rv = ps.executeQuery();
		}
		catch(SQLException e) {
			if(e.toString().indexOf("socket write error")!=-1)  {
				replaceConnection();
				ps = getPStatement(sql);
				for(i=0; i < args.length; i++) {
					SQLObjUtils.setPsValue(ps, i+1, args[i], false);
				}
				rv = ps.executeQuery();
			}
			else {
				throw e;
			}
		}
		finally{
			if(DBMGR_TIME) {
				date = new java.util.Date();
				dur = date.getTime() - dur;
				Log.log(this, sql + "\nDuration: " + dur);
			}
			cm.delWaitDb();
		}
		return rv;
	}

	public ResultSet executeQuery(SQLObj sqlObj) throws SQLException {
		ResultSet rv = null;
		if (sqlObj.isWhereClause()) {
			throw new IllegalArgumentException(
					"executeQuery requires sqlObj to be a full SQL statement");
		}

		getConnection();
		String sql = sqlObj.toString();
		debug(this, false, sql, true);

		if (!sqlObj.isPreparedStatement()) {
			if (stmt == null)	{
				getStatement();
			}

			cm.addWaitDb();
			Date date = null;
			if( DBMGR_TIME )	{
				date = new Date();
			}

			try {
				rv = stmt.executeQuery(sql);
			}
			catch (SQLException e){
				if (e.toString().indexOf("socket write error") != -1)	{
					replaceConnection();
					getStatement();
					rv = stmt.executeQuery(sql);
				}
				else{
					throw e;
				}
			}
			finally{
				if(DBMGR_TIME) {
					printDuration(sql, date);
				}
				cm.delWaitDb();
			}
		}
		else {
			PreparedStatement ps = getPStatement(sql);

			sqlObj.setPsValues(ps);

			debug(this, false, sqlObj);
			cm.addWaitDb();
			Date date = null;
			if (DBMGR_TIME)	{
				date = new Date();
			}
			try {
				rv = ps.executeQuery();
			}
			catch (SQLException e) {
				if (e.toString().indexOf("socket write error") != -1)	{
					replaceConnection();

					ps = getPStatement(sql);
					sqlObj.setPsValues(ps);
					rv = ps.executeQuery();
				}
				else	{
					throw e;
				}
			}
			finally{
				if(DBMGR_TIME) {
					printDuration(sql, sqlObj, date);
				}
				cm.delWaitDb();
			}
		}

		return rv;
	}

	public int executeUpdate(String sql) throws SQLException {
		int rv = 0;
		if ( stmt == null ) {
			getStatement();
		}
		debug(this, true, sql, true);
		cm.addWaitDb();
		java.util.Date date = null;
		if(DBMGR_TIME) {
			date = new java.util.Date();
		}
		try {
			rv = stmt.executeUpdate(sql);
		}
		catch(SQLException e) {
			if(e.toString().indexOf("socket write error")!=-1)  {
				replaceConnection();
				getStatement();
				rv = stmt.executeUpdate(sql);
			}
			else {
				throw e;
			}
		}
		finally{
			if(DBMGR_TIME) {
				printDuration(sql, date);
			}
			cm.delWaitDb();
		}
		relConnection();
		return rv;
	}

	public int executeUpdate(SQLObj sqlObj) throws SQLException {
		int rv = 0;
		if (sqlObj.isWhereClause()) {
			throw new IllegalArgumentException(
					"executeUpdate requires sqlObj to be a full SQL statement");
		}

		getConnection();
		String sql = sqlObj.toString();
		debug(this, true, sql, true);
		if (!sqlObj.isPreparedStatement())	{
			if(stmt == null) {
				getStatement();
			}
			cm.addWaitDb();

			Date date = null;
			if(DBMGR_TIME) {
				date = new Date();
			}

			try {
				rv = stmt.executeUpdate(sql);
			}
			catch (SQLException e){
				if (e.toString().indexOf("socket write error") != -1)	{
					replaceConnection();
					getStatement();
					rv = stmt.executeUpdate(sql);
				}
				else	{
					throw e;
				}
			}
			finally{
				if (DBMGR_TIME)	{
					printDuration(sql, date);
				}
				cm.delWaitDb();
			}
		}
		else {
			PreparedStatement ps = getPStatement(sql);

			sqlObj.setPsValues(ps);
			debug(this, true, sqlObj);
			cm.addWaitDb();
			Date date = null;
			if (DBMGR_TIME)	{
				date = new Date();
			}
			try {
				rv = ps.executeUpdate();
			}
			catch (SQLException e)	{
				if (e.toString().indexOf("socket write error") != -1)	{
					replaceConnection();
					ps = getPStatement(sql);
					sqlObj.setPsValues(ps);

					rv = ps.executeUpdate();
				}
				else	{
					throw e;
				}
			}
			finally	{
				if (DBMGR_TIME)	{
					printDuration(sql, sqlObj, date);
				}
				cm.delWaitDb();
			}
		}
		relConnection();

		return rv;
	}

	public int executeUpdate(String sql,Object arg) throws SQLException {
		Object[]args = {arg};
		return executeUpdate(sql, args);
	}

	public int executeUpdate(String sql,Object[] args) throws SQLException {
		return executeUpdate(sql, args, null);
	}

	public int executeUpdate(String sql,Object[] args, int[] argvc) throws SQLException {
		int rv = 0, i = 0;

		getConnection();
		debug(this, true, sql, true);
		PreparedStatement ps = getPStatement(sql);

		for(i=0; i < args.length; i++) {
			if(argvc == null) {
				SQLObjUtils.setPsValue(ps, i+1, args[i], false);
			}
			else {
				SQLObjUtils.setPsValue(ps, i+1, args[i], argvc[i], false, 0);
			}
		}
		debug(this, true, args);
		cm.addWaitDb();
		long dur = 0;
		if(DBMGR_TIME) {
			Date date = new java.util.Date();
			dur = date.getTime();
		}
		try {
			rv = ps.executeUpdate();
		}
		catch(SQLException e) {
			if(e.toString().indexOf("socket write error")!=-1)  {
				replaceConnection();
				ps = getPStatement(sql);
				for(i=0; i < args.length; i++) {
					SQLObjUtils.setPsValue(ps, i+1, args[i], false);
				}
				rv = ps.executeUpdate();
			}
			else {
				throw e;
			}
		}
		finally{
			if(DBMGR_TIME) {
				Date date = new java.util.Date();
				dur = date.getTime() - dur;
				Log.log(this, sql + "\nDuration: " + dur);
			}
			cm.delWaitDb();
		}
		relConnection();

		return rv;
	}

	/**
	 * Each supported database has its own current-time query; null is returned if the query fails
	 * or gives no row.
	 */
	public Timestamp getDbDate() {
		Timestamp ts = null;
		String sql = null;
		if (dbMgrType == MS_SQL) {
			sql = "SELECT GETDATE()";
		}
		else if (dbMgrType == ORACLE) {
			sql = "SELECT SYSDATE FROM DUAL";
		}
		else if (dbMgrType == POSTGRESQL) {
			sql = "SELECT CURRENT_TIMESTAMP";
		}
		try {
			ResultSet rs = executeQuery(sql);
			if(rs.next()) {
				ts = rs.getTimestamp(1);
			}
			relConnection();
		}
		catch (SQLException e) {
			Log.log(this, "ERROR: Unable to get DB time: "
					+ e.toString() + "\n" + sql,
					4, 16912);
		}
		return ts;
	}

	/**
	 * Oracle gets name(a, b); MS SQL gets "execute name a, b". Arguments are inserted as given, so
	 * string values must already be quoted.
	 */
	public void callProcedure(String name, String args[])
			throws SQLException {
		int i = 0;
		String stsql = null;

		switch (dbMgrType) {
			case ORACLE:   // ORACLE
				stsql = name + "(";
				if (args != null) {
					for (i = 0; i < args.length; i++) {
						stsql += (i > 0 ? ", " : "") + args[i];
					}
				}
				stsql += ")";
				break;

			case MS_SQL:   // MS_SQL
				stsql = "execute "+name;
				if (args != null) {
					for (i = 0; i < args.length; i++) {
						stsql += (i > 0 ? ", " : " ") + args[i];
					}
				}
				break;

			default:
				throw new UnsupportedOperationException(
						"DB.callProcedure does not support DB type " +
								dbMgrType);
		}

		debug(this, true, stsql, true);
		if (con == null) {
			getConnection();
		}
		CallableStatement cs = con.prepareCall(stsql);
		try {
			cs.executeUpdate();
		}
		catch (SQLException e) {
			if (e.toString().indexOf("socket write error") != -1)	{
				replaceConnection();
				cs = con.prepareCall(stsql);
				cs.executeUpdate();
			}
			else	{
				throw e;
			}
		}
	}

	/**
	 * Starts a transaction for the current database connection. Returns true if successful,
	 * false otherwise.
	 */
	public boolean startTransaction() {
		try {
			if (con == null) {
				getConnection();
			}
			keepCon = true;
			// Auto-commit already off means a transaction is running, so a second start is
			// refused.
			if (con.getAutoCommit()) {
				con.setAutoCommit(false);
				transaction = true;
				return true;
			}
			Log.log(this, "ERROR: Unable to start transaction, transaction in progress",
					4, 16912);
		}
		catch (SQLException e) {
			Log.log(this, "SQLException: " + e.getMessage(), 4, 2576);
		}
		return false;
	}

	/**
	 * Commits a transaction for the current database connection. Returns true if successful,
	 * false otherwise.
	 */
	public boolean commitTransaction() {
		if (con == null) {
			Log.log(this, "ERROR: Unable to commit transaction, no transaction in progress",
					4, 16912);
			return false;
		}
		try	{
			if (!con.getAutoCommit()) {
				con.commit();
				con.setAutoCommit(true);
				keepCon = false;
				relConnection();
				transaction = false;
				return true;
			}
			Log.log(this, "ERROR: Unable to commit transaction, no transaction in progress",
					4, 16912);
		}
		catch (SQLException e) {
			Log.log(this, "SQLException: " + e.toString(), 4, 2576);
		}
		return false;
	}

	/**
	 * Rollbacks a transaction for the given database connection. Returns true if successful,
	 * false otherwise.
	 */
	public boolean rollbackTransaction() {
		if (con == null) {
			Log.log(this, "ERROR: Unable to rollback transaction, no transaction in progress",
					4, 16912);
			return false;
		}
		try {
			if (!con.getAutoCommit()) {
				con.rollback();
				con.setAutoCommit(true);
				keepCon = false;
				relConnection();
				transaction = false;
				return true;
			}
			Log.log(this, "ERROR: Unable to rollback transaction, no transaction in progress",
					4, 16912);
		}
		catch (SQLException e) {
			Log.log(this, "SQLException: " + e.toString(), 4, 2576);
		}
		return false;
	}

	public boolean inTransaction() {
		return transaction;
	}

	public void keepConnection(boolean keepit) {
		keepCon = keepit;
	}

	public void close() {
		keepCon = false;
		relConnection();
	}

	/**
	 * A row limit lives on this handle's statements, so the connection is kept while a limit above
	 * 0 is set and released to the pool again at 0.
	 */
	public void setMaxRows(int max) {
		try {
			if(stmt == null) {
				getStatement();
			}
			if(max > 0) {
				keepConnection(true);
			}
			else {
				keepConnection(false);
			}
			stmt.setMaxRows(max);
			maxRows = max;
		}
		catch (SQLException e) {
			Log.log(this, "Unable to set MaxRows for the JDBC Database "
					+ e.toString(), 4, 2576);
		}
	}

	public int getMaxRows() {
		return maxRows;
	}

	/**
	 * Prints the SQL when debug is "sql", "stack" or the query/update specific setting; the stack
	 * settings add the calling stack trace.
	 */
	public static void debug(Object query, boolean update, String sql,
							 boolean stack) {
		String sq = update ? "sqlUpdate" : "sqlQuery";
		String st = update ? "stackUpdate" : "stackQuery";

		boolean ss = stack && (DBMGR_DEBUG.equals("stack")
							   || DBMGR_DEBUG.equals(st));

		if (DBMGR_DEBUG.equals("sql")
			|| DBMGR_DEBUG.equals(sq)
			|| DBMGR_DEBUG.equals("stack")
			|| DBMGR_DEBUG.equals(st) ) {
			if (ss == true) {
				System.out.println("DB:"
								   + StackTrace.get(sql));
			}
			else {
				System.out.println("DB:" + sql);
			}
		}
	}

	public static void debug(Object query, boolean update, SQLObj sqlObj) {
		String sq = update ? "sqlUpdate" : "sqlQuery";

		if (DBMGR_DEBUG.equals("sql")
			|| DBMGR_DEBUG.equals(sq) ) {
			System.out.println("DB:" + sqlObj.showValues());
		}
	}

	/**
	 * Each argument is printed with toString, so a null argument fails here under sql debug.
	 */
	public static void debug(Object query, boolean update, Object[] args) {
		String sq = update ? "sqlUpdate" : "sqlQuery";

		if (DBMGR_DEBUG.equals("sql")
			|| DBMGR_DEBUG.equals(sq) ) {

			String s = "";
			for(int i=0; i<args.length; i++) {
				if(i>0) {
					s += ", ";
				}
				s += args[i].toString();
			}
			System.out.println("DB:" + s);
		}
	}

	/**
	 * Null entries add nothing to the size estimate but are still appended, as the text "null".
	 */
	public static String buildList(String[] l) {
		int size = 0;
		if(l.length > 0) {
			int i = 0;
			for(i=0; i < l.length; i++) {
				if(l[i] != null) {
					size += (l[i].length() + 2);
				}
			}
			StringBuilder rv = new StringBuilder(size);
			rv.append(l[0]);
			for(i=1; i < l.length; i++)	{
				rv.append(", ");
				rv.append(l[i]);
			}
			return rv.toString();
		}
		else {
			return "";
		}
	}

	public static String buildValueList(String[] l) {
		StringBuilder sb = new StringBuilder(50);
		if(l.length > 0) {
			sb.append("'" + quotes(l[0]) + "'");
			for(int i = 1; i < l.length; i++) {
				if(l[i] != null) {
					sb.append(", '");
					sb.append(quotes(l[i]));
					sb.append("'");
				}
				else {
					sb.append(", null");
				}
			}
		}
		return sb.toString();
	}

	public static String buildAssignList(String[] l1, String[] l2) {
		StringBuilder sb = new StringBuilder();
		if(l1.length > 0) {
			if(l2[0] != null) {
				sb.append(l1[0]);
				sb.append(" = '");
				sb.append(quotes(l2[0]));
				sb.append("'");
			}
			else {
				sb.append(l1[0]);
				sb.append(" = null");
			}
			for(int i = 1; i < l1.length; i++) {
				if(l2[i] != null) {
					sb.append(", ");
					sb.append(l1[i]);
					sb.append(" = '");
					sb.append(quotes(l2[i]));
					sb.append("'");
				}
				else {
					sb.append(", ");
					sb.append(l1[i]);
					sb.append(" = null");
				}
			}
		}
		return sb.toString();
	}

	public static String buildAssignList(String[] l) {
		StringBuilder sb = new StringBuilder();
		if(l.length > 0) {
			sb.append(l[0]);
			sb.append(" = ?");
			int i = 0;
			for(i=1; i < l.length; i++)	{
				sb.append(", ");
				sb.append(l[i]);
				sb.append(" = ?");
			}
		}
		return sb.toString();
	}

	public static String buildAndList(String[] l) {
		StringBuilder sb = new StringBuilder();
		if(l.length > 0) {
			sb.append(l[0]);
			sb.append(" = ?");
			int i = 0;
			for(i=1; i < l.length; i++) {
				sb.append(" AND ");
				sb.append(l[i]);
				sb.append(" = ?");
			}
		}
		return sb.toString();
	}

	/**
	 * Each pair becomes key = 'value', or key = null for a null value, joined with AND; the arrays
	 * must be the same length.
	 */
	public static String buildAndList(String[] keys, String[] vals) {
		if(vals.length != keys.length) {
			throw new IllegalArgumentException(
				"DB.buildAndList: Incorrect number of value elements");
		}
		StringBuilder sb = new StringBuilder();
		if(keys.length > 0) {
			if(vals[0] != null) {
				sb.append(keys[0]);
				sb.append(" = '");
				sb.append(quotes(vals[0]));
				sb.append("'");
			}
			else {
				sb.append(keys[0]);
				sb.append(" = null");
			}
			for(int i = 1; i < keys.length; i++) {
				if(vals[i] != null) {
					sb.append(" AND ");
					sb.append(keys[i]);
					sb.append(" = '");
					sb.append(quotes(vals[i]));
					sb.append("'");
				}
				else {
					sb.append(" AND ");
					sb.append(keys[i]);
					sb.append(" = null");
				}
			}

		}
		return sb.toString();
	}

	/**
	 * keys holds the vals1 names first, then the vals2 names, so keys.length must equal the two
	 * lengths added together.
	 */
	public static String buildAndList(String[] keys, String[] vals1, String[] vals2) {
		if(vals2 ==  null) {
			return buildAndList(keys, vals1);
		}
		if((vals1.length + vals2.length) != keys.length) {
				throw new IllegalArgumentException(
						"DB.buildAndList: Incorrect number of value elements");
		}
		StringBuilder sb = new StringBuilder();
		if(keys.length > 0) {
			if(vals1.length > 0) {
				if(vals1[0] != null) {
					sb.append(keys[0]);
					sb.append(" = '");
					sb.append(quotes(vals1[0]));
					sb.append("'");
				}
				else {
					sb.append(keys[0]);
					sb.append(" = null");
				}
				for(int j=1; j < vals1.length; j++) {
					if(vals1[j] != null) {
						sb.append(" AND ");
						sb.append(keys[j]);
						sb.append(" = '");
						sb.append(quotes(vals1[j]));
						sb.append("'");
					}
					else {
						sb.append(" AND ");
						sb.append(keys[j]);
						sb.append(" = null");
					}
				}
				// The vals2 names start at keys[vals1.length].
				for(int j=0; j < vals2.length; j++) {
					if(vals2[j] != null) {
						sb.append(" AND ");
						sb.append(keys[j+vals1.length]);
						sb.append(" = '");
						sb.append(quotes(vals2[j]));
						sb.append("'");
					}
					else {
						sb.append(" AND ");
						sb.append(keys[j+vals1.length]);
						sb.append(" = null");
					}
				}
			}
			else {
				if(vals2[0] != null) {
					sb.append(keys[0]);
					sb.append(" = '");
					sb.append(quotes(vals2[0]));
					sb.append("'");
				}
				else {
					sb.append(keys[0]);
					sb.append(" = null");
				}
				for(int j=1; j < vals2.length; j++) {
					if(vals2[j] != null) {
						sb.append(" AND ");
						sb.append(keys[j]);
						sb.append(" = '");
						sb.append(quotes(vals2[j]));
						sb.append("'");
					}
					else {
						sb.append(" AND ");
						sb.append(keys[j]);
						sb.append(" = null");
					}
				}
			}

		}
		return sb.toString();
	}

	/**
	 * The array is key, then keys, then one null slot when addComma is set; key and keys may each
	 * be null and are then left out.
	 */
	public static String[] buildKeys(String key, String[] keys, boolean addComma) {
		int len = 0, st = 0;
		if(keys != null) {
			len += keys.length;
		}
		if(key != null) {
			len++;
		}
		if(addComma == true) {
			len++;
		}
		String[] rv = new String[len];
		if(key != null) {
			st = 1;
			rv[0] = key;
		}
		for(int i=0; keys != null && i < keys.length; i++) {
			rv[i+st] = keys[i];
		}
		return rv;
	}

	/**
	 * An empty array gives an empty array rather than failing.
	 */
	public static String[] skipFirst(String[] l) {
		int len = l.length;
		if(len > 0) {
			len--;
		}
		String[] rv = new String[len];
		for(int i = 0; i < len; i++) {
			rv[i] = l[i+1];
		}
		return rv;
	}

	/**
	 * Buffers a single quote with a single quote to escape quote for db.
	 * @param s - string to buffer
	 * @return string buffered with a single quote
	 **/
	public static String quotes(String s) {
		if(s == null) {
			return "''";
		}
		StringBuilder rv = new StringBuilder(s.length() + 5);
		rv.append("'");
		for(int i=0; i < s.length(); i++) {
			rv.append(s.charAt(i));
			if(s.charAt(i) == '\'') {
				rv.append('\'');
			}
		}
		rv.append("'");
		return rv.toString();
	}

	/**
	 * Buffers a single quote with a single quote to escape quote for db and
	 * adds an N in front of the quote to indicate unicode.
	 * @param s - string to buffer
	 * @return string buffered with a single quote
	 **/
	public static String quotesUni(String s) {
		StringBuilder rv = new StringBuilder();
		if(dbMgrType == ORACLE) {
			rv.append("N");
		}
		if(s == null) {
			rv.append("''");
			return rv.toString();
		}
		rv.append("'");
		for(int i=0; i < s.length(); i++) {
			rv.append(s.charAt(i));
			if(s.charAt(i) == '\'') {
				rv.append('\'');
			}
		}
		rv.append("'");
		return rv.toString();
	}

	/**
	 * Gets the string from the result set at position 'num'.  NULL
	 * values are returned as empty strings.
	 * @return string or empty string if null.
	 **/
	public static String getString(ResultSet rs, int num) throws SQLException {
		String s = rs.getString(num);
		if(s == null) {
			s = "";
		}
		return s;
	}

	public static int getDbMgrType() {
		return dbMgrType;
	}

	public static boolean skipIdentityField() {
		return skipIdField;
	}

	/**
	 * Only MS SQL gets nvarchar; PostgreSQL and Oracle use plain varchar.
	 */
	public static String getUnicodeType() {
		return (dbMgrType == POSTGRESQL || dbMgrType == ORACLE) ? "varchar" : "nvarchar";
	}

	/**
	 * The MS SQL collation is case-sensitive (CS); the NoCase variant below uses CI and has no
	 * PostgreSQL or Oracle form.
	 */
	public static String getCollating() {
		return (dbMgrType == POSTGRESQL || dbMgrType == ORACLE)
			   ? "" : "COLLATE SQL_Latin1_General_CP1_CS_AS";
	}

	public static String getCollatingNoCase() {
		if (dbMgrType == POSTGRESQL || dbMgrType == ORACLE) {
			throw new UnsupportedOperationException(
					"ORACLE and POSTGRESQL do not yet support case insensitive tables");
		}
		return "COLLATE SQL_Latin1_General_CP1_CI_AS";
	}

	/**
	 * Renders up to maxLength bytes as a literal: B'...' with 8 bits per byte for PostgreSQL,
	 * 0x... with 2 hex digits for the others.
	 */
	public static String bytesToString(byte[] array, int maxLength) {
		if (array == null) {
			return null;
		}
		StringBuilder rv = new StringBuilder();
		if(getDbMgrType() == DB.POSTGRESQL) {
			rv.append("B'");
			String padding = "00000000";
			for(int i=0; i < array.length && i < maxLength; i++) {
				// Negative bytes widen to a 32-bit int, so only the last 8 bits are kept: -1 gives
				// 32 ones, cut to 11111111; 5 gives 101, padded to 00000101.
				String str = Integer.toBinaryString(array[i]);
				if(str.length() == 8) {
					rv.append(str);
				}
				else if (str.length() < 8) {
					rv.append(padding.substring(0, 8 - str.length()));
					rv.append(str);
				}
				else {
					rv.append(str.substring(str.length() - 8));
				}
			}
			rv.append("'");
		}
		else {
			rv.append("0x");
			for(int i=0; i < array.length && i < maxLength; i++) {
				// Same rule in hex: -1 gives ffffffff, cut to ff; 10 gives a, padded to 0a.
				String str = Integer.toHexString(array[i]);
				if(str.length() == 2) {
					rv.append(str);
				}
				else if (str.length() == 1) {
					rv.append("0");
					rv.append(str);
				}
				else {
					rv.append(str.substring(str.length() - 2));
				}
			}
		}
		return rv.toString();
	}

	/**
	 * Takes the length from every digit in len, so "varchar(40)" gives 40. With no digits, or
	 * digits too long for an int, the length is 0 and the result is empty; a string shorter than
	 * the length is returned whole.
	 */
	public static String truncate(String st, String len)
	{
		if(st == null) {
			return "";
		}
		StringBuilder clen = new StringBuilder();
		int l = 0;
		for(int i=0; i < len.length(); i++) {
			if(Character.isDigit(len.charAt(i))) {
				clen.append(len.charAt(i));
			}
		}
		try {
			if(clen.length() > 0) {
				l = Integer.parseInt(clen.toString());
			}
		}
		// let l be 0 if could not be parsed to an int
		catch (NumberFormatException e) {
		}
		if(l > st.length()) {
			return st;
		}
		return st.substring(0, l);
	}

	/**
	 * 3 gives " ? , ? , ? "; 0 gives an empty string.
	 */
	public static String buildParamList(int count) {
		StringBuilder sb = new StringBuilder(count * 4);
		for(int i=0; i < count; i++) {
			if(i > 0) {
				sb.append(",");
			}
			sb.append(" ? ");
		}
		return sb.toString();
	}

	public static String dateDiff(String start, String end) {
		String sql = null;
		switch (dbMgrType) {
			case MS_SQL:
				sql = "DATEDIFF(second, " + start + ", " + end + ")";
				break;
			case POSTGRESQL:
				// age(end, start) keeps the end-minus-start order of the other branches, so a
				// later end gives a positive number.
				sql = "extract( epoch from age(" + end + ", " + start + "))";
				break;
			case ORACLE:
				// Oracle date subtraction yields days, so the difference is scaled by 86400
				// seconds per day (86400000 ms in dateDiffMsec).
				sql = "((" + end + " - " + start + ")*86400)";
				break;
			default:
				throw new IllegalArgumentException(
						"DB.dateDiff: illegal  dbMgrType: " + dbMgrType);
		}
		return sql;
	}

	public static String dateDiffMsec(String start, String end) {
		String sql = null;
		switch (dbMgrType) {
			case MS_SQL:
				sql = "DATEDIFF(millisecond, " + start + ", " + end + ")";
				break;
			case POSTGRESQL:
				sql = "(extract( epoch from age(" + end + ", " + start + ")) * 1000)";
				break;
			case ORACLE:
				sql = "((" + end + " - " + start + ")*86400000)";
				break;
			default:
				throw new IllegalArgumentException(
						"DB.dateDiff: illegal  dbMgrType: " + dbMgrType);
		}
		return sql;
	}

	/**
	 * PostgreSQL has no quoting form here and is rejected.
	 */
	public static String elemQuote(String name) {
		String sql = null;
		switch (dbMgrType) {
		case MS_SQL:
			sql = "[" + name + "]";
			break;
		case ORACLE:
			sql = "\"" + name + "\"";
			break;
		default:
			throw new IllegalArgumentException(
					"DB.elemQuote: illegal  dbMgrType: " + dbMgrType);
		}
		return sql;
	}

	/**
	 * Builds the driver URL three ways: NetDirect puts credentials and database into the URL,
	 * PostgreSQL uses //host:port/name, and the rest use jdbcPath@host:port[:name].
	 */
	private static Connection getNewConnection() throws SQLException {

		Connection con = null;
		try {
			Class cs = Class.forName(jdbcDriver);
			// The Oracle driver class is also registered explicitly with DriverManager before use.
			if(dbMgrType == ORACLE) {
				DriverManager.registerDriver((Driver)cs.newInstance());
			}
			String url = null;
			if (jdbcDriver.equals(NETDIRECT_DRIVER)) {
				url = jdbcPath + "//" + dbHost + ":" + dbPort + "/user=" + dbUser.trim() + "/password=" + dbPassword;
				if (dbName != null && !dbName.trim().equals("")) {
					url += "/database=" + dbName.trim();
				}
				con = ((Driver)cs.newInstance()).connect(url, new Properties());
			}
			else if(dbMgrType == POSTGRESQL) {
				url = jdbcPath + "//" + dbHost + ":" +dbPort + "/" + dbName;
				con = DriverManager.getConnection(url, dbUser, dbPassword);
			}
			else {	// host:port[:database] style URL
				url = jdbcPath + "@" + dbHost + ":" + dbPort;
				if (dbName != null && !dbName.trim().equals("")) {
					url += ":" + dbName.trim();
				}
				con = DriverManager.getConnection(url, dbUser, dbPassword);
			}
			return con;
		}
		catch (Exception ex) {
			String s = ex.toString();
			// mask the password if it appears in the error text
			int i = s.indexOf(dbPassword);
			if(i != -1) {
				// Any occurrence of the password in the error text is replaced by asterisks before
				// it is put in the thrown exception.
				s = s.substring(0, i) + "******" + s.substring(i + dbPassword.length());
			}
			String str = null;
			if(jdbcType == 1) {
				str = "Unable to access the ODBC Data Source " + dbName;

			}
			else {
				str = "Unable to access the Database " + dbName + " via JDBC";
			}
			String state = null;
			if(ex instanceof SQLException) {
				state = ((SQLException)ex).getSQLState();
			}
			// The SQL state of the original error is carried over so callers can still test it.
			throw new SQLException(str + ": " + s, state);
		}
	}

	/**
	 * Fills the pool to dbMgrConnections before the first checkout, then takes a connection; does
	 * nothing when this handle already holds one.
	 */
	public void getConnection() throws SQLException {
		if(con == null) {
			while (connAllSize < dbMgrConnections) {
				addConnection();
			}
			getPoolConnection();
		}
	}

	private void addConnection() throws SQLException {
		synchronized(connAll) {
			Connection newCon = getNewConnection();
			connAll.add(newCon);
			connList.add(newCon);
			connAllSize = connAll.size();
		}
		cm.addConnection();
	}

	/**
	 * Hands this handle an idle pooled connection, waiting or growing the pool when none is free;
	 * sets con and counts it as in use.
	 */
	private void getPoolConnection() throws SQLException {
		do {
			// The wait grows with pool size: 5 connections gives 50 ms. Once the pool has reached
			// MAX_CONNECTIONS the length is 0, which Object.wait treats as "wait until notified",
			// so a caller then blocks until relConnection calls notify.
			int waitLen = (connAllSize >= MAX_CONNECTIONS
						   ? 0 : WAIT_PER_CONN * connAllSize);
			synchronized (connList) {
				if (connList.size() == 0) {
					try {
						cm.addWaitDbConn();
						try {
							connList.wait(waitLen);
						}
						finally{
							cm.delWaitDbConn();
						}
					}
					catch (InterruptedException ie) {
					}
				}
				// Below the cap, an empty pool grows by one instead of making the caller wait
				// again.
				if (connList.size() == 0 && connAllSize < MAX_CONNECTIONS) {
					addConnection();
				}
				if(connList.size() > 0) {
					con = (Connection)connList.get(0);
					connList.remove(0);
					cm.addConnectionInUse();
					if(con.isClosed()) {
						throw new RuntimeException("Connection in pool is closed");
					}
				}
			}
		}
		while (connAllSize >= MAX_CONNECTIONS && con == null);
		if(DBMGR_DEBUG.equals("connections") ) {
			connReport.println("Get " + con.hashCode() + " connAllSize = " + connAllSize +
					" in use = " + (connAllSize - connList.size()) + "\n" + StackTrace.get());
		}
	}

	/**
	 * A kept connection (keepCon, set by transactions and setMaxRows above 0) stays with this
	 * handle; otherwise the statements are closed and the connection is returned to the free list,
	 * waking one waiting caller.
	 */
	public void relConnection() {
		if (con != null && keepCon == false) {
			try {
				closeStatement();
				closePStatement();
				if(DBMGR_DEBUG.equals("connections") ) {
					connReport.println("Release " + con.hashCode() + " " +
							StackTrace.get());
				}
				synchronized (connList) {
					connList.add(con);
					cm.delConnectionInUse();
					connList.notify();
					con = null;
				}
			}
			catch (SQLException e) {
				Log.log(this, "Unable to release the DB connection: " + e.toString(),
						4, 2576);
			}
		}
	}

	/**
	 * Swaps the broken in-use connection for a new one in connAll. It is not in connList while in
	 * use, so it returns to the free list only through relConnection, which then adds the new
	 * connection.
	 */
	private void replaceConnection() throws SQLException {
		if(con == null) {
			throw new IllegalStateException("replaceConnection has no current connection");
		}
		synchronized (connAll) {
			int count = connAll.indexOf(con);
			if(count == -1) {
				throw new IllegalStateException("replaceConnection cannot find the current connection");
			}
			con = null;
			connAll.remove(count);
			connAllSize = connAll.size();

			con = getNewConnection();

			// The old Statement belonged to the dropped connection; clearing it makes the callers'
			// getStatement build one on the new connection.
			stmt =  null;
			connAll.add(con);
			connAllSize = connAll.size();
		}
	}

	public Statement getStatement() throws SQLException {
		if (con == null) {
			getConnection();
		}
		closeStatement();
		stmt = con.createStatement();
		return stmt;
	}

	public PreparedStatement getPStatement(String sql) throws SQLException {
		closePStatement();
		// maxRows is applied to each new prepared statement, since a limit set through setMaxRows
		// only reaches the plain Statement.
		pstmt = con.prepareStatement(sql);
		pstmt.setMaxRows(maxRows);
		return pstmt;
	}

	public void closeStatement() throws SQLException {
		if (stmt != null) {
			stmt.close();
		}
		stmt = null;
	}

	public void closePStatement() throws SQLException {
		if (pstmt != null) {
			pstmt.close();
		}
		pstmt = null;
	}

	/**
	 * Returns a connection still held by a discarded handle to the pool, even one kept by keepCon.
	 */
	protected void finalize() throws java.sql.SQLException, Throwable {
		keepCon = false;
		relConnection();
		super.finalize();
	}

	protected static void printDuration(String sql, java.util.Date date) {
		printDuration(sql, null, date);
	}

	/**
	 * Each logged timing gets the next number from the shared counter, so lines from different
	 * threads can be told apart.
	 */
	protected static void printDuration(String sql, SQLObj values,
										java.util.Date st) {
		synchronized (counter) {
			int i = counter.intValue();
			counter = new Integer(++i);
			String tag = "[tag] " + i;
			String s = tag + " - " + sql;
			if(values != null && values.isPreparedStatement()) {
				s += "\n" + values.showValues();
			}
			Date nw = new java.util.Date();
			long long1 = nw.getTime() - st.getTime();
			Log.log(null, s + "\nDuration: " + long1);
		}
	}

}
