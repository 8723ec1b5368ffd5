/*
 * Writes the database settings chosen in the installer into the server properties file, then
 * prepares the server database. install reads installer variables and, on Windows, fills in a
 * missing port. It then writes the properties and either hands type 1 setup to native code or
 * connects through the JDBC driver. Over that connection it creates, cleans and reinitializes the
 * database, or checks the version of an existing one. The static helpers share one driver class
 * and a connection URL that carries the credentials, and executeInitScript runs the init script in
 * batches split on GO lines. The result is reported through installer variables and the installer
 * error log.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.StringTokenizer;

import net.syralia.util.KaveriProperties;
import net.syralia.util.db.CheckDB;
import net.syralia.util.db.Cleanup;
import net.syralia.util.io.FileUtil;
import net.syralia.util.security.EncryptPasswd;


/**
 * Only install does work; uninstall is empty, so nothing is removed from the database at uninstall
 * time.
 */
public class SetupServerDBCustomAction extends CustomCodeAction {

  

  /**
   * Fallback port, used when the native code reports no SQL Server port or its first reported port
   * is not a number.
   */
  private static final String DB_PORT = "1433";

  private static final String VENDOR_JDBC_DRIVER = "J-NETDIRECT" ;

  /**
   * Loaded by reflection in every helper that connects; it is also written to the properties file
   * and passed to Cleanup and CheckDB.
   */
  private static final String JDBC_DRIVER = "com.zallevia.jsql.JSQLDriver";

  /**
   * Written to the properties file for type 4 and passed to Cleanup and CheckDB; the connection
   * URL built in install spells out the same prefix itself.
   */
  private static final String JDBC_PATH = "jdbc:JSQLConnect:";

  public static final String PROP_FILE_NAME ="server.properties";
  public static final String INITDB_FILE_NAME ="initDB.sql";
  public static final String PROP_DB_USERNAME ="server.dbmgr.username";
  public static final String PROP_DB_PASSWORD ="server.dbmgr.password";
  public static final String PROP_DB_HOST ="server.dbmgr.host";
  public static final String PROP_DB_PORT ="server.dbmgr.port";
  public static final String PROP_DB_NAME ="server.dbmgr.db";
  public static final String PROP_DB_DSN ="server.odbc.name";
  public static final String PROP_DB_TYPE ="server.jdbc.type";
  public static final String PROP_JDBC4_DRIVER = "server.jdbc4.driver";
  public static final String PROP_JDBC4_PATH = "server.jdbc4.path";


  /**
   * Set at the start of install and used for every read and write of installer variables.
   */
  private InstallerProxy _proxy = null;

