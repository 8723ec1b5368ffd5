/*
 * During install, writes this machine's host name and a shutdown-hook flag into the server
 * properties file. It then records the server type in the XML config, based on the product type
 * variable. The file locations come from the magic folder variable, with fixed defaults when that
 * variable is empty. Any exception stops the remaining writes and is reported through the
 * installer's CustomError service; nothing is rethrown, so the install goes on.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.net.InetAddress;

import net.syralia.util.io.FileUtil;

/**
 * Sets the correct properties for the correct server type on install.
 */
public class SetServerPropertiesCustomAction extends CustomCodeAction
{
    /**
     * The file names and property keys below are used to build the paths and to pick the entries
     * that FileUtil changes.
     */
    public static final String PROP_FILE_NAME = "server.properties";
    public static final String PROP_SERVER_NAME = "server.name";
    public static final String PROP_HOST_URL = "server.host.url";
    public static final String SERVER_CONFIG_FILE = "server-config.xml";
    public static final String PROP_SERVER_TYPE_NAME = "server.type.name";
    public static final String PROP_SHUTDOWN_HOOK = "server.addShutdownHook";

    private InstallerProxy _proxy = null;

    
     private static final String SOAP_API_SERVLET ="/sda/servlet/ApiHandler";

    /**
    Perform any install-time actions.

    @param ip An InstallerProxy object.
    */
    public void install(InstallerProxy ip) throws InstallException
    {
        _proxy = ip;

        // When this is empty or null, the fixed default paths set below are used.
        String installDir = ip.substitute("$USER_MAGIC_FOLDER_1$");
        String productType = ip.substitute("$E_PRODUCT_TYPE$");
        String ntService = ip.substitute("$E_NT_SERVICE$");
        String hostName = ip.substitute("$E_HOST_NAME$");
        String domainName = ip.substitute("$E_DOMAIN_NAME");
        String machinehostname = "";
        
        try
        {
            InetAddress inetAddress = InetAddress.getLocalHost();
            // The host name from the local address replaces the value substituted from
            // E_HOST_NAME. That lookup result is what is written to the file and to the variable.
            hostName = inetAddress.getHostName();

            // Default locations of the property files
             String serverInstallDir = "c:\\Program Files\\Digi\\Connectware Manager\\CWM";

            String propFile = serverInstallDir +  "\\prop\\" + PROP_FILE_NAME;
    
            String xmlConfigFile =  serverInstallDir + "\\prop\\" + SERVER_CONFIG_FILE;
    
     
             // The magic folder wins over the defaults. For example, a folder of D:\srv gives
             // D:\srv\prop\server.properties on Windows.
             if ( (installDir != null) && (!installDir.equals("")) )
            {
                propFile = installDir+File.separatorChar+"prop"+File.separatorChar+PROP_FILE_NAME;
                xmlConfigFile = installDir+File.separatorChar+"prop"+File.separatorChar+SERVER_CONFIG_FILE;
            }
    
            FileUtil.changePropertyValue( propFile, PROP_SERVER_NAME, hostName );
            ip.setVariable("$E_HOST_NAME$",hostName);

            // Experimental code....
            InetAddress thisIp = InetAddress.getLocalHost();        
        
            // Turning the address back into a name does a reverse lookup. The result can differ
            // from getHostName above, for example by being fully qualified.
            InetAddress address = InetAddress.getByName(thisIp.getHostAddress());
            machinehostname = address.getHostName();
            ip.setVariable("$E_DOMAIN_NAME$",machinehostname);
            System.out.println("******SetServerPropertiesCustomAction......install()....hostname "+machinehostname);

            hostName = new StringBuffer("https://").append(machinehostname).append(":9443").append(SOAP_API_SERVLET).toString();

            // Set the NT shutdown for the service....
            if (ntService != null &&
            !ntService.equals("") &&
            ntService.equalsIgnoreCase("true"))
            {
                // The flag is the inverse of E_NT_SERVICE: "true" (any case) writes false. Any
                // other value, including empty or null, writes true.
                FileUtil.changePropertyValue( propFile, PROP_SHUTDOWN_HOOK, "false" );
            }
            else
            {
                FileUtil.changePropertyValue( propFile, PROP_SHUTDOWN_HOOK, "true" );
            }
            
            // "dms" must match the whole value, ignoring case. "das" only needs to appear
            // somewhere in the value and is case-sensitive, so "das-pro" matches but "DAS" does
            // not. When neither matches, the XML file is left unchanged.
            if( (productType != null) &&
            (productType.equalsIgnoreCase("dms")) )
            {
                FileUtil.changeXMLPropertyEntry(xmlConfigFile,PROP_SERVER_TYPE_NAME, "dms");
            }
            else if( (productType != null) &&
                     (productType.indexOf("das") != -1) )
            {
                FileUtil.changeXMLPropertyEntry(xmlConfigFile,PROP_SERVER_TYPE_NAME, "das");
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();

            // Reports the exception text through the installer's error service instead of throwing
            // an InstallException, so the failure is logged and the install continues.
            CustomError errorLog = (CustomError)_proxy.getService(com.zerog.ia.api.pub.CustomError.class);
            
            errorLog.appendError(ex.toString(),97);
            errorLog.setLogDescription("SetServerPropertiesCustomAction Error: ");
            errorLog.setRemedialText("failed to setup Server Properties");
            errorLog.log();
        }
    }


    /**
    Perform any uninstall-time actions.

    @param up An UninstallerProxy object.
    */
    public void uninstall(UninstallerProxy up) throws InstallException
    {
    }


    /**
    Return a string to display in the status bar
    at install-time.

    @return String
    */
    public String getInstallStatusMessage()
    {
        return "Setting server name....";
    }


    /**
    Return a string to display in the status bar
    at uninstall-time.

    @return String
    */
    public String getUninstallStatusMessage()
    {
        return "removing server name.....";
    }
}
