package com.pelviza.config.core;

import com.pelviza.config.util.SystemLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A class to manage and organize groups of devices
 */
public final class GroupManager {

  private Group allDeviceGroup;
  private GroupList groupList;
  private transient HashSet /*GroupListener*/ groupListeners;

  private String userNamespace;


  /**
   * Constructs a new group manager
   */
  public GroupManager() {
    initialize();
  }

  /**
   * Attempts to refresh all group information from device
   */
  public void refresh() throws DeviceCommandException {
    refreshGroupList();
  }

  /**
   * Refreshes the client side group list in this group manager
   * from data on the server.
   *
   * This group manager maintains a list of groups. By calling this
   * method, a new list of groups is retrieved from the server and
   * replaces the old list.
   */
  public void refreshGroupList() throws DeviceCommandException {
    refreshGroupList(null);
  }

  /**
   * Refreshes the client side group list in this group manager
   * from data on the server.
   *
   * If refreshList is null, all groups are requested from the server;
   * otherwise only the groups in refreshList are requested and the other
   * groups are kept. The returned groups reuse the existing instance of
   * any group with the same name.
   *
   * @see #refreshGroupList()
   * @see #refresh()
   */
  public void refreshGroupList(GroupList refreshList) throws DeviceCommandException {
    RCIv2GroupMgr refreshCmd = null;
    GroupList newGroups = null;

    // A DeviceCommandException is rethrown as is; any other failure, including a missing or
    // unreadable reply, is wrapped with the command, which may still be null if building it
    // failed.
    try {
      KvpNode replyNode;
      if (refreshList == null) {
        replyNode = RCIv2GroupMgrClient.makeDocGetAllItems();
        refreshCmd = new RCIv2GroupMgr(replyNode, new RCIv2GroupMgrClient());
      } else {
        // we only want to refresh specific groups
        replyNode = RCIv2GroupMgrClient.makeDocGetItems(refreshList, false);
        refreshCmd = new RCIv2GroupMgr(replyNode, new RCIv2GroupMgrClient());

      }
      SystemLog.debug("GroupManager.refreshGroupList - sending refresh command");
      Connectware.getConnectware().getConnection().sendCommand(refreshCmd);
      if (refreshCmd.hasErrors()) {
        throw new DeviceCommandException(refreshCmd, null);
      }

      newGroups = RCIv2GroupMgrClient.getGroupList(refreshCmd);
      if (newGroups == null) {
        throw new Exception("Invalid or missing RCI reply");
      }
    } catch (DeviceCommandException dce) {
      throw dce;
    } catch (Exception e) {
      SystemLog.debug("GroupManager.refreshGroupList - error refreshing group settings", e);
      throw new DeviceCommandException(refreshCmd, e);
    }

    // copy new groups to our group list
    GroupList tempGroupList = refreshList == null ? new GroupList() : groupList;
    // A full refresh rebuilds the list in server order, so groups absent from the reply drop out;
    // a partial refresh keeps the other groups. A group whose name is already known keeps its old
    // instance, updated in place, so references held by callers stay valid.
    for (int i = 0; i < newGroups.size(); i++) {
      Group newGroup = (Group) newGroups.get(i);
      Group oldGroup = groupList.find(newGroup.getName());

      if (oldGroup != null) {
        oldGroup.update(newGroup);
      }

      if (refreshList == null || oldGroup == null) {
        tempGroupList.add(oldGroup != null ? oldGroup : newGroup);
      }
    }
    // The local list is replaced only after the server reply has been fully read; on any failure
    // above, the old list is left untouched.
    groupList = tempGroupList;

    // Listeners get only the groups the server returned, not the merged list, and are told of them
    // as additions even when they were only updated.
    fireGroupAdded(new GroupEvent(newGroups));
  }

  /**
   * Returns the group list used for grouping devices
   *
   * @return the group list
   *
   * @see #refreshGroupList()
   */
  public GroupList getGroupList() {
    return groupList;
  }

  /**
   * Adds a group to the list of device groups
   *
   * @param parentGroup The parent Group, or null for a top level group
   * @param group The Group to add
   *
   */
  public void addGroup(Group parentGroup, Group group) throws DeviceCommandException {

    // A root or missing parent means a top level group: it is created on the server first and only
    // then appended to the local list, so a failed create leaves the list unchanged.
    if (parentGroup == null || parentGroup.isRootGroup()) {
      addGroup(group);
      groupList.add(group);
      fireGroupAdded(new GroupEvent(groupList));
    } else if (parentGroup.isStaticGroup() && group.isStaticGroup()) {
      ((StaticGroup)parentGroup).addGroup(group);
      // The group is attached to its static parent before the server call; if that call throws,
      // the group is detached again, and it is marked as original only after success.
      try {
        addGroup(group);
      } catch (DeviceCommandException dce) {
        group.getParentGroup().removeGroup(group);
        throw dce;
      }
      group.updateOriginal();
      fireGroupChanged(new GroupEvent(parentGroup));
    }
  }

