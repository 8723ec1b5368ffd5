/*
 * Builds ActionCommandEvent objects that each wrap one deferred operation: the arguments are
 * stored when the event is created, and the work happens only when run() is called. Device-level
 * events call the matching method on the ActionCommandImpl given to setTarget. setTarget must
 * therefore come before run(), or getTarget() returns null and run() throws a
 * NullPointerException. Device-list, device-type and group events ignore the target and go through
 * the managers of the Connectware instance that is current when run() executes. Creating an event
 * does no device work and changes no state.
 */
package com.pelviza.config.core;

/**
 * Helper class to provide a factory of popular ActionCommandEvents
 */
public class ActionCommandEventFactory {
    /**
     * Dig up the state tree from the ActionCommand implementation
     */
    public static ActionCommandEvent createRefreshStateEvent() {
        // Delegates with getLatest set to false; the flag is passed unchanged to refreshStateTree
        // when the event runs.
        return createRefreshStateEvent(false);
    }

    /**
     * Dig up the state tree from the ActionCommand implementation
     *
     * @param getLatest Flag to determine whether to return the current/last known
     *                  state tree or to query the device.
     */
    public static ActionCommandEvent createRefreshStateEvent(boolean getLatest) {
        // A local class holds the flag in its own field. Each call of this factory therefore
        // returns an independent event carrying its own copy of the boolean.
        class RefreshStateActionCommandEvent extends ActionCommandEvent {
            private boolean getLatest;
            public RefreshStateActionCommandEvent(boolean getLatest) { this.getLatest = getLatest; }
            /**
             * Any exception from the target propagates out of run() unchanged, since run()
             * declares Exception.
             */
            public void run() throws Exception { getTarget().refreshStateTree(getLatest); }
        }

        return new RefreshStateActionCommandEvent(getLatest);
    }

    /**
     * Set the state tree to the ActionCommand implementation.
     */
    public static ActionCommandEvent createSetStateEvent(final KvpNode stateTree) {
        class SetStateActionCommandEvent extends ActionCommandEvent {
            private KvpNode stateTree;
            /**
             * Stores the caller's reference, not a copy, so any change made to that KvpNode before
             * run() is what setStateTree receives.
             */
            public SetStateActionCommandEvent(KvpNode stateTree) { this.stateTree = stateTree; }
            public void run() throws Exception { getTarget().setStateTree(stateTree); }
        }

        return new SetStateActionCommandEvent(stateTree);
    }

    /**
     * Dig up the setting tree from the ActionCommand implementation.
     */
    public static ActionCommandEvent createRefreshSettingEvent() {
        // Same as the flagged overload with false, so refreshSettingTree gets getLatest false.
        return createRefreshSettingEvent(false);
    }

    /**
     * Dig up the setting tree from the ActionCommand implementation.
     *
     * @param getLatest Flag to determine whether to return the current/last known
     *                  setting tree or to query the device.
     */
    public static ActionCommandEvent createRefreshSettingEvent(boolean getLatest) {
        class RefreshSettingActionCommandEvent extends ActionCommandEvent {
            private boolean getLatest;
            public RefreshSettingActionCommandEvent(boolean getLatest) { this.getLatest = getLatest; }
            /**
             * Forwards the flag captured at creation, not any value current at run time.
             */
            public void run() throws Exception { getTarget().refreshSettingTree(getLatest); }
        }

        return new RefreshSettingActionCommandEvent(getLatest);
    }

    /**
     * Set the settings tree to the ActionCommand implementation.
     */
    public static ActionCommandEvent createSetSettingEvent(final KvpNode settingTree) {
        class SetSettingActionCommandEvent extends ActionCommandEvent {
            private KvpNode settingTree;
            /**
             * Keeps the same KvpNode reference the caller passed; the tree is not copied, so edits
             * before run() are seen by setSettingTree.
             */
            public SetSettingActionCommandEvent(KvpNode settingTree) { this.settingTree = settingTree; }
            public void run() throws Exception { getTarget().setSettingTree(settingTree); }
        }

        return new SetSettingActionCommandEvent(settingTree);
    }

