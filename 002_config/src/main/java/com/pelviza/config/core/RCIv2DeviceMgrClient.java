/*
 * Builds KvpNode request trees for device_mgr commands and turns a get_devices or get_properties
 * result back into a DeviceList. Every builder creates one named command node, fills it with
 * device and property children, and returns it as the only child of a root node that has no name
 * set. Each single-item overload puts its argument into a one-element list and delegates to the
 * list form, so both produce the same layout. getDeviceList reads the result data of an
 * RCIv2DeviceMgr that has already produced results, and uses the protected getStringValue,
 * getBooleanValue and getIntegerValue helpers to read typed leaf values out of property nodes.
 */
package com.pelviza.config.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * Represents the device_mgr command handler for the client side.
 * 
 *
 */
public final class RCIv2DeviceMgrClient extends RCIv2ClientStrategy 
{
	
	/**
	 * Has an empty body and does no work, so callers use the static builders and the parser
	 * instead.
	 */
	public synchronized void execute(RciCommand client) 
	{
	}
	
	
	
    
    
    /**
     * Produces a create_devices document holding exactly one device element.
     */
    public static KvpNode makeDocCreateDevice(Device device)
    {
        DeviceList list = new DeviceList(1);
        list.add(device);
        return makeDocCreateDevices(list);
    }

	/**
	 * Here is one sample command:
	 * <create_devices>
     *   <device id="|v8.00|0000:0000:0000:0000:00FF:FFFF:FB3F:036D">
     *      <property class="server" name="deviceTypeName">
     *          <string>This is a Digi device</string>
     *      </property>
	 *      <property class="server" name="restriction">
     *          <integer>1</integer>
     *      </property>
     *      <property class="server" name="hostName">
     *          <string>somehostname</string>
     *      </property>
     *      <property class="server" name="lastKnownAddress">
     *          <string>192.168.1.3</string>
     *      </property>
     *   </device>
     * </create_devices>
     * 
     * @param list the devices to be created
     */
    public static KvpNode makeDocCreateDevices(DeviceList list)
    {
        KvpNode n_create_devices = new KvpNode();
        n_create_devices.setName("create_devices");

        // Each device yields one device element that holds at most four server-class properties,
        // in the order set by the pv table.
        for (int i = 0; i < list.size(); i++)
        {
            Device device = list.get(i);
            KvpNode n_device = new KvpNode();
            n_device.setName("device");
            // Uses the current device ID. The modify builder writes the original ID here instead.
            n_device.setAttribute("id", device.getDeviceID());

            // setup the properties for the client
            // device info first
            String pv[][] =  { 
                    { "server", "deviceTypeName", "string",
                      device.getDeviceType().getDeviceType() }, 
                    { "server", "restriction", "integer",
                      Integer.toString(device.getRestriction()) },
                    { "server", "hostName", "string",
                      device.getHostname() },
                    { "server", "lastKnownAddress", "string",
                      "0.0.0.0".equals(device.getLastKnownAddress()) ? 
                    			null : device.getLastKnownAddress() },
            };

            // Each pv row is {class, name, value type tag, value}. A row becomes a property
            // element with class and name attributes and one child named after the type tag that
            // carries the value, for example restriction 1 becomes property class="server"
            // name="restriction" holding integer "1".
            for (int i2 = 0; i2 < pv.length; i2++)
            {
                if (null == pv[i2][3]) continue;

                KvpNode n_field = new KvpNode();
                n_field.setName(pv[i2][2]);
                n_field.setStringValue(pv[i2][3]);

                KvpNode n_property = new KvpNode();
                n_property.setName("property");
                n_property.setAttribute("class", pv[i2][0]);
                n_property.setAttribute("name", pv[i2][1]);
                n_property.addChild(n_field);
                
                n_device.addChild(n_property);
            }

            n_create_devices.addChild(n_device);
        }

        // wrap the 'create_devices' call with root tags
        KvpNode n_root = new KvpNode();
        // The root node gets no name; create_devices is its only child.
        n_root.addChild(n_create_devices);

        return n_root;
    }

    
    /**
     * Produces a modify_devices document holding exactly one device element.
     */
    public static KvpNode makeDocModifyDevice(Device device)
    {
        DeviceList list = new DeviceList(1);
        list.add(device);
        return makeDocModifyDevices(list);
    }
    
