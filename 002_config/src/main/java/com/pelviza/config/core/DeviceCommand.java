/*
 * Runs report queries and sends change notices for a single device. Each query method builds a
 * request document for the device or a session, wraps it in an RCIv2ReportMgr and sends it over
 * the shared Connectware connection. It then walks the reply down two named levels and merges the
 * innermost node into a fresh KvpNode. Errors reported by the command and malformed replies both
 * surface as DeviceCommandException. The fire methods create a change event for the held device
 * and hand it to the Connectware device manager, and getDeviceRegistry builds a registry from the
 * device's type on first use.
 */
package com.pelviza.config.core;

import com.pelviza.config.util.SystemLog;

/**
 * Implements the ActionCommand interface for use with devices.
 *
 */
public class DeviceCommand extends ActionCommandImpl
{
    /**
     * The device that every query except the session ones and every fired event targets; it is
     * null until setDevice is called.
     */
    private Device device;

    /**
     * Constructs a Device command object.
     */
    public DeviceCommand() {
        // Clears the device field, so a new command has no target until setDevice is called.
        initialize();
    }

    /**
     * Returns the device associated with this command.
     */
    public Device getDevice() {
        return device;
    }

    /**
     * Sets the device for this command.
     */
    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Returns the device registry for this command.  If a device registry
     * has not been set, one will be created from the device's device type.
     */
    public DeviceRegistry getDeviceRegistry() {
        // The registry is built only once: after it is set, later calls return it unchanged, even
        // if setDevice has since pointed the command at a device of another type.
        if (deviceRegistry == null) {
            DeviceType deviceType = null;
            // A missing device and a device without a type both fall through to the factory's
            // no-argument registry.
            if (device != null) deviceType = device.getDeviceType();
            if (deviceType != null)
                setDeviceRegistry( DeviceRegistryFactory.createRegistry(deviceType) );
            else
                setDeviceRegistry( DeviceRegistryFactory.createRegistry() );
        }
        return deviceRegistry;
    }

    /**
     * Queries the device for connection information. 
     * 
     * @return A KvpNode representing the connection information of the device.
     */
    public KvpNode queryConnection() throws DeviceCommandException {
        // Declared outside the try so the catch block can attach it to the exception; it is still
        // null if building the request document fails, and the exception then carries no command.
        RCIv2ReportMgr rciCommand = null;
        try {
            KvpNode doc_get_connection = RCIv2ReportMgrClient.makeDocGetConnection(getDevice());
            rciCommand = new RCIv2ReportMgr(doc_get_connection, new RCIv2ReportMgrClient());
            SystemLog.debug("Device.queryConnection - sending RCIv2ReportMgr");
            // The checks below read errors and result data from this same command object right
            // after the call returns.
            Connectware.getConnectware().getConnection().sendCommand(rciCommand);
            // Command errors are thrown with no cause; DeviceCommandException.getMessage then
            // lists each error the command reports.
            if (rciCommand.hasErrors())
                throw new DeviceCommandException(rciCommand, null);
            SystemLog.debug("Device.queryConnection - getting RCIv2ReportMgr results");

            // Every missing level of the reply gets the same generic message; the plain Exception
            // is caught below and wrapped together with the command.
            KvpNode doc_rci_reply = rciCommand.getResultData();
            if (doc_rci_reply == null)
                throw new Exception("Invalid or missing RCI reply");

            KvpNode get_connection = doc_rci_reply.getChild("get_connection");
            if (get_connection == null)
                throw new Exception("Invalid or missing RCI reply");

            KvpNode device_connection = get_connection.getChild("device");
            if (device_connection == null)
                throw new Exception("Invalid or missing RCI reply");

            // The result is named after the request, so the caller gets a get_connection node
            // built from the reply's device element rather than the whole reply tree.
            KvpNode result = new KvpNode("get_connection");
            result.mergeChildrenFrom(device_connection, true);

            return result;
        }
        catch (DeviceCommandException e) {
            // Rethrown as is, so the generic handler below does not wrap an existing
            // DeviceCommandException a second time.
            throw e;
        }
        catch (Exception e) {
            SystemLog.debug("Device.queryConnection - error refreshing device settings", e);
            // Any other failure, such as a missing reply level or a runtime error while sending,
            // is logged at debug level and wrapped with whatever command exists at that point.
            throw new DeviceCommandException(rciCommand, e);
        }
    }

