package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandImpl;
import com.pelviza.config.core.KvpNode;
import com.pelviza.config.core.RciProtocol;

import java.util.ArrayList;

/**
 * Container class for loading and saving alarm data.
 */
public class AlarmData
{
  /**
   * Per-alarm settings are held as the raw strings the setting tree uses, so a load then save
   * passes values through unchanged. The defaults here are what gets saved for any field the tree
   * did not supply.
   */
  private class AlarmBean
  {
    public String enabled = "off";
    public String to = "";
    public String cc = "";
    public String priority = "normal";
    public String subject = "";
    public String body = "";
    public String bodyDetailsEnabled = "off";

    public String type = "pattern_match";
    public String pattern = "";
    public String patternPort = "1";
    public String gpioMonitorMask = "0x00000000";
    public String gpioStateMask = "0x00000000";
    public String gpioTriggerInterval = "10";
    public String gpioReminderEnabled = "off";
    public String gpioReminderInterval = "10";
    public String rssiLevel = "0";
    public String cellDataType = "receive";
    public String cellData = "0";
    public String cellPeriod = "0";
    public String disconnectedTimeout = "0";
  }

  /**
   * Stays null until resetContent is given a target. While it is null, refresh only clears its
   * root and prepareToSave returns without touching its root.
   */
  ActionCommandImpl target = null; // The device (or group) to refresh this data from
  // well known alarm data
  private String alarmsEnabled = "off";
  /**
   * Becomes true only when the device alarm section carries a "use_cwm" field. When false,
   * "use_cwm" is never written and the rssi and cell_data types are not offered.
   */
  private boolean cwmAlarmsSupported = false;
  private String cwmAlarmsEnabled = "off";
  private String smtpServer = "";
  private String emailFrom = "";
  /**
   * Filled in by refresh, so it is null until refresh has run with a target.
   */
  private String[] alarmTypes;
  /**
   * Holds one entry per alarm reported by the target. Index 0 matches KVP instance 1, index 1
   * matches instance 2, and so on.
   */
  private AlarmBean[] alarms;

  // The KVP nodes we will load from
  private KvpNode kvpDevAlarms = null;
  /**
   * These nodes are kept after refresh so that loadAlarm can read them. resetContent sets them
   * back to null.
   */
  private KvpNode kvpSrvAlarms = null;
  private KvpNode kvpSrvActions = null;

  /**
   * Resets the alarm data for the given device or group.
   */
  public void resetContent(ActionCommandImpl target)
  {
    this.target = target;

    if (target == null)
      return;

    // Determine how many alarms the device/group has.
    int gpioAlarmCount = target.getAlarmCount();

    // The array is sized from the target's alarm count. Every index accessor assumes 0 <= index <
    // that count and fails outside it.
    alarms = new AlarmBean[gpioAlarmCount];
    for (int ii = 0; ii < gpioAlarmCount; ii++)
      alarms[ii] = new AlarmBean();

    // Reset the general alarm settings.
    alarmsEnabled = "off";
    cwmAlarmsSupported = false;
    cwmAlarmsEnabled = "off";
    smtpServer = "";
    emailFrom = "";
    // The cached nodes are cleared so that a later load cannot read settings from the previous
    // target.
    kvpDevAlarms = null;
    kvpSrvAlarms = null;
    kvpSrvActions = null;
  }

