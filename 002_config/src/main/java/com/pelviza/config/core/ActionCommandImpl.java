package com.pelviza.config.core;

import com.pelviza.config.util.SystemLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.CRC32;

/**
 * Implements the ActionCommand interface for a device, a device list or a
 * group, and keeps the last setting, state and report trees read from them.
 *
 * The device-level RCI 1.1 commands travel through the server wrapped in a
 * device_mgr do_commands request, or unwrapped when the connection is bound
 * to one device (a device ID on the SOAP connection, or the device's own
 * HTTP RCI).
 */
public abstract class ActionCommandImpl implements ActionCommand
{
    protected DeviceRegistry deviceRegistry;

    private KvpNode settingTree;
    private boolean hasSettingTree;
    private KvpNode stateTree;
    private boolean hasStateTree;
    private KvpNode connectionReport;
    private DeviceSessionList sessionList;
    private HashMap sessionLogLists;

    public ActionCommandImpl() {
        // Left null so getDeviceRegistry creates the default registry on first use.
        deviceRegistry = null;
        // Empty trees until the first refresh, so setSettingTree and setStateTree can merge into
        // them at once; hasSettingTree and hasStateTree tell an empty tree from one that was read.
        settingTree = new KvpNode();
        stateTree = new KvpNode();
        sessionLogLists = new HashMap();
    }

    //--------------------------------------------------------------------------
    // Registry
    //--------------------------------------------------------------------------

    /**
     * Returns the device registry; a default registry when none was set.
     */
    public DeviceRegistry getDeviceRegistry() {
        // Created once and kept; setDeviceRegistry replaces it and notifies listeners.
        if (deviceRegistry == null)
            deviceRegistry = DeviceRegistryFactory.createRegistry();
        return deviceRegistry;
    }

    public void setDeviceRegistry(DeviceRegistry deviceRegistry) {
        this.deviceRegistry = deviceRegistry;
        fireDeviceRegistryChanged();
    }

    public int getAlarmCount() { return getDeviceRegistry().getAlarmCount(); }

    public int getGpioCount() { return getDeviceRegistry().getGPIOPinCount(); }

    public int getSerialPortCount() { return getDeviceRegistry().getSerialPortCount(); }

    //--------------------------------------------------------------------------
    // Settings
    //--------------------------------------------------------------------------

    /**
     * Returns a copy of the last setting tree read, for the caller to edit.
     */
    public KvpNode getSettingTree() {
        // The caller edits a copy; the cached tree changes only through a refresh or
        // setSettingTree.
        return (KvpNode) settingTree.copy(true);
    }

    /**
     * Returns the last setting tree read (empty until one is read).
     */
    public KvpNode getInternalSettingTree() {
        return settingTree;
    }

    public boolean hasSettingTree() {
        return hasSettingTree;
    }

    public void refreshSettingTree() throws DeviceCommandException {
        refreshSettingTree(false);
    }

    public void refreshSettingTree(boolean getLatest) throws DeviceCommandException {
        // When the query throws, the old tree and flag stay as they were and no event fires.
        settingTree = querySettings(getLatest);
        hasSettingTree = true;
        fireDeviceSettingsChanged();
    }

    /**
     * Sends the changed settings and merges them into the cached tree.
     */
    public void setSettingTree(KvpNode changes) throws DeviceValidationException, DeviceCommandException {
        // Sent first: when the devices refuse the changes, an exception is thrown before the cache
        // is merged or an event fires.
        setSettings(changes);
        settingTree.merge(changes, true);
        // the cached tree holds what the devices hold now: nothing in it is a change to send
        settingTree.resetChanged();
        fireDeviceSettingsChanged();
    }

    //--------------------------------------------------------------------------
    // State
    //--------------------------------------------------------------------------

    public KvpNode getStateTree() {
        return (KvpNode) stateTree.copy(true);
    }

    public KvpNode getInternalStateTree() {
        return stateTree;
    }

    public boolean hasStateTree() {
        return hasStateTree;
    }

    public void refreshStateTree() throws DeviceCommandException {
        refreshStateTree(false);
    }

    public void refreshStateTree(boolean getLatest) throws DeviceCommandException {
        // When the query throws, the old tree and flag stay as they were and no event fires.
        stateTree = queryState(getLatest);
        hasStateTree = true;
        fireDeviceStateChanged();
    }

