/*
 * Tests AlarmHelper through two entry points: validateAlarms, which records error codes under the
 * result node of each settings group, and getAlarms, which turns the alarm, action and gpio_alarm
 * settings into alarm objects with their actions. The settings helper parses an XML fragment into
 * a KvpNode tree. The codes helper runs validation on such a tree and collects the error codes it
 * reports.
 */
package com.pelviza.dms.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import com.pelviza.config.core.KvpNode;
import com.pelviza.config.core.RciCommandError;
import com.pelviza.config.util.XmlHelper;

import org.junit.Test;

/**
 * The rules for the alarm settings kept on the server: what set_setting refuses, and which alarms
 * and actions are built from them.
 */
public class AlarmHelperTest {

	/**
	 * Wrapping the fragment in a set_setting root makes each group, such as mgmt_server_alarms, a
	 * direct child of the node returned.
	 */
	private static KvpNode settings(String xml) throws Exception {
		return new KvpNode(XmlHelper.parseDocument("<set_setting>" + xml + "</set_setting>").getDocumentElement());
	}

	/** The error codes found under the named result group, in any order. */
	private static List<Integer> codes(String xml, String group) throws Exception {
		// The result node starts empty, so any error found under the group comes from this
		// validation run alone.
		KvpNode result = new KvpNode();
		AlarmHelper.validateAlarms(settings(xml), result);
		List<Integer> codes = new ArrayList<Integer>();
		for (Object e : result.getChild(group).getErrors())
			codes.add(((RciCommandError) e).getErrorCode());
		// Sorting makes the check independent of the order in which errors are reported, so each
		// expected list must be written in ascending code order.
		java.util.Collections.sort(codes);
		return codes;
	}

	@Test
	public void badAlarmsAreRefusedWithTheirError() throws Exception {
		// A disconnected alarm with on state, a timeout and one action, and a device alarm
		// pointing at a device alarm index, give no errors.
		assertEquals("a valid disconnected alarm", new ArrayList<Integer>(), codes(
			"<mgmt_server_alarms><alarm type=\"disconnected\"><action>0</action><state>on</state><timeout>15</timeout></alarm>"
			+ "<alarm index=\"2\" type=\"device\"><device_alarm_index>1</device_alarm_index><action>1</action></alarm></mgmt_server_alarms>",
			AlarmConstants.ALARMS_TAG));
		// The first alarm has no type attribute and the second has type rssi, so each gets the
		// type error.
		assertEquals(java.util.Arrays.asList(AlarmConstants.ALARM_ERR_TYPE, AlarmConstants.ALARM_ERR_TYPE), codes(
			"<mgmt_server_alarms><alarm><state>on</state></alarm><alarm index=\"2\" type=\"rssi\"/></mgmt_server_alarms>",
			AlarmConstants.ALARMS_TAG));
		// A state of true instead of on or off, and a negative timeout, are each refused.
		assertEquals(java.util.Arrays.asList(AlarmConstants.ALARM_ERR_STATE, AlarmConstants.ALARM_ERR_TIMEOUT), codes(
			"<mgmt_server_alarms><alarm type=\"disconnected\"><state>true</state><timeout>-1</timeout></alarm></mgmt_server_alarms>",
			AlarmConstants.ALARMS_TAG));
		// The action x is refused as an action, and a second action on one alarm gives the
		// too-many-actions error.
		assertEquals(java.util.Arrays.asList(AlarmConstants.ALARM_ERR_ACTION, AlarmConstants.ALARM_ERR_MAX_ACTIONS), codes(
			"<mgmt_server_alarms><alarm type=\"disconnected\"><action>0</action><action>x</action></alarm></mgmt_server_alarms>",
			AlarmConstants.ALARMS_TAG));
	}

	@Test
	public void badActionsAreRefusedWithTheirError() throws Exception {
		// The priority is accepted in upper case, and an action of type none with no children
		// passes.
		assertEquals("a valid e-mail action", new ArrayList<Integer>(), codes(
			"<mgmt_server_alarm_actions><email_from>dms@mail.test</email_from><action type=\"email\"><to>ops@mail.test</to>"
			+ "<priority>HIGH</priority><details>on</details></action><action index=\"2\" type=\"none\"/></mgmt_server_alarm_actions>",
			AlarmConstants.ACTIONS_TAG));
		// Refused here are a missing type, the unknown type xemail, and a none action that carries
		// a to child (the third error code).
		assertEquals(java.util.Arrays.asList(AlarmConstants.ACTION_ERR_TYPE, AlarmConstants.ACTION_ERR_TYPE,
				AlarmConstants.ACTION_ERR_TYPE_NONE), codes(
			"<mgmt_server_alarm_actions><action><to>a@mail.test</to></action><action index=\"2\" type=\"xemail\"/>"
			+ "<action index=\"3\" type=\"none\"><to>a@mail.test</to></action></mgmt_server_alarm_actions>",
			AlarmConstants.ACTIONS_TAG));
		// Besides the bad priority and details values, the group has no email_from, which is
		// reported as its own error.
		assertEquals(java.util.Arrays.asList(AlarmConstants.ACTION_ERR_EMAIL_PRIORITY, AlarmConstants.ACTION_ERR_EMAIL_FROM,
				AlarmConstants.ACTION_ERR_EMAIL_DETAILS), codes(
			"<mgmt_server_alarm_actions><action type=\"email\"><priority>urgent</priority><details>yes</details></action>"
			+ "</mgmt_server_alarm_actions>",
			AlarmConstants.ACTIONS_TAG));
	}