  /**
   * Loads the alarm data from the target's setting tree and adds the alarm nodes to the given node.
   *
   * @param root
   */
  public void refresh(KvpNode root)
  {
    // The root is cleared before the null check, so a refresh with no target still empties the
    // tree.
    root.clear();

    if (target == null)
      return;

    // These three subtrees are moved under root as-is, so edits made through root act on the same
    // nodes that are read here.
    kvpDevAlarms = target.getInternalSettingTree().getChild("gpio_alarm");
    if (kvpDevAlarms != null)
      root.addChild(kvpDevAlarms);

    kvpSrvAlarms = target.getInternalSettingTree().getChild("mgmt_server_alarms");
    if (kvpSrvAlarms != null)
      root.addChild(kvpSrvAlarms);

    kvpSrvActions = target.getInternalSettingTree().getChild("mgmt_server_alarm_actions");
    if (kvpSrvActions != null)
      root.addChild(kvpSrvActions);

    if (kvpDevAlarms != null) {
      // Unpack well known alarm settings.
      alarmsEnabled = getField(kvpDevAlarms, "state", alarmsEnabled);
      smtpServer = getField(kvpDevAlarms, "smtp_server", smtpServer);
      emailFrom = getField(kvpDevAlarms, "from", emailFrom);

      // See if Connectware alarms are supported, this determines whether to save out the smtp server.
      cwmAlarmsEnabled = getField(kvpDevAlarms, "use_cwm", null);
      if (cwmAlarmsEnabled == null) {
        // field did not occur, so setting is not supported
        cwmAlarmsEnabled = "off";
        cwmAlarmsSupported = false;
      }
      else {
        cwmAlarmsSupported = true;
      }
    }

    // This runs after the device "from" field is read, so when both sources exist the server
    // action's "email_from" wins.
    if (kvpSrvActions != null) {
      // allow the "From:" email setting to be loaded from either of these locations.
      emailFrom = getField(kvpSrvActions, "email_from", emailFrom);
    }

    // Unpack the alarms
    int gpioAlarmCount = target.getAlarmCount();
    // Alarms are loaded only after cwmAlarmsEnabled is final, because loadAlarm chooses where the
    // email fields come from based on it.
    for (int ii = 0; ii < gpioAlarmCount; ii++)
      loadAlarm(ii);

    // Determine which alarm types are supported by the device/group.
    ArrayList typeArray = new ArrayList();
    if (target.getSerialPortCount() > 0)
      typeArray.add("pattern_match");

    if (target.getGpioCount() > 0)
      typeArray.add("gpio");

    // The cellular types depend on support for Connectware alarms as well as on cellular being
    // enabled.
    if (cwmAlarmsSupported && target.getDeviceRegistry().isCellularEnabled()) {
      typeArray.add("rssi");
      typeArray.add("cell_data");
    }

    // Disconnected alarm is always supported.
    typeArray.add("disconnected");

    // Save out the supported types.
    alarmTypes = new String[typeArray.size()];
    // The array is pre-sized to the list's size, so toArray fills it in place and the cast to
    // String[] is valid.
    alarmTypes = (String[])typeArray.toArray(alarmTypes);
  }