    /**
     * Uses the same four-property layout and null skipping as makeDocCreateDevices. The only
     * difference is that each device element carries two ID attributes.
     */
    public static KvpNode makeDocModifyDevices(DeviceList list)
    {
        KvpNode n_modify_devices = new KvpNode();
        n_modify_devices.setName("modify_devices");
        for (int i = 0; i < list.size(); i++)
        {
            Device device = list.get(i);
            KvpNode n_device = new KvpNode();
            n_device.setName("device");
            // id holds the original device ID and newid the current one. Both are written even
            // when they are equal.
            n_device.setAttribute("id", device.getOriginalDeviceID());
            n_device.setAttribute("newid", device.getDeviceID());

            // setup the properties for the client
            // device info first
            String pv[][] = { 
                { "server", "deviceTypeName", "string",
                  device.getDeviceType().getDeviceType() }, 
                { "server", "restriction", "integer",
                  Integer.toString(device.getRestriction()) },
                {"server", "hostName", "string", device.getHostname() },
                {"server", "lastKnownAddress", "string",
                  "0.0.0.0".equals(device.getLastKnownAddress()) ? 
                    	null : device.getLastKnownAddress() },
            };

            for (int i2 = 0; i2 < pv.length; i2++)
            {
                if (null == pv[i2][3]) continue;

                KvpNode n_field = new KvpNode();
                n_field.setName(pv[i2][2]);
                n_field.setStringValue(pv[i2][3]);

                KvpNode n_property = new KvpNode();
                n_property.setName("property");
                n_property.setAttribute("class", pv[i2][0]);
                n_property.setAttribute("name", pv[i2][1]);
                n_property.addChild(n_field);

                n_device.addChild(n_property);
            }

            n_modify_devices.addChild(n_device);
        }

        // wrap the 'modify_devices' call with root tags
        KvpNode n_root = new KvpNode();
        n_root.addChild(n_modify_devices);

        return n_root;
    }
    

    
    /**
     * Produces a delete_devices document holding exactly one device element.
     */
    public static KvpNode makeDocDeleteDevice(Device device)
    {
        DeviceList list = new DeviceList(1);
        list.add(device);
        return makeDocDeleteDevices(list);
    }
    
    /**
     * A delete sends only device elements with id attributes and no properties.
     */
    public static KvpNode makeDocDeleteDevices(DeviceList list)
    {
        KvpNode n_delete_devices = new KvpNode();
        n_delete_devices.setName("delete_devices");
        addDocDevicesNodes(n_delete_devices, list);

        KvpNode n_root = new KvpNode();
        n_root.addChild(n_delete_devices);
        return n_root;
    }

    /**
     * Here is one sample command:
     * 
     *  <get_devices></get_devices>
     */
    public static KvpNode makeDocGetDevices()
    {
        // get_devices is sent with no children and no attributes.
        KvpNode n_get_devices = new KvpNode();
        n_get_devices.setName("get_devices");

        KvpNode n_root = new KvpNode();
        n_root.addChild(n_get_devices);

        return n_root;
    }

