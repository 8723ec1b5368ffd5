/*
 * Sets up the registration web application's configuration and database from the answers the
 * installer has collected. install stores the InstallerProxy, reads the answers, and on Windows
 * fills in a port when none was given. It then rewrites four files under registration/conf in a
 * fixed order: dms.conf, debug.conf, init.conf and appdb.conf. For JDBC type "1" on Windows it
 * calls NativeDBSetup; for any other type it creates or checks the database through
 * SetupServerDBCustomAction. A negative result and an error string decide E_REG_INITDB_FAILED and
 * whether an error-log entry is written.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.StringTokenizer;

import net.syralia.util.io.FileUtil;
import net.syralia.util.security.EncryptPasswd;


/*
 * This custom action configures the registration app. to work with the database
 * information provided by the user.
 */

public class SetupRegistrationDBCustomAction extends CustomCodeAction {

  private static final String JDBC_DRIVER = "com.zallevia.jsql.JSQLDriver";
  /**
   * Prefix of every type 4 URL built below; host, port and either a database= segment or user= and
   * password= segments follow it.
   */
  private static final String JDBC_PATH = "jdbc:JSQLConnect:";
  /**
   * Joined to the install folder's db directory to give the SQL script used by both the native
   * setup and the type 4 initialization.
   */
  private static final String REG_DB_FILE = "registration.sql";
  /**
   * This file name ends the debugFile path written into debug.conf, under registration/log.
   */
  private static final String REG_LOG_FILE = "registrationlog.txt";
  
  /**
   * Assigned at the start of install and used for every variable read and write there.
   */
  private InstallerProxy _proxy = null;
      
  public SetupRegistrationDBCustomAction() {
  }
  
