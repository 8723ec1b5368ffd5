package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * Sets the correct install directory for the software.
 */
public class SetProperInstallDirCustomAction extends CustomCodeAction
{
	private static final boolean DEBUG = true;
	private InstallerProxy _proxy = null;

	private String _installDir = null;
	private String _srcFile = null;
	private String _magicDir = null;

	
	/** 
	    Perform any install-time actions.

	    @param ip An InstallerProxy object. 
	  */
	public void install(InstallerProxy ip) throws InstallException
	{
        // Kept so later calls in this action use the same proxy.
        _proxy = ip;
        
        _magicDir = _proxy.substitute("$USER_MAGIC_FOLDER_1$");
        
        // Trimmed so a value made only of spaces counts as empty and sets E_INSTALLED to false.
        _magicDir = _magicDir.trim();

		System.out.println("_magicDir is now: " + _magicDir);

        if (_magicDir.length() > 0 )
        {
            // Takes the last path element; for "C:\Apps\CWM" this gives "CWM". With no separator,
            // lastIndexOf is -1 and the whole string is used.
            String serverType =  _magicDir.substring(_magicDir.lastIndexOf(File.separator)+1);
            
            // Any other last folder name leaves both variables unchanged, including E_INSTALLED.
            if( serverType.equalsIgnoreCase("CWM") || 
            	serverType.equalsIgnoreCase("CB") )
            {
                // Retrieve the old install dir from the path.
            	_installDir =  _magicDir.substring(0,_magicDir.lastIndexOf(File.separator)+1);

                // The install directory keeps its trailing separator, e.g. "C:\Apps\" from
                // "C:\Apps\CWM".
                _proxy.setVariable("$USER_INSTALL_DIR$",  _installDir);
                _proxy.setVariable("$E_INSTALLED$",  "true");
                	
                System.out.println("USER_INSTALL_DIR is now: " + _installDir);
            }

        } 
        else 
        {
            _proxy.setVariable("$E_INSTALLED$", "false");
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
		return "Detecting user-install directory....";
	}
	
	 
	/**
	    Return a string to display in the status bar 
	    at uninstall-time.

	    @return String 
	  */
	public String getUninstallStatusMessage()
	{
		// A single space rather than an empty string.
		return " ";
	}
}
