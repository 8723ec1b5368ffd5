/*
 * Sets up the inventory web application's database from the answers the installer has collected.
 * install stores the InstallerProxy, reads the answers through substitute, and on Windows fills in
 * a port when none was given. It then rewrites Database.properties under the install folder. For
 * JDBC type "1" on Windows it calls NativeDBSetup; for any other type it creates or checks the
 * database through SetupServerDBCustomAction. A negative result and an error string gathered along
 * the way decide, at the end, the value of E_INVENTORY_INITDB_FAILED and whether an error-log
 * entry is written.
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
 * This custom action configures the inventory app to work with the database information
 * provided by the user.
 */

public class SetupInventoryDBCustomAction extends CustomCodeAction {
  
  private static final String JDBC_DRIVER = "com.zallevia.jsql.JSQLDriver";
  /**
   * Prefix of every type 4 URL built below; host, port and then either a database= segment or
   * user= and password= segments follow it.
   */
  private static final String JDBC_PATH = "jdbc:JSQLConnect:";
  /**
   * Joined to the install folder's db directory to give the SQL script path that both the native
   * setup and the type 4 initialization use.
   */
  private static final String INVENTORY_DB_FILE = "inventory.sql";
  
  /**
   * Assigned at the start of install and used for every variable read and write there; it stays
   * null until install runs.
   */
  private InstallerProxy _proxy = null;
      
  public SetupInventoryDBCustomAction() {
  }
  
