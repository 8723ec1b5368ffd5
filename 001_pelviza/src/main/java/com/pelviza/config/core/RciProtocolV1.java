/*
 * Version 1.1 of the RCI protocol: the version string plus element names for query, set, reboot,
 * factory-default and backup/restore commands, reached through one shared instance.
 */
package com.pelviza.config.core;

public final class RciProtocolV1 extends RciProtocol
{
    /**
     * Also written by RciCommandResultImpl.toXml when a result has no command.
     */
    public static final String PROTOCOL_VERSION_VALUE = "1.1";

    // Tags & attrs.
    public static final String COMMAND_ACTION_TAG ="action";
    public static final String QUERY_SETTING_TAG = "query_setting";
    public static final String QUERY_GET_LATEST_TAG = "get_latest";
    
    public static final String SET_SETTING_TAG = "set_setting";
    public static final String QUERY_STATE_TAG = "query_state";
    public static final String SET_STATE_TAG = "set_state";
    public static final String REBOOT_TAG = "reboot";
    
    public static final String SET_FACTORY_DEFAULT_TAG = "set_factory_default";
    public static final String SET_FACTORY_DEFAULT_REVERT_TAG = "revert";
    
    public static final String BACKUP_TAG = "rci_backup";
    public static final String RESTORE_TAG = "rci_restore";

    
    public String getVersion()
    {
        return PROTOCOL_VERSION_VALUE;
    }
    private RciProtocolV1()
    {
        // singleton; use getInstance()
    }
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final RciProtocolV1 INSTANCE = new RciProtocolV1();
    
    public static RciProtocolV1 getInstance()
    {
        return INSTANCE;
    }

}
