/*
 * During install, creates or checks a customer database, using settings taken from installer
 * variables. E_CUSTOM_JDBCTYPE chooses the path. A value of "1" uses native code on Windows, in
 * one of two modes depending on E_CUSTOM_CREATEDB. Any other value builds a JDBC connection URL
 * and passes it to static helpers on SetupServerDBCustomAction. On Windows with no port given, the
 * port is first looked up through native code. A negative result, or any exception, ends in a
 * CustomError log entry, with the password part of the message cut off.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.StringTokenizer;


/**
 * Creates or checks the customer database, through native code
 * (JDBC type 1) or over JDBC (type 4).
 */
public class SetupCustomerDBCustomAction extends CustomCodeAction 
{
    /**
     * The driver class name and the URL prefix for the type 4 path. The URL built below spells its
     * prefix out in full.
     */
    private static final String JDBC_DRIVER = "com.zallevia.jsql.JSQLDriver";
    private static final String JDBC_PATH = "jdbc:JSQLConnect:";
    private InstallerProxy _proxy = null;

    /** 
    Perform any install-time actions.

    @param ip An InstallerProxy object. 
    */
    public void install(InstallerProxy ip) throws InstallException
    {
        _proxy = ip;

        String _installDir = _proxy.substitute("$USER_MAGIC_FOLDER_1$");
		
        String installType = _proxy.substitute("$E_INSTALL_TYPE$");
		
        // Type 1 (native) type 4 (JDBC pure Java) dummy type 2,3 are ignored.
        String JDBC_TYPE = _proxy.substitute("$E_CUSTOM_JDBCTYPE$"); 
        
        // Database UserName
        String userNameText = _proxy.substitute("$E_CUSTOM_USERNAME$");
        
        // Database Password
        String passwdText = _proxy.substitute("$E_CUSTOM_PASSWD$");
        
        // Database host name ip address
        String dbHostText = _proxy.substitute("$E_CUSTOM_HOST$");
        
        // Database port number
        String portText = _proxy.substitute("$E_CUSTOM_PORT$");
        
        // Database Name
        String dbNameText = _proxy.substitute("$E_CUSTOM_DBNAME$");
        
        // Database Type 1 ODBC Data Source Name
        String dsnText = _proxy.substitute("$E_CUSTOM_DSN$");
        
        // Database Instance Name
        String instanceText = _proxy.substitute("$E_CUSTOM_INSTANCE$");
        
        // SQL file name
        String initDBFileName = _proxy.substitute("$E_CUSTOM_INITSQL$");
		
        // Falls back to a fixed script name in the db folder when none is configured.
        if( initDBFileName == null || initDBFileName.length() == 0)
        {
            initDBFileName = "initCustomDB.sql";
        }
        
        // Database create flag
         boolean createDB = new Boolean(_proxy.substitute("$E_CUSTOM_CREATEDB$")).booleanValue();        
        
        // Check for Microsoft operation system
        String osName = System.getProperty("os.name"); 

        boolean msWindows = false;
        
        // Only an os.name that begins with "Windows" enables the native paths and the port lookup.
        if(osName.indexOf("Windows") == 0) 
        {
            msWindows = true;
            
            // Look up the SQL Server ports when none was given
            if( portText == null || portText.equals("") ) 
            {
                NativeDBSetup dbsetup = new NativeDBSetup();
                
                // The native call returns ports separated by spaces. Only the first one is used,
                // for example "5001" from "5001 5002".
                String sqlPorts = dbsetup.getSQLServerPorts();
                
                if( sqlPorts != null && !sqlPorts.equals("") )
                {
                    StringTokenizer st = new StringTokenizer(sqlPorts," ");
                    if( st.hasMoreTokens() ) 
                    {
                        try
                        {
                            // Use First Port found
                            portText = st.nextToken();
                            
                            // Check for valid numeric
                            int portNumber = Integer.parseInt(portText);
                        }
                        catch(NumberFormatException ex)
                        {
                            // Use Default
                            portText = "1433";
                        }
                    }
                }
                else
                {
                    // Use Default
                    portText = "1433";
                }
            }
        }
        
        String srcFilePath = null;
        String changeValue = null;
        String initDBFilePath = null;
        
        // 0 means success. The native call returns a negative value on failure, and the catch
        // block sets -1; both lead to the error log below.
        int result = 0;
        String errStr = "";
        
        try
        {
			initDBFilePath = _installDir + File.separatorChar +"db"+ File.separatorChar + initDBFileName;
                
            // Only the exact text "1" (trimmed text compared ignoring case) takes the native path.
            // On any OS other than Windows this branch does nothing, and every other value,
            // including "2" or "3", goes to the JDBC branch.
            if( JDBC_TYPE.equalsIgnoreCase("1") )
            {
                if(msWindows)
                {
                    if( createDB ) 
                    {
						System.out.println("*** SetupCustomerDBCustomAction....calling native DLL ");

						// call native method.	
						NativeDBSetup dbsetup = new NativeDBSetup();
						dbsetup.setInitDBFilePath(initDBFilePath);
						
						// Mode 0 is used when createDB is set and mode 1 otherwise. The error
						// strings show that mode 0 creates the database and the data source name,
						// while mode 1 only creates the data source name.
						result = dbsetup.lserverDBSetup(0,dbHostText,
							userNameText, passwdText,
							dbNameText,dsnText,instanceText);		
                                
                        if( result < 0 )
                        {
                            errStr = "JDBC Type 1 Error: Native code for creating Customer DB and DSN failed";
                        }
                    }
                    else 
                    {
                        NativeDBSetup dbsetup = new NativeDBSetup();
                        dbsetup.setInitDBFilePath(initDBFilePath);
						
						result = dbsetup.lserverDBSetup(1,dbHostText,
							userNameText, passwdText,
							dbNameText,dsnText,instanceText);
                                
                        if( result < 0 )
                        {
                            errStr = "JDBC Type 1 Error: Native code for creating Customer App DSN failed";
                        }
                    }
                }
             }
             else 
             {
				 String connectionURL = "jdbc:JSQLConnect://"+dbHostText+ ":"+portText+"/" +
					"user="+userNameText.trim()+"/"+"password="+passwdText.trim();
				   
                            if( createDB ) 
                            {
					   // Leave the password out of the log
					   System.out.println("*** SetupCustomerDBCustomAction..TYPE4...connectionURL "+connectionURL.substring(0,connectionURL.indexOf("/password=")));
					   // Creates the database named by dbNameText and runs the init script through
					   // the shared static helper.
					   SetupServerDBCustomAction.initializeDB(dbNameText.trim(),connectionURL,initDBFilePath);

					}
					else
					{
					   // With createDB off, the helper is only asked to check the existing remote
					   // database.
					   SetupServerDBCustomAction.checkRemoteDB(dbNameText.trim(),connectionURL);
					}
				}
            }
            catch(Exception ex)
            {
                // Catches exceptions from both branches, including the native one, and tags them
                // all with the same prefix.
                result = -1;
                errStr = "JDBC Type 4 Error: "+ ex.toString();
                // When the exception text includes the connection URL, everything from
                // "/password=" on is cut off so the password does not reach the log.
                if( errStr.indexOf("/password=") != -1 )
                {
                    errStr = errStr.substring(0,errStr.indexOf("/password="));
                }
            }

            // The failure is only logged, and install returns normally, so the installer does not
            // stop here.
            if( result < 0 )
            {
                CustomError errorLog = (CustomError)_proxy.getService(com.zerog.ia.api.pub.CustomError.class);
                
                errorLog.appendError(errStr,97);
                errorLog.setLogDescription("SetupCustomerDBCustomAction Error: ");
                errorLog.setRemedialText("failed to initialize/create Customer Database.");
                errorLog.log();
            } 
        }


    /*
    Perform any uninstall-time actions.

    @param up An UninstallerProxy object.
    */
    public void uninstall(UninstallerProxy up) throws InstallException
    {
    }

    /*
    Return a string to display in the status bar
    at install-time.

    @return String
    */
    public String getInstallStatusMessage()
    {
        return "Initializing Customer Specified Database....";
    }

    /**
    Return a string to display in the status bar
    at uninstall-time.

    @return String
    */
    public String getUninstallStatusMessage()
    {
        return "Removing Customer Specified Database entries.....";
    }
	  }