  public void install( InstallerProxy ip )
       throws InstallException {
    _proxy = ip;

    String _installDir = _proxy.substitute("$USER_MAGIC_FOLDER_1$");
    _proxy.substitute("$MSDE_INSTANCES$");
    _proxy.substitute("$E_INSTALL_TYPE$");
    _proxy.substitute("$E_PRODUCT_TYPE$");
    // Only "1" selects the ODBC and native path; every other value, including an empty one, takes
    // the JSQLConnect path.
    String JDBC_TYPE = _proxy.substitute("$E_REG_JDBCTYPE$");  
    // This value becomes the host part of the dmsUrl written into dms.conf.
    String dmsText = _proxy.substitute("$E_REG_DMS$");
    String userNameText = _proxy.substitute("$E_REG_USERNAME$");
    String passwdText = _proxy.substitute("$E_REG_PASSWD$");
    String dbHostText = _proxy.substitute("$E_REG_HOST$");
    String portText = _proxy.substitute("$E_REG_PORT$");    
    String dbNameText = _proxy.substitute("$E_REG_DBNAME$");       
    String dsnText = _proxy.substitute("$E_REG_DSN$");  
    String instanceText = _proxy.substitute("$E_REG_INSTANCE$");    
    // Boolean(String) is true only for "true" in any letter case, so "yes", an empty string or
    // null all give false and lead to the existing-database check.
    boolean createDB = new Boolean(_proxy.substitute("$E_REG_CREATEDB$")).booleanValue();     
    String osName = System.getProperty("os.name");
    boolean msWindows = false;
    
    /* On windows, determine the port SQL server is currently using */   
    if (osName.indexOf("Windows") == 0) {
      msWindows = true;
    
      /* If no port was given, ask the native code for the SQL server ports */
      if ((portText == null) || portText.equals("")) {    
        NativeDBSetup dbsetup = new NativeDBSetup();
        String sqlPorts = dbsetup.getSQLServerPorts();
  
        if ((sqlPorts != null) && !sqlPorts.equals("")) {
          // Splitting on spaces turns "1433 2301" into the first token "1433"; a non-numeric first
          // token such as "abc" is replaced by the default. A string made only of spaces yields no
          // token, so portText stays empty.
          StringTokenizer st = new StringTokenizer(sqlPorts, " ");
          /* 
           * If there are multiple ports returned, use only the first port
           */
          if (st.hasMoreTokens()) {
            try {
              portText = st.nextToken();    
              Integer.parseInt(portText);  // verify it's a valid integer
            } catch (NumberFormatException ex) {
              portText = "1433";  // use default port if not a valid number
            }
          }    
        } else {
          portText = "1433";  // use default port if err retrieving the port number
        }
      }    
    }
    
    String srcFilePath = null;
    String changeValue = null;
    String initDBFilePath = null;
    // Only the native calls and the catch block make this negative. A run that throws nothing, on
    // the type 4 path or on the type 1 path off Windows, ends with 0 and is reported as success.
    int result = 0;
    String errStr = ""; 
    
    try {       
 
      /*
       * Update DMS URL, keystore paths in registration\conf\dms.conf
       */   
      srcFilePath = _installDir + 
                    File.separatorChar + 
                    "tomcat" + 
                    File.separatorChar +
                    "webapps" +
                    File.separatorChar +
                    "registration" + 
                    File.separatorChar +
                    "conf" +
                    File.separatorChar +
                    "dms.conf";      

      changeValue = "https://" + dmsText + ":9443/sda/servlet/ApiHandler";
      FileUtil.changePropertyValue(srcFilePath, 
                                   "dmsUrl",
                                   changeValue);
      
      // The relative path is escaped so that on Windows "conf\.keystore" is stored as
      // "conf\\.keystore". The same value is written to both truststorePath and keystorePath.
      changeValue = escapeString("conf" + File.separatorChar + ".keystore");    
      FileUtil.changePropertyValue(srcFilePath,  
                                 "truststorePath",     
                                 changeValue);    
                                    
      changeValue = escapeString("conf" + File.separatorChar + ".keystore");      
      FileUtil.changePropertyValue(srcFilePath, 
                                 "keystorePath", 
                                 changeValue);                                     
                                  
      /*
       * Update debug log file path  registration\conf\debug.conf
       */   
      srcFilePath = _installDir + 
                    File.separatorChar +
                    "tomcat" + 
                    File.separatorChar +
                    "webapps" +
                    File.separatorChar +
                    "registration" + 
                    File.separatorChar +
                    "conf" +
                    File.separatorChar +
                    "debug.conf";            
      // The absolute log path is built under the install folder and escaped before it is written,
      // so each Windows backslash survives the properties format.
      changeValue = _installDir + 
                    File.separatorChar +
                    "tomcat" + 
                    File.separatorChar +
                    "webapps" +
                    File.separatorChar +
                    "registration" + 
                    File.separatorChar +
                    "log" +
                    File.separatorChar +
                    REG_LOG_FILE;  
      changeValue = escapeString(changeValue);                    
      FileUtil.changePropertyValue(srcFilePath, 
                                   "debugFile",    
                                   changeValue);      
                                   
      /*
       * Update directory.conf path  registration\conf\init.conf
       */   
      srcFilePath = _installDir + 
                    File.separatorChar +
                    "tomcat" + 
                    File.separatorChar +
                    "webapps" +
                    File.separatorChar +
                    "registration" + 
                    File.separatorChar +
                    "conf" +
                    File.separatorChar +
                    "init.conf"; 
      // directory.conf receives the absolute registration/conf folder itself, with no file name
      // appended.
      changeValue = _installDir + 
                    File.separatorChar +
                    "tomcat" + 
                    File.separatorChar +
                    "webapps" +
                    File.separatorChar +
                    "registration" + 
                    File.separatorChar +
                    "conf";  
      changeValue = escapeString(changeValue);                    
      FileUtil.changePropertyValue(srcFilePath, 
                                   "directory.conf",    
                                   changeValue); 
                                   
      /*
       * Update DB settings in registration\conf\appdb.conf for all JDBC configurations
       */   
      srcFilePath = _installDir + 
                    File.separatorChar +
                    "tomcat" + 
                    File.separatorChar +
                    "webapps" +
                    File.separatorChar +
                    "registration" + 
                    File.separatorChar +
                    "conf" +
                    File.separatorChar +
                    "appdb.conf";

      // Type "1" writes only an ODBC URL and leaves dbDriver untouched; other types write the
      // JSQLConnect URL and the driver class.
      if (JDBC_TYPE.equalsIgnoreCase("1")) {
        changeValue = "Jdbc:Odbc:" + dsnText;
        FileUtil.changePropertyValue(srcFilePath, 
                                     "dbUrl",    
                                     changeValue);                                     
      } else {
        changeValue = JDBC_PATH +
                        "//" +
                        dbHostText + 
                        ":" +
                        portText + 
                        "/" +
                        "database=" + 
                        dbNameText.trim();      
        FileUtil.changePropertyValue(srcFilePath, 
                                     "dbUrl",    
                                     changeValue);    
        changeValue = "com.zallevia.jsql.JSQLDriver";
        FileUtil.changePropertyValue(srcFilePath, 
                                     "dbDriver",    
                                     changeValue); 
      }                                    
                                     
      // Unlike the inventory action, the login and password are written after the URL keys. The
      // password is stored through EncryptPasswd.encryptAppDB, while the steps below use it in
      // plain text.
      changeValue = userNameText;
      FileUtil.changePropertyValue(srcFilePath, 
                                   "dbLogin",
                                   changeValue);      
      changeValue = EncryptPasswd.encryptAppDB(passwdText);
      FileUtil.changePropertyValue(srcFilePath, 
                                   "dbPassword",    
                                   changeValue);        
	  		                                       

      // The type 4 branch uses this path; the native branches rebuild it inline.
      initDBFilePath =  _installDir +
                        File.separatorChar + 
                        "db" + 
                        File.separatorChar +
                        REG_DB_FILE;
      
      /*
       * JDBC type 1 sets up the DB through native code on Windows,
       * otherwise the DB is set up over a JDBC type 4 connection
       */
      if (JDBC_TYPE.equalsIgnoreCase("1")) {
                       
        /* call native DLL code on windows */
        if (msWindows == true) {
          // Mode 0 is passed when createDB is true and mode 1 when it is false. Only a negative
          // return is treated as failure.
          if (createDB == true) {
            System.out.println("********* RegistrationDBInfoCustomPanel....calling native DLL ");
            NativeDBSetup dbsetup = new NativeDBSetup();
            dbsetup.setInitDBFilePath(_installDir + 
                                      File.separatorChar + 
                                      "db" + 
                                      File.separatorChar +
                                      REG_DB_FILE);
                                        
            //create registration app. DB and DSN 
            result = 
              dbsetup.lserverDBSetup(0, 
                                     dbHostText,
                                     userNameText,
                                     passwdText,
                                     dbNameText,
                                     dsnText,
                                     instanceText);          
                                     
            if (result < 0)
              errStr = "JDBC Type 1 Error: Native code for creating Registration App DB and DSN failed";         
  
          /*
           * Create only the ODBC DSN for the registration app. in windows.
           */
          } else { 
            NativeDBSetup dbsetup = new NativeDBSetup();
            dbsetup.setInitDBFilePath(_installDir + 
                                      File.separatorChar + 
                                      "db" + 
                                      File.separatorChar +
                                      REG_DB_FILE);
        
            // This call is the same as the create-branch call except for the mode argument.
            result = 
              dbsetup.lserverDBSetup(1, 
                                     dbHostText,
                                     userNameText,
                                      passwdText,
                                     dbNameText,
                                     dsnText,
                                     instanceText);
            if (result < 0)
              errStr = "JDBC Type 1 Error: Native code for creating Registration App DSN failed";
          }                         
        }   
      } else {     
        String connectionURL = 
            JDBC_PATH + 
            "//" +
            dbHostText + 
            ":" +
            portText + 
            "/user=" + 
            userNameText.trim() + 
            "/password=" + 
            passwdText.trim();    

        /*
         * create the database and initialize it from the SQL file
         */
        if (createDB == true) {
          // E_REG_CREATEDB is overwritten with "yes" or "no" according to the parsed flag.
          _proxy.setVariable("E_REG_CREATEDB", "yes");           
          // the password is left out of the logged URL
          System.out.println("*****RegDBInfoCustomPanel...TYPE4.. connectionURL " +
                             connectionURL.substring(0, connectionURL.indexOf("/password=")));     
          // Failure here surfaces only as an exception, which the catch below turns into result
          // -1.
          SetupServerDBCustomAction.initializeDB(dbNameText.trim(),                                       
                                          connectionURL, 
                                          initDBFilePath);      
                   
        /*
         * If creating the database is cancelled, then verify
         * the info provided is for an existing database
         */
        } else {
          // When creation is declined, checkRemoteDB is called with the same trimmed name and URL.
          _proxy.setVariable("E_REG_CREATEDB", "no");                     
          SetupServerDBCustomAction.checkRemoteDB(dbNameText.trim(),
                                                  connectionURL);    
        }   
      }                     
        
    } catch(Exception ex) {
      // Any exception from the try lands here, including one from a configuration-file update, so
      // the remaining files and the database step are skipped.
      result = -1;
      errStr = "JDBC Type 4 Error: " + ex.toString();
      // The message is cut at "/password=", so ".../user=admin/password=x" keeps only the text up
      // to "/user=admin".
      if (errStr.indexOf("/password=") != -1)
        //password is removed intentionally from display 
        errStr = errStr.substring(0, errStr.indexOf("/password="));            
      // The shortened message and the exception's stack frames go to standard error, in addition
      // to the installer error log written below.
      System.err.println(errStr);
      StackTraceElement[] trace = ex.getStackTrace();
      for (int i = 0; i < trace.length; i++)
        System.err.println("\tat " + trace[i]);
    }    
    
    // On failure, E_DB_ERRMSG is set to the same shortened message that goes to the CustomError
    // service; on success only E_REG_INITDB_FAILED is set.
    if (result < 0) {
      _proxy.setVariable("E_REG_INITDB_FAILED", "yes");   
      _proxy.setVariable("E_DB_ERRMSG", errStr);   
      CustomError errorLog = (CustomError) _proxy.getService(CustomError.class);
      errorLog.appendError(errStr, 97);
      errorLog.setLogDescription("SetupRegistrationDBCustomAction Error: ");
      errorLog.setRemedialText("failed to initialize/create Registration App DB");
      errorLog.log();        
    } else {
      _proxy.setVariable("E_REG_INITDB_FAILED", "no");   
    }
  }                             
  
  
  /**
   * Nothing is undone on uninstall: the edited configuration files and any created database are
   * left as they are.
   */
  public void uninstall( UninstallerProxy up )
       throws InstallException { 
  }
  
  /**
   * This text is the status message the installer shows while install runs.
   */
  public String getInstallStatusMessage(){
    return "Initializing Registration Database....";
  }
  
  public String getUninstallStatusMessage(){
    return "Removing Registration Database entries.....";
  }
  
  /*
   * Convert single escape character '\' to '\\' on Windows
   * for Properties file, otherwise leave string unchanged
   */
  public static String escapeString(String changeValue)  {
    // On Windows each backslash is doubled, so "conf\.keystore" becomes "conf\\.keystore" and a
    // properties reader gets one backslash back. Other systems return the text unchanged.
    StringBuffer sb = new StringBuffer();
    if (File.separatorChar == '\\') {
      for (int i=0; i<changeValue.length(); i++) {
        if (changeValue.charAt(i) == File.separatorChar)
          sb.append(File.separatorChar);
        sb.append(changeValue.charAt(i));
      }
    } else {
      sb.append(changeValue);
    }
    return sb.toString();  	
  }
}