    public void setStateTree(KvpNode changes) throws DeviceValidationException, DeviceCommandException {
        setState(changes);
        // Merged only after the send succeeded, as in setSettingTree.
        stateTree.merge(changes, true);
        stateTree.resetChanged();
        fireDeviceStateChanged();
    }

    //--------------------------------------------------------------------------
    // Reports
    //--------------------------------------------------------------------------

    public KvpNode getConnectionReport() {
        return connectionReport;
    }

    public boolean hasConnectionReport() {
        return connectionReport != null;
    }

    public void refreshConnectionReport() throws DeviceCommandException {
        // Replaced only on success; a failing query keeps the previous report.
        connectionReport = queryConnectionReport();
    }

    /**
     * Reads the connection information into the state tree.
     */
    public void refreshConnectionInfo() throws DeviceCommandException {
        // Merged into the cached state tree in place, so copies taken later by getStateTree
        // include the connection nodes.
        stateTree.mergeChildrenFrom(queryConnection(), true);
        fireDeviceStateChanged();
    }

    public DeviceSessionList getSessionList() {
        return sessionList;
    }

    public boolean hasSessionList() {
        return sessionList != null;
    }

    /**
     * Reads the sessions; each device_session of the reply becomes a DeviceSession.
     */
    public void refreshSessionList() throws DeviceCommandException {
        ArrayList nodes = new ArrayList();
        // A reply without device_session children gives an empty list.
        querySessions().getChildren("device_session", nodes);

        DeviceSessionList list = new DeviceSessionList(nodes.size());
        for (int i = 0; i < nodes.size(); i++) {
            KvpNode node = (KvpNode) nodes.get(i);
            // The target is cast to Device, so this needs a Device target.
            DeviceSession session = new DeviceSession((Device) getTarget(), node.getAttribute("id"),
                node.getAttribute("cluster_id"), node.getAttribute("server_id"));
            // The whole device_session node, attributes included, becomes the session's state
            // tree.
            session.setStateTree(node);
            list.add(session);
        }
        // Assigned only once every node is built; a failing query keeps the previous list.
        sessionList = list;
    }

    public DeviceSessionLogList getSessionLogList(DeviceSession session) {
        // Keyed by the session object, so lookups depend on DeviceSession's equals and hashCode.
        return (DeviceSessionLogList) sessionLogLists.get(session);
    }

    public boolean hasSessionLogList(DeviceSession session) {
        return sessionLogLists.containsKey(session);
    }

    /**
     * Reads the logs of a session; each session_log of the reply becomes a DeviceSessionLog.
     */
    public void refreshSessionLogList(DeviceSession session) throws DeviceCommandException {
        ArrayList nodes = new ArrayList();
        querySessionLogs(session).getChildren("session_log", nodes);

        DeviceSessionLogList list = new DeviceSessionLogList(nodes.size());
        for (int i = 0; i < nodes.size(); i++) {
            KvpNode node = (KvpNode) nodes.get(i);
            DeviceSessionLog log = new DeviceSessionLog(session, node.getAttribute("id"));
            log.setStateTree(node);
            list.add(log);
        }
        // Replaces an earlier list for this session only; lists of other sessions are kept.
        sessionLogLists.put(session, list);
    }

    //--------------------------------------------------------------------------
    // ActionCommand
    //--------------------------------------------------------------------------

    public KvpNode querySettings(boolean getLatest) throws DeviceCommandException {
        RCIv1QuerySetting command = new RCIv1QuerySetting();
        command.setGetLatestOption(getLatest);
        return executeQuery(command);
    }

    public void setSettings(KvpNode settingTree) throws DeviceValidationException, DeviceCommandException {
        executeSet(new RCIv1SetSetting(settingTree));
    }

    public KvpNode queryState(boolean getLatest) throws DeviceCommandException {
        RCIv1QueryState command = new RCIv1QueryState();
        command.setGetLatestOption(getLatest);
        return executeQuery(command);
    }

    public void setState(KvpNode stateTree) throws DeviceValidationException, DeviceCommandException {
        executeSet(new RCIv1SetState(stateTree));
    }