    /**
     * Here is one sample command:
     * <get_properties>
     *   <devices>
     *     <!-- filter logic goes here -->
     *   </devices>
     *   <properties>
     *     <!-- filter logic goes here  -->
     *   </properties>
     * </get_properties>     
     */
    public static KvpNode makeDocGetProperties(DeviceList devices)
    {
        KvpNode n_get_properties = new KvpNode();
        n_get_properties.setName("get_properties");
        
            KvpNode n_devices = new KvpNode();
            n_devices.setName("devices");
           
            // A null list selects every device through a single device element with id "*". An
            // empty, non-null list instead yields a devices element with no children.
            if (null == devices)
            {
                KvpNode n_device = new KvpNode();
                n_device.setName("device");
                n_device.setAttribute("id", "*");
                n_devices.addChild(n_device);
            }
            else
            {
                for (int i = 0; i < devices.size(); i++) 
                {
                	KvpNode n_device = new KvpNode();
                    n_device.setName("device");
                    n_device.setAttribute("id", devices.get(i).getDeviceID());
                    n_devices.addChild(n_device);
                }
            }
            
            //--- now defines the markers for the properties
            KvpNode n_properties = new KvpNode();
            n_properties.setName("properties");

                // server init
                KvpNode n_property1 = new KvpNode();
                n_property1.setName("property");
                n_property1.setAttribute("class", "server");
                n_property1.setAttribute("name", "*");
                n_properties.addChild(n_property1);
                
                // client init
                KvpNode n_property2 = new KvpNode();
                n_property2.setName("property");
                n_property2.setAttribute("class", "client");
                n_property2.setAttribute("name", "*");
                n_properties.addChild(n_property2);
            
            n_get_properties.addChild(n_devices);
            // devices is added before properties, so it is the first child of get_properties.
            n_get_properties.addChild(n_properties);
            
        // wrap the 'get_properties' call with root tags
        KvpNode n_root = new KvpNode();
        n_root.addChild(n_get_properties);
        
        return n_root;
    }
    
    
    /**
     * Makes the get_properties command to get all devices and all properties in 
     * the system.
     * @return the get_properties call
     */
    public static KvpNode makeDocGetAllDevicesAndProperties()
    {
    	// Passing null makes makeDocGetProperties write the wildcard device id "*".
    	return makeDocGetProperties(null);
    }
    
    
    /**
     * Sends one command to one device by building one-element device and command lists.
     */
    public static KvpNode makeDocDoCommand(Device device, RciCommand command) 
    {
    	DeviceList list = new DeviceList(1);
    	list.add(device);
    	RciCommandList commandList = new RciCommandList(1);
    	commandList.add(command);
        return makeDocDoCommands(list, commandList);
    }
    
    /**
     * Sends one command to every device in the list.
     */
    public static KvpNode makeDocDoCommand(DeviceList list, RciCommand command) 
    {
    	RciCommandList commandList = new RciCommandList(1);
    	commandList.add(command);
        return makeDocDoCommands(list, commandList);
    }


    /**
     * Writes a devices element listing only device IDs, then a commands element marked
     * verbose="true". Every listed command is applied to all of the listed devices, not paired
     * with them one by one.
     */
    public static KvpNode makeDocDoCommands(DeviceList list, RciCommandList commands) 
    {
        KvpNode n_do_commands = new KvpNode();
        n_do_commands.setName("do_commands");

            KvpNode n_devices = new KvpNode();
            n_devices.setName("devices");
                addDocDevicesNodes(n_devices, list);

            KvpNode n_commands = new KvpNode();
            n_commands.setName("commands");
                n_commands.setAttribute("verbose", "true");
                // add the commands to send for all the devices
                for (int i2 = 0; i2 < commands.size(); i2++) 
            	{
                    RciCommand command = commands.get(i2);
            		KvpNode n_command = new KvpNode();
            		// The command element is named after the command's tag and has its attribute
            		// map copied onto it.
            		n_command.setName(command.getTag());
            		// Keys and values are cast to String, so a map entry of any other type throws
            		// ClassCastException while the document is being built.
            		Iterator iter = command.getAttributes().entrySet().iterator();
    				while (iter.hasNext()) 
    				{
    					Map.Entry entry = (Map.Entry) iter.next();
    					n_command.setAttribute((String) entry.getKey(),
    										   (String) entry.getValue());
    				}
    				// When there are no parameters the command element carries only its
    				// attributes. Otherwise the parameters node becomes its single child.
    				if (null != command.getParameters()) 
        				n_command.addChild(command.getParameters());
                    n_commands.addChild(n_command);
            	}
            
            // the devices are encoded into the doc before the commands
            n_do_commands.addChild(n_devices);
            n_do_commands.addChild(n_commands);
            
        // wrap the 'do_commands' call with root tags
        KvpNode n_root = new KvpNode();
        n_root.addChild(n_do_commands);
        return n_root;
    }


    /**
     * Appends one device element with an id attribute for each list entry, in list order, and
     * returns the same parent node.
     */
    private static KvpNode addDocDevicesNodes(KvpNode parent, DeviceList list) 
    {
        for (int i = 0; i < list.size(); i++) {
            Device device = list.get(i);

            KvpNode n_device = new KvpNode();
            n_device.setName("device");
            n_device.setAttribute("id", device.getDeviceID());
            parent.addChild(n_device);
        }

        return parent;
    }


   
    
    


