package net.syralia.devicediag.webadmin;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import com.pelviza.config.core.RCIv1Reboot;
import com.pelviza.dms.RciEdpConnection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.devicediag.Startup;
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
 * Supported operations
 * <ul>
 * <li>disconnect</li>
 * <li>redirect</li>
 * <li>reboot</li>
 * </ul>
 * 
 * 
 */
public final class EditDeviceAction extends DefaultAction {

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
  	
		// When Struts supplies no form, a new one is created and stored so that later requests see
		// the same selection.
		if(devform == null){
    	devform = new DeviceForm();
    	storeForm(devform, mapping, request);
    }
  	
		devform.setAction(action);
		
  	try {
  		//Get the list of selected devices
  		List deviceList = devform.getSelectionList();
  		
  		if (Constants.DISCONNECT.equalsIgnoreCase(action)) {
  			int noOfDevices = disconnect(deviceList);
  			// Success mesage
  			String message = "Disconnected " + noOfDevices + " device(s).";
	    	// The difference counts both devices that were not connected and any left unvisited
	    	// when an exception ended the loop early.
	    	if (deviceList.size() > noOfDevices) {
	      	// Partial success message
	      	message += " Operation failed for " +
	      					(deviceList.size() - noOfDevices) + " device(s). Please see server log." ;
	      }
	      showMessage(message, session);
    		return mapping.findForward(Constants.DISCONNECT);
    	}
    	else if (Constants.REDIRECT.equalsIgnoreCase(action)) {
    		// Create a new DeviceInfo auxiliary form
				DeviceInfo destURLForm = new DeviceInfo();
      	// A new DeviceInfo replaces any previous auxiliary form, so the redirect page always
      	// starts with the default destination.
      	devform.setAuxiliaryForm(destURLForm);
      	
      	// Add the device Ids and count - used to display information on the jsp
      	devform.setDeviceCount(String.valueOf(deviceList.size()));
      	// The selection is written back so that SaveDeviceAction reads the same device list on the
      	// next request.
      	devform.setSelectionList(deviceList);
  			
  			return mapping.findForward(Constants.REDIRECT);
    	}
    	
    	else if (Constants.REBOOT.equalsIgnoreCase(action)) {
    		// Only the connected devices are rebooted, and the message counts them.
    		int noOfDevices = reboot(deviceList);
    		
    		// Success mesage
  			String message = "Rebooted " + noOfDevices + " devices.";
    		
	      showMessage(message, session);
    		return mapping.findForward(Constants.REBOOT);
    	}
  		
  	// Log in case of exception. Going forward to success screen
  	} catch (Exception ex) {
  		// A failure here is logged only; errors stays empty, so control falls through to the
  		// success screen.
  		logMinor("Device information could not be retrieved\n" + ex.toString(), true);
		}
  	
  	if (!errors.empty()) {
      saveErrors(request, errors);
      return toPreviousScreen(mapping);
    }
    // Also reached for an unknown or missing action, which matches none of the branches.
    return toSuccessScreen(mapping);
	}
	
	/**
	 * Behavior for the disconnect operation.
	 * Disconnects the connected devices from the list.
	 * 
	 * @param deviceList List of device IDs
	 * @return int Number of devices disconnected
	 */
	protected int disconnect(List deviceList){
		int noOfDevices = 0;
		//Get the list of selected devices
  	Iterator devices = deviceList.iterator();
  	
  	// Device information Manager
  	DeviceInformationManager dim = DeviceInformationManager.getInstance();
  	String deviceId;
  	// Perform the action on all selected devices
  	while (devices.hasNext()) {
  		deviceId = (String) devices.next();
  		// Only connected devices are disconnected and counted; the rest are logged and skipped.
  		if (dim.isConnected(deviceId)) {
  			dim.disconnect(deviceId);
  			noOfDevices++;
  		} else {
  			// Device is not connected
  			logInfo("Device " + deviceId + " is not connected.");
  		}
  	}
  	
  	return noOfDevices;
	}
	
	/**
	 * Behavior for the reboot operation.
	 * Sends an RCI reboot to the connected devices from the list.
	 * 
	 * @param deviceList List of device IDs
	 * @return int Number of devices rebooted
	 */
	protected int reboot(List deviceList) throws Exception {
		//Get the list of selected devices
  	Iterator devices = deviceList.iterator();
  	DeviceInformationManager dim = DeviceInformationManager.getInstance();
  	int noOfDevices = 0;
  	
  	while (devices.hasNext()) {
  		String s = (String) devices.next();
  		if (dim.isConnected(s)) {
  			new RciEdpConnection(Startup.APP_NAME, s).sendCommand(new RCIv1Reboot());
  			noOfDevices++;
  		}
  	}
  	return noOfDevices;
	}
}
