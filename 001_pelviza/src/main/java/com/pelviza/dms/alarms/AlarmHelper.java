package com.pelviza.dms.alarms;

import com.pelviza.config.core.KvpNode;
import com.pelviza.config.core.RCIv1QuerySetting;
import com.pelviza.config.core.RciCommandError;
import com.pelviza.config.core.RciProtocol;
import com.pelviza.dms.DeviceNotProvisionedException;
import com.pelviza.dms.SoftDevice;
import com.pelviza.dms.SoftDeviceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Helper class for creating/validating alarms and alarm actions.
 * 
 * This class is used to both create internal alarms from device
 * settings as well as validating alarm settings when setting configuration.
 * 
 * @see Alarm
 * @see AlarmAction
 */
public class AlarmHelper {

	/**
	 * Primary method for returning a collection of configured alarms
	 * currently active on this device, correlated to a particular
	 * CPE.  <code>name</code> is used for lookup purposes.
	 * 
	 * <p>In order for this method to return <code>Alarm</code>
	 * objects, the config settings below must be present.<p>
	 * 
	 * <p>Here's an example of a very basic alarm and action that
	 * needs to be set up on a device.  See RCI reference for full syntax
	 * definition.</p>
	 * 
	 * <code><br>
	 * 	&lt;mgmt_server_alarms&gt;
	 * 		&lt;alarm type=&quot;disconnected&quot;&gt;
	 * 			&lt;action&gt;0&lt;/action&gt;
	 * 			&lt;state&gt;true&lt;/state&gt;
	 * 			&lt;timeout&gt;900&lt;/timeout&gt;
	 * 		&lt;/alarm&gt;
	 * 	&lt;/mgmt_server_alarms&gt;
	 * 	&lt;mgmt_server_alarm_actions&gt;
	 * 		&lt;action type=&quot;email&quot;&gt;
	 *			&lt;to&gt;me@mail.example&lt;/to&gt;
	 *			&lt;subject&gt;Something Bad Happened&lt;/subject&gt;
	 *			&lt;body&gt;Something very bad has happened!&lt;/body&gt;
	 *			&lt;details&gt;true&lt;/details&gt;
	 *			&lt;priority&gt;high&lt;/priority&gt;
	 *		&lt;/action&gt;
	 * 	&lt;/mgmt_server_alarm_actions&gt;
	 * </code>
	 * 
	 * <p>Alarm and alarm action objects will be populated directly
	 * from the SoftDevice model.</p>
	 * 
	 * @param deviceName The SoftDevice name and the root of the file structure
	 * used for lookup purposes.
	 * @param skipDisabled Set to true if this method should exclude disabled alarms.
	 * Set to false to return all alarms.
	 * 
	 * @return A collection of alarms (<code>com.pelviza.dms.alarms.Alarm</code>).
	 * 
	 * @see Alarm
	 * @see AlarmAction
	 */
	public static Collection getAlarms(String deviceName, KvpNode config, boolean skipDisabled) {
		// Never returns null; an empty list means no alarm group was configured.
		Collection alarms = new ArrayList();
		Alarm alarm;
		KvpNode alarmsNode;
		KvpNode deviceAlarmsNode;
		KvpNode actionsNode;
		KvpNode alarmNode;
		ArrayList alarmNodes;
				
		// verify configuration node is present before checking out config settings
		alarmsNode = config.getGroup(AlarmConstants.ALARMS_TAG);
		deviceAlarmsNode = config.getGroup(AlarmConstants.DEVICE_ALARMS_TAG);
		actionsNode = config.getGroup(AlarmConstants.ACTIONS_TAG);
		if (alarmsNode == null)
			return alarms;
		
		// create entries for each alarm type specified and it's action(s)
		alarmNodes = new ArrayList();
		alarmsNode.getChildren(AlarmConstants.ALARM_TAG, alarmNodes);
		for (Iterator i = alarmNodes.iterator(); i.hasNext(); ) {
			alarmNode = (KvpNode)i.next();
			// Null here means the alarm was disabled and skipDisabled was set, so no actions are
			// built for it.
			alarm = createAlarm(alarmNode, deviceAlarmsNode, skipDisabled);
			if (alarm != null) {
				// Actions are attached before the alarm is added, which matches the Alarm contract
				// that no actions are added later.
				createAlarmActions(alarm, deviceName, alarmNode, actionsNode);
				alarms.add(alarm);
			}
		}
		
		return alarms;
	}