    /**
     * Queries the device for connection summary information. 
     * 
     * @return A KvpNode representing the device's connection summary.
     */
    public KvpNode queryConnectionReport() throws DeviceCommandException {
        RCIv2ReportMgr rciCommand = null;
        try {
            // Same send-and-unwrap sequence as queryConnection, but the reply path is get_summary
            // then device, and the result node is named get_summary.
            KvpNode doc_get_summary = RCIv2ReportMgrClient.makeDocGetSummary(getDevice());
            rciCommand = new RCIv2ReportMgr(doc_get_summary, new RCIv2ReportMgrClient());
            SystemLog.debug("Device.queryConnectionReport - sending RCIv2ReportMgr");
            Connectware.getConnectware().getConnection().sendCommand(rciCommand);
            if (rciCommand.hasErrors())
                throw new DeviceCommandException(rciCommand, null);
            SystemLog.debug("Device.queryConnectionReport - getting RCIv2ReportMgr results");

            KvpNode doc_rci_reply = rciCommand.getResultData();
            if (doc_rci_reply == null)
                throw new Exception("Invalid or missing RCI reply");

            KvpNode get_summary = doc_rci_reply.getChild("get_summary");
            if (get_summary == null)
                throw new Exception("Invalid or missing RCI reply");

            KvpNode device_summary = get_summary.getChild("device");
            if (device_summary == null)
                throw new Exception("Invalid or missing RCI reply");

            KvpNode result = new KvpNode("get_summary");
            result.mergeChildrenFrom(device_summary, true);

            return result;
        }
        catch (DeviceCommandException e) {
            throw e;
        }
        catch (Exception e) {
            SystemLog.debug("Device.queryConnectionReport - error refreshing device settings", e);
            throw new DeviceCommandException(rciCommand, e);
        }
    }

    /**
     * Queries the device's sessions.
     * 
     * @return A KvpNode representing the sessions running on a device.
     */
    public KvpNode querySessions() throws DeviceCommandException {
        RCIv2ReportMgr rciCommand = null;
        try {
            // Same sequence with a get_sessions request; the null and false arguments go straight
            // to the request builder.
            KvpNode doc_get_sessions = RCIv2ReportMgrClient.makeDocGetSessions(getDevice(), null, false);
            rciCommand = new RCIv2ReportMgr(doc_get_sessions, new RCIv2ReportMgrClient());
            SystemLog.debug("Device.querySessions - sending RCIv2ReportMgr");
            Connectware.getConnectware().getConnection().sendCommand(rciCommand);
            if (rciCommand.hasErrors())
                throw new DeviceCommandException(rciCommand, null);
            SystemLog.debug("Device.querySessions - getting RCIv2ReportMgr results");

            KvpNode doc_rci_reply = rciCommand.getResultData();
            if (doc_rci_reply == null)
                throw new Exception("Invalid or missing RCI reply");

            KvpNode get_sessions = doc_rci_reply.getChild("get_sessions");
            if (get_sessions == null)
                throw new Exception("Invalid or missing RCI reply");

            KvpNode device_session = get_sessions.getChild("device");
            if (device_session == null)
                throw new Exception("Invalid or missing RCI reply");

            KvpNode result = new KvpNode("get_sessions");
            result.mergeChildrenFrom(device_session, true);

            return result;
        }
        catch (DeviceCommandException e) {
            throw e;
        }
        catch (Exception e) {
            SystemLog.debug("Device.querySessions - error refreshing device settings", e);
            throw new DeviceCommandException(rciCommand, e);
        }
    }

