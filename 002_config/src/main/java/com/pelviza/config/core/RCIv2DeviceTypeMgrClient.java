package com.pelviza.config.core;

import java.util.ArrayList;

/**
 * 
 * Manages the device_type_mgr call.
 * 
 *
 */
public class RCIv2DeviceTypeMgrClient extends RCIv2ClientStrategy {
	
    /**
     * This is left empty; the static methods build the requests and parse the replies.
     */
    public synchronized void execute(RciCommand client)
    {
    	
    }
	

	/**
	 * Creates a get_device_types call.
	 */
	public static KvpNode makeDocGetDeviceTypes() {
		// With no type given, the command element has no children.
		return makeDocCreateDeleteCommand("get_device_types", null);
	}
	
	/**
	 * Creates a create_device_types call.
	 */
	public static KvpNode makeDocCreateDeviceType(DeviceType deviceType) {
		return makeDocCreateDeleteCommand("create_device_types", deviceType);
	}
	
	/**
	 * Creates a delete_device_types call.
	 */
	public static KvpNode makeDocDeleteDeviceType(DeviceType deviceType) {
		return makeDocCreateDeleteCommand("delete_device_types", deviceType);
	}
	
	/**
	 * Makes the command element used for get_device_types, create_device_types and delete_device_types.
	 */
	private static KvpNode makeDocCreateDeleteCommand(String command, DeviceType deviceType) {
		// A null type gives a bare command element; otherwise one device_type child carries its
		// name.
		KvpNode n_deviceTypeCommand = new KvpNode();
		n_deviceTypeCommand.setName(command);
		
		// create the device_type node (name)
		if (null != deviceType) {
			KvpNode n_deviceType = new KvpNode();
			n_deviceType.setName("device_type");
			n_deviceType.setAttribute("name", deviceType.getDeviceType());
			n_deviceTypeCommand.addChild(n_deviceType);
		}

		// wrap the command with root tags
		KvpNode n_root = new KvpNode();
		n_root.addChild(n_deviceTypeCommand);
		return n_root;
	}
	
    /**
     * Returns the list of device types on the server instance after 
     * the 'get_device_types' command is invoked on the instance of the server.  
     * @return the list, or null if an error occurred.
     */    
    public static ArrayList getDeviceTypeList (RCIv2DeviceTypeMgr mgr) 
    {
        // Returns null when there are no results, on an error, or when get_device_types is
        // missing, and an empty list when it has no children.
        KvpNode n_results = mgr.getResultData();
        if (null == n_results || n_results.getChildCount() == 0)
            return null;
        
        // look for an error
        if (n_results.hasErrors())
        	return null;
        
        //		        <results>
        //				    <get_device_types>
        //				        <device_type name="Digi Laser 500">
        //				            <property class="server" name="firmwareTarget">
        //				                <string>...</string>
        //				            </property>
        //				            <property class="server" name="totalUpgrades">
        //				                <integer>10</integer>
        //				            </property>
        //				            <property class="server" name="log">
        //				                <string>...</string>
        //				            </property>
        //				            <property class="server" name="lastUpgradeTime">
        //				                <string>...</string>
        //				            </property>
        //                        </device_type>
        //                        <device_type name="Digi Laser 100">...</device_type>
        //                        <device_type name="Digi Laser 300">...</device_type>
        //                    </get_device_types>
        //                </results>
        
        // go through children looking for "get_device_types"
        KvpNode n_get_device_types = n_results.getChild("get_device_types");
        if (n_get_device_types == null)
        	return null;
        
        ArrayList ret_list = new ArrayList();
        
        ArrayList childNodes = new ArrayList();
        n_get_device_types.getChildren(childNodes);
        if (childNodes.size() == 0)
            return ret_list;
        
        for (int i = 0; i < childNodes.size(); i++) {
            KvpNode n_device_type = (KvpNode) childNodes.get(i);

            // Only device_type elements with a non-empty name are kept.
            if (n_device_type == null
                || n_device_type.getName().equals("device_type") == false)
                continue;

            // get the device type
            String deviceType = n_device_type.getAttribute("name");
            int totalDevices = 0;
            if (null == deviceType || deviceType.length() == 0)
                continue;
            
            KvpNode n_totalDevices = n_device_type.getChild("total_devices");
            if (null != n_totalDevices)
            {
                // totalDevices is parsed but never stored, so a non-numeric value still throws
                // NumberFormatException.
                totalDevices = Integer.parseInt(n_totalDevices.getStringValue());
            }

            // add the device type to the list
            ret_list.add(new DeviceType(deviceType));
        }

        return ret_list;
    }
}