	/**
	 * Create a single <code>Alarm</code> from the <code>KvpNode</code> configuration
	 * settings.  This creates the alarm, but not it's corresponding alarm action(s)
	 * which are continued to be created in {@link #getAlarms}.
	 * 
	 * @param alarmNode The node containing the Alarm configuration
	 * @param deviceAlarmsNode The node containing the devices alarm configuration (most notably
	 * handy to use during validation)
	 * @param skipDisabled Set to true to return <code>null</code> if the alarm is disabled.
	 * 
	 * @return The alarm object created from the command settings or <code>null</code> if
	 * it is disabled and skipDisabled is true
	 */
	private static Alarm createAlarm(KvpNode alarmNode, KvpNode deviceAlarmsNode, boolean skipDisabled) {
		Alarm alarm = null;
		KvpNode child;
		KvpNode deviceAlarmNode;
		String type = null;
		boolean enabled = true;
		
		// get mandatory fields
		type = alarmNode.getAttribute(AlarmConstants.TYPE_ATTR);

		// Handle a device initiated alarm differently since its alarm description and
		// settings are held in the GPIO part of the configuration
		if (type.equalsIgnoreCase(AlarmConstants.ALARM_TYPE_DEVICE)) {
			int index = 0;
			
			// Find the GPIO alarm settings
			child = alarmNode.getChild(AlarmConstants.DEVICE_ALARM_INDEX_TAG);
			// An absent or empty index selects GPIO alarm 0; a non-numeric index throws
			// NumberFormatException out of getAlarms.
			if (child != null && child.getStringValue().length() > 0)
				index = Integer.parseInt(child.getStringValue());
			
			// A missing gpio_alarm group is treated the same as a missing GPIO entry.
			deviceAlarmNode = (deviceAlarmsNode == null) ? null : deviceAlarmsNode.getChild(AlarmConstants.ALARM_TAG, index);
			// An index with no matching GPIO entry still yields an alarm object, so the alarm is
			// reported rather than silently dropped.
			if (deviceAlarmNode == null)
				return new UndefinedDeviceAlarm(index);
			// Now fill up the alarm settings from the GPIO branch
			
			// Set if this alarm is enabled
			child = deviceAlarmNode.getChild(AlarmConstants.STATE_TAG);
			// State is read from the GPIO entry, not from the alarm node, for device alarms; a
			// missing state leaves the alarm enabled.
			if (child != null)
				enabled = RciProtocol.booleanValue(child.getStringValue());
			
			// If we should skip disabled alarms, return
			if (skipDisabled && enabled == false)
				return null;

			// Look for the mode the device should use to trigger the alarm
			child = deviceAlarmNode.getChild(AlarmConstants.TRIGGER_MODE_TAG);
			// An unknown trigger mode is checked after the enabled check, so a disabled alarm with
			// no mode is skipped instead of being reported as undefined.
			if (child == null || child.getStringValue().length() == 0)
				return new UndefinedDeviceAlarm(index);
			else {
				String triggerMode = child.getStringValue();
				if (triggerMode.equalsIgnoreCase(AlarmConstants.ALARM_TYPE_RSSI)) {
					// Hunt for RSSI alarm settings
					String period = null;
					String rssi = null;
					child = deviceAlarmNode.getChild(AlarmConstants.PERIOD_TAG);
					if (child != null)
						period = child.getStringValue();
					child = deviceAlarmNode.getChild(AlarmConstants.RSSI_LEVEL_TAG);
					if (child != null)
						rssi = child.getStringValue();
					// Period and rssi stay null when absent; RssiAlarm receives the raw strings
					// and does its own parsing.
					alarm = new RssiAlarm(period, rssi, index, enabled);
				} else if (triggerMode.equalsIgnoreCase(AlarmConstants.ALARM_TYPE_CELL_DATA_RATE)) {
					// Hunt for the cellular data rate alarm settings
					String period = null;
					String cellDataType = null;
					String cellData = null;
					child = deviceAlarmNode.getChild(AlarmConstants.PERIOD_TAG);
					if (child != null)
						period = child.getStringValue();
					child = deviceAlarmNode.getChild(AlarmConstants.CELL_DATA_TYPE_TAG);
					if (child != null)
						cellDataType = child.getStringValue();
					child = deviceAlarmNode.getChild(AlarmConstants.CELL_DATA_TAG);
					if (child != null)
						cellData = child.getStringValue();
					alarm = new CellDataAlarm(period, cellDataType, cellData, index, enabled);
				} else if (triggerMode.equalsIgnoreCase(AlarmConstants.ALARM_TYPE_PATTERN_MATCH)) {
					// Hunt for the pattern match alarm settings
					String port = null;
					String match = null;
					child = deviceAlarmNode.getChild(AlarmConstants.PORT_TAG);
					if (child != null)
						port = child.getStringValue();
					child = deviceAlarmNode.getChild(AlarmConstants.PATTERN_MATCH_STRING_TAG);
					if (child != null)
						match = child.getStringValue();
					alarm = new PatternMatchAlarm(port, match, index, enabled);
				} else {
					// We have no clue what you are talking about, but we will go
					// with it anyway
					alarm = new UndefinedDeviceAlarm(triggerMode, index);
				}					
			}
		} else {
			// This is a typical alarm, so pull out the main alarm settings
			child = alarmNode.getChild(AlarmConstants.STATE_TAG);
			// A state value that is not a recognised boolean is passed straight to
			// RciProtocol.booleanValue; validateAlarm reports such values as errors.
			if (child != null)
				enabled = RciProtocol.booleanValue(child.getStringValue());
			
			// If we should skip disabled alarms, return
			if (skipDisabled && enabled == false)
				return null;

			if (type.equalsIgnoreCase(AlarmConstants.ALARM_TYPE_DISCONNECTED)) {
				String timeout = null;
				child = alarmNode.getChild(AlarmConstants.TIMEOUT_TAG);
				if (child != null)
					timeout = child.getStringValue();
				// A missing timeout is passed as null; DisconnectedAlarm decides the default.
				alarm = new DisconnectedAlarm(timeout, enabled);
			} else {
				// Most likely a bad alarm and since we don't know what to do with it
				// create an alarm we know nothing about, but let it go on this thing
				alarm = new UndefinedAlarm("Undefined " + type + " alarm");
			}
		}

		return alarm;
	}

