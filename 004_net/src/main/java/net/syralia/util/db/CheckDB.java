package net.syralia.util.db;

/**
 * this class checks database access and schema version
 */
public class CheckDB {

    // keys to system properties
    private static final String MAJOR = "db.version.major";
    private static final String MINOR = "db.version.minor";

    private static final String OK = "OK";
    private static final String ERR_VERS = "DB versions mismatch: ";
    private static final String ERR_ACC = "DB access error: ";

    /**
     * Checks if compatible DB version.
     *
     * @param dbName name of ODBC or JDBC data source or database
     * @param odbcOrJdbc database manager type (stored in DB.dbMgrType)
     * @param dbUsername database user id
     * @param dbPassword database user password
     * @param jdbcType one of the jdbcTypes as defined in net.syralia.util.db.DB class 
     * @param dbDriver name of the database driver class (used by the jdbcType)
     * @param dbPath path to database driver
     * @param dbHost name of the DB host machine
     * @param dbPort port number to DB
     * @return "OK" if compatible, an error message otherwise
     */
    public static String check(String dbName, int odbcOrJdbc, String dbUsername, String dbPassword,
							   int jdbcType, String dbDriver, String dbPath, String dbHost, int dbPort) {
        // set parameters for connection
        if (jdbcType == 1) {
            // These are static fields on DB, so this check changes connection settings for the
            // whole process.
            DB.ODBC_NAME = dbName;
			DB.JDBC1_DRIVER = dbDriver;
			DB.JDBC1_PATH = dbPath;
		}
        if (jdbcType == 4) {
            DB.DB_NAME = dbName;
			DB.JDBC4_DRIVER = dbDriver;
			DB.JDBC4_PATH = dbPath;
		}

		DB.jdbcType = jdbcType;
        DB.DBMGR_NAME = dbName;
        DB.DB_USERNAME = dbUsername;
        DB.DB_PASSWORD = dbPassword;
		DB.DB_HOST = dbHost;
		// Stored as a String; the + "" turns the int port into its decimal text.
		DB.DB_PORT = dbPort + "";      
		DB.dbMgrType = odbcOrJdbc;

		boolean repl = false;
		String table = null;

		// Set before DB is constructed.
		System.setProperty("server.hasdatabase", "true");

		DB db = new DB();

		try {
			if (!db.ok()) return ERR_ACC;
		} catch (DbUnavailableException e) {
			return ERR_ACC + e.getMessage();
		}

		// check that the database version numbers are the same as current version
		String majorS = System.getProperty(MAJOR, "0");
		String minorS = System.getProperty(MINOR, "0");

		int major = 0;
		int minor = 0;
		try {
			major = Integer.parseInt(majorS);
			minor = Integer.parseInt(minorS);
		} catch (NumberFormatException nfe) {
			// The message shows major and minor, not the text that failed, so it can print 0 for a
			// bad value.
			throw new IllegalArgumentException("Non numeric values for properties " + MAJOR + "=" + major + " and/or " + MINOR + "=" + minor + ".");
		}

		if (!db.checkDB(major, minor)) {
			String msg = ERR_VERS;
			// -1 in schemaMajor means the DB version could not be read.
			if (db.schemaMajor != -1) {
				msg = msg + "Needs DB schema v" + major + "." + minor + ", but actual DB schema is v" + db.schemaMajor + "." + db.schemaMinor;
			} else {
				msg = msg + "Unable to access DB version information.";
			}
			return msg;
		}

		return OK;
	}
}