    /**
     * Session information is not queried from the device.
     * 
     * @return An empty KvpNode.
     */
    public KvpNode querySessionInfo(DeviceSession session) throws DeviceCommandException {
        // Returns an empty node at once: no request is built or sent, and no exception is thrown,
        // whatever the session.
        return new KvpNode();
    }

    /**
     * Queries a device session for logs.
     * 
     * @return A KvpNode representing logs for a given session.
     */
    public KvpNode querySessionLogs(DeviceSession session) throws DeviceCommandException {
        RCIv2ReportMgr rciCommand = null;
        try {
            // The request is built from the session alone; the command's device is not used here.
            KvpNode doc_get_session_logs = RCIv2ReportMgrClient.makeDocGetSessionLogs(session, null, false);
            rciCommand = new RCIv2ReportMgr(doc_get_session_logs, new RCIv2ReportMgrClient());
            SystemLog.debug("Device.querySessionLogs - sending RCIv2ReportMgr");
            Connectware.getConnectware().getConnection().sendCommand(rciCommand);
            if (rciCommand.hasErrors())
                throw new DeviceCommandException(rciCommand, null);
            SystemLog.debug("Device.querySessionLogs - getting RCIv2ReportMgr results");

            KvpNode doc_rci_reply = rciCommand.getResultData();
            if (doc_rci_reply == null)
                throw new Exception("Invalid or missing RCI reply");

            KvpNode get_session_logs = doc_rci_reply.getChild("get_session_logs");
            if (get_session_logs == null)
                throw new Exception("Invalid or missing RCI reply");

            // Unlike the other queries, the second level of this reply is named device_session,
            // not device.
            KvpNode device_session = get_session_logs.getChild("device_session");
            if (device_session == null)
                throw new Exception("Invalid or missing RCI reply");

            KvpNode result = new KvpNode("get_session_logs");
            result.mergeChildrenFrom(device_session, true);

            return result;
        }
        catch (DeviceCommandException e) {
            throw e;
        }
        catch (Exception e) {
            SystemLog.debug("Device.querySessionLogs - error refreshing device settings", e);
            throw new DeviceCommandException(rciCommand, e);
        }
    }

    /**
     * Returns the Device for this command.
     */
    protected Object getTarget() {
        // Supplies the held device as this command's target; it is null when no device has been
        // set.
        return getDevice();
    }

    /**
     * Fires a DeviceSettingsChangeEvent for this command's device.
     */
    protected void fireDeviceSettingsChanged() {
        // The event is built even when there is no device manager; in that case it is discarded
        // and nothing is notified.
        DeviceSettingsChangeEvent event = new DeviceSettingsChangeEvent(getDevice());

        DeviceManager deviceManager = Connectware.getConnectware().getDeviceManager();
        if (deviceManager != null)
            deviceManager.fireDeviceChanged(event);
    }

    /**
     * Fires a DeviceStateChangeEvent for this command's device.
     */
    protected void fireDeviceStateChanged() {
        DeviceStateChangeEvent event = new DeviceStateChangeEvent(getDevice());

        DeviceManager deviceManager = Connectware.getConnectware().getDeviceManager();
        if (deviceManager != null)
            deviceManager.fireDeviceChanged(event);
    }

    /**
     * Fires a DeviceRegistryChangeEvent for this command's device.
     */
    protected void fireDeviceRegistryChanged() {
        // Same pattern as the settings and state variants; only the event type differs, so the
        // three kinds of change stay distinct.
        DeviceRegistryChangeEvent event = new DeviceRegistryChangeEvent(getDevice());

        DeviceManager deviceManager = Connectware.getConnectware().getDeviceManager();
        if (deviceManager != null)
            deviceManager.fireDeviceChanged(event);
    }
        
    /**
     * Initialize attributes.
     */
    protected void initialize() {
        // Called from the constructor; it leaves the command without a target device.
        device = null;
    }
}