	/**
	 * Helper method to query alarm settings from a particular SoftDevice.
	 * 
	 * @param name The SoftDevice name to query alarm settings against.
	 * 
	 * @return Either null or the alarm settings result data KvpNode.
	 * 
	 * @throws DeviceNotProvisionedException Thrown if the supplied name is not yet
	 * provisioned.
	 */
	public static KvpNode queryAlarmSettings(String name) throws DeviceNotProvisionedException {
		// Each group is added as an empty node so the query returns the whole contents of all
		// three groups in one command.
		SoftDevice softDevice = SoftDeviceManager.getInstance().getSoftDevice(name);
		KvpNode querySettings = new KvpNode();
		querySettings.addChild(new KvpNode(AlarmConstants.ALARMS_TAG));
		querySettings.addChild(new KvpNode(AlarmConstants.ACTIONS_TAG));
		querySettings.addChild(new KvpNode(AlarmConstants.DEVICE_ALARMS_TAG));
		
		RCIv1QuerySetting command = new RCIv1QuerySetting(querySettings);
		softDevice.doCommand(command);
	
		// Any command error discards the partial result, so callers only ever see a complete
		// result or null.
		return (command.hasErrors()) ? null : command.getResultData();
	}

	/**
	 * Validate the alarms settings by looking at all the appropriate child nodes.
	 *  Insert an error node into the results node if appropriate.
	 * 
	 * @param settings The command settings
	 * @param result The results of the command 
	 */
	public static void validateAlarms(KvpNode settings, KvpNode result) {
		// Either group may be absent; a result group is added only for the groups that were
		// submitted.
		KvpNode alarmsSettings = settings.getGroup(AlarmConstants.ALARMS_TAG);
		KvpNode actionsSettings = settings.getGroup(AlarmConstants.ACTIONS_TAG);
		KvpNode alarmsResults;
		KvpNode actionsResults;
		ArrayList alarms;

		// Validate any alarm settings
		if (alarmsSettings != null) {
			alarmsResults = new KvpNode(AlarmConstants.ALARMS_TAG);
			alarms = new ArrayList();
			alarmsSettings.getChildren(AlarmConstants.ALARM_TAG, alarms);
			for (Iterator i = alarms.iterator(); i.hasNext(); )
				validateAlarm((KvpNode)i.next(), alarmsResults);
			// The results group is added even when it holds no errors.
			result.addChild(alarmsResults); 
		}

		// Validate any action settings
		if (actionsSettings != null) {
			boolean haveEmailAction = false;
			
			actionsResults = new KvpNode(AlarmConstants.ACTIONS_TAG);
			ArrayList actions = new ArrayList();
			actionsSettings.getChildren(AlarmConstants.ACTION_TAG, actions);
			for (Iterator i = actions.iterator(); i.hasNext(); ) {
				KvpNode action = (KvpNode)i.next();
				String type = action.getAttribute(AlarmConstants.TYPE_ATTR);
				// If we find an email action type, care about the email_from tag
				if (type != null && type.equals(AlarmConstants.ACTION_TYPE_EMAIL))
					haveEmailAction = true;
				validateAction(action, actionsResults); 
			}
			
			// Make sure we don't have any orphan email action types
			// without an appropriate email_from tag
			if (haveEmailAction) {
				// email_from is one setting shared by the whole actions group, not a field of each
				// action.
				KvpNode emailFrom = actionsSettings.getChild(AlarmConstants.EMAIL_FROM_TAG);
				if (emailFrom == null || emailFrom.getStringValue().length() == 0) {
					RciCommandError error = new RciCommandError(AlarmConstants.ACTIONS_TAG, 
							AlarmConstants.ACTION_ERR_EMAIL_FROM, RciProtocol.ERROR, 
							AlarmConstants.ACTION_ERR_EMAIL_FROM_DESC); 
					error.addHint(AlarmConstants.EMAIL_FROM_TAG);
					actionsResults.addError(error);
				}					
			}
			
			result.addChild(actionsResults);
		}
	}