    public void importSettings(KvpNode settingTree) throws DeviceValidationException, DeviceCommandException {
        setSettings(settingTree);
    }

    public KvpNode exportSettings() throws DeviceCommandException {
        // Export always sets the get-latest option.
        return querySettings(true);
    }

    public void backupSettings() throws DeviceCommandException {
        execute(new RCIv1Backup());
    }

    public void restoreSettings() throws DeviceCommandException {
        execute(new RCIv1Restore());
    }

    public void restoreFactoryDefaults(boolean revert) throws DeviceValidationException, DeviceCommandException {
        // Sent with an empty tree; unlike the tree overload, this one sets the revert option.
        RCIv1SetFactoryDefault command = new RCIv1SetFactoryDefault(new KvpNode());
        command.setRevertOption(revert);
        executeSet(command);
    }

    /**
     * Restores the factory defaults of the setting groups in the reset tree only.
     */
    public void restoreFactoryDefaults(KvpNode resetTree) throws DeviceValidationException, DeviceCommandException {
        executeSet(new RCIv1SetFactoryDefault(resetTree));
    }

    public void reboot() throws DeviceCommandException {
        execute(new RCIv1Reboot());
    }

    public void redirect(String serverURL) throws DeviceValidationException, DeviceCommandException {
        // Sent through execute, so device errors arrive as DeviceCommandException, not
        // DeviceValidationException.
        execute(new RCIv2Redirect(serverURL));
    }

    public void disconnect() throws DeviceCommandException {
        execute(new RCIv2Disconnect());
    }

    /**
     * Sends the firmware file as a load_firmware command: the image in Base64 with
     * its size and CRC32 checksum.
     */
    public void uploadFirmware(String filename) throws DeviceCommandException {
        byte[] image;
        try {
            File file = new File(filename);
            // The whole image is held in memory and sized by file.length() cast to int, so the
            // file must stay below 2 GiB.
            image = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int off = 0;
                while (off < image.length) {
                    // read may return fewer bytes than asked for, so it loops until the buffer is
                    // full.
                    int n = in.read(image, off, image.length - off);
                    // An early end of file stops the loop; the unread tail stays zero bytes and is
                    // checksummed and sent as it is.
                    if (n < 0)
                        break;
                    off += n;
                }
            } finally {
                in.close();
            }
        }
        catch (Exception e) {
            // No command is passed because the failure came before one was built.
            throw new DeviceCommandException(null, e);
        }
        CRC32 crc32 = new CRC32();
        crc32.update(image);

        KvpNode n_image = new KvpNode("image");
        n_image.setAttribute("size", String.valueOf(image.length));
        // getValue gives the unsigned 32-bit CRC, a decimal from 0 to 4294967295.
        n_image.setAttribute("checksum", String.valueOf(crc32.getValue()));
        // Base64 makes the text about 4/3 of the image: 3,000,000 bytes become about 4,000,000
        // characters.
        n_image.setStringValue(com.Ostermiller.util.Base64.encodeToString(image));
        KvpNode params = new KvpNode();
        params.addChild(n_image);

