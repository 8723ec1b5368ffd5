/*
 * Declares every operation a device back end must offer: reading and writing the settings and
 * state trees, reading connection and session data, import, export, backup and restore of
 * settings, and device-level commands. Callers must handle DeviceCommandException from all of
 * them, and DeviceValidationException from the write operations.
 */
package com.pelviza.config.core;

/*
 * Interface defining the actions to be done by the implementation
 */
public interface ActionCommand {
    /**
     * getLatest is passed straight through by the refresh events built in
     * ActionCommandEventFactory.
     */
    public abstract KvpNode querySettings(boolean getLatest) throws DeviceCommandException;
    public abstract void setSettings(KvpNode settingTree) throws DeviceValidationException, DeviceCommandException;

    public abstract KvpNode queryState(boolean getLatest) throws DeviceCommandException;
    public abstract void setState(KvpNode stateTree) throws DeviceValidationException, DeviceCommandException;

    public abstract KvpNode queryConnection() throws DeviceCommandException;
    public abstract KvpNode queryConnectionReport() throws DeviceCommandException;
    public abstract KvpNode querySessions() throws DeviceCommandException;
    public abstract KvpNode querySessionInfo(DeviceSession session) throws DeviceCommandException;
    public abstract KvpNode querySessionLogs(DeviceSession session) throws DeviceCommandException;

    public abstract void importSettings(KvpNode settingTree) throws DeviceValidationException, DeviceCommandException;
    public abstract KvpNode exportSettings() throws DeviceCommandException;

    public abstract void backupSettings() throws DeviceCommandException;
    public abstract void restoreSettings() throws DeviceCommandException;
    /**
     * revert is passed unchanged from the matching factory event.
     */
    public abstract void restoreFactoryDefaults(boolean revert) throws DeviceValidationException, DeviceCommandException;

    public abstract void reboot() throws DeviceCommandException;
    public abstract void redirect(String serverURL) throws DeviceValidationException, DeviceCommandException;
    public abstract void disconnect() throws DeviceCommandException;
    public abstract void uploadFirmware(String filename) throws DeviceCommandException;

}