  public void install( InstallerProxy ip )
       throws InstallException {
    _proxy = ip;
    
    // The substituted value is the base directory of every file path built below.
    String _installDir = _proxy.substitute("$USER_MAGIC_FOLDER_1$");
    _proxy.substitute("$MSDE_INSTANCES$");
    _proxy.substitute("$E_INSTALL_TYPE$");
    _proxy.substitute("$E_PRODUCT_TYPE$");
    String JDBC_TYPE = _proxy.substitute("$E_INV_JDBCTYPE$");    
    String userNameText = _proxy.substitute("$E_INV_USERNAME$");
    String passwdText = _proxy.substitute("$E_INV_PASSWD$");
    String dbHostText = _proxy.substitute("$E_INV_HOST$");
    String portText = _proxy.substitute("$E_INV_PORT$");    
    String dbNameText = _proxy.substitute("$E_INV_DBNAME$");       
    String dsnText = _proxy.substitute("$E_INV_DSN$");     
    String instanceText = _proxy.substitute("$E_INV_INSTANCE$");  
    // Boolean(String) is true only for "true" in any letter case, so "yes", an empty string or
    // null all give false, and the type 4 branch then checks an existing database instead of
    // creating one.
    boolean createDB = new Boolean(_proxy.substitute("$E_INV_CREATEDB$")).booleanValue();     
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
          // The port list is split on spaces and only the first token is tried: "1433 2301" gives
          // "1433", and "abc 1433" falls back to the default. A string made only of spaces has no
          // token, so portText stays empty.
          StringTokenizer st = new StringTokenizer(sqlPorts, " ");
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
    // Only the native calls and the catch block set this value, so a run that throws nothing ends
    // with 0 and is reported as success. That includes every type 4 run and every type 1 run off
    // Windows.
    int result = 0;
    String errStr = ""; 
    
    try {
 
      /*
       * Update Database.properties for all JDBC configurations
       */   
      srcFilePath = _installDir +
                    File.separatorChar +
                    "tomcat" + 
                    File.separatorChar +
                    "webapps" +
                    File.separatorChar +
                    "inventory" + 
                    File.separatorChar +
                    "Database.properties";

      // The login is written as entered, but the password is stored through
      // EncryptPasswd.encryptAppDB. The native and type 4 steps below still receive the plain
      // text.
      changeValue = userNameText;
      FileUtil.changePropertyValue(srcFilePath, 
                                   "dbLogin",
                                   changeValue);
      changeValue = EncryptPasswd.encryptAppDB( passwdText );
      FileUtil.changePropertyValue(srcFilePath, 
                                   "dbPassword",    
                                   changeValue); 
                              
      // Only the value "1" points dbURL at the ODBC DSN and leaves driverName as it is; every
      // other value writes a JSQLConnect URL and the driver class.
      if (JDBC_TYPE.equalsIgnoreCase("1")) {
        changeValue = "Jdbc:Odbc:" + dsnText;
        FileUtil.changePropertyValue(srcFilePath, 
                                     "dbURL",    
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
                                     "dbURL",    
                                     changeValue); 
        changeValue = "com.zallevia.jsql.JSQLDriver";
        FileUtil.changePropertyValue(srcFilePath, 
                                     "driverName",    
                                     changeValue);                                      
      }                                      
                                     
      // The type 4 branch uses this path; the native branches build the same path again inline.
      initDBFilePath =  _installDir + 
                        File.separatorChar +
                        "db" + 
                        File.separatorChar +
                        INVENTORY_DB_FILE;

      if (JDBC_TYPE.equalsIgnoreCase("1")) {
                              
        /* call native DLL code on windows */
        if (msWindows == true) {

          //create inventory app DB and DSN 
          if (createDB == true) {
            System.out.println("********* InventoryDBInfoCustomPanel....calling native DLL ");                           
            NativeDBSetup dbsetup = new NativeDBSetup();
            dbsetup.setInitDBFilePath(_installDir + 
                                      File.separatorChar +
                                      "db" + 
                                      File.separatorChar +
                                      INVENTORY_DB_FILE);                                                 
            // Mode 0 is used when createDB is true and mode 1 when it is false. A negative return
            // is the only failure signal that is checked.
            result = 
              dbsetup.lserverDBSetup(0, 
                                     dbHostText,
                                     userNameText,
                                     passwdText,
                                     dbNameText,
                                     dsnText,
                                     instanceText);    
              if (result < 0)
                errStr = "JDBC Type 1 Error: Native code for creating Inventory App DB and DSN failed";        
              
          /*
           * Create only the ODBC DSN for the inventory app. in windows.
           */
          } else { 
            NativeDBSetup dbsetup = new NativeDBSetup();
            dbsetup.setInitDBFilePath(_installDir + 
                                      File.separatorChar +
                                      "db" + 
                                      File.separatorChar +
                                      INVENTORY_DB_FILE);                                     
            // The arguments are the same as in the create branch apart from the mode, and all of
            // them are passed untrimmed.
            result = 
              dbsetup.lserverDBSetup(1, 
                                     dbHostText,
                                     userNameText,
                                     passwdText,
                                     dbNameText,
                                     dsnText,
                                     instanceText);
            if (result < 0)
              errStr = "JDBC Type 1 Error: Native code for creating Inventory App DSN failed";                                           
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
          // E_INV_CREATEDB is overwritten with "yes" or "no" according to the parsed flag.
          _proxy.setVariable("E_INV_CREATEDB", "yes");           
          // the password is left out of the logged URL
          System.out.println("*****InventoryDBInfoCustomPanel..TYPE4...connectionURL " +
                             connectionURL.substring(0, connectionURL.indexOf("/password=")));  
             
          // An exception from initializeDB or checkRemoteDB falls through to the catch below,
          // which is how the type 4 path reports failure.
          SetupServerDBCustomAction.initializeDB(dbNameText.trim(),                                           
                                          connectionURL, 
                                          initDBFilePath);
                                                          
        /*
         * If creating the database is cancelled, then verify
         * the info provided is for an existing database
         */
        } else {
          _proxy.setVariable("E_INV_CREATEDB", "no");                     
          SetupServerDBCustomAction.checkRemoteDB(dbNameText.trim(), 
                                                  connectionURL);                                                 
        }     
      }                   
      
    } catch(Exception ex) {
      // Any exception from the try lands here, including one from a property-file update, and
      // every later step in the try is then skipped.
      result = -1;
      errStr = "JDBC Type 4 Error: " + ex.toString();
      // Everything from "/password=" onward is dropped, so a message containing
      // ".../user=admin/password=x" keeps only the text up to "/user=admin".
      if (errStr.indexOf("/password=") != -1)
        //password is removed intentionally from display 
        errStr = errStr.substring(0, errStr.indexOf("/password="));            
    }    
    
    // On failure the message is published in E_DB_ERRMSG and sent to the installer's CustomError
    // service; on success only the flag is set.
    if (result < 0) {
      _proxy.setVariable("E_INVENTORY_INITDB_FAILED", "yes");   
      _proxy.setVariable("E_DB_ERRMSG", errStr);   
      CustomError errorLog = (CustomError) _proxy.getService(CustomError.class);
      errorLog.appendError(errStr, 97);
      errorLog.setLogDescription("SetupInventoryDBCustomAction Error: ");
      errorLog.setRemedialText("failed to initialize/create Inventory App DB");
      errorLog.log();        
    } else {
      _proxy.setVariable("E_INVENTORY_INITDB_FAILED", "no");   
    }
  }
  
  /**
   * Nothing is undone on uninstall: the rewritten files and any database that was created are left
   * in place.
   */
  public void uninstall( UninstallerProxy up )
       throws InstallException { 
  }
  
  public String getInstallStatusMessage(){
    return "Initializing Inventory Database....";
  }
  
  public String getUninstallStatusMessage(){
    return "Removing Inventory Database entries.....";
  }
  
  /*
   * Convert single escape character '\' to '\\' on Windows
   * for Properties file, otherwise leave string unchanged
   */
  public static String escapeString(String changeValue)  {
    // On Windows each backslash is written twice, so "conf\.keystore" becomes "conf\\.keystore"
    // and a properties reader gets a single backslash back. On other systems the input is returned
    // unchanged.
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