	@Test
	public void alarmsAndActionsAreBuiltFromTheSettings() throws Exception {
		KvpNode config = settings(
			"<mgmt_server_alarms><alarm type=\"Disconnected\"><action>1</action><timeout>15</timeout></alarm>"
			+ "<alarm index=\"2\" type=\"disconnected\"><state>off</state><action>1</action></alarm>"
			+ "<alarm index=\"3\" type=\"device\"><device_alarm_index>1</device_alarm_index><action>2</action></alarm>"
			+ "<alarm index=\"4\" type=\"device\"><device_alarm_index>2</device_alarm_index></alarm>"
			+ "<alarm index=\"5\" type=\"device\"><device_alarm_index>3</device_alarm_index></alarm>"
			+ "<alarm index=\"6\" type=\"device\"><device_alarm_index>9</device_alarm_index></alarm></mgmt_server_alarms>"
			+ "<mgmt_server_alarm_actions><email_from>dms@mail.test</email_from>"
			+ "<action type=\"email\"><to>ops@mail.test</to><body>Lost.</body><details>on</details><priority>high</priority></action>"
			+ "<action index=\"2\" type=\"none\"/></mgmt_server_alarm_actions>"
			+ "<gpio_alarm><alarm index=\"1\"><trigger_mode>rssi</trigger_mode><rssi>-90</rssi><period>5</period></alarm>"
			+ "<alarm index=\"2\"><trigger_mode>cell_data</trigger_mode><cell_data_type>receive</cell_data_type><cell_data>100</cell_data></alarm>"
			+ "<alarm index=\"3\"><state>on</state><trigger_mode>pattern_match</trigger_mode><port>2</port><match_string>ERR</match_string></alarm>"
			+ "</gpio_alarm>");
		// Judging by the assertions that follow, alarms come out in this order: the enabled
		// disconnected alarm first, then the device alarms in index order.
		Collection alarms = AlarmHelper.getAlarms("dev-1", config, true);
		Iterator i = alarms.iterator();

		// The type Disconnected is accepted in mixed case; the second disconnected alarm has state
		// off, so it is left out.
		DisconnectedAlarm lost = (DisconnectedAlarm) i.next();
		assertEquals(15, lost.getTimeout());
		EmailAlarmAction mail = (EmailAlarmAction) lost.getActions().iterator().next();
		assertEquals("dms@mail.test", mail.getFromAddress());
		assertEquals("ops@mail.test", mail.getToAddress());
		assertEquals("Disconnected device alarm (dev-1)", mail.getSubject());
		// The body is the configured text, a blank line, the device ID, and the timeout of 15 as
		// the disconnect time in minutes.
		assertEquals("Lost.\n\nDevice: dev-1\nDisconnect Time: 15 minutes\n", mail.getBody());
		assertEquals(EmailAlarmAction.HIGH_PRIORITY, mail.getPriority());

		// Device alarm index 1 maps to gpio alarm 1 and its rssi trigger mode; action 2 is of type
		// none, so the alarm gets no action.
		RssiAlarm rssi = (RssiAlarm) i.next();
		assertEquals(1, rssi.getAlarmIndex());
		assertEquals(-90, rssi.getRssiLevel());
		assertTrue("an action of type none does nothing", rssi.getActions().isEmpty());
		CellDataAlarm cell = (CellDataAlarm) i.next();
		assertEquals(CellDataAlarm.RX, cell.getType());
		assertEquals(100, cell.getBytes());
		PatternMatchAlarm match = (PatternMatchAlarm) i.next();
		assertEquals("ERR", match.getPattern());
		assertEquals(2, match.getPort());
		// Index 9 matches no gpio_alarm entry, so a disabled undefined alarm is built in its
		// place.
		UndefinedDeviceAlarm undefined = (UndefinedDeviceAlarm) i.next();
		assertEquals(9, undefined.getAlarmIndex());
		assertFalse(undefined.isEnabled());
		assertFalse("the disabled alarm is skipped", i.hasNext());
	}

	@Test
	public void aDeviceAlarmWithoutGpioAlarmsIsStillBuilt() throws Exception {
		// The settings have no gpio_alarm group at all.
		KvpNode config = settings(
			"<mgmt_server_alarms><alarm type=\"disconnected\"><timeout>15</timeout></alarm>"
			+ "<alarm index=\"2\" type=\"device\"><device_alarm_index>1</device_alarm_index></alarm></mgmt_server_alarms>");
		Iterator i = AlarmHelper.getAlarms("dev-1", config, true).iterator();
		assertEquals(15, ((DisconnectedAlarm) i.next()).getTimeout());
		assertEquals(1, ((UndefinedDeviceAlarm) i.next()).getAlarmIndex());
		assertFalse(i.hasNext());
	}

	@Test
	public void anAlarmAfterAnExplicitIndexTakesTheNextIndex() throws Exception {
		// The last alarm follows the explicit index 3, so it takes index 4 instead of replacing an
		// earlier one; four children remain.
		KvpNode alarms = settings(
			"<mgmt_server_alarms><alarm type=\"disconnected\"/><alarm type=\"disconnected\"/>"
			+ "<alarm index=\"3\" type=\"device\"/><alarm type=\"disconnected\"/></mgmt_server_alarms>")
			.getChild(AlarmConstants.ALARMS_TAG);
		assertEquals(4, alarms.getChildCount());
		assertEquals("device", alarms.getChild(AlarmConstants.ALARM_TAG, 3).getAttribute(AlarmConstants.TYPE_ATTR));
	}
}
