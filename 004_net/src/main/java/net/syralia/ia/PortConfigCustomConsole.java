/*
 * Console-mode prompts for the bind IP address and for the MDH, Remote Application and Management
 * Console ports with their HTTPS choices. Each answer is re-asked until it is valid. The results
 * are stored in the same E_PCONFIG_ variables that PortConfigCustomAction writes into the server
 * configuration. setup must run before executeConsoleAction, because it captures the console proxy
 * that executeConsoleAction uses for prompting and for setting variables.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.PreviousRequestException;

public class PortConfigCustomConsole extends CustomCodeConsoleAction 
{
    private static final boolean DEBUG = false;

    /**
     * Offered as the default answers in the port prompts.
     */
    private static final String	MDH_PORT_DEF		= "80";
    private static final String	RA_PORT_DEF		= "9443";
    private static final String	MC_PORT_DEF		= "8443";


    private boolean		_hasInitialized = false;

    private String 		_installDir = null;
    
    private CustomCodeConsoleProxy _proxy = null;
    
    /**
     * Captures the shared static console proxy; _hasInitialized is set here but has no other
     * effect.
     */
    public boolean setup() {

    	_proxy = CustomCodeConsoleAction.consoleProxy;

	if (!_hasInitialized) 
	{
            	_hasInitialized = true;
        }
        return true;
    }
 
    public void executeConsoleAction()
    	throws PreviousRequestException 
    {  
	String bindIPAddressText = "";
    	String mdhPortText = MDH_PORT_DEF;
    	String raPortText = RA_PORT_DEF;
    	String mcPortText = MC_PORT_DEF;
    	boolean raUseSSL = false;
    	String raUseSSLText = "Yes";
    	boolean mcUseSSL = false;
    	String mcUseSSLText = "Yes";

	ConsoleUtils cu = (ConsoleUtils)_proxy.getService(com.zerog.ia.api.pub.ConsoleUtils.class);

	String warning = null;

	cu.wprintln("Please specify the port numbers and the IP address to bind the ports to.");

	// Not validated; an empty answer, the default, is stored as an empty IP address.
	bindIPAddressText = cu.promptAndGetValueWithDefaultValue(("\nEnter the IP Address to bind to on a multi-homed host or hit enter to bind to all IP addresses"),("") );
	// Re-prompts until the answer is an integer from 0 to 65535 inclusive and not 3197: "70000"
	// and "abc" both get the range message, "3197" gets the reserved-port message, and "0" is
	// accepted.
	while (true)
	{
		mdhPortText = cu.promptAndGetValueWithDefaultValue(("\nEnter the port number to use for MDH (Message Over Device-Initiated HTTP) connections"),(MDH_PORT_DEF));

		try
	        {     
		   	if (Integer.parseInt(mdhPortText) < 0 || Integer.parseInt(mdhPortText) > 65535)
			{
				warning = "\nPlease specify a positive integer value between 0 and 65535 for port number.";
			 	cu.wprintln(warning);
				
				continue;
			}
			else if (Integer.parseInt(mdhPortText) == 3197)
			{
				warning = "\nPort 3197 is reserved for Message Over TCP (MT) connections.";
			 	cu.wprintln(warning);
				
				continue;
			}
		}
		catch (NumberFormatException e)
		{
			warning = "\nPlease specify a positive integer value between 0 and 65535 for port number.";
			cu.wprintln(warning);
			
			continue;
		}
		break;
		
	}
	// Parsing cannot fail here because the loop exits only on a valid integer; this is a warning
	// only and does not re-prompt.
	if (Integer.parseInt(mdhPortText) != 80)
	{
		warning = "\nWarning: When the MDH port number is set to a value other than 80, devices behind some firewalls may not be able to connect to server. Please refer to the installation manual.";
	 	cu.wprintln(warning);
	}
	// Asks for the RA port and then its HTTPS choice; if the RA port equals the MDH port with
	// HTTPS, the whole loop restarts from the port prompt.
	while (true)
	{
		raPortText = cu.promptAndGetValueWithDefaultValue(("\nEnter the port number to use for Remote Application access"),(RA_PORT_DEF) );
		
		try
	        {     
		   	if (Integer.parseInt(raPortText) < 0 || Integer.parseInt(raPortText) > 65535)
			{
				warning = "\nPlease specify a positive integer value between 0 and 65535 for port number.";
			 	cu.wprintln(warning);
				
				continue;
			}
			else if (Integer.parseInt(raPortText) == 3197)
			{
				warning = "\nPort 3197 is reserved for Message Over TCP (MT) connections.";
			 	cu.wprintln(warning);
				
				continue;
			}
		}
		catch (NumberFormatException e)
		{
			warning = "\nPlease specify a positive integer value between 0 and 65535 for port number.";
			cu.wprintln(warning);
			
			continue;
		}
	
		while (true)
		{	
			
			raUseSSLText = cu.promptAndGetValueWithDefaultValue(("\nUse HTTPS for Remote Application secure access?"),("yes") );

			// Only the first letter is checked, case-insensitively, so "Y", "yes" and "yup" all
			// mean HTTPS and any answer starting with "n" means no.
			if(raUseSSLText.toLowerCase().startsWith("y")) {
			        raUseSSL = true;
				break;
			 	            
			}
		        else if  (raUseSSLText.toLowerCase().startsWith("n")) 
			{
					raUseSSL = false;
					break;			              
			}
			else
			{
				warning = "\nPlease specify 'yes' or 'no'.";
				cu.wprintln(warning);
				continue;
			}			 
		}
		// an invalid combination asks for the Remote Application port again
		if (Integer.parseInt(mdhPortText) == Integer.parseInt(raPortText) && raUseSSL) 
		{
			warning = "\nError: Invalid combination. You can't select SSL when Remote Application access is using the same Port Number as MDH port.";
			cu.wprintln(warning);
			continue;
		}
		break;
	}
 	// Same port validation as above, followed by two cross-checks against the ports chosen
 	// earlier; a failed check restarts from the MC port prompt.
 	while (true)
	{	
		
		mcPortText = cu.promptAndGetValueWithDefaultValue(("\nEnter the port number to use for Management Console access"),(MC_PORT_DEF) );
		
		 try
	         {     
		   	if (Integer.parseInt(mcPortText) < 0 || Integer.parseInt(mcPortText) > 65535)
			{
				warning = "\nPlease specify a positive integer value between 0 and 65535 for port number.";
			 	cu.wprintln(warning);
				
				continue;
			}
			else if (Integer.parseInt(mcPortText) == 3197)
			{
				warning = "\nPort 3197 is reserved for Message Over TCP (MT) connections.";
			 	cu.wprintln(warning);
				
				continue;
			}
		 }
		 catch (NumberFormatException e)
		 {
			warning = "\nPlease specify a positive integer value between 0 and 65535 for port number.";
			cu.wprintln(warning);
			
			continue;
		 }
		 
		 
		 
		while (true)
		{	 
			mcUseSSLText = cu.promptAndGetValueWithDefaultValue(("\nUse HTTPS for Management Console secure access?"),("yes") );

			if(mcUseSSLText.toLowerCase().startsWith("y")) 
			{
					mcUseSSL = true;
					break;
				               
			}
		        else if  (mcUseSSLText.toLowerCase().startsWith("n")) 
			{
					mcUseSSL = false;
					break;			              
			}
			else 
			{
				warning = "\nPlease specify 'yes' or 'no'.";
				cu.wprintln(warning);
				continue;
			}			 
		}
		// Example: MDH 80, RA 9443 with HTTPS, and MC 9443 without HTTPS passes the first check
		// but fails the second, because a shared RA/MC port needs matching HTTPS settings.
		if (Integer.parseInt(mdhPortText) == Integer.parseInt(mcPortText) && mcUseSSL) 
		{
			warning = "\nError: Invalid combination. You can't select SSL when Management Console access is using the same Port Number as MDH port.";
			cu.wprintln(warning);
			continue;
		}
		else if (Integer.parseInt(raPortText) == Integer.parseInt(mcPortText) && (mcUseSSL != raUseSSL)) 
		{
			warning = "\nError: Invalid combination. You must select the same SSL setting when Management Console Access Port Number and Remote Application Access Port Number are the same.";
			cu.wprintln(warning);
			continue;
		}	
			
		break;
	}

	// Ports are stored as typed, so "08443" stays "08443"; the HTTPS flags are stored as Boolean
	// objects, and PortConfigCustomAction parses them back with Boolean.
	_proxy.setVariable( "E_PCONFIG_IP_ADDRESS", bindIPAddressText );
	_proxy.setVariable( "E_PCONFIG_MDH_PORT", mdhPortText );
	_proxy.setVariable( "E_PCONFIG_RA_PORT", raPortText );
	_proxy.setVariable( "E_PCONFIG_MC_PORT", mcPortText );
	_proxy.setVariable( "E_PCONFIG_RA_USE_SSL", new Boolean(raUseSSL));
	_proxy.setVariable( "E_PCONFIG_MC_USE_SSL", new Boolean(mcUseSSL));
        return;
    }

    public String getTitle() {
        return "Product Customization";
    }

}