  public void install(InstallerProxy ip) throws InstallException {

   String errStr ="";
   String remedy="";

    _proxy = ip;
    String _installDir = _proxy.substitute("$USER_MAGIC_FOLDER_1$"); 
    _proxy.substitute("$MSDE_INSTANCES$");
    _proxy.substitute("$E_INSTALL_TYPE$");
    _proxy.substitute("$E_PRODUCT_TYPE$");
    String JDBC_TYPE = _proxy.substitute("$E_SERVER_JDBCTYPE$");
    String userNameText = _proxy.substitute("$E_SERVER_USERNAME$");
    String passwdText = _proxy.substitute("$E_SERVER_PASSWD$");
    String dbHostText = _proxy.substitute("$E_SERVER_HOST$");
    String portText = _proxy.substitute("$E_SERVER_PORT$");
    String dbNameText = _proxy.substitute("$E_SERVER_DBNAME$");
    String dsnText = _proxy.substitute("$E_SERVER_DSN$");
    String instanceText = _proxy.substitute("$E_SERVER_INSTANCE$");
    // new Boolean(String) is true only for "true" in any letter case, so an empty or unset
    // variable means false.
    boolean createDB = new Boolean(_proxy.substitute("$E_SERVER_CREATEDB$")).booleanValue();
    boolean propUpdated = new Boolean(_proxy.substitute("$E_DB_PROP_UPDATED$")).booleanValue();
    System.out.println("*******SetupServerDBCustomAction....createDB "+createDB);

    // If we are on windows and no port number is supplied, take the first SQL Server port
    // reported by the native code, falling back to the default port
    String osName = System.getProperty("os.name");

    boolean msWindows = false;

    // indexOf equal to 0 means the OS name starts with "Windows".
    if ((osName.indexOf("Windows")) == 0){

          msWindows = true;

          if ((portText == null) || (portText.equals(""))) {

              NativeDBSetup dbsetup = new NativeDBSetup();

              String sqlPorts = dbsetup.getSQLServerPorts() ;

              if ((sqlPorts != null) && (!sqlPorts.equals(""))){
                  // Ports arrive space separated and only the first token is used; parseInt is
                  // only a check. For example "1433 1434" gives "1433", and "abc 1433" falls back
                  // to DB_PORT. A string of only spaces yields no token and leaves portText empty.
                  StringTokenizer st = new StringTokenizer(sqlPorts," ");
                  if (st.hasMoreTokens()) {
                    try {
                      portText = st.nextToken();
                      Integer.parseInt(portText);
                    }catch(NumberFormatException ex){
                       portText =DB_PORT;
                    }
                  }
              }else{
                  portText = DB_PORT;
              }

          }
      }

    String srcFilePath =null;
    String changeValue = null;
    String initDBFilePath = null;
    int result=0;
    try {
    	//Default Value, in case InstallDir is null
     srcFilePath =  "c:\\Program Files\\Digi\\Connectware Manager\\CWM\\prop\\server.properties";
     initDBFilePath =  "c:\\Program Files\\Digi\\Connectware Manager\\CWM\\db\\initDB.sql";
      if(_installDir != null){
         // Gives <installDir>/prop/server.properties and <installDir>/db/initDB.sql.
         srcFilePath = ""+ _installDir +File.separatorChar+"prop"+File.separatorChar+PROP_FILE_NAME;
         initDBFilePath =  _installDir+File.separatorChar+"db"+File.separatorChar+"initDB.sql";
    }

    //******** JDBC_TYPE *********//
    FileUtil.changePropertyValue(srcFilePath, PROP_DB_TYPE,JDBC_TYPE);

    // Type 4 needs the driver, URL prefix, host and port. Type 1 needs host and DSN. Any other
    // value writes only the common keys that follow.
    if(JDBC_TYPE.equalsIgnoreCase("4")){

      //no need to put DSN in th prop file
      //always put HOST:PORT

      FileUtil.changePropertyValue(srcFilePath, PROP_JDBC4_DRIVER,JDBC_DRIVER);

      FileUtil.changePropertyValue(srcFilePath, PROP_JDBC4_PATH,JDBC_PATH);

      FileUtil.changePropertyValue(srcFilePath,PROP_DB_HOST,dbHostText);

      FileUtil.changePropertyValue(srcFilePath,PROP_DB_PORT,portText);
    }
    else if(JDBC_TYPE.equalsIgnoreCase("1")){
     // real JDBC Type 1 code

     //always put HOST:DSN

     FileUtil.changePropertyValue(srcFilePath,PROP_DB_HOST,dbHostText);

     FileUtil.changePropertyValue(srcFilePath,PROP_DB_DSN,dsnText);

    }


    FileUtil.changePropertyValue(srcFilePath,PROP_DB_USERNAME,userNameText);

    //encrypt the string and put it in the property file
    String encryptedPasswd = EncryptPasswd.encrypt(passwdText);

    FileUtil.changePropertyValue(srcFilePath,PROP_DB_PASSWORD,encryptedPasswd);

    FileUtil.changePropertyValue(srcFilePath,PROP_DB_NAME,dbNameText);


    // Exposed for later installer steps; the login is trimmed, host and port are passed as
    // entered.
    _proxy.setVariable("E_DB_LOGIN",userNameText.trim());
    _proxy.setVariable("E_DB_HOST",dbHostText);
    _proxy.setVariable("E_DB_PORT",portText);

     // Type 1 does database work only on Windows; on other systems result stays 0 and success is
     // reported.
     if (JDBC_TYPE.equalsIgnoreCase("1")){
       if (msWindows){
           if (createDB) {
             _proxy.setVariable("E_NATIVE_CREATEDB","yes");
             NativeDBSetup dbsetup = new NativeDBSetup();

             // The first argument selects the mode: 0 goes with the create-database-and-DSN error
             // text, 1 with the DSN-only text. Any negative result is treated as failure.
             dbsetup.setInitDBFilePath(_installDir+File.separatorChar+"db"+File.separatorChar+"initDB.sql");

             result = dbsetup.lserverDBSetup(0,dbHostText, userNameText, passwdText, dbNameText,  dsnText, instanceText);

             if(result < 0){
                 errStr = "JDBC Type 1 Error: Native code for creating Server DB and DSN failed";
             }

          }else{
             _proxy.setVariable("E_NATIVE_CREATEDB","no");
             NativeDBSetup dbsetup = new NativeDBSetup();

             dbsetup.setInitDBFilePath(_installDir+File.separatorChar+"db"+File.separatorChar+"initDB.sql");

             result = dbsetup.lserverDBSetup(1,dbHostText, userNameText, passwdText, dbNameText,  dsnText, instanceText);

             if(result < 0){
                 errStr = "JDBC Type 1 Error: Native code for creating Server DSN failed";
             }
          }
       }

    }else {
	    //Create the connectionURL
		String connectionURL = "jdbc:JSQLConnect://"+dbHostText+":"+portText +"/user="+userNameText.trim()+"/password="+passwdText.trim();

        // keep the password out of the log
        System.out.println("*****SetupServerDBCustomAction:  connectionURL "+connectionURL.substring(0,connectionURL.indexOf("/password=")));


		//if "create and init" check button was selected for creating the database
	   //Don't do this check for a jdbc 1 connection

          if(createDB){
            _proxy.setVariable("E_CREATEDB","yes");

			boolean dbExists = false;

            //check to see if the database is already there
			try{
				// A failure here is read as "no database" only when the server answers and does
				// not list it; if the server cannot be reached or the login is wrong, the error is
				// reported instead.
				checkRemoteDB(dbNameText.trim(),connectionURL);
				dbExists = true;

			}catch (Exception ex){
				dbExists = remoteDBExists(dbNameText.trim(),connectionURL);
			}

		    // An existing database is not dropped: its attributes are cleaned up and the init
		    // script is rerun over it. Cleanup gets the encrypted password and a parsed port, so
		    // an empty port throws here and ends in the outer catch.
		    if(dbExists){
                Statement stmt = null;
                Connection conn = null;
				try{
					//the database is already there, clean it up and rerun the init script
                    Cleanup.cleanupAllAttributes (dbNameText.trim(),
                          KaveriProperties.getNumericProperty ("server.dbmgr.type", 1),
                          userNameText.trim(),
                          EncryptPasswd.encrypt(passwdText.trim()),
                          Integer.parseInt(JDBC_TYPE),
                          JDBC_DRIVER,
                          JDBC_PATH,
                          dbHostText,
                          Integer.parseInt(portText));

                    System.out.println("*** SetupServerDBCustomAction : executing initialization sql script " +initDBFilePath);
					 Class odc = Class.forName(JDBC_DRIVER);
				     Driver driver = (Driver) odc.newInstance();
				     conn = driver.connect(connectionURL,new Properties());
					 stmt = conn.createStatement();
					 // Switching to the target database first makes the script's objects land
					 // there rather than in the login's default database.
					 String useDBQuery = "USE "+dbNameText.trim();
				     //Execute the usedb query
		             stmt.execute(useDBQuery);

					//execute the init db sql script
			        executeInitScript(stmt, initDBFilePath);

                }catch(Exception ex){
                    ex.printStackTrace();
					// Rethrown with the original toString text so the outer catch can prefix it
					// and cut off any password.
					throw new Exception(ex.toString());

                }finally{
                    if (stmt != null) {
                        stmt = closeStatement(stmt);
                    }
                }
		     }
		     else{
		                 // No database yet: initializeDB drops, creates, selects it and runs the
		                 // script.
		                 initializeDB(dbNameText.trim(),connectionURL,initDBFilePath);
                     }
          }else{
                  _proxy.setVariable("E_CREATEDB","no");
                  // Without the create option, the database must already be reachable. If not,
                  // this throws and the version check is skipped.
                  checkRemoteDB(dbNameText.trim(),connectionURL);

                  //check database version
                  KaveriProperties.loadProperties(srcFilePath);

                  String status = CheckDB.check(dbNameText.trim(),
                          KaveriProperties.getNumericProperty ("server.dbmgr.type", 1),
                          userNameText.trim(),
                          EncryptPasswd.encrypt(passwdText.trim()),
                          Integer.parseInt(JDBC_TYPE),
                          JDBC_DRIVER,
                          JDBC_PATH,
                          dbHostText,
                          Integer.parseInt(portText));

               	  System.out.println("****SetupServerDBCustomAction: CheckDB result = "+status);

                  // Any status other than "OK" in any case is a failure, and the status text
                  // itself becomes the error message.
                  if(!"OK".equalsIgnoreCase(status)){
                      result = -1;
                      errStr = status;
                      remedy = "Server database version check failed";
                      // keep the password out of the message
                      if(errStr.indexOf("/password=") !=  -1){
                          errStr =errStr.substring(0,errStr.indexOf("/password="));
                      }
                  }
                  else
                  if(propUpdated){
                       //the prop file was updated during the install, so empty out the Property table
                       dropAllTableRows("Property",dbNameText.trim(),connectionURL);
                  }

          }
       }
     }catch (Exception ex){
        // Every exception from the steps above ends here. The message is cut at "/password="
        // because driver errors and URLs can echo the credentials; for example
        // "...user=sa/password=x" becomes "...user=sa".
        result = -1;
        errStr = "JDBC Type 4 Error: "+ex.toString();
        remedy  = "failed to initialize/create server DB";
        //fix the error string
        if(errStr.indexOf("/password=") !=  -1){
            errStr =errStr.substring(0,errStr.indexOf("/password="));
        }

    }

    // A negative result sets the failure variable and writes errStr and remedy to the installer
    // log; otherwise the variable is set to "no".
    if(result < 0){
        _proxy.setVariable("E_SERVER_INITDB_FAILED","yes");
        _proxy.setVariable("E_DB_ERRMSG",errStr);
        CustomError errorLog = (CustomError) _proxy.getService(CustomError.class);
		errorLog.appendError(errStr, 97);
        errorLog.setLogDescription("SetupServerDBCustomAction Error");
        errorLog.setRemedialText(remedy);
        errorLog.log();
    }else{
        _proxy.setVariable("E_SERVER_INITDB_FAILED","no");
    }

 }

public void uninstall(UninstallerProxy up) throws InstallException {

 }
       public String getInstallStatusMessage() {
        return "Initializing Server Database....";
      }