  /**
   * Wraps a single group in a list so creation always goes through the batch path.
   */
  private void addGroup(Group group) throws DeviceCommandException {
    GroupList list = new GroupList();
    list.add(group);
    addGroup(list);
  }

  /**
   * Only checks that the reply has a create_groups node with a group child; the reply content is
   * not read back into the groups.
   */
  private void addGroup(GroupList addList) throws DeviceCommandException {
    RCIv2GroupMgr addCommand = null;
    try {
      KvpNode replyNode = RCIv2GroupMgrClient.makeDocCreateGroups(addList);
      addCommand = new RCIv2GroupMgr(replyNode, new RCIv2GroupMgrClient());

      SystemLog.debug("Sending RCIv2GroupMgr.makeDocCreateGroups to Server...");
      Connectware.getConnectware().getConnection().sendCommand(addCommand);

      if (addCommand.hasErrors()) {
        throw new DeviceCommandException(addCommand, null);
      }

      SystemLog.debug("GroupManager.addGroup - getting RCIv2GroupMgr results");
      KvpNode replyBody = addCommand.getResultData();
      if (replyBody == null){
        throw new Exception("Invalid or missing RCI reply");
      }

      KvpNode groupMgr = replyBody.getChild("create_groups");
      if (groupMgr == null){
        throw new Exception("Invalid or missing RCI reply");
      }

      KvpNode list = groupMgr.getChild("group");
      if (list == null){
        throw new Exception("Invalid or missing RCI reply");
      }
    } catch (DeviceCommandException dce) {
      throw dce;
    } catch (Exception e) {
      SystemLog.debug("GroupManager.addGroup - error adding groups", e);
      throw new DeviceCommandException(addCommand, e);
    }

    // Marks every group as original only after the server accepted the whole batch.
    for (int i = 0; i < addList.size(); i++) {
      ((Group) addList.get(i)).updateOriginal();
    }
  }

  /**
   * Saves changes made to a group to device
   *
   * @param group Group to save
   */
  public void saveGroup(Group group) throws DeviceCommandException {
    GroupList list = new GroupList();
    list.add(group);
    saveGroup(list);
  }

  /**
   * Saves changes made to a group to device
   *
   * @param saveList Groups to save
   */
  public void saveGroup(GroupList saveList) throws DeviceCommandException {
    // Same reply checks as creation, under modify_groups; groups are marked as original and
    // listeners told only after success.
    RCIv2GroupMgr saveCommand = null;

    try {
      KvpNode replyNode = RCIv2GroupMgrClient.makeDocModifyGroups(saveList);
      saveCommand = new RCIv2GroupMgr(replyNode, new RCIv2GroupMgrClient());

      SystemLog.debug("Sending RCIv2GroupMgr.makeDocModifyGroups to Server...");
      Connectware.getConnectware().getConnection().sendCommand(saveCommand);

      if (saveCommand.hasErrors()) {
        throw new DeviceCommandException(saveCommand, null);
      }

      SystemLog.debug("GroupManager.saveGroup - getting RCIv2GroupMgr results");
      KvpNode replyBody = saveCommand.getResultData();
      if (replyBody == null){
        throw new Exception("Invalid or missing RCI reply");
      }

      KvpNode groupMgr = replyBody.getChild("modify_groups");
      if (groupMgr == null){
        throw new Exception("Invalid or missing RCI reply");
      }

      KvpNode list = groupMgr.getChild("group");
      if (list == null){
        throw new Exception("Invalid or missing RCI reply");
      }
    } catch (DeviceCommandException dce) {
      throw dce;
    } catch (Exception e) {
      SystemLog.debug("GroupManager.saveGroup - error saving group settings", e);
      throw new DeviceCommandException(saveCommand, e);
    }

    for (int i = 0; i < saveList.size(); i++) {
      ((Group) saveList.get(i)).updateOriginal();
    }

    fireGroupChanged(new GroupEvent(saveList));
  }

  /**
   * Refreshes a group from the server
   *
   * @param group Group to refresh
   */
  public void refreshGroup(Group group) throws DeviceCommandException {
    GroupList list = new GroupList();
    list.add(group);
    refreshGroupList(list);
  }

  /**
   * Removes a group from the list of device groups
   *
   * @param group The Group to remove
   *
   */
  public void removeGroup(Group group) throws DeviceCommandException {
    GroupList list = new GroupList();
    list.add(group);
    removeGroup(list);
  }

