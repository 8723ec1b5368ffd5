/*
 * Manages the application's embedded Derby database. start sets the Derby system home directory
 * and loads the embedded driver. initStrategy and initLogFileName later read that home property.
 * initialize opens the database; only when Derby reports it missing does it choose between
 * creating it from the init script and restoring it from the backup directory, based on which
 * folders exist on disk. backup and restore share one backup location, and queryAnalyzer runs ij
 * scripts against the same database. Each public call opens its own connection and closes it
 * before returning.
 */
package net.syralia.util.db;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import net.syralia.util.PropertyConstants;
import net.syralia.util.log.Log;

import org.apache.derby.tools.ij;

/**
 * This singleton facilitates maintaining derby as an embedded database for 
 * embrace. 
 *
 */
public class DerbyManager implements PropertyConstants 
{

	/**
	 * Derby's system property naming the directory that holds its databases; initStrategy and
	 * initLogFileName read it.
	 */
	public static final String DERBY_SYSTEM_HOME_PROP = "derby.system.home";
	/**
	 * SQL state that initialize treats as "database not found"; it is the only failure that leads
	 * to create or restore.
	 */
	public static final String SQL_STATE_DATABASE_NOT_FOUND = "XJ004";
	/**
	 * Script file name, looked up by initDatabase under the db subdirectory of
	 * embrace.application.home.
	 */
	public static final String DERBY_INIT_SCRIPT = "initDBderbyDMS.sql";
	
	/**
	 * Created lazily on the first getInstance call; nothing else assigns it.
	 */
	private static DerbyManager instance;
	
	/**
	 * Result of initStrategy, chosen from whether the database folder and its backup copy exist on
	 * disk.
	 */
	private enum INIT_ACTION
	{
		CONNECT,
		CREATE,
		RESTORE
	}
	
	private DerbyManager()
	{
	}
	
	
	public static DerbyManager getInstance()
	{
		if(instance == null)
		{
			instance = new DerbyManager();
		}
		return instance;
	}
	