  /**
   * creates the KVPS tree necessary to save the data. Normally this should be called on the node that
   * was previously passed to refresh.
   *
   * @param root
   */
  public void prepareToSave(KvpNode root)
  {
    if (target == null)
      return;

    // The whole tree is rebuilt from the bean state, so any node under root that is not
    // regenerated below is lost.
    root.clear();

    KvpNode devAlarms = new KvpNode("gpio_alarm");
    KvpNode svrAlarms = new KvpNode("mgmt_server_alarms");
    KvpNode svrAlarmActions = new KvpNode("mgmt_server_alarm_actions");

    devAlarms.addChild(new KvpNode("state", alarmsEnabled, 1));
    devAlarms.addChild(new KvpNode("from", emailFrom, 1));

    // The SMTP server is written only while Connectware alarms are off. When they are on, the
    // device entry is left out.
    if (!RciProtocol.booleanValue(cwmAlarmsEnabled)) {
      // Save out the smtp server
      devAlarms.addChild(new KvpNode("smtp_server", smtpServer, 1));
    }

    if (cwmAlarmsSupported) {
      // Save out the Connectware alarm settings
      devAlarms.addChild(new KvpNode("use_cwm", cwmAlarmsEnabled, 1));
    }

    // the from address is saved with the server alarm actions as well
    svrAlarmActions.addChild(new KvpNode("email_from", emailFrom, 1));

    // Every alarm writes the same 1-based instance, ii + 1, in all three sections. The numeric
    // "action" and "device_alarm_index" values point at those instances. For example, ii = 2
    // writes instance 3 with action "3".
    for (int ii = 0; ii < alarms.length; ii++) {
      String strAlarm = (ii + 1) + "";

      // A disconnected alarm exists only on the server. Its email always goes in the server
      // action, whatever cwmAlarmsEnabled says.
      if (alarms[ii].type.equalsIgnoreCase("disconnected")) {
        // Save out the device's server alarm settings.
        KvpNode alarm = new KvpNode("alarm", "", ii + 1);
        alarm.setAttribute("type", "disconnected");
        alarm.addChild(new KvpNode("timeout", alarms[ii].disconnectedTimeout, 1));
        alarm.addChild(new KvpNode("state", alarms[ii].enabled, 1));
        alarm.addChild(new KvpNode("action", strAlarm, 1));
        svrAlarms.addChild(alarm);

        // Save out the server alarm action, which is email for this type of alarm
        KvpNode action = new KvpNode("action", "", ii + 1);
        action.setAttribute("type", "email");
        action.addChild(new KvpNode("to", alarms[ii].to, 1));
        action.addChild(new KvpNode("cc", alarms[ii].cc, 1));
        action.addChild(new KvpNode("subject", alarms[ii].subject, 1));
        action.addChild(new KvpNode("body", alarms[ii].body, 1));
        action.addChild(new KvpNode("details", alarms[ii].bodyDetailsEnabled, 1));
        action.addChild(new KvpNode("priority", alarms[ii].priority, 1));
        svrAlarmActions.addChild(action);

        // The matching device alarm is forced off.
        alarm = new KvpNode("alarm", "", ii + 1);
        alarm.addChild(new KvpNode("state", "off", 1));
        devAlarms.addChild(alarm);
      }
      else {
        // First save out the device's server alarm settings.
        KvpNode alarm = new KvpNode("alarm", "", ii + 1);
        alarm.setAttribute("type", "device");
        alarm.addChild(new KvpNode("device_alarm_index", strAlarm, 1));
        alarm.addChild(new KvpNode("action", strAlarm, 1));
        svrAlarms.addChild(alarm);

        // Save out the device alarm settings.
        alarm = new KvpNode("alarm", "", ii + 1);
        alarm.addChild(new KvpNode("state", alarms[ii].enabled, 1));
        alarm.addChild(new KvpNode("trigger_mode", alarms[ii].type, 1));

        // only save the fields for the alarm type.
        if (alarms[ii].type.equalsIgnoreCase("rssi")) {
          alarm.addChild(new KvpNode("period", alarms[ii].cellPeriod, 1));
          alarm.addChild(new KvpNode("rssi", alarms[ii].rssiLevel, 1));
        }
        else if (alarms[ii].type.equalsIgnoreCase("cell_data")) {
          alarm.addChild(new KvpNode("period", alarms[ii].cellPeriod, 1));
          alarm.addChild(new KvpNode("cell_data_type", alarms[ii].cellDataType, 1));
          alarm.addChild(new KvpNode("cell_data", alarms[ii].cellData, 1));
        }
        else if (alarms[ii].type.equalsIgnoreCase("pattern_match")) {
          alarm.addChild(new KvpNode("match_string", alarms[ii].pattern, 1));
          alarm.addChild(new KvpNode("port", alarms[ii].patternPort, 1));
        }
        else if (alarms[ii].type.equalsIgnoreCase("gpio")) {
          alarm.addChild(new KvpNode("monitor_mask", alarms[ii].gpioMonitorMask, 1));
          alarm.addChild(new KvpNode("state_mask", alarms[ii].gpioStateMask, 1));
          alarm.addChild(new KvpNode("alarm_throttle", alarms[ii].gpioTriggerInterval, 1));
          alarm.addChild(new KvpNode("trigger_on_state", alarms[ii].gpioReminderEnabled, 1));
          alarm.addChild(new KvpNode("alarm_interval", alarms[ii].gpioReminderInterval, 1));
        }

        // The email fields are stored in only one place. Without Connectware they go on the device
        // alarm, and with it they go in the server action of type "email". Body and details are
        // saved only in the server action.
        if (!RciProtocol.booleanValue(cwmAlarmsEnabled)) {
          // Without Connectware alarms, the email alarm settings are saved on the device.
          alarm.addChild(new KvpNode("to", alarms[ii].to, 1));
          alarm.addChild(new KvpNode("cc", alarms[ii].cc, 1));
          alarm.addChild(new KvpNode("subject", alarms[ii].subject, 1));
          alarm.addChild(new KvpNode("priority", alarms[ii].priority, 1));
          alarm.addChild(new KvpNode("alarm_type", "email", 1));
        }
        devAlarms.addChild(alarm);

        // Now save out the server alarm action, which is only email when Connectware alarms are enabled.
        KvpNode action = new KvpNode("action", "", ii + 1);
        if (RciProtocol.booleanValue(cwmAlarmsEnabled)) {
          action.setAttribute("type", "email");
          action.addChild(new KvpNode("to", alarms[ii].to, 1));
          action.addChild(new KvpNode("cc", alarms[ii].cc, 1));
          action.addChild(new KvpNode("subject", alarms[ii].subject, 1));
          action.addChild(new KvpNode("body", alarms[ii].body, 1));
          action.addChild(new KvpNode("details", alarms[ii].bodyDetailsEnabled, 1));
          action.addChild(new KvpNode("priority", alarms[ii].priority, 1));
        }
        else {
          // Type "none" keeps the action instance so that the server alarm's "action" index still
          // resolves.
          action.setAttribute("type","none");
        }

        svrAlarmActions.addChild(action);
      }
    }

    // Add the alarm sections to the given KVPS tree.
    root.addChild(devAlarms);
    root.addChild(svrAlarms);
    root.addChild(svrAlarmActions);

    // The tree is marked changed after all sections are attached.
    root.setChanged();
  }

