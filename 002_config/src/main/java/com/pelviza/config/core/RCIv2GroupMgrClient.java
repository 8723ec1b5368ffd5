package com.pelviza.config.core;

import java.util.ArrayList;

/**
 * 
 * Manages the group_mgr call
 * 
 *
 */
public final class RCIv2GroupMgrClient extends RCIv2ClientStrategy  {
	/** The string used to separate group names */
	private static final String GROUPNAME_DELIMITER = "/";
	
	/**
	 * This is left empty; the static helpers build and parse the documents.
	 */
	public synchronized void execute(RciCommand client)
	{
		
	}
	

	//---- SENDING COMMANDS
	public static KvpNode makeDocCreateGroups(GroupList groups) {
		// Create and modify send class and description; delete sends only the names; insert and
		// remove send the class plus one string child per item.
		return makeDocGenericGroupCommand("create_groups", groups, new ArrayList(), true, true, false);
	}

	public static KvpNode makeDocModifyGroups(GroupList groups) {
		return makeDocGenericGroupCommand("modify_groups", groups, new ArrayList(), true, true, false);
	}
	
	public static KvpNode makeDocDeleteGroups(GroupList groups) {
		return makeDocGenericGroupCommand("delete_groups", groups, new ArrayList(), false, false, false);
	}

	public static KvpNode makeDocInsertItems(GroupList groups, ArrayList items) {
		return makeDocGenericGroupCommand("insert_items", groups, items, true, false, true);
	}
	
	public static KvpNode makeDocRemoveItems(GroupList groups, ArrayList items) {
		return makeDocGenericGroupCommand("remove_items", groups, items, true, false, true);
	}

	private static KvpNode makeDocGenericGroupCommand(String command, GroupList groups, ArrayList items, boolean include_class, boolean include_description, boolean include_string) {
		
		// create the combining node for the groups
		KvpNode n_group_command = new KvpNode();
		n_group_command.setName(command);
		addDocGroupNodes(n_group_command, groups, items, include_class, include_description, include_string);

		// wrap the command with root tags
		KvpNode n_root = new KvpNode();
		n_root.addChild(n_group_command);
		return n_root;
	}

	//**** REQUESTING INFO
	public static KvpNode makeDocGetAllItems() {
		// An empty-named static group stands for the root, read recursively.
		StaticGroup group = new StaticGroup("");
		GroupList list = new GroupList(1);
		list.add(group);
		return makeDocGetItems(list, true);
	}

	public static KvpNode makeDocGetItems(Group group) {
		GroupList list = new GroupList(1);
		list.add(group);
		return makeDocGetItems(list, true);
	}

	public static KvpNode makeDocGetItems(GroupList groups, boolean recursive) {
		
		// create the combining node for the groups
		KvpNode n_group_command = new KvpNode();
		n_group_command.setName("get_items");
		n_group_command.setAttribute("recursive", (recursive == true ? "true" : "false"));

		addDocGroupNodes(n_group_command, groups, new ArrayList(), false, false, false);

		// wrap the 'get_items' call with root tags
		KvpNode n_root = new KvpNode();
		n_root.addChild(n_group_command);
		return n_root;
	}

	
	private static KvpNode addDocGroupNodes(KvpNode parent, GroupList groups, ArrayList items, boolean include_class, boolean include_description, boolean include_string) {
		GroupList groupList = groups;
		
		for (int i = 0; i < groupList.size(); i++) 
		{
			KvpNode n_group;
			Group group = (Group) groupList.get(i);
			n_group = new KvpNode();
			n_group.setName("group");
			
			// Names are full paths joined by "/"; a renamed group sends its original path as name
			// and the new path as newname.
			String name = group.getGroupPathname(GROUPNAME_DELIMITER);
			String originalName = group.getOriginalGroupPathname(GROUPNAME_DELIMITER);
			if (name.equals(originalName) == true) 
			{
				n_group.setAttribute("name", name);
			} 
			else
			{
				 n_group.setAttribute("name", originalName);
				 n_group.setAttribute("newname", name);
			}

			if (include_class) 
			{
				// The runtime class name is sent, and getGroupList loads the same class back from
				// it.
				String className = group.getClass().getName();
				n_group.setAttribute("class", className);
			}
			
			if (include_description) 
			{
				n_group.setAttribute("description", group.getDescription());
			}

			if (include_string)
			{
				// The same item list is added under every group, and each item is sent as its
				// toString() value.
				for (int i2 = 0; i2 < items.size(); i2++)
				{
					Object object = items.get(i2);
					KvpNode n_string = new KvpNode();
					n_string.setName("string");
					n_string.setStringValue(object.toString());
					n_group.addChild(n_string);
				}
			}
			
			// this inserts the nodes in a flat structure, no children
			parent.addChild(n_group);
		}

		return parent;
	}