    public String getUninstallStatusMessage() {
        return "Removing Server Database entries.....";
      }


     /**
      * Doubles each backslash only when the platform separator is a backslash, for example C:\a
      * becomes C:\\a; on other platforms the text is returned as is.
      */
     public static String escapeString(String changeValue){

        StringBuffer sb = new StringBuffer();

        if(File.separatorChar == '\\'){
            for(int i=0; i < changeValue.length(); i++){
                if(changeValue.charAt(i) == File.separatorChar) sb.append(File.separatorChar);
                sb.append(changeValue.charAt(i));
            }
        }else{
            sb.append(changeValue);
        }
        return sb.toString();
    }

    //returns true if table already exist error
	public static boolean tableExists(SQLException sqlEx){
		return sqlEx.getSQLState().equalsIgnoreCase("S0001");
	}

	//returns true if index already exist error
	public static boolean indexExists(SQLException sqlEx){
		return sqlEx.getSQLState().equalsIgnoreCase("S0011");
	}

	//returns true if warning
	public static boolean isWarning(SQLException sqlEx){
		return sqlEx.getSQLState().equalsIgnoreCase("01000");
	}

	/**
	 * Returns null so callers can clear their reference in the same assignment; close errors are
	 * ignored.
	 */
	public static Statement closeStatement(Statement stmt) {
        try {
            stmt.close();
        } catch (SQLException ex1) {
            //ignore
        }
        stmt = null;
        return stmt;
    }