	/**
	 * Returns false only when the embedded driver class cannot be loaded. The home directory is
	 * set first so Derby finds the property when its driver boots.
	 */
	public boolean start()
	{
		try
		{
			this.initDerbySystemHome();
			Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
			return true;
		}
		catch (ClassNotFoundException e)
		{
			return false;
		}
		
	}
	
	
	public void stop()
	{
	}
	
	
	/**
	 * The method initializes the embedded database.
	 * 
	 * @return TRUE if successful, FALSE otherwise
	 */
	public boolean initialize()
	{
		
		boolean success = false;
		
		String dbUrl = DB.DB_NAME;
		Connection conn = null;
		
		try
		{
			// A plain connect with no create attribute, so a missing database fails with the
			// not-found state instead of being silently created empty.
			conn = DriverManager.getConnection("jdbc:derby:" + dbUrl);
			success = true;
		}
		catch(SQLException dbEx)
		{
			//check if database exists
			if(DerbyManager.SQL_STATE_DATABASE_NOT_FOUND.equals(dbEx.getSQLState()))
			{
				// CONNECT here means the database folder exists although Derby reported it
				// missing; no further attempt is made and false is returned.
				switch(this.initStrategy())
				{
					case CONNECT:
						break;
					case CREATE:
						success = this.createDatabase(dbUrl);
						break;
					case RESTORE:
						success = this.restore();
						break;
				}
			}
			else
			{	
				// Appends the message of the first chained exception, if any, so both the log
				// entry and the thrown exception carry it.
				String errMsg = dbEx.getMessage();
				if(dbEx.getNextException() != null) 
				{
					errMsg += dbEx.getNextException().getMessage();
				}
				
				Log.log( this, errMsg , Log.SEV_MAJOR, Log.KYW_DATABASE );
				// Any failure other than not-found leaves as an unchecked exception instead of a
				// false result.
				throw new DbUnavailableException(errMsg);
			}
		}
		finally
		{
			if(conn != null)
			{
				try
				{
					conn.close();
				}catch(SQLException sqlEx)
				{
					/** OK */
				}
			}
		}
		
		return success;
	}
	
	
	/**
	 * The method backs up the embedded database in the backup location.
	 *
	 * @return TRUE if successful, FALSE otherwise
	 */
	public boolean backup()
	{
		
		// Derby's backup procedure writes the copy into a subdirectory named after the database
		// inside the given directory, which is why restore appends DB_NAME to the location.
		final String BACKUP_CALL = "CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)";
		
		String backupDir = this.getBackupLocation();
		String connURL = DB.JDBC4_PATH + DB.DB_NAME;
		
		Connection conn = null;
		try
		{
			conn = DriverManager.getConnection(connURL);
			CallableStatement cs = conn.prepareCall (BACKUP_CALL);
			cs.setString(1, backupDir);
			cs.execute();
			cs.close();

		}catch(SQLException sqlEx)
		{
			String errMsg = "Database backup unexpected exception: " + sqlEx.getMessage();
			// Failures are logged and reported as false; the connection is still closed in
			// finally.
			Log.log( instance, errMsg , Log.SEV_MINOR, 17 );
			return false;

		}finally 
		{
			try 
			{
				if(conn != null)
					conn.close();
			}
			catch (Exception e) 
			{
				/** OK **/
			} 
		}
		return true;
	}	
	
	
	/**
	 * Restores the embedded database from the backup location. 
	 * 
	 * @return TRUE if successful, FALSE otherwise
	 */
	public boolean restore()
	{
		// restoreFrom makes Derby rebuild the database from the copy at that path. For example,
		// location /app/db/derby/backup and database name X give
		// restoreFrom=/app/db/derby/backup/X.
		String URL = DB.JDBC4_PATH + DB.DB_NAME + ";restoreFrom=" + this.getBackupLocation() + File.separator + DB.DB_NAME;
		
		Connection conn = null;
		
		try
		{
			// The connection is opened only for the restore it triggers and is closed right away.
			conn = DriverManager.getConnection(URL);

		}catch(SQLException sqlEx)
		{
			String errMsg = "Database restore unexpected exception: " + sqlEx.getMessage();
			Log.log( instance, errMsg, Log.SEV_MINOR, 17 );
			return false;

		}finally 
		{
			try 
			{
				if (conn != null) conn.close();

			}
			catch (Exception e) 
			{
				/** OK **/
			} 
		}
		return true;
	}	
	
	
	/**
	 * The method runs database queries read from the given stream.
	 * 
	 * @param queryStream stream from which the queries are to be executed
	 * @param outStream stream receiving the script output
	 * @return TRUE if successful, FALSE otherwise
	 */
	public boolean queryAnalyzer(InputStream queryStream, OutputStream outStream)
	{
		
		boolean success = false;
		
		Connection conn = null;
		
		try
		{
			String URL = "jdbc:derby:" + DB.DB_NAME;
			conn = DriverManager.getConnection(URL);
			// ij.runScript returns the number of failed statements, so only zero counts as
			// success; any exception, including a failed connect, yields false.
			if(ij.runScript(conn, 
						 queryStream,
			             "UTF-8",
			             outStream,
			             "UTF-8") == 0) success = true;

			
		}catch(Exception e)
		{
			success = false;
		}finally 
		{
			try 
			{
				if (conn != null) conn.close();
			}
			catch (Exception e) 
			{
				/** OK **/
			} 
		}
		return success;
	}	
	
	
	/**
	 * Initializes the value of the derby.system.home container. If the parameter
	 * is defined in Java system properties the value is utilized. If not and
	 * if the property embrace.application.home is defined, its "derby" 
	 * sub-directory is utilized. If neither is defined, the property is left
	 * unset and a "derby" directory is created in the current directory.
	 */
	private void initDerbySystemHome()
	{
		
		// An already set derby.system.home is kept as is, and no directory is created for it.
		String value = System.getProperty(DerbyManager.DERBY_SYSTEM_HOME_PROP, "");
		if("".equals(value))
		{
			// Fallback used when embrace.application.home is also absent; in that case the system
			// property stays unset and only the directory is made.
			value = "." + File.separator + "derby";
			String embraceHome = System.getProperty("embrace.application.home", "");
			if(!"".equals(embraceHome))
			{
				value = embraceHome + File.separator + "derby";
				System.setProperty(DERBY_SYSTEM_HOME_PROP, value);
			}
			
			//Create directories if necessary
			File file = new File(value);
			if (!file.exists()) 
			{
				// mkdir creates only the last path level, and its result is ignored.
				file.mkdir();
			}
		}
	}
	
	
	private boolean createDatabase(String dbName)
	{
		int errors = 0;
		// create=true makes Derby create the database if it is absent; initDatabase then fills it.
		String dbUrl = "jdbc:derby:" + dbName + ";create=true";
		boolean success = false;
		Connection conn = null;
		
		try
		{
			conn = DriverManager.getConnection(dbUrl);
			// An SQLException while connecting leaves success false.
			success = this.initDatabase(conn, dbName);
		}
		catch(SQLException sqlEx)
		{
			//TODO log error
		}
		finally
		{
			try
			{
				if(conn != null) conn.close();
			}catch(SQLException sqlEx)
			{
				/** ok*/
			}
		}
		
		return success;
		
	}
	
	
	private boolean initDatabase(Connection conn, String dbName)
	{
		boolean success = false;
		InputStream is = null;
		OutputStream os = null;
		
		String embraceHome = System.getProperty("embrace.application.home", ".");
		String script = embraceHome + File.separator + "db" + File.separator + 
						DerbyManager.DERBY_INIT_SCRIPT ;
		
		File scriptFile = new File(script);
		
		try
		{
			// If the script file is missing, the new database stays empty and false is returned
			// without a log entry.
			if(scriptFile.exists())
			{
				is = this.skipDropTables(script);
				os = new FileOutputStream(this.initLogFileName());
				
				int errors = ij.runScript(conn, is, "UTF-8", os, "UTF-8");
				// Success means the script ran, even when some statements failed; such failures
				// only produce a debug log entry pointing to initSql.log.
				success = true;
				
				if(errors != 0)
				{
					Log.log( this, "Unexpected errors initializing embedded database. See" + this.initLogFileName() + " for details.", Log.SEV_DEBUG, Log.KYW_DATABASE );
				}
				else
				{
					Log.log( this, "Embedded database has been initialized.", Log.SEV_INFO, Log.KYW_DATABASE );
				}
			}
		}
		catch(Exception e)
		{
			Log.log( this, "Unexpected exception initializing embedded database:" + e.getMessage(), Log.SEV_MAJOR, Log.KYW_DATABASE );
		}
		finally 
		{
			try 
			{
				if (is != null) is.close();
			}
			catch (IOException e) 
			{
				/** ok */
			} 
			try 
			{
				if (os != null) os.close();
			}
			catch (IOException e) 
			{
				/** ok */
			} 
		}
		return success;
	}
	
	
	/**
	 * Copies the script into memory, dropping the leading run of lines that start with ';', 'DROP
	 * TABLE' or '-'. The first other line ends that run, and every later line is kept even if it
	 * matches. For example, '-- reset', 'DROP TABLE T;', 'CREATE TABLE T (...)' keeps only the
	 * CREATE line onward. An empty line also ends the run, since it starts with none of the
	 * prefixes.
	 */
	private InputStream skipDropTables(String script) throws Exception
	{
		InputStream is = null;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(baos));
		BufferedReader br = null;
		