    /**
     * Refresh the connection information for the device
     */
    public static ActionCommandEvent createRefreshConnectionInfoEvent() {
        // No arguments need capturing, so an anonymous subclass is enough. A new instance is
        // returned on every call, so each event can get its own target.
        ActionCommandEvent actionCommandEvent = new ActionCommandEvent() {
            public void run() throws Exception { getTarget().refreshConnectionInfo(); }
        };

        return actionCommandEvent;
    }

    /**
     * Refresh the connection report for the device
     */
    public static ActionCommandEvent createRefreshConnectionReportEvent() {
        ActionCommandEvent actionCommandEvent = new ActionCommandEvent() {
            // Same pattern as the connection-info event, calling refreshConnectionReport on the
            // target instead.
            public void run() throws Exception { getTarget().refreshConnectionReport(); }
        };

        return actionCommandEvent;
    }

    /**
     * Refresh the session list for the device
     */
    public static ActionCommandEvent createRefreshSessionListEvent() {
        ActionCommandEvent actionCommandEvent = new ActionCommandEvent() {
            // Fetches the session list through the target; there is no per-session argument.
            public void run() throws Exception { getTarget().refreshSessionList(); }
        };

        return actionCommandEvent;
    }

    /**
     * Refresh the session log list for the device
     */
    public static ActionCommandEvent createRefreshSessionLogListEvent(final DeviceSession session) {
        class RefreshSessionLogListActionCommandEvent extends ActionCommandEvent {
            private DeviceSession session;
            /**
             * The session reference is stored as given, and the target's refreshSessionLogList
             * decides what to do with it.
             */
            public RefreshSessionLogListActionCommandEvent(DeviceSession session) { this.session = session; }
            public void run() throws Exception { getTarget().refreshSessionLogList(session); }
        }

        return new RefreshSessionLogListActionCommandEvent(session);
    }

    /**
     * Trigger a device reboot
     */
    public static ActionCommandEvent createRebootEvent() {
        ActionCommandEvent actionCommandEvent = new ActionCommandEvent() {
            // The reboot is only requested when run() executes; building the event sends nothing
            // to the device.
            public void run() throws Exception { getTarget().reboot(); }
        };

        return actionCommandEvent;
    }

    /**
     * Backup all the device settings
     */
    public static ActionCommandEvent createBackupEvent() throws DeviceCommandException {
        ActionCommandEvent actionCommandEvent = new ActionCommandEvent() {
            // backupSettings runs on the target only inside run(), so device errors surface from
            // run() and not from this factory call.
            public void run() throws Exception { getTarget().backupSettings(); }
        };

        return actionCommandEvent;
    }

    /**
     * Restore all device settings
     */
    public static ActionCommandEvent createRestoreEvent() throws DeviceCommandException {
        ActionCommandEvent actionCommandEvent = new ActionCommandEvent() {
            // Pairs with the backup event, calling restoreSettings on the target when run.
            public void run() throws Exception { getTarget().restoreSettings(); }
        };

        return actionCommandEvent;
    }

    /**
     * Disconnect the device
     */
    public static ActionCommandEvent createDisconnectEvent() throws DeviceCommandException {
        ActionCommandEvent actionCommandEvent = new ActionCommandEvent() {
            // Calls disconnect on the target at run time; the event itself holds no connection
            // state.
            public void run() throws Exception { getTarget().disconnect(); }
        };

        return actionCommandEvent;
    }

    /**
     * Redirect the device to another server
     *
     * @param serverURL - the server URL to redirect to.
     */
    public static ActionCommandEvent createRedirectEvent(final String serverURL) {
        class RedirectActionCommandEvent extends ActionCommandEvent {
            private String serverURL;
            /**
             * serverURL is stored without any check, and validation is left to the target's
             * redirect when run() executes.
             */
            public RedirectActionCommandEvent(String serverURL) { this.serverURL = serverURL; }
            public void run() throws Exception { getTarget().redirect(serverURL); }
        }

        return new RedirectActionCommandEvent(serverURL);
    }