  /**
   * returns the types of alarms supported by the device or group this object was refreshed from
   *
   * @return String[]
   */
  public String[] getSupportedAlarmTypes()
  {
    return alarmTypes;
  }

  /**
   * Returns the alarm enabled value.
   *
   * @return boolean
   */
  public boolean isAlarmsEnabled()
  {
    return RciProtocol.booleanValue(alarmsEnabled);
  }

  /**
   * Updates the alarm enabled value.
   */
  public void setAlarmsEnabled(boolean alarmsEnabled)
  {
    this.alarmsEnabled = RciProtocol.toString(alarmsEnabled);
  }

  /**
   * Returns the server alarm enabled value.
   *
   * @return boolean
   */
  public boolean isConnectwareAlarmsEnabled()
  {
    return RciProtocol.booleanValue(cwmAlarmsEnabled);
  }

  /**
   * Updates the server alarm enabled value.
   */
  public void setConnectwareAlarmsEnabled(boolean cwmAlarmsEnabled)
  {
    this.cwmAlarmsEnabled = RciProtocol.toString(cwmAlarmsEnabled);
  }

  /**
   * returns whether this device/group supports storing Connectware email alarms on the server.
   *
   * @return boolean
   */
  public boolean isConnectwareAlarmsSupported()
  {
    return cwmAlarmsSupported;
  }

  /**
   * returns the configured smtp server
   */
  public String getSmtpServer()
  {
    return smtpServer;
  }

  /**
   * sets the desired smtp server
   *
   * @param smtpServer
   */
  public void setSmtpServer(String smtpServer)
  {
    this.smtpServer = smtpServer;
  }

  /**
   * returns the email from address, used for all alarms
   */
  public String getEmailFrom()
  {
    return emailFrom;
  }

  /**
   * sets the email from address
   *
   * @param emailFrom
   */
  public void setEmailFrom(String emailFrom)
  {
    this.emailFrom = emailFrom;
  }

  /**
   * returns a flag indicating whether the alarm is enabled (active).
   *
   * @param index
   * @return boolean
   */
  public boolean isAlarmEnabled(int index)
  {
    return RciProtocol.booleanValue(alarms[index].enabled);
  }

  /**
   * Updates the alarm enabled value.
   *
   * @param index
   */
  public void setAlarmEnabled(int index, boolean enabled)
  {
    alarms[index].enabled = RciProtocol.toString(enabled);
  }

  /**
   * Returns a string value indicating the alarm type.
   *
   * @param index
   * @return String
   */
  public String getAlarmType(int index)
  {
    return alarms[index].type;
  }