	/**
	 * Validate the settings within an single alarm environment. Insert an error node into the results node if appropriate.
	 * This method is called by {@link #validateAlarms(com.pelviza.config.core.KvpNode, KvpNode)}.  
	 * 
	 * The schema for this is defined in the RCI specificaion.
	 * @param alarm The alarm properties
	 * @param alarmsResults The place to store the results of the validation
	 */
	private static void validateAlarm(KvpNode alarm, KvpNode alarmsResults) {
		String type;
		KvpNode child;

		// Check main alarm settings
		type = alarm.getAttribute(AlarmConstants.TYPE_ATTR);
		// These comparisons are case-sensitive, while createAlarm compares without regard to case,
		// so a mixed-case type fails validation but would still be built.
		if (type == null || !(type.equals(AlarmConstants.ALARM_TYPE_DEVICE) || type.equals(AlarmConstants.ALARM_TYPE_DISCONNECTED))) {
			// Must specify an alarm type and need either the device alarm or the disconnection one
			alarmsResults.addErrorNode(alarm, new RciCommandError(
				AlarmConstants.ALARM_TAG, AlarmConstants.ALARM_ERR_TYPE, RciProtocol.ERROR, AlarmConstants.ALARM_ERR_TYPE_DESC)); 
		} else if (type.equals(AlarmConstants.ALARM_TYPE_DISCONNECTED)) {
			// See if we have anything we can cling onto in the disconnection alarm
			child = alarm.getChild(AlarmConstants.STATE_TAG);
			if (child != null && !RciProtocol.isBoolean(child.getStringValue())) {
				RciCommandError error = new RciCommandError(AlarmConstants.ALARM_TAG, 
						AlarmConstants.ALARM_ERR_STATE, RciProtocol.ERROR, AlarmConstants.ALARM_ERR_STATE_DESC); 
				error.addHint(AlarmConstants.STATE_TAG);
				alarmsResults.addErrorNode(alarm, error);
			}
			child = alarm.getChild(AlarmConstants.TIMEOUT_TAG);
			// The timeout must parse as a non-negative int; for example "900" passes, while "-1"
			// and "15m" are both reported with the same timeout error.
			if (child != null) {
				try {
					int i = Integer.parseInt(child.getStringValue());
					if (i < 0)
						throw new NumberFormatException();
				} catch (NumberFormatException ex) {
					RciCommandError error = new RciCommandError(AlarmConstants.ALARM_TAG, 
							AlarmConstants.ALARM_ERR_TIMEOUT, RciProtocol.ERROR, AlarmConstants.ALARM_ERR_TIMEOUT_DESC); 
					error.addHint(AlarmConstants.TIMEOUT_TAG);
					alarmsResults.addErrorNode(alarm, error);
				}
			}
		}
		
		// Check on alarm actions (error if more than one though)
		ArrayList actions = new ArrayList();
		// The result node carries the alarm's own index, so action-reference errors are merged
		// back under the matching alarm entry.
		KvpNode actionResults = new KvpNode(AlarmConstants.ALARM_TAG, "", alarm.getIndex());
		alarm.getChildren(AlarmConstants.ACTION_TAG, actions);
		// More than one action reference is reported, but each reference is still checked below.
		if (actions.size() > 1) {
			alarmsResults.addErrorNode(alarm, new RciCommandError(
					AlarmConstants.ALARM_TAG, 
					AlarmConstants.ALARM_ERR_MAX_ACTIONS, RciProtocol.ERROR, AlarmConstants.ALARM_ERR_MAX_ACTIONS_DESC));
		}
		for (Iterator i = actions.iterator(); i.hasNext(); ) {
			child = (KvpNode)i.next();
			try {
				// Only the form of the reference is checked; whether an action with this index
				// exists is not.
				int i2 = Integer.parseInt(child.getStringValue());
				if (i2 < 0)
					throw new NumberFormatException();
			} catch (NumberFormatException ex) {
				actionResults.addErrorNode(child, new RciCommandError(
						AlarmConstants.ACTION_TAG, 
						AlarmConstants.ALARM_ERR_ACTION, RciProtocol.ERROR, AlarmConstants.ALARM_ERR_ACTION_DESC));
			}
		}
		// Results are merged only when there is an error, so valid alarms add nothing to the
		// result.
		if (actionResults.hasErrors()) 
			alarmsResults.mergeChild(actionResults);
	}
	
