package net.syralia.devicediag.webadmin;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.db.DeviceInformationManager;
import net.syralia.dp.webadmin.DefaultAction;
import net.syralia.rm.webadmin.DeviceForm;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action to perform common operations on the selected device(s).
 * 
 * This is done to maintain the list of selected devices across multiple
 * JSPs.
 * 
 */
public final class SaveDeviceAction extends DefaultAction {

	public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {
		
		HttpSession session = request.getSession();
		ActionErrors errors = new ActionErrors();
  	
		// Get the operation parameter
    String action = request.getParameter("action");
		DeviceForm devform = (DeviceForm) form;
		
		// User login check
		if (!isLoggedOnUser(request)) {
			return toLogonScreen();
		}
		
  	try {
  		// Only the redirect action does any work here; any other action goes straight to the
  		// success screen.
  		if (Constants.REDIRECT.equalsIgnoreCase(action)) {
	  		//Get the list of selected devices
	  		List deviceList = devform.getSelectionList();
	  		//Get the redirect URL entered
	  		DeviceInfo di = (DeviceInfo) devform.getAuxiliaryForm();
	  		// This is the value the user entered, or the default from DeviceInfo if the field was
	  		// never bound.
	  		String destination = di.getDestURL();
	      // The auxiliary form is cleared before the redirect runs, so even a failed redirect
	      // leaves no stale destination on the shared form.
	      devform.setAuxiliaryForm(null);
  			int noOfDevices = redirect(deviceList, destination);
  			// Success mesage
  			String message = "Redirection update successful for " +
  				noOfDevices + " device(s).";
	    	// Devices that were skipped as not connected, whose redirect returned false, or that
	    	// were never reached after a malformed URL all count toward this difference.
	    	if (deviceList.size() > noOfDevices) {
	      	// Partial success message
	      	message += " Operation failed for " +
	      					(deviceList.size() - noOfDevices) + " device(s). Please see server log." ;
	      }
	      showMessage(message, session);
    	}
  		
  	// Log in case of exception. Going forward to success screen
  	} catch (Exception ex) {
  		// Exceptions are logged but not added to errors, so errors stays empty and the user still
  		// reaches the success screen.
  		logMinor("Device information could not be saved\n" + ex.toString(), true);
		}
  	
  	if (!errors.empty()) {
      saveErrors(request, errors);
      return toPreviousScreen(mapping);
    }
    return toSuccessScreen(mapping);
	}
	
	/**
	 * Behavior for the redirect operation.
	 * Updates the redirect URL for the connected devices from the list.
	 * Stops at the first invalid destination URL.
	 * 
	 * @param deviceList List of device IDs
	 * @param destination Redirect destination URL
	 * @return int Number of redirect URLs updated
	 */
	protected int redirect(List deviceList, String destination){
		int noOfDevices = 0;
		//Get the list of selected devices
  	Iterator devices = deviceList.iterator();
  	
  	// Device information Manager
  	DeviceInformationManager dim = DeviceInformationManager.getInstance();
  	String deviceId;
  	// Perform the action on all selected devices
  	while (devices.hasNext()) {
  		deviceId = (String) devices.next();
  		if (!dim.isConnected(deviceId)) {
  			// Device is not connected
  			logInfo("Device " + deviceId + " is not connected.");
  			// A device that is not connected is skipped without a redirect attempt and is not
  			// counted.
  			continue;
  		}
			try {
				if(dim.redirect(deviceId, destination)){
					noOfDevices++;
				} else {
					logInfo("Redirection failed for device " + deviceId + ".");
				}
			} catch (MalformedURLException e) {
				logInfo("Invalid destination URL specified: " + destination + ".");
				// A malformed destination fails the same way for every device, so the loop stops
				// here and the rest stay uncounted.
				break;
			}
  		
  	}
  	
  	return noOfDevices;
	}

}