    /**
     * Import the KvpNode as the device setting tree
     *
     * @param settingTree - the setting tree to import
     */
    public static ActionCommandEvent createImportEvent(final KvpNode settingTree) {
        class ImportActionCommandEvent extends ActionCommandEvent {
            private KvpNode settingTree;
            public ImportActionCommandEvent(KvpNode settingTree) { this.settingTree = settingTree; }
            /**
             * Hands the stored tree to the target's importSettings, so import and refresh events
             * share the same KvpNode objects if the caller reuses one.
             */
            public void run() throws Exception { getTarget().importSettings(settingTree); }
        }

        return new ImportActionCommandEvent(settingTree);
    }

    /**
     * Restore device to factory settings
     */
    public static ActionCommandEvent createRestoreFactoryDefaultsEvent(final boolean revert) {
        // Both overloads declare a local class named RestoreFactoryDefaultsActionCommandEvent.
        // Local classes are scoped to their method, so the names do not clash.
        class RestoreFactoryDefaultsActionCommandEvent extends ActionCommandEvent {
            private boolean revert;
            public RestoreFactoryDefaultsActionCommandEvent(boolean revert) { this.revert = revert; }
            /**
             * Passes the boolean to the target's restoreFactoryDefaults(boolean) overload.
             */
            public void run() throws Exception { getTarget().restoreFactoryDefaults(revert); }
        }

        return new RestoreFactoryDefaultsActionCommandEvent(revert);
    }


    /**
     * Restore device to factory settings
     */
    public static ActionCommandEvent createRestoreFactoryDefaultsEvent(final KvpNode resetTree) {
        class RestoreFactoryDefaultsActionCommandEvent extends ActionCommandEvent {
            private KvpNode resetTree;
            public RestoreFactoryDefaultsActionCommandEvent(KvpNode resetTree) { this.resetTree = resetTree; }
            /**
             * Passes the stored reset tree to the target's restoreFactoryDefaults overload that
             * takes a KvpNode, rather than the boolean form.
             */
            public void run() throws Exception { getTarget().restoreFactoryDefaults(resetTree); }
        }

        return new RestoreFactoryDefaultsActionCommandEvent(resetTree);
    }

    /**
     * Update the device firmware
     */
    public static ActionCommandEvent createUpdateFirmwareEvent(final String firmware) {
        class UpdateFirmwareActionCommandEvent extends ActionCommandEvent {
            private String firmware;
            public UpdateFirmwareActionCommandEvent(String firmware) { this.firmware = firmware; }
            /**
             * The firmware string is handed unchanged to uploadFirmware, which takes it as a file
             * name.
             */
            public void run() throws Exception { getTarget().uploadFirmware(firmware); }
        }

        return new UpdateFirmwareActionCommandEvent(firmware);
    }


    /**
     * Refresh the current device type list
     */
    public static ActionCommandEvent createRefreshDeviceTypeEvent() throws DeviceCommandException {
        ActionCommandEvent actionCommandEvent = new ActionCommandEvent() {
            public void run() throws Exception {
                                        // Connectware.getConnectware() is read when run()
                                        // executes, not at creation. The event therefore acts on
                                        // whichever Connectware was constructed most recently
                                        // before it runs.
                                        Connectware.getConnectware()
                                                    .getDeviceTypeManager()
                                                    .refresh();
                                   }
        };

        return actionCommandEvent;
    }


    /**
     * Refresh the current device list
     */
    public static ActionCommandEvent createRefreshDeviceEvent() throws DeviceCommandException {
        ActionCommandEvent actionCommandEvent = new ActionCommandEvent() {
            public void run() throws Exception {
                                        // Refreshes the whole device list through the current
                                        // device manager; the target is not used.
                                        Connectware.getConnectware()
                                                    .getDeviceManager()
                                                    .refresh();
                                   }
        };

        return actionCommandEvent;
    }

    /**
     * Refresh the current device list properties
     */
    public static ActionCommandEvent createRefreshDevicePropEvent() {
        // Passes null as the device list, and the device manager's refreshDevice decides what a
        // null list covers.
        return createRefreshDevicePropEvent(null);
    }