	/**
	 * Validate the settings within an alarm action. 
	 * Insert an error node into the results node if appropriate.
	 * The schema for this is defined in the RCI specificaion.
	 * 
	 * @param action
	 * @param actionsResults
	 */
	private static void validateAction(KvpNode action, KvpNode actionsResults) {
		String actionType;
		KvpNode child;

		actionType = action.getAttribute(AlarmConstants.TYPE_ATTR); 
		if (actionType == null) {
			// must specify an action type
			actionsResults.addErrorNode(action, new RciCommandError(
				AlarmConstants.ACTION_TAG, 
				AlarmConstants.ACTION_ERR_TYPE, RciProtocol.ERROR, AlarmConstants.ACTION_ERR_TYPE_DESC)); 
		} else if (actionType.equals(AlarmConstants.ACTION_TYPE_NONE)) {
			if (action.getChildCount() > 0) {
				actionsResults.addErrorNode(
					action, new RciCommandError(
						AlarmConstants.ACTION_TAG, 
						AlarmConstants.ACTION_ERR_TYPE_NONE, RciProtocol.ERROR, AlarmConstants.ACTION_ERR_TYPE_NONE_DESC)); 
			}
		} else if (actionType.equals(AlarmConstants.ACTION_TYPE_EMAIL)) {
			// Email action
			child = action.getChild(AlarmConstants.EMAIL_PRIORITY_TAG);
			// Priority is limited to "high" or "normal", compared without regard to case; an
			// absent priority is allowed.
			if (child != null && !child.getStringValue().equalsIgnoreCase("high") && !child.getStringValue().equalsIgnoreCase("normal")) {
				RciCommandError error = new RciCommandError(AlarmConstants.EMAIL_PRIORITY_TAG, 
						AlarmConstants.ACTION_ERR_EMAIL_PRIORITY, 
						RciProtocol.ERROR, 
						AlarmConstants.ACTION_ERR_EMAIL_PRIORITY_DESC); 
				error.addHint(AlarmConstants.EMAIL_PRIORITY_TAG);
				actionsResults.addErrorNode(action, error);
			}
			child = action.getChild(AlarmConstants.EMAIL_DETAILS_TAG);
			if (child != null && !RciProtocol.isBoolean(child.getStringValue())) {
				RciCommandError error = new RciCommandError(AlarmConstants.EMAIL_DETAILS_TAG, 
						AlarmConstants.ACTION_ERR_EMAIL_DETAILS, RciProtocol.ERROR, AlarmConstants.ACTION_ERR_EMAIL_DETAILS_DESC); 
				error.addHint(AlarmConstants.EMAIL_DETAILS_TAG);
				actionsResults.addErrorNode(action, error);
			}
		} else { 
			// Unknown action type
			actionsResults.addErrorNode(action, new RciCommandError(
				AlarmConstants.ACTION_TAG, 
				AlarmConstants.ACTION_ERR_TYPE, RciProtocol.ERROR, AlarmConstants.ACTION_ERR_TYPE_DESC)); 
		}
	}
	
