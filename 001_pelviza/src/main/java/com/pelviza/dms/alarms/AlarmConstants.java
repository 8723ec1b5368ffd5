/*
 * Tag names, type values and error codes shared by alarm creation and validation. The three group
 * tags are the top-level configuration groups that are queried from a device and read back. The
 * other tags name children or attributes inside those groups. Alarm errors and action errors are
 * numbered separately, both starting at 1, so a code is read together with the tag of the error
 * that carries it.
 */
package com.pelviza.dms.alarms;

/** 
 * Application constants for management alarms.
 */
public class AlarmConstants {

	/** 
	 * Application property name for SMTP host name.
	 */
	public static final String SMTP_HOST = "log.email.smtphost";

	/** 
	 * Alarm command settings.
	 */
	public static final String ALARMS_TAG                   = "mgmt_server_alarms";
	public static final String ACTIONS_TAG                  = "mgmt_server_alarm_actions";
	/**
	 * Group holding one alarm entry per index; a "device" alarm picks its entry here by index.
	 */
	public static final String DEVICE_ALARMS_TAG            = "gpio_alarm";
	public static final String ALARM_TAG                    = "alarm";
	/**
	 * Parsed as an int; if it is missing or empty, index 0 is used.
	 */
	public static final String DEVICE_ALARM_INDEX_TAG       = "device_alarm_index";
	/**
	 * Used both for action definitions in the actions group and for references inside an alarm,
	 * whose value is the index of the referenced definition.
	 */
	public static final String ACTION_TAG                   = "action";
	/**
	 * Read from the actions group itself, not from a single action; validation requires it
	 * whenever any action has type email.
	 */
	public static final String EMAIL_FROM_TAG               = "email_from";
	public static final String EMAIL_TO_TAG                 = "to";
	public static final String EMAIL_CC_TAG                 = "cc";
	public static final String EMAIL_SUBJECT_TAG            = "subject";
	public static final String EMAIL_BODY_TAG               = "body";
	public static final String EMAIL_DETAILS_TAG            = "details";
	/**
	 * Validation accepts only "high" or "normal", in any case.
	 */
	public static final String EMAIL_PRIORITY_TAG           = "priority";
	/**
	 * Value is matched case-insensitively against the rssi, cell_data and pattern_match types; a
	 * missing or empty value gives an undefined device alarm.
	 */
	public static final String TRIGGER_MODE_TAG             = "trigger_mode";
	public static final String RSSI_LEVEL_TAG               = "rssi";
	public static final String PERIOD_TAG                   = "period";
	public static final String CELL_DATA_TYPE_TAG           = "cell_data_type";
	public static final String CELL_DATA_TAG                = "cell_data";
	public static final String PATTERN_MATCH_STRING_TAG     = "match_string";
	public static final String PORT_TAG                     = "port";
	/**
	 * An attribute, not a child element, on both alarms and actions.
	 */
	public static final String TYPE_ATTR                    = "type";
	/**
	 * Must parse as an int of 0 or more, so "-5" and "abc" both fail validation.
	 */
	public static final String TIMEOUT_TAG                  = "timeout";
	/**
	 * Read as a boolean; if it is absent, the alarm is enabled.
	 */
	public static final String STATE_TAG                    = "state";

	/**
	 * Alarm types.
	 */
	public static final String ALARM_TYPE_DISCONNECTED      = "disconnected";
	/**
	 * Validation accepts only this type and disconnected as the type attribute of an alarm.
	 */
	public static final String ALARM_TYPE_DEVICE            = "device";
	/**
	 * This and the next two types are trigger modes inside a device alarm entry, not top-level
	 * alarm types.
	 */
	public static final String ALARM_TYPE_RSSI              = "rssi";
	public static final String ALARM_TYPE_CELL_DATA_RATE    = "cell_data";
	public static final String ALARM_TYPE_PATTERN_MATCH     = "pattern_match";
	
	/**
	 * Alarm action types.
	 */
	public static final String ACTION_TYPE_EMAIL            = "email";
	/**
	 * An action of this type must have no children; creation builds no action object for it.
	 */
	public static final String ACTION_TYPE_NONE             = "none";

	/**
	 * Alarm errors and text.
	 */
	public static final int ALARM_ERR_TYPE                   = 1;
	public static final String ALARM_ERR_TYPE_DESC           = "invalid or missing alarm type";
	public static final int ALARM_ERR_STATE                  = 2;
	public static final String ALARM_ERR_STATE_DESC          = "invalid alarm state";
	public static final int ALARM_ERR_TIMEOUT                = 3;
	public static final String ALARM_ERR_TIMEOUT_DESC        = "invalid alarm timeout";
	public static final int ALARM_ERR_ACTION                 = 4;
	public static final String ALARM_ERR_ACTION_DESC         = "invalid alarm action reference";
	/**
	 * Raised when an alarm holds two or more action references.
	 */
	public static final int ALARM_ERR_MAX_ACTIONS            = 5;
	public static final String ALARM_ERR_MAX_ACTIONS_DESC    = "too many actions for alarm (only 1 action per alarm supported)";

	/**
	 * Alarm action errors and text.
	 */
	public static final int ACTION_ERR_TYPE                  = 1;
	public static final String ACTION_ERR_TYPE_DESC          = "invalid or missing alarm action type";
	public static final int ACTION_ERR_EMAIL_PRIORITY        = 2;
	public static final String ACTION_ERR_EMAIL_PRIORITY_DESC = "invalid email priority";
	public static final int ACTION_ERR_EMAIL_FROM            = 3;
	public static final String ACTION_ERR_EMAIL_FROM_DESC		 = "invalid or missing email FROM address";
	public static final int ACTION_ERR_EMAIL_DETAILS         = 4;
	public static final String ACTION_ERR_EMAIL_DETAILS_DESC = "invalid email body details";
	/**
	 * Raised when a none action still has child elements.
	 */
	public static final int ACTION_ERR_TYPE_NONE             = 5;
	public static final String ACTION_ERR_TYPE_NONE_DESC     = "alarm action type none but not empty";
}