    //delete all rows in a given table

    public static void dropAllTableRows(String table, String dbName, String connectionURL) throws Exception{
        // Table and database names are put into the SQL text unquoted, so they must be plain
        // identifiers.
        Statement stmt = null;
        Connection conn = null;
        //Create the query strings
        String useDBQuery = "USE "+dbName;

	    String sqlUpdate = "delete from "+table;
        try{

			Class odc = Class.forName(JDBC_DRIVER);
	        Driver driver = (Driver) odc.newInstance();
		    conn = driver.connect(connectionURL,new Properties());
		    stmt = conn.createStatement();

			System.out.println("**** Executing sql update : "+sqlUpdate);

		    //Execute the usedb query
            stmt.execute(useDBQuery);

			//execute the sql update
			stmt.executeUpdate(sqlUpdate);

		}catch (Exception e) {
		     // Only the message is kept; the original exception type and stack are dropped.
		     throw new Exception(e.getMessage());
        }finally{
            if (stmt != null) {
				stmt = closeStatement(stmt);
            }
         }

    }

    /**
     * DB_ID returns NULL for an unknown name. The name is bound as a parameter, and the connection
     * is closed in finally, even when the query fails.
     */
    private static boolean remoteDBExists(String dbName, String connectionURL) throws Exception {
        Driver driver = (Driver) Class.forName(JDBC_DRIVER).newInstance();
        Connection conn = driver.connect(connectionURL,new Properties());
        try{
            PreparedStatement ps = conn.prepareStatement("SELECT DB_ID(?)");
            ps.setString(1, dbName);
            ResultSet rs = ps.executeQuery();
            boolean exists = rs.next() && rs.getObject(1) != null;
            ps.close();
            return exists;
        }finally{
            conn.close();
        }
    }