	/**
	 * Create a new action within an alarm based on the details.
	 * 
	 * @param alarm The Alarm that defined this action if any
	 * @param deviceName The name of the device the alarm is applied to.  Used in
	 * some alarm action types.
	 * @param alarmProperties The properties for this alarm
	 * @param actionProperties The properties for action
	 */
	private static void createAlarmActions(Alarm alarm, String deviceName, KvpNode alarmProperties, KvpNode actionProperties) {
		// With no actions group every alarm is returned without actions.
		if (actionProperties == null)
			return;
		
		KvpNode action;
		ArrayList actionRefs = new ArrayList();
		
		alarmProperties.getChildren(AlarmConstants.ACTION_TAG, actionRefs);
		for (Iterator i = actionRefs.iterator(); i.hasNext(); ) {
			KvpNode actionRef = (KvpNode)i.next();
			// A reference that is not a number throws NumberFormatException; a reference to a
			// missing action index is skipped.
			action = actionProperties.getChild(AlarmConstants.ACTION_TAG, Integer.parseInt(actionRef.getStringValue()));
			if (action != null) {
				String type = action.getAttribute(AlarmConstants.TYPE_ATTR);
				AlarmAction alarmAction = null;
				// Only the exact type "email" builds an action; for any other type alarmAction
				// stays null, and addAction ignores null.
				if (type.equals(AlarmConstants.ACTION_TYPE_EMAIL)) {
					alarmAction = createEmailAction(deviceName, alarm, action, actionProperties);
				}
				alarm.addAction(alarmAction);
			}
		}
	}

	/**
	 * Create email alarm action.
	 * 
	 * @param deviceName The name of the device the alarm is applied to
	 * @param alarm The alarm that defines the email action
	 * @param actionNode The alarm action
	 * @param actionProperties Alarm action properties
	 * 
	 * @return The new email alarm action
	 *
	 */
	private static AlarmAction createEmailAction(String deviceName, Alarm alarm, KvpNode actionNode, KvpNode actionProperties) {
		KvpNode emailNode;
		String emailFrom = null;
		String emailTo = null;
		String emailCc = null;
		String subject = null;
		String body;
		String priority = null;
		StringBuffer details = new StringBuffer();
		
		// Get the from address here where proper node level checking for a child tag
		// can occur
		emailNode = actionProperties.getChild(AlarmConstants.EMAIL_FROM_TAG);
		if (emailNode != null)
			emailFrom = emailNode.getStringValue();
		// Collect the appropriate properties for this action type
		emailNode = actionNode.getChild(AlarmConstants.EMAIL_TO_TAG);
		if (emailNode != null)
			emailTo = emailNode.getStringValue();
		emailNode = actionNode.getChild(AlarmConstants.EMAIL_CC_TAG);
		if (emailNode != null)
			emailCc = emailNode.getStringValue();
		emailNode = actionNode.getChild(AlarmConstants.EMAIL_SUBJECT_TAG);
		if (emailNode != null)
			subject = emailNode.getStringValue();
		// If we have an empty subject from the action properties populate it with a message
		// based on the device that has issues
		if (subject == null || subject.trim().length() == 0)
			subject = alarm.getDescription() + " (" + deviceName + ")";
		// Look at the body of the email
		emailNode = actionNode.getChild(AlarmConstants.EMAIL_BODY_TAG);
		if (emailNode != null) {
			body = emailNode.getStringValue();
			if (body != null && body.trim().length() > 0)
				details.append(body);
		}
		// Start the details of the email
		details.append("\n\nDevice: " + deviceName);
		// If we are including details, grab extra information
		emailNode = actionNode.getChild(AlarmConstants.EMAIL_DETAILS_TAG);
		// The details flag is checked against the node, and the alarm's details text is appended
		// after the device line.
		if (emailNode != null && RciProtocol.booleanValue(emailNode.getStringValue())) {
			details.append(alarm.getDetails());
		}
		details.append("\n");
		emailNode = actionNode.getChild(AlarmConstants.EMAIL_PRIORITY_TAG);
		if (emailNode != null)
			priority = emailNode.getStringValue();
		
		return new EmailAlarmAction(emailFrom, emailTo, emailCc, 
				subject, details.toString(), priority);
	}
	
}