		try
		{
			br = new BufferedReader(new InputStreamReader(new FileInputStream(script)));
			
			String line = null;
			boolean start = true;
			
			while((line = br.readLine()) != null)
			{
				//skip the drop tables statements at the beginning of the file
				if(!start ||
				   !(line.startsWith(";") ||
					 line.startsWith("DROP TABLE") ||
					 line.startsWith("-")))
				{
					start = false;
					bw.write(line);
					bw.newLine();
				}
			}
			
			bw.flush();
			is = new ByteArrayInputStream(baos.toByteArray());
			
		}finally
		{
			try 
			{
				if (bw != null) bw.close();
				if (br != null) br.close();
			}
			catch (Exception e) 
			{
				/** ok */
			} 
			
		}
		return is;
	}
	
	
	private String initLogFileName()
	{
		// The init log goes into the Derby home, or the current directory when that property is
		// unset.
		return System.getProperty(DERBY_SYSTEM_HOME_PROP, ".") + File.separator + "initSql.log";
	}
	
	
	/**
	 * Uses server.embedded.db.backup.location.override only when it names an existing, writable
	 * directory. An unset or empty property falls back to the default silently; an unusable
	 * directory, or any exception, logs a warning before falling back.
	 */
	private String getBackupLocation()
	{
        boolean revertToDefault = false;
      
        try
        {
        String backupLoc = System.getProperty( "server.embedded.db.backup.location.override", "" );
            if ( (backupLoc == null) || ("".equals(backupLoc)) )
                return this.getDefaultBackupLocation();
           
            File destDir = new File( backupLoc );
            if ( destDir.isDirectory() && destDir.canWrite() ) 
                return backupLoc;
            
      
            revertToDefault = true;
        }
        catch ( Exception e ) /** ok **/
        {
        	revertToDefault = true;
        }

        if (revertToDefault)
        {
            Log.log( this, "Warning: Backup location override directory is invalid or not writeable. Reverting to default backup location: " + this.getDefaultBackupLocation() , Log.SEV_MINOR, 144 );
        }
        
        return this.getDefaultBackupLocation();
	}
	
	
    private String getDefaultBackupLocation()
    {
      String embraceHome = System.getProperty("embrace.application.home", ".");
      // With embrace.application.home unset this gives ./db/derby/backup, using / as separator.
      return embraceHome + File.separator + "db" + File.separator + "derby" + File.separator + "backup";
    }
    
	
	/**
	 * Decides from the disk alone: no database and no backup gives CREATE, no database but a
	 * backup gives RESTORE, and an existing database folder gives CONNECT whatever the backup
	 * holds.
	 */
	private INIT_ACTION initStrategy()
	{
		File dbFolder = new File(System.getProperty(DERBY_SYSTEM_HOME_PROP) + 
								 File.separator + DB.DB_NAME);
		File backupFolder = new File(this.getBackupLocation() + File.separator + DB.DB_NAME);
		
		if(!dbFolder.exists() && !backupFolder.exists())
		{
			return INIT_ACTION.CREATE;
		}
		else if(!dbFolder.exists() && backupFolder.exists())
		{
			return INIT_ACTION.RESTORE;
		}
		else
		{
			return INIT_ACTION.CONNECT;
		}
	}
	
}