    /**
     * Success means USE on the named database worked; any failure is rethrown with its message
     * only, and callers cannot tell a missing database from an unreachable server.
     */
    public static void checkRemoteDB(String dbName, String connectionURL) throws Exception {

        Statement stmt = null;
        Connection conn = null;
        String useDBQuery = "USE "+dbName;

        try{

			Class odc = Class.forName(JDBC_DRIVER);
	        Driver driver = (Driver) odc.newInstance();
		    conn = driver.connect(connectionURL,new Properties());
		    stmt = conn.createStatement();

			System.out.println("**** Executing the usedb query FOR REMOTE DB CHECK");
		    //Execute the usedb query
            stmt.execute(useDBQuery);

		}catch (Exception e) {
		     throw new Exception(e.getMessage());
        }finally{
            if (stmt != null) {
				stmt = closeStatement(stmt);
            }
         }

    }


	/**
	 * Drop and create errors are only printed, so a missing database (drop fails) or a leftover
	 * one (create fails) does not stop the run. Failure of USE is fatal, and script errors are
	 * rethrown.
	 */
	public static void initializeDB(String dbName,String connectionURL, String initFilePath) throws Exception {

           String dropDBQuery = "DROP DATABASE "+dbName;
           String createDBQuery = "CREATE DATABASE "+dbName ;
           String useDBQuery = "USE "+dbName;


           Statement stmt = null;
           Connection conn = null;

           // Loading the driver and connecting happen outside any try, so their failures reach the
           // caller directly.
           Class odc = Class.forName(JDBC_DRIVER);
           Driver driver = (Driver) odc.newInstance();
           conn = driver.connect(connectionURL,new Properties());

		   System.out.println("createDB query "+createDBQuery);
		   System.out.println("==> connection object "+conn);

		   stmt = conn.createStatement();

           try{
		     System.out.println("Executing the dropdb query");
             //Execute the dropDB query
             stmt.execute(dropDBQuery);

		   }catch(Exception ex){
            ex.printStackTrace();
           }

           try{
			 System.out.println("Executing the createdb query");
             //Execute the createDB query
             stmt.execute(createDBQuery);

		   }catch(Exception ex){
             ex.printStackTrace();

		   }

           try{
		     System.out.println("Executing the usedb query");
             //Execute the usedb query
             stmt.execute(useDBQuery);
		    }catch(Exception ex){
               ex.printStackTrace();
               if (stmt != null) {
				    stmt = closeStatement(stmt);
               }
               throw new Exception(ex.toString());
           }


          try{
				   //execute the SQL initializaton script
				   System.out.println("*** SetupServerDBCustomAction : executing initialization sql script " +initFilePath);

				   executeInitScript(stmt,initFilePath);

          }catch(Exception ex){
                ex.printStackTrace();
                //we throw an exception here to get out
                 throw new Exception(ex.toString());

          }finally{
            if (stmt != null) {
                stmt = closeStatement(stmt);
            }

          }


  }

