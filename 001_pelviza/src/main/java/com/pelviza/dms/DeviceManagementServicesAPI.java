/*
 * Entry points that take an RCI command as a string and return XML text holding either the
 * command's result or an error result. deviceDoRciCommand runs the parsed command on the soft
 * device named by the message number, while deviceDoRciCommandv2 has the command run itself. In
 * both methods, a not-provisioned device maps to a fixed protocol error without logging, and any
 * other exception is logged and then written out as the error result.
 */
package com.pelviza.dms;

import com.pelviza.config.core.RPCAuthJavaProvider;
import com.pelviza.config.core.RciCommand;
import com.pelviza.config.core.RciCommandError;
import com.pelviza.config.core.RciCommandFactory;
import com.pelviza.config.core.RciCommandResultImpl;
import com.pelviza.config.core.RciProtocol;
import com.pelviza.config.util.SystemLog;

public class DeviceManagementServicesAPI {
    // ------------------------------------------------------------------------
    public DeviceManagementServicesAPI() {
	    SystemLog.debug("DeviceManagementServicesAPI CTOR.");
    }
    
    /***************************************************************************
    deviceDoRciCommand
    ***************************************************************************/
    public String deviceDoRciCommand(String messageNumber, String rciString) {
        StringBuffer rciResult = new StringBuffer();
	    SystemLog.debug("DmsApi:deviceDoRciCommand:\n" + rciString + "\n");
        
        try {
            RciCommand rciCommand = RciCommandFactory.create(rciString);
            
            // The messageNumber argument is used as the key for the soft device lookup.
            SoftDevice device = SoftDeviceManager.getInstance().getSoftDevice(messageNumber);
            
            device.doCommand(rciCommand);
            
            // If resultToXml throws after writing part of its output, the error XML from a catch
            // below is appended to that partial text in the same buffer.
            rciCommand.resultToXml(rciResult, "");
        } catch(DeviceNotProvisionedException dnpe) {
            //  send back a not provisioned error
            RciCommandError rce = 
                new RciCommandError("", RciProtocol.DEVICE_NOT_PROVISIONED_ERROR_ID, RciProtocol.ERROR, "Device not provisioned");
            // This catch comes before the general one, so a device that is not provisioned gets
            // this specific error id instead of the generic exception result.
            RciCommandResultImpl rcr = 
                new RciCommandResultImpl(null, rce);
            
            rcr.toXml(rciResult, "");
        } catch(Exception e) {
            SystemLog.log("deviceDoRciCommandException", e);
            
            //  take an exception and turn it into a caught error
            RciCommandResultImpl rcr = new RciCommandResultImpl(null, e);
            
            rcr.toXml(rciResult, "");
        }
        
        return rciResult.toString();
    }

    /***************************************************************************
    deviceDoRciCommandv2
    ***************************************************************************/
    public String deviceDoRciCommandv2(String rciString) {
        RPCAuthJavaProvider.getRequest();
        StringBuffer rciResult = new StringBuffer();
        
        try {
            RciCommand rciCommand = RciCommandFactory.create(rciString);
	        // The debug message is logged only after parsing succeeds, so a string that fails to
	        // parse is recorded only by the exception log below.
	        SystemLog.debug("DmsApi:deviceDoRciCommandv2: " + rciCommand.getName() + "\n");
            // Unlike deviceDoRciCommand, no soft device is looked up here; the command runs by
            // itself.
            rciCommand.doCommand();
            rciCommand.resultToXml(rciResult, "");
        } catch(DeviceNotProvisionedException dnpe) {
            //  send back a not provisioned error
            RciCommandError rce = 
                new RciCommandError("", RciProtocol.DEVICE_NOT_PROVISIONED_ERROR_ID, RciProtocol.ERROR, "Device not provisioned");
            RciCommandResultImpl rcr = 
                new RciCommandResultImpl(null, rce);
            
            rcr.toXml(rciResult, "");
        } catch(Exception e) {
	        SystemLog.log("deviceDoRciCommandv2Exception", e);
            
            //  take an exception and turn it into a caught error
            RciCommandResultImpl rcr = new RciCommandResultImpl(null, e);
            
            rcr.toXml(rciResult, "");
        }
        return rciResult.toString();
    }

}   // end of DeviceManagementServicesAPI