  /**
   * Updates the alarm type value.
   *
   * @param index
   * @param type
   */
  public void setAlarmType(int index, String type)
  {
    alarms[index].type = type;
  }

  /**
   * Returns a string value indicating the alarm destination.
   *
   * @param index
   * @return String
   */
  public String getAlarmTo(int index)
  {
    return alarms[index].to;
  }

  /**
   * Updates the alarm to address value.
   *
   * @param to
   */
  public void setAlarmTo(int index, String to)
  {
    alarms[index].to = to;
  }

  /**
   * Returns a string value indicating the alarm cc.
   *
   * @param index
   * @return String
   */
  public String getAlarmCc(int index)
  {
    return alarms[index].cc;
  }

  /**
   * Updates the alarm cc value.
   *
   * @param cc
   */
  public void setAlarmCc(int index, String cc)
  {
    alarms[index].cc = cc;
  }

  /**
   * Returns the alarm subject line value.
   *
   * @param index
   * @return String
   */
  public String getAlarmSubject(int index)
  {
    return alarms[index].subject;
  }

  /**
   * Update the alarm subject value.
   *
   * @param subject
   */
  public void setAlarmSubject(int index, String subject)
  {
    alarms[index].subject = subject;
  }

  /**
   * Returns the alarm priority, which is a predefined value.
   *
   * @param index
   * @return String
   */
  public String getAlarmPriority(int index)
  {
    return alarms[index].priority;
  }

  /**
   * Update the alarm priority value, which must be one of the predefined strings.
   *
   * @param priority
   */
  public void setAlarmPriority(int index, String priority)
  {
    alarms[index].priority = priority;
  }

  /**
   * Returns the body of the email message sent when this alarm triggers
   *
   * @param index
   * @return String
   */
  public String getAlarmBody(int index)
  {
    return alarms[index].body;
  }

  /**
   * Update the body of the email message sent when this alarm triggers
   *
   * @param body
   */
  public void setAlarmBody(int index, String body)
  {
    alarms[index].body = body;
  }

  /**
   * Returns a flag indicating whether to send extensive details for the alarm
   *
   * @param index
   * @return boolean
   */
  public boolean isAlarmBodyDetailsEnabled(int index)
  {
    return RciProtocol.booleanValue(alarms[index].bodyDetailsEnabled);
  }

  /**
   * Update the flag indicating whether to send extensive details for the alarm
   *
   * @param bodyDetailsEnabled
   */
  public void setAlarmBodyDetailsEnabled(int index, boolean bodyDetailsEnabled)
  {
    alarms[index].bodyDetailsEnabled = RciProtocol.toString(bodyDetailsEnabled);
  }

  /**
   * Returns the string used in pattern match alarm type configurations.
   *
   * @param index
   * @return String
   */
  public String getAlarmPattern(int index)
  {
    return alarms[index].pattern;
  }

  /**
   * Update the pattern value used by pattern match alarm types.
   *
   * @param pattern
   */
  public void setAlarmPattern(int index, String pattern)
  {
    alarms[index].pattern = pattern;
  }

  /**
   * Returns the serial port setting for pattern match alarm type configurations.
   *
   * @param index
   * @return String
   */
  public String getAlarmPatternPort(int index)
  {
    return alarms[index].patternPort;
  }

  /**
   * Update the pattern port value used by pattern match alarm type configurations.
   *
   * @param patternPort
   */
  public void setAlarmPatternPort(int index, String patternPort)
  {
    alarms[index].patternPort = patternPort;
  }

  /**
   * Returns the GPIO monitor mask used by gpio alarm types.
   *
   * @param index
   * @return String
   */
  public String getAlarmGpioMonitorMask(int index)
  {
    return alarms[index].gpioMonitorMask;
  }

  public void setAlarmGpioMonitorMask(int index, String gpioMonitorMask)
  {
    alarms[index].gpioMonitorMask = gpioMonitorMask;
  }

  public String getAlarmGpioStateMask(int index)
  {
    return alarms[index].gpioStateMask;
  }

  public void setAlarmGpioStateMask(int index, String gpioStateMask)
  {
    alarms[index].gpioStateMask = gpioStateMask;
  }