  /**
   * Removes groups from the list of device groups
   *
   * @param removeList The Groups to remove
   *
   */
  public void removeGroup(GroupList removeList) throws DeviceCommandException {
    RCIv2GroupMgr removeCommand = null;

    try {
      KvpNode replyNode = RCIv2GroupMgrClient.makeDocDeleteGroups(removeList);
      removeCommand = new RCIv2GroupMgr(replyNode, new RCIv2GroupMgrClient());

      SystemLog.debug("Sending RCIv2GroupMgr.makeDocRemoveGroups to Server...");
      Connectware.getConnectware().getConnection().sendCommand(removeCommand);

      if (removeCommand.hasErrors()) {
        throw new DeviceCommandException(removeCommand, null);
      }

      SystemLog.debug("GroupManager.removeGroup - getting RCIv2GroupMgr results");
      KvpNode replyBody = removeCommand.getResultData();
      if (replyBody == null){
        throw new Exception("Invalid or missing RCI reply");
      }

      KvpNode groupMgr = replyBody.getChild("delete_groups");
      if (groupMgr == null){
        throw new Exception("Invalid or missing RCI reply");
      }

      KvpNode list = groupMgr.getChild("group");
      if (list == null){
        throw new Exception("Invalid or missing RCI reply");
      }
    } catch (DeviceCommandException dce) {
      throw dce;
    } catch (Exception e) {
      SystemLog.debug("GroupManager.removeGroup - error removing group settings", e);
      throw new DeviceCommandException(removeCommand, e);
    }

    // Each removed group is detached from its parent if it has one, otherwise from the top level
    // list; this runs only once the server accepted the delete.
    for (int i = 0; i < removeList.size(); i++) {
      Group group = (Group) removeList.get(i);
      if (group.getParentGroup() != null) {
        group.getParentGroup().removeGroup(group);
      } else {
        groupList.remove(group);
      }
      group.updateOriginal();
    }

    fireGroupRemoved(new GroupEvent(removeList));
  }

  /**
   * Asks the server for this one group and replaces its device list with the devices in the reply;
   * on failure the old list stays.
   */
  public void refreshGroupDevices(Group devGroup) throws DeviceCommandException {
    RCIv2GroupMgr refreshCmd = null;
    DeviceList devices = null;

    GroupList gl = new GroupList();
    gl.add(devGroup);

    try {
      KvpNode replyNode = RCIv2GroupMgrClient.makeDocGetItems(gl, false);
      refreshCmd = new RCIv2GroupMgr(replyNode, new RCIv2GroupMgrClient());

      SystemLog.debug("GroupManager.refreshGroupDevices - sending refresh command");
      Connectware.getConnectware().getConnection().sendCommand(refreshCmd);

      if (refreshCmd.hasErrors()) {
        throw new DeviceCommandException(refreshCmd, null);
      }

      devices = RCIv2GroupMgrClient.getDeviceList(refreshCmd);
      if (devices == null){
        throw new Exception("Invalid or missing RCI reply");
      }
    } catch (DeviceCommandException dce) {
      throw dce;
    } catch (Exception e) {
      SystemLog.debug("GroupManager.refreshGroupDevices - error refreshing group devices", e);
      throw new DeviceCommandException(refreshCmd, e);
    }
    devGroup.setDeviceList(devices);
    fireGroupChanged(new GroupEvent(devGroup));

  }

  /**
   * Add device to group
   * @param devices
   * @param group
   */
  public void addDevicesToGroup(DeviceList devices, Group group) throws DeviceCommandException {
    // ignore the add request
    if (devices == null || devices.size() == 0 || group == null) {
      return;
    }

    // do not add a device if it already is in the group
    DeviceList groupDeviceList = group.getDeviceList();
    // Collects the IDs of devices not yet in the group, so duplicates are never sent; the list may
    // end up empty and the request is still sent.
    ArrayList finalList = new ArrayList(groupDeviceList.size());
    for (int i = 0; i < devices.size(); i++) {
      Device addDevice = devices.get(i);
      if (!groupDeviceList.contains(addDevice)) {
        finalList.add(addDevice.getDeviceID());
      }
    }

    // send the insert request to the server
    GroupList gl = new GroupList();
    gl.add(group);
    RCIv2GroupMgr addCommand = null;
    try {
      KvpNode commandNode = RCIv2GroupMgrClient.makeDocInsertItems(gl, finalList);
      addCommand = new RCIv2GroupMgr(commandNode, new RCIv2GroupMgrClient());

      SystemLog.debug("GroupManager.addDevicesToGroup - sending insert items command");
      Connectware.getConnectware().getConnection().sendCommand(addCommand);
      if (addCommand.hasErrors()) {
        throw new DeviceCommandException(addCommand, null);
      }

      SystemLog.debug("GroupManager.addDevicesToGroup - getting RCIv2GroupMgr results");
      if (addCommand.getResultData() == null) {
        throw new Exception("Invalid or missing RCI reply");
      }
    } catch (DeviceCommandException dce) {
      throw dce;
    } catch (Exception e) {
      SystemLog.debug("GroupManager.addDevicesToGroup - error adding group devices", e);
      throw new DeviceCommandException(addCommand, e);
    }

    // The local device list is changed only after the server accepted the insert, again skipping
    // devices already present.
    for (int i = 0; i < devices.size(); i++) {
      Device addDevice = devices.get(i);
      if(!groupDeviceList.contains(addDevice)){
        groupDeviceList.add(addDevice);
      }
    }

    fireGroupChanged(new GroupEvent(group));
  }