	/**
	 * This assumes that the main RCIv2GroupMgr has retrieved
	 * a list of groups so that it can turn the result doc into
	 * a GroupList
	 */
	public static GroupList getGroupList(RCIv2GroupMgr groupMgr)
	{
        // Rebuilds the tree from flat group entries whose names are "/" paths. Returns null on no
        // results, an error or a missing get_items, and an empty list when it has no children.
        KvpNode n_results = groupMgr.getResultData();
        if (null == n_results || n_results.getChildCount() == 0)
            return null;
        
        // look for an error
        if (n_results.hasErrors())
        	return null;
        
        //    <results>
        //        <get_items>
        //            <group class="com.pelviza.config.core.StaticGroup" description="" name="ROOT">
        //                <group class="com.pelviza.config.core.StaticGroup" description="This is a group" name="my_group">
        //			        <string>00000000-00000000-0040FFFF-FB3FA76D</string>
        //                </group>
        //                <group class="com.pelviza.config.core.DynamicGroup" description="This is a dynamic group" name="dynamic_group">
        //                    <group class="com.pelviza.config.core.StaticGroup" description="This is a group" name="my_group">
        //			            <string>00000000-00000000-0040FFFF-FB3FA76D</string>
        //                    </group>
        //                </group>
        //            </group>
        //        </get_items>
        //    </results>
        
        // go through children looking for "get_items"
        KvpNode n_get_items = n_results.getChild("get_items");
        if (n_get_items == null)
        	return null;
        
        GroupList ret_list = new GroupList();
        
        ArrayList childNodes = new ArrayList();
        n_get_items.getChildren(childNodes);
        if (childNodes.size() == 0)
            return ret_list;
        
        for (int i = 0; i < childNodes.size(); i++) {
            KvpNode n_group = (KvpNode) childNodes.get(i);

            if (n_group == null
                || n_group.getName().equals("group") == false)
                continue;

            String itemName = n_group.getAttribute("name");
            String className = n_group.getAttribute("class");
            String descr = n_group.getAttribute("description");
			// A null description is allowed; an empty name or a missing class skips the entry.
			if (itemName == null || className == null ||
				itemName.length() <= 0)
				continue;
			
			// create a device list for this particular group
			DeviceList devList = new DeviceList();
			
			ArrayList tmpStrings = new ArrayList();
			n_group.getChildren(tmpStrings);
			for (int i2 = 0; i2 < tmpStrings.size(); i2++)
			{
				KvpNode n_string = (KvpNode) tmpStrings.get(i2);
				if (n_string != null && 
                    n_string.getName().equals("string") &&
					n_string.getStringValue().length() > 0)
				{
	                String deviceStr = n_string.getStringValue();
	                
	                // now check to make sure deviceStr is a valid device in the manager
					DeviceList list1 = Connectware.getConnectware().getDeviceManager().getDeviceList();
					// Only IDs that the device manager already holds are kept; any other ID is
					// dropped.
					for (int i3 = 0; i3 < list1.size(); i3++)
					{
						Device device = list1.get(i3);
						if (device.getDeviceID().equals(deviceStr))
						{
							devList.add(device);
							break;
						}
					}
				}
			}
			
			Group group = null;

			// Walk the group path and build the tree: each missing parent group is
			// created and added before its subgroups
			String [] names = itemName.split(GROUPNAME_DELIMITER);
			for (int i2 = 0; i2 < names.length; i2++)
			{
				if (names[i2].length() == 0)
					continue;
				
				// find the group in group list
				Group newGroup = null;
				
				// only look for the group in the group list if we don't have a parent
				GroupList groupList = (group != null ? group.getChildren() : ret_list);
				
				for (int i3 = 0; i3 < groupList.size(); i3++)
				{
					newGroup = (Group) groupList.get(i3);
					if (newGroup.getName().equals(names[i2]))
						break;
					newGroup = null;
				}
				
				if (newGroup == null)
				{
					// group doesn't exist yet, add to parent
					
					try 
					{
						Class cls = Class.forName(className);
						
						// Both branches use isAssignableFrom in this direction, so a static group
						// is made when the named class is StaticGroup or a supertype of it.
						if (cls.isAssignableFrom(staticGroupClass != null ?
								 staticGroupClass :
								 (staticGroupClass = classForName("com.pelviza.config.core.StaticGroup"))))
						{
							// static group
							newGroup = new StaticGroup(names[i2]);
						}
						else if (cls.isAssignableFrom(dynamicGroupClass != null ?
								 dynamicGroupClass :
								 (dynamicGroupClass = classForName("com.pelviza.config.core.DynamicGroup"))))
						{
							newGroup = new DynamicGroup(names[i2], "");
						}
						else
						{
							// The continue moves to the next path segment while group still points
							// at the parent, so its descendants are attached higher up the tree.
							continue;
						}
					} 
					catch (ClassNotFoundException e)
					{
						continue;
					}
					
					if (group != null)
						group.addGroup(newGroup);
					else
						ret_list.add(newGroup);
					
					// set up the original name
					newGroup.updateOriginal();
				}
				
				group = newGroup;
				
				// Description and devices are applied only to the last segment; intermediate
				// groups created along the way keep their defaults.
				if (i2 == names.length - 1)
				{
					// set the values
					group.setDescription(descr);
					
					// add the devices
					group.setDeviceList(devList);
				}
			}
        }

        return ret_list;
	}