        // The same name serves as the command's name and tag, so execute finds the reply under
        // load_firmware.
        execute(new RciCommandImplV2("load_firmware", "load_firmware", params, null) { });
    }

    //--------------------------------------------------------------------------
    // Subclass hooks
    //--------------------------------------------------------------------------

    /**
     * Returns the Device, DeviceList or Group this command works on.
     */
    protected abstract Object getTarget();

    protected abstract void fireDeviceSettingsChanged();

    protected abstract void fireDeviceStateChanged();

    protected abstract void fireDeviceRegistryChanged();

    //--------------------------------------------------------------------------
    // Sending
    //--------------------------------------------------------------------------

    /**
     * Returns the devices the command goes to.
     */
    protected DeviceList getTargetDeviceList() {
        Object target = getTarget();
        if (target instanceof Device) {
            DeviceList list = new DeviceList(1);
            // A single device is sent as a one-element list.
            list.add((Device) target);
            return list;
        }
        if (target instanceof Group)
            return ((Group) target).getDeviceList();
        // Any other target is taken to be a DeviceList; another type throws ClassCastException.
        return (DeviceList) target;
    }

    /**
     * True when the connection is bound to one device, so that device-level
     * commands go to it as they are.
     */
    protected boolean isDirectConnection(RciConnection connection) {
        // A SOAP connection is direct only when it carries a name, the device ID; HTTP RCI is
        // always direct, and any other kind goes through device_mgr.
        if (connection instanceof RciSoapConnection)
            return ((RciSoapConnection) connection).getName() != null;
        return connection instanceof RciHttpConnection;
    }

    /**
     * Sends a query; more than one device asks for the aggregated values.
     */
    private KvpNode executeQuery(RciCommandImpl command) throws DeviceCommandException {
        // Aggregation applies to two or more devices; a list or group of one is queried like a
        // single device.
        if (getTargetDeviceList().size() > 1)
            command.addAttribute("aggregate", "true");
        return execute(command);
    }

    /**
     * Sends a set command; the errors the devices report come back as a
     * DeviceValidationException with the reply tree.
     */
    private void executeSet(RciCommandImpl command) throws DeviceValidationException, DeviceCommandException {
        KvpNode replyTree = send(command);
        // Device errors become a validation exception here, where execute turns them into a
        // command exception.
        if (replyTree.hasErrors())
            throw new DeviceValidationException(replyTree);
    }

    /**
     * Sends a command and returns its element of the reply; errors the devices
     * report become a DeviceCommandException.
     */
    private KvpNode execute(RciCommandImpl command) throws DeviceCommandException {
        KvpNode replyTree = send(command);
        if (replyTree.hasErrors())
            throw new DeviceCommandException(command, new Exception(describeErrors(replyTree)));

        // On a direct connection the reply is the command's own element and is returned whole.
        if (!"do_commands".equals(replyTree.getName()))
            return replyTree;

        // do_commands answers per <device id>, or in one <devices> node for aggregated commands.
        KvpNode reply = replyTree.getChild("devices");
        // Falls back to the device node when devices is missing or has no element for this
        // command.
        if (reply == null || reply.getChild(command.getTag()) == null)
            reply = replyTree.getChild("device");
        reply = (reply != null) ? reply.getChild(command.getTag()) : null;
        // Never null: a reply without the command's element gives an empty node with its tag.
        return (reply != null) ? reply : new KvpNode(command.getTag());
    }

    /**
     * Sends the command and returns the reply tree: the device's own reply on a
     * direct connection, the do_commands element of the server's reply otherwise.
     */
    private KvpNode send(RciCommandImpl command) throws DeviceCommandException {
        RciCommandImpl sent = command;
        try {
            RciConnection connection = Connectware.getConnectware().getConnection();
            if (!isDirectConnection(connection)) {
                // The command is wrapped for the target devices; the wrapper is what gets sent and
                // checked for errors.
                KvpNode doc = RCIv2DeviceMgrClient.makeDocDoCommand(getTargetDeviceList(), command);
                sent = new RCIv2DeviceMgr(doc, new RCIv2DeviceMgrClient());
            }
            SystemLog.debug("ActionCommandImpl - sending " + command.getName());
            connection.sendCommand(sent);
            // Errors raised locally, with or without a reply, are kept on the command actually
            // sent.
            if (sent.hasLocalErrors())
                throw new DeviceCommandException(sent, null);
            if (sent == command)
                return command.getResultData();

            KvpNode doCommands = sent.getResultData().getChild("do_commands");
            if (doCommands == null)
                throw new Exception("Invalid or missing RCI reply");
            return doCommands;
        }
        catch (DeviceCommandException e) {
            // Rethrown as it is, so the catch below does not wrap it a second time.
            throw e;
        }
        catch (Exception e) {
            SystemLog.debug("ActionCommandImpl - error sending " + command.getName(), e);
            // Wraps the command actually sent, which is the device_mgr wrapper on an indirect
            // connection.
            throw new DeviceCommandException(sent, e);
        }
    }

    private static String describeErrors(KvpNode reply) {
        StringBuffer sb = new StringBuffer();
        Iterator it = reply.getErrors().iterator();
        while (it.hasNext()) {
            // One error per line with no trailing newline; an empty error list gives an empty
            // message.
            if (sb.length() > 0)
                sb.append("\n");
            sb.append(it.next());
        }
        return sb.toString();
    }
}
