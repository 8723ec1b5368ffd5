package com.pelviza.config.core;

public class StaticGroup extends Group
{
   private DeviceList deviceList;

   public StaticGroup(String groupName)
   {
      this(groupName, "");
   }
   
   public StaticGroup(String groupName, String groupDesc)
   {
      this(groupName, groupDesc, new DeviceList());
   }

   /**
    * @param groupName
    * @param groupDesc
    * @param deviceList
    */
   public StaticGroup(String groupName, String groupDesc, DeviceList deviceList)
   {
      // Type 2 marks a static group. The given list is copied, so later changes to the caller's
      // list do not reach this group.
      super(Group.STATIC_GROUP, groupName, groupDesc);
      this.deviceList = new DeviceList(deviceList.size());
      this.deviceList.addAll(deviceList);
      this.groupList = new GroupList();
   }

   /**
    * @param group
    */
   public void addGroup(Group group)
   {
      this.groupList.add(group);
      
      // This test compares the same two fields the assignment sets, so when it is true the
      // assignment changes nothing.
      if (group.parentGroup == group.originalParentGroup)
         group.originalParentGroup = group.parentGroup;
      
      // A group moved here is re-parented without being removed from its previous parent's list.
      group.parentGroup = this;
   }
   
   /**
    * @param group
    */
   public void removeGroup(Group group)
   {
      this.groupList.remove(group);
      
      if (group.parentGroup == group.originalParentGroup)
         group.originalParentGroup = group.parentGroup;
      
      // Removal clears the parent, even when the group was not in this list.
      group.parentGroup = null;
   }

   /**
    * Gets the list of devices in this StaticGroup.
    * 
    * @return The list of devices in this StaticGroup.
    */
   public DeviceList getDeviceList()
   {
      return this.deviceList;
   }
   
   /**
    * Replaces the device list of this StaticGroup with the given set of
    * devices.
    * 
    * @param deviceList The new list of devices for this StaticGroup.
    */
   public void setDeviceList(DeviceList deviceList)
   {
      // Copied like in the constructor, so the caller keeps ownership of the list it passed.
      this.deviceList = new DeviceList(deviceList.size());
      this.deviceList.addAll(deviceList);
   }
   
   /**
    * Removes the given Device from this StaticGroup, and optionally removes
    * it from all subgroups of this StaticGroup.
    * 
    * @param device The device to remove
    * @param recursive If true, also remove the device from all subgroups
    * of this StaticGroup.
    */
   public void removeDevice(Device device, boolean recursive)
   {
      this.deviceList.remove(device);
      if (recursive)
      {
         StaticGroup staticGroup;
         // Recursion assumes every subgroup is a StaticGroup; any other Group type throws
         // ClassCastException here.
         for (int i = 0; i < this.groupList.size(); i++)
         {
            // All subgroups are treated as StaticGroups.
            staticGroup = (StaticGroup) this.groupList.get(i);
            staticGroup.removeDevice(device, recursive);
         }
      }
   }

   /**
    * Updates this StaticGroup with the given group. This is an internal
    * use only method.
    *
    * @param group The group that contains updated information
    * that should be applied to this StaticGroup.
    */
   public void update(Group group)
   {
      // Sync up object instances between between the lists of devices
      DeviceList devices = Connectware.getConnectware().getDeviceManager().getDeviceList();
      
      // The list is rebuilt from scratch, keeping only devices the device manager also knows, so
      // the same Device instances are shared.
      this.deviceList = new DeviceList();
      
      DeviceList staticGroupDevices = group.getDeviceList();
      Device device, theOne;
      for (int i = 0; i < staticGroupDevices.size(); i++)
      {
         device = staticGroupDevices.get(i);
         theOne = devices.find(device.getDeviceID());
         // Devices unknown to the device manager are dropped without notice.
         if (theOne != null)
            this.deviceList.add(theOne);
      }
      
      // Call the group update
      super.update(group);
   }
}