    /**
     * Returns null when there is no result data, when the result has errors, or when the expected
     * command node is missing. Returns an empty list when that node has no children. getProperties
     * chooses between reading get_properties into full Device objects and reading get_devices into
     * ID-only devices.
     */
    public static DeviceList getDeviceList(RCIv2DeviceMgr devMgr, boolean getProperties)
    {
        KvpNode n_results = devMgr.getResultData();
        if (null == n_results || n_results.getChildCount() == 0)
            return null;
        
        // look for an error
        if (n_results.hasErrors())
        	return null;
        
        KvpNode n_get_devices = null;
        // The getProperties flag must match the command that was actually run, otherwise the
        // lookup finds no node and the method returns null.
        if (getProperties)
        	n_get_devices = n_results.getChild("get_properties");
        else
        	n_get_devices = n_results.getChild("get_devices");
        
        if (n_get_devices == null)
        	return null;
        
        //<get_devices>
        //  <device id="00000000-00000000-0040FFFF-FB3FA76D">
        //    <property class="client" name="systemContact">
        //      <string>This is a Digi device</string>
        //    </property>
        //    <property class="client" name="systemDescription">
        //      <string>This is a Digi device</string>
        //    </property>
        //    <property class="client" name="systemLocation">
        //      <string>This is a Digi device</string>
        //    </property>
        //    <property class="server" name="connectionStatus">
        //      <boolean>true</boolean>
        //    </property>
        //    <property class="server" name="lastKnownAddress">
        //      <string>203.0.113.50</string>
        //    </property>
        //    <property class="server" name="deviceTypeName">
        //      <string>Digi device</string>
        //    </property>
        //    <property class="server" name="firmwareVersion">
        //      <string>8.33.609</string>
        //    </property>    
        //    <property class="server" name="hostName">
        //      <string/>
        //    </property>
        //    <property class="server" name="restriction">
        //      <integer>1</integer>
        //    </property>
        //  </device>
        //  <device id="...">...</device>
        //  <device id="...">...</device>
        //</get_devices>     
        
        
        // go through children looking for "device"
        DeviceList ret_list = new DeviceList();
        
        ArrayList childNodes = new ArrayList();
        // getChildren fills the list it is given.
        n_get_devices.getChildren(childNodes);
        if (childNodes.size() == 0)
            return ret_list;
        
        for (int i = 0; i < childNodes.size(); i++) 
        {
            KvpNode n_device = (KvpNode) childNodes.get(i);

            // Children that are not named "device" are skipped.
            if (n_device == null || n_device.getName().equals("device") == false)
                continue;

            String deviceId = null;
            String deviceTypeName = null;
            String hostName = null;
            String rest = null;
            DeviceInfo info;

            deviceId = n_device.getAttribute("id");
            // A device whose id is missing or fails ValidationHelper.isValidDeviceID is dropped
            // without notice.
            if (null == deviceId || false == ValidationHelper.isValidDeviceID(deviceId))
                continue;
            
            if (getProperties)
            {
                info = new DeviceInfo();
                // get 'property' nodes
                ArrayList pnodes = new ArrayList();
                n_device.getChildren(pnodes);
                for (int ii = 0; ii < pnodes.size(); ii++)
                {
                    KvpNode n_property = (KvpNode) pnodes.get(ii);
                    // Only children named "property" are read; other children are ignored.
                    if (n_property == null || n_property.getName().equals("property") == false)
                        continue;

                    String name = n_property.getAttribute("name");
                    String clazz = n_property.getAttribute("class");
                    // A property with an empty or missing name or class is skipped.
                    if (null == name || name.length() == 0 || null == clazz || clazz.length() == 0)
                        continue;

                    if (clazz.equals("server"))
                    {
                        // server specific info goes here
                        if (name.equals("deviceTypeName"))
                        {
                            deviceTypeName = getStringValue(n_property);
                        }
                        else if (name.equals("hostName"))
                        {
                            hostName = getStringValue(n_property);
                        }
                        else if (name.equals("restriction"))
                        {
                            // Reads a string child first and falls back to an integer child that
                            // is a KvpField, so a restriction sent as integer 1 gives rest = "1".
                            rest = getStringValue(n_property);
                            KvpNode n_int = n_property.getChild("integer");
                            if (null == rest && null != n_int && n_int instanceof KvpField)
                                rest = n_int.getStringValue();
                        }
                        else if (name.equals("connectionStatus"))
                        {
                            // A missing or non-"true" value gives false.
                            info.setConnectionStatus(getBooleanValue(n_property));
                        }
                        else if (name.equals("lastUseTime"))
                        {
                            // lastUseTime is read as a long and becomes 0 when it is missing or
                            // cannot be parsed.
                            info.setConnectionTime(getIntegerValue(n_property));
                        }
                        else if (name.equals("firmwareVersion"))
                        {
                            info.setFirmwareVersion(getStringValue(n_property));
                        }
                        else if (name.equals("lastKnownAddress"))
                        {
                            info.setLastKnownAddress(getStringValue(n_property));
                        }
                        
                    }
                    else if (clazz.equals("client"))
                    {
                        // client specific info goes here
                        if (name.equals("systemContact"))
                        {
                            info.setContact(getStringValue(n_property));
                        }
                        else if (name.equals("systemLocation"))
                        {
                            info.setLocation(getStringValue(n_property));
                        }
                        else if (name.equals("systemDescription"))
                        {
                            info.setDescription(getStringValue(n_property));
                        }
                    }
                    else if (clazz.equals("custom"))
                    {
                    }
                }
                
                // deviceTypeName stays null when no deviceTypeName property was present, and it is
                // passed on as null.
                DeviceType devType = 
                    Connectware.getConnectware().getDeviceTypeManager().getDeviceType(deviceTypeName);
                
                // the device type manager may not know this device type
                if (devType == null) 
                    devType = new DeviceType(deviceTypeName);
                
                // Only the device ID, its type and the info collected above are passed to the
                // constructor; host name and restriction are set afterwards.
                Device device = new Device(deviceId, devType, info);
                device.setHostname(hostName);
                // The restriction property must be present with an integer value. Integer.parseInt
                // throws NumberFormatException on null or non-numeric text, which ends the whole
                // parse instead of skipping this device.
                device.setRestriction(Integer.parseInt(rest));
                // Devices read with properties are marked COMPLETE.
                device.setStatus(Device.COMPLETE);
                // add the device to the list
                ret_list.add(device);
            }
            else
            {
            	// Without properties only the ID is known, so the device is marked UPDATING.
            	Device device = new Device(deviceId);
                device.setStatus(Device.UPDATING);
                // add the device to the list
                ret_list.add(device);
            }
        }

        return ret_list;
    }

    
    
    
    
    
    
    
    
    
    

    
    
    
    
    
    
    
        
    
    