	public static DeviceList getDeviceList(RCIv2GroupMgr groupMgr) {
        KvpNode n_results = groupMgr.getResultData();
        if (null == n_results || n_results.getChildCount() == 0)
            return null;
        
        // look for an error
        if (n_results.hasErrors())
        	return null;
        
		System.out.println("deviceList =>\n\n" + groupMgr.toString());
        //    <results>
        //        <get_items>
        //        <group description="" name="">
        //          <string>00000000-00000000-0040FFFF-FB3FA76D</string>
        //          <string>00000000-00000000-0040FFFF-FB3FA81F</string>
        //          <string>00000000-00000000-0040FFFF-FB3FA772</string>
        //          </group>
        //        </get_items>
        //    </results>
        
        // go through children looking for "get_items"
        KvpNode n_parent = n_results.getChild("get_items");
        if (n_parent == null)
        	return null;

        // Only the first group element is read, and each string child is looked up in the device
        // manager.
        KvpNode n_group = n_parent.getChild("group");
        if (n_group == null)
        	return null;
        
        DeviceList ret_list = new DeviceList();
        
        ArrayList childNodes = new ArrayList();
        n_group.getChildren(childNodes);
        
        for (int i = 0; i < childNodes.size(); i++) {
            KvpNode n_string = (KvpNode) childNodes.get(i);

			if (n_string != null && 
                n_string.getName().equals("string") &&
				n_string.getStringValue().length() > 0)
			{
	            String deviceStr = n_string.getStringValue();
	            
	            // now check to make sure deviceStr is a valid device in the manager
				
				DeviceList list1 = Connectware.getConnectware().getDeviceManager().getDeviceList();
				
				Device tmpDevice = list1.find(deviceStr);
				
				if (tmpDevice != null)
					ret_list.add(tmpDevice);
			}
        }

		return ret_list;
	}

	/**
	 * These are filled in lazily on first use and are not synchronized.
	 */
	static Class staticGroupClass;
	static Class dynamicGroupClass;
	
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException x) {
			// A missing built-in class is turned into an Error rather than a checked exception.
			throw new NoClassDefFoundError(x.getMessage());
		}
	}
}