  public String getAlarmGpioTriggerInterval(int index)
  {
    return alarms[index].gpioTriggerInterval;
  }

  public void setAlarmGpioTriggerInterval(int index, String gpioTriggerInterval)
  {
    alarms[index].gpioTriggerInterval = gpioTriggerInterval;
  }

  public boolean isAlarmGpioReminderEnabled(int index)
  {
    return RciProtocol.booleanValue(alarms[index].gpioReminderEnabled);
  }

  public void setAlarmGpioReminderEnabled(int index, boolean gpioReminderEnabled)
  {
    alarms[index].gpioReminderEnabled = RciProtocol.toString(gpioReminderEnabled);
  }

  public String getAlarmGpioReminderInterval(int index)
  {
    return alarms[index].gpioReminderInterval;
  }

  public void setAlarmGpioReminderInterval(int index, String gpioReminderInterval)
  {
    alarms[index].gpioReminderInterval = gpioReminderInterval;
  }

  public String getAlarmCellData(int index)
  {
    return alarms[index].cellData;
  }

  public void setAlarmCellData(int index, String cellData)
  {
    alarms[index].cellData = cellData;
  }

  public String getAlarmCellDataType(int index)
  {
    return alarms[index].cellDataType;
  }

  public void setAlarmCellDataType(int index, String cellDataType)
  {
    alarms[index].cellDataType = cellDataType;
  }

  public String getAlarmCellPeriod(int index)
  {
    return alarms[index].cellPeriod;
  }

  public void setAlarmCellPeriod(int index, String cellPeriod)
  {
    alarms[index].cellPeriod = cellPeriod;
  }

  public String getAlarmRssiLevel(int index)
  {
    return alarms[index].rssiLevel;
  }

  public void setAlarmRssiLevel(int index, String rssiLevel)
  {
    alarms[index].rssiLevel = rssiLevel;
  }

  public String getAlarmDisconnectedTimeout(int index)
  {
    return alarms[index].disconnectedTimeout;
  }

  public void setAlarmDisconnectedTimeout(int index, String disconnectedTimeout)
  {
    alarms[index].disconnectedTimeout = disconnectedTimeout;
  }