    /**
     * Returns the value of a child named "string" only when that child is a KvpField, otherwise
     * null.
     */
    protected static String getStringValue(KvpNode node) 
    {
        KvpNode n_string = node.getChild("string");
        if (null != n_string && n_string instanceof KvpField) 
        {
        	return n_string.getStringValue();
        }

        return null;
    }

    /**
     * Prefers a boolean child and falls back to a string child. Only "true", in any letter case,
     * gives true, so "TRUE" is true while "yes", empty or missing are false.
     */
    protected static boolean getBooleanValue(KvpNode node) 
    {
        KvpNode n_bool = node.getChild("boolean");
        String str = (null != n_bool && n_bool instanceof KvpField)
                ? n_bool.getStringValue() : getStringValue(node);
        if (null == str || str.length() == 0) return false;
        if (str.equalsIgnoreCase("true")) return true;
        else return false;
    }

    /**
     * Returns 0 when the integer child is missing or not a KvpField, or when its text does not
     * parse as a long, for example "abc".
     */
    protected static long getIntegerValue(KvpNode node) 
    {
        KvpNode n_int = node.getChild("integer");
        if (null != n_int && n_int instanceof KvpField) 
        {
            try 
            {
                return Long.parseLong(n_int.getStringValue());
            } 
            catch (Exception ex) 
            {
                return 0;
            }
        }

        return 0;
    } 
}