    /**
     * Refresh the current device list properties
     * @param targetDevices - list of devices to refresh
     */
    public static ActionCommandEvent createRefreshDevicePropEvent(final DeviceList targetDevices) {
        class RefreshDevicePropActionCommandEvent extends ActionCommandEvent {
            private DeviceList deviceList;
            public RefreshDevicePropActionCommandEvent(DeviceList deviceList) { this.deviceList = deviceList; }
            public void run() throws Exception {
                                            // The stored list is read at run time. Devices added
                                            // to that same DeviceList object after creation are
                                            // included.
                                            Connectware.getConnectware()
                                                        .getDeviceManager()
                                                        .refreshDevice(deviceList);
                                               }
        }

        return new RefreshDevicePropActionCommandEvent(targetDevices);
    }


    /**
     * Add the specified devices to our device list
     */
    public static ActionCommandEvent createAddDeviceEvent(final DeviceList deviceList) {
        class AddDeviceActionCommandEvent extends ActionCommandEvent {
            private DeviceList deviceList;
            public AddDeviceActionCommandEvent(DeviceList deviceList) { this.deviceList = deviceList; }
            public void run() throws Exception {
                                        // Adds every device in the captured list through the
                                        // device manager current at run time.
                                        Connectware.getConnectware()
                                                    .getDeviceManager()
                                                    .addDevice(deviceList);
                                   }
        }

        return new AddDeviceActionCommandEvent(deviceList);
    }


    /**
     * Save the specified devices from our device list
     */
    public static ActionCommandEvent createSaveDeviceEvent(final DeviceList deviceList) {
        class SaveDeviceActionCommandEvent extends ActionCommandEvent {
            private DeviceList deviceList;
            public SaveDeviceActionCommandEvent(DeviceList deviceList) { this.deviceList = deviceList; }
            public void run() throws Exception {
                                            // Saves the captured devices through the current
                                            // device manager; no target is involved.
                                            Connectware.getConnectware()
                                                        .getDeviceManager()
                                                        .saveDevice(deviceList);
                                               }
        }

        return new SaveDeviceActionCommandEvent(deviceList);
    }


    /**
     * Remove the specified devices from our device list
     */
    public static ActionCommandEvent createRemoveDeviceEvent(final DeviceList deviceList) {
        class RemoveDeviceActionCommandEvent extends ActionCommandEvent {
            private DeviceList deviceList;
            public RemoveDeviceActionCommandEvent(DeviceList deviceList) { this.deviceList = deviceList; }
            public void run() throws Exception {
                                            // Removal is delegated whole to the device manager's
                                            // removeDevice with the captured list.
                                            Connectware.getConnectware()
                                                        .getDeviceManager()
                                                        .removeDevice(deviceList);
                                               }
        }

        return new RemoveDeviceActionCommandEvent(deviceList);
    }

    /**
     * Refresh the current group list
     */
    public static ActionCommandEvent createRefreshGroupEvent() throws DeviceCommandException {
        ActionCommandEvent actionCommandEvent = new ActionCommandEvent() {
            public void run() throws Exception {
                                        // Reloads the group list from the group manager of the
                                        // current Connectware.
                                        Connectware.getConnectware()
                                                    .getGroupManager()
                                                    .refresh();
                                   }
        };

        return actionCommandEvent;
    }


    /**
     * Add the specified group to the list of groups
     *
     * @param parent  group to add child group(s) to
     * @param group   Groups to add
     */
    public static ActionCommandEvent createAddGroupEvent(final Group parent, final Group group) {
        class AddGroupActionCommandEvent extends ActionCommandEvent {
            private Group group;
            private Group parent;
            public AddGroupActionCommandEvent(Group parent, Group group) {
                this.group = group;
                this.parent = parent;
            }
            public void run() throws Exception {
                                            // Argument order is parent first, then the group to
                                            // add, matching addGroup(parent, group).
                                            Connectware.getConnectware()
                                                        .getGroupManager()
                                                        .addGroup(parent, group);
                                               }
        }

        return new AddGroupActionCommandEvent(parent, group);
    }


    /**
     * Save the specified group from the our group list
     *
     * @param group   Groups to save
     */
    public static ActionCommandEvent createSaveGroupEvent(final Group group) {
        class SaveGroupActionCommandEvent extends ActionCommandEvent {
            private Group group;
            public SaveGroupActionCommandEvent(Group group) {
                this.group = group;
            }
            public void run() throws Exception {
                                            // Saves the single captured group through the current
                                            // group manager.
                                            Connectware.getConnectware()
                                                        .getGroupManager()
                                                        .saveGroup(group);
                                               }
        }

        return new SaveGroupActionCommandEvent(group);
    }