  /**
   * Load alarm from KVPS tree
   *
   * @param index
   */
  private void loadAlarm(int index)
  {
    // First, initialize the action and device alarm indexes to default values.
    AlarmBean alarm = alarms[index];
    int actionIndex = index + 1;
    int deviceAlarmIndex = index + 1;

    if (kvpSrvAlarms != null) {
      KvpNode svrAlarm = kvpSrvAlarms.getChild("alarm", index + 1);
      if (svrAlarm != null) {
        // The "action" field is read through the indexed getChild with index 1, and it falls back
        // to -1 when the field is missing or not numeric. A value of -1 fails the > 0 test below,
        // so no server action is loaded.
        actionIndex = getFieldInt(svrAlarm, "action", 1, -1);
        String type = svrAlarm.getAttribute("type");
        if (type != null && type.equalsIgnoreCase("device")) {
          // linked to device alarm, keep the device settings, and get the device alarm index from there.
          deviceAlarmIndex = getFieldInt(svrAlarm, "device_alarm_index", -1);

          if (!RciProtocol.booleanValue(cwmAlarmsEnabled)) {
            // without Connectware alarms the email settings are loaded from the device alarm
            actionIndex = -1;
          }
        }
        else {
          // server-side alarm, not linked to a device alarm
          deviceAlarmIndex = -1;

          // A server alarm whose type is anything other than "device", including a missing type,
          // is treated as server-only. Its type attribute is copied into the bean when present;
          // a missing type keeps the bean's default.
          if (type != null)
            alarm.type = type;
          alarm.enabled = getField(svrAlarm, "state", alarm.enabled);
          alarm.disconnectedTimeout = getField(svrAlarm, "timeout", alarm.disconnectedTimeout);
        }
      }
    }

    // Order matters here. Server action fields load first, then device alarm fields may overwrite
    // to, cc, subject and priority.
    if (kvpSrvActions != null && actionIndex > 0) {
      KvpNode action = kvpSrvActions.getChild("action", actionIndex);
      if (action != null) {
        String type = action.getAttribute("type");
        if (type != null && type.equalsIgnoreCase("email")) {
          alarm.to = getField(action, "to", alarm.to);
          alarm.cc = getField(action, "cc", alarm.cc);
          alarm.subject = getField(action, "subject", alarm.subject);
          alarm.body = getField(action, "body", alarm.body);
          alarm.bodyDetailsEnabled = getField(action, "details", alarm.bodyDetailsEnabled);
          alarm.priority = getField(action, "priority", alarm.priority);
        }
      }
    }

    // The device alarm is read at the index named by the server alarm, which may differ from this
    // alarm's own position.
    if (kvpDevAlarms != null && deviceAlarmIndex > 0) {
      // Load alarm specific information from the device alarm node at the device alarm index.
      KvpNode gpsAlarm = kvpDevAlarms.getChild("alarm", deviceAlarmIndex);
      if (gpsAlarm != null) {
        alarm.enabled = getField(gpsAlarm, "state", alarm.enabled);
        alarm.type = getField(gpsAlarm, "trigger_mode", alarm.type);
        alarm.pattern = getField(gpsAlarm, "match_string", alarm.pattern); // pattern match alarms
        alarm.patternPort = getField(gpsAlarm, "port", alarm.patternPort);
        alarm.gpioMonitorMask = getField(gpsAlarm, "monitor_mask", alarm.gpioMonitorMask); // gpio alarms
        alarm.gpioStateMask = getField(gpsAlarm, "state_mask", alarm.gpioStateMask);
        alarm.gpioTriggerInterval = getField(gpsAlarm, "alarm_throttle", alarm.gpioTriggerInterval);
        alarm.gpioReminderEnabled = getField(gpsAlarm, "trigger_on_state", alarm.gpioReminderEnabled);
        alarm.gpioReminderInterval = getField(gpsAlarm, "alarm_interval", alarm.gpioReminderInterval);
        alarm.cellData = getField(gpsAlarm, "cell_data", alarm.cellData); // cellular
        alarm.cellDataType = getField(gpsAlarm, "cell_data_type", alarm.cellDataType);
        alarm.cellPeriod = getField(gpsAlarm, "period", alarm.cellPeriod); // cellular
        alarm.rssiLevel = getField(gpsAlarm, "rssi", alarm.rssiLevel); // cellular

        // This mirrors prepareToSave. Without Connectware, the device alarm is where the email
        // fields were written.
        if (!RciProtocol.booleanValue(cwmAlarmsEnabled)) {
          // for servers that don't store their settings, look for email data on the device
          alarm.to = getField(gpsAlarm, "to", alarm.to);
          alarm.cc = getField(gpsAlarm, "cc", alarm.cc);
          alarm.subject = getField(gpsAlarm, "subject", alarm.subject);
          alarm.priority = getField(gpsAlarm, "priority", alarm.priority);
        }
      }
    }
  }

  /**
   * Returns defValue only when the child is missing. A present child's string value is returned as
   * it stands.
   */
  private String getField(KvpNode node, String path, String defValue)
  {
    String value = defValue;

    KvpNode field = node.getChild(path);
    if (field != null)
      value = field.getStringValue();

    return value;
  }

  private String getField(KvpNode node, String path, int index, String defValue)
  {
    String value = defValue;

    KvpNode field = node.getChild(path, index);
    if (field != null)
      value = field.getStringValue();

    return value;
  }

  /**
   * Any parse failure, such as an empty or non-numeric value, quietly falls back to defValue.
   */
  private int getFieldInt(KvpNode node, String path, int defValue)
  {
    int value = defValue;

    KvpNode field = node.getChild(path);
    if (field != null) {
      try {
        value = Integer.parseInt(field.getStringValue());
      }
      catch (Exception ignore) {
      }
    }

    return value;
  }

  private int getFieldInt(KvpNode node, String path, int index, int defValue)
  {
    int value = defValue;

    KvpNode field = node.getChild(path, index);
    if (field != null) {
      try {
        value = Integer.parseInt(field.getStringValue());
      }
      catch (Exception ignore) {
      }
    }

    return value;
  }
}