  /**
   * Reads the script line by line, skipping lines whose trimmed text starts with "--" and
   * appending the others, each after a space. A line starting with GO, Go or go runs the collected
   * batch. For example, "CREATE TABLE t (a int)" then "GO" runs " CREATE TABLE t (a int)". Text
   * after the last GO line is never run.
   */
  public static void executeInitScript(Statement stmt,String initFilePath) throws Exception{

            	File initFile = null;
			    BufferedReader in = null;
			    String line = null;
			    StringBuffer query = new StringBuffer();

			    initFile = new File(initFilePath);
			    in = new BufferedReader(new FileReader(initFile));

                while((line = in.readLine()) != null){

					  if(!line.trim().startsWith("--")){
                            if((line.trim().startsWith("GO")) || (line.trim().startsWith("Go")) || (line.trim().startsWith("go"))){

                                //a GO line ends a batch: run what was collected so far
							    try{
                                   // Table-exists, index-exists and warning states are tolerated
                                   // and the script continues; any other SQL error aborts with an
                                   // exception.
                                   stmt.executeUpdate(query.toString());

		                        }catch (SQLException sqlEx) {

                                    if(tableExists(sqlEx)) {
										System.out.println("table exists EXCEPTION");
									}else if(indexExists(sqlEx)) {
										System.out.println("INDEX exists exception");
									}else if (isWarning(sqlEx)) {
										System.out.println("Just SQL Warning, nothing to worry about");
									} else {
										System.out.println("SQLState for the exception "+ sqlEx.getSQLState());
										sqlEx.printStackTrace();
									   	throw new Exception("SQL Exception in initializeDB() "+sqlEx.toString());
				     				}
			                     }

								 // The buffer is reset after each batch, whether it succeeded or
								 // failed with a tolerated error.
								 query.setLength(0);
                                 // Whatever follows the two GO letters on the same line starts the
                                 // next batch.
                                 query.append(line.substring(2));
							}else{
							    query.append(" ");
							    query.append(line);
							}

				    }
			    }

	}
}