    /**
     * Remove the specified group from our group list
     *
     * @param group   Groups to remove
     */
    public static ActionCommandEvent createRemoveGroupEvent(final Group group) {
        class RemoveGroupActionCommandEvent extends ActionCommandEvent {
            private Group group;
            public RemoveGroupActionCommandEvent(Group group) {
                this.group = group;
            }
            public void run() throws Exception {
                                            // Removes the captured group through the group manager
                                            // looked up when run() executes.
                                            Connectware.getConnectware()
                                                        .getGroupManager()
                                                        .removeGroup(group);
                                               }
        }

        return new RemoveGroupActionCommandEvent(group);
    }


    /**
     * Refresh the current group properties
     *
     * @param group   Group to refresh
     */
    public static ActionCommandEvent createRefreshGroupPropEvent(final Group group) {
        class RefreshGroupPropActionCommandEvent extends ActionCommandEvent {
            private Group group;
            public RefreshGroupPropActionCommandEvent(Group group) {
                this.group = group;
            }
            public void run() throws Exception {
                                            // Refreshes the properties of one group, while the
                                            // group-device event below refreshes its device
                                            // assignments.
                                            Connectware.getConnectware()
                                                        .getGroupManager()
                                                        .refreshGroup(group);
                                               }
        }

        return new RefreshGroupPropActionCommandEvent(group);
    }


    /**
     * Refresh the current group device assignments
     *
     * @param group   Group to refresh
     */
    public static ActionCommandEvent createRefreshGroupDeviceEvent(final Group group) {
        class RefreshGroupDeviceActionCommandEvent extends ActionCommandEvent {
            private Group group;
            public RefreshGroupDeviceActionCommandEvent(Group group) {
                this.group = group;
            }
            public void run() throws Exception {
                                            // Refreshes which devices belong to the captured
                                            // group.
                                            Connectware.getConnectware()
                                                        .getGroupManager()
                                                        .refreshGroupDevices(group);
                                               }
        }

        return new RefreshGroupDeviceActionCommandEvent(group);
    }


    /**
     * Remove the specified devices from a group
     *
     * @param group   Group to remove the devices from
     * @param deviceList  List of devices to remove from group
     */
    public static ActionCommandEvent createRemoveGroupDeviceEvent(final Group group, final DeviceList deviceList) {
        class RemoveGroupDeviceActionCommandEvent extends ActionCommandEvent {
            private Group group;
            private DeviceList deviceList;
            public RemoveGroupDeviceActionCommandEvent(Group group, DeviceList deviceList) {
                this.group = group;
                this.deviceList = deviceList;
            }
            public void run() throws Exception {
                                            // The manager takes the device list first and the
                                            // group second, the reverse of this factory's (group,
                                            // deviceList) parameter order.
                                            Connectware.getConnectware()
                                                        .getGroupManager()
                                                        .removeDevicesFromGroup(deviceList, group);
                                               }
        }

        return new RemoveGroupDeviceActionCommandEvent(group, deviceList);
    }


    /**
     * Add the specified devices to a group
     *
     * @param group   Group to add the devices to
     * @param deviceList  List of devices to add to group
     */
    public static ActionCommandEvent createAddGroupDeviceEvent(final Group group, final DeviceList deviceList) {
        class AddGroupDeviceActionCommandEvent extends ActionCommandEvent {
            private Group group;
            private DeviceList deviceList;
            public AddGroupDeviceActionCommandEvent(Group group, DeviceList deviceList) {
                this.group = group;
                this.deviceList = deviceList;
            }
            public void run() throws Exception {
                                            // Same reversed order as the removal event: devices
                                            // first, then the group they join.
                                            Connectware.getConnectware()
                                                        .getGroupManager()
                                                        .addDevicesToGroup(deviceList, group);
                                               }
        }

        return new AddGroupDeviceActionCommandEvent(group, deviceList);
    }
}
