/*
 * A group of type ROOT_GROUP whose getDeviceList returns a new DeviceList on each call, and whose
 * set, add and remove methods change nothing.
 */
package com.pelviza.config.core;

public class RootGroup extends Group
{
   public RootGroup()
   {
      super(Group.ROOT_GROUP, "All Groups & Devices", "List of all available groups");
   }

   public DeviceList getDeviceList()
   {
      return new DeviceList();
   }

   public void setDeviceList(DeviceList deviceList)
   {

   }

   public void addGroup(Group group)
   {

   }

   public void removeGroup(Group group)
   {

   }
}