  /**
   * Removes a device from a group
   * @param devices
   * @param group
   * @throws DeviceCommandException 
   */
  public void removeDevicesFromGroup(DeviceList devices, Group group) throws DeviceCommandException {

    // ignore the remove request
    if (devices == null || devices.size() == 0 || group == null) {
      return;
    }

    // only remove devices that are in the group
    DeviceList groupDeviceList = group.getDeviceList();
    // Only IDs of devices already in the group are sent for removal.
    ArrayList finalList = new ArrayList(groupDeviceList.size());
    for (int i = 0; i < devices.size(); i++) {
      Device remDevice = devices.get(i);
      if (groupDeviceList.contains(remDevice)) {
        finalList.add(remDevice.getDeviceID());
      }
    }

    // send the remove request to the server
    GroupList gl = new GroupList();
    gl.add(group);
    RCIv2GroupMgr removeCommand = null;
    try {
      KvpNode commandNode = RCIv2GroupMgrClient.makeDocRemoveItems(gl, finalList);
      removeCommand = new RCIv2GroupMgr(commandNode, new RCIv2GroupMgrClient());

      SystemLog.debug("GroupManager.removeDevicesToGroup - sending remove items command");
      Connectware.getConnectware().getConnection().sendCommand(removeCommand);
      if (removeCommand.hasErrors()) {
        throw new DeviceCommandException(removeCommand, null);
      }

      SystemLog.debug("GroupManager.removeDevicesToGroup - getting RCIv2GroupMgr results");
      if (removeCommand.getResultData() == null) {
        throw new Exception("Invalid or missing RCI reply");
      }
    } catch (DeviceCommandException dce) {
      throw dce;
    } catch (Exception e) {
      SystemLog.debug("GroupManager.removeDevicesToGroup - error removing group devices", e);
      throw new DeviceCommandException(removeCommand, e);
    }

    // Removes every requested device locally after success; devices not in the group are simply
    // not found.
    for (int i = 0; i < devices.size(); i++) {
      Device addDevice = devices.get(i);
      groupDeviceList.remove(addDevice);
    }

    fireGroupChanged(new GroupEvent(group));
  }

  /**
   * Returns a special device group representing all devices.
   *
   * @return all device group
   */
  public Group getAllDeviceGroup() {
    return allDeviceGroup;
  }

  /** Adds a GroupListener to this manager */
  public synchronized void addListener(GroupListener listener) {
    groupListeners.add(listener);
  }

  /** Removes a GroupListener from this manager */
  public synchronized void removeListener(GroupListener listener) {
    groupListeners.remove(listener);
  }

  /** Throws a GroupAdded event to all registered GroupListeners */
  public synchronized void fireGroupAdded(GroupEvent e) {
    // Listeners run while this manager is locked, so a listener that adds or removes a listener
    // during the call changes the set under the iterator.
    for (Iterator i = groupListeners.iterator(); i.hasNext();) {
      ((GroupListener)i.next()).groupAdded(e);
    }
  }

  /** Throws a GroupRemoved event to all registered GroupListeners */
  public synchronized void fireGroupRemoved(GroupEvent e) {
    for (Iterator i = groupListeners.iterator(); i.hasNext();) {
      ((GroupListener)i.next()).groupRemoved(e);
    }
  }

  /** Throws a GroupChanged event to all registered GroupListeners */
  public synchronized void fireGroupChanged(GroupEvent e) {
    for (Iterator i = groupListeners.iterator(); i.hasNext();) {
      ((GroupListener)i.next()).groupChanged(e);
    }
  }

  /*
   * Initialize the structures used by this manager
   */
  protected void initialize() {
    // Sets up the fixed all device group, an empty group list and an empty listener set; the
    // listener set is transient and is rebuilt only here.
    allDeviceGroup = new AllDeviceGroup();
    groupList = new GroupList();
    groupListeners = new HashSet();
    userNamespace = new String();
  }
}
