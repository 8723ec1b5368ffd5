package com.pelviza.config.core;

import java.util.ArrayList;

/**
 * Represents the report_mgr command handler for the client side: builds the
 * report requests (connection, summary, sessions, session logs) sent to the server.
 */
public final class RCIv2ReportMgrClient extends RCIv2ClientStrategy
{
	/**
	 * Left empty like the other clients: the request is built with the static
	 * makeDoc methods and the reply is read by the caller.
	 */
	public synchronized void execute(RciCommand client)
	{
	}

	/**
	 * <get_connection><device id="..."/></get_connection>
	 */
	public static KvpNode makeDocGetConnection(Device device)
	{
		return makeDocDeviceCommand("get_connection", device.getDeviceID());
	}

	/**
	 * <get_summary><device id="..."/></get_summary>
	 */
	public static KvpNode makeDocGetSummary(Device device)
	{
		return makeDocDeviceCommand("get_summary", device.getDeviceID());
	}

	/**
	 * The summaries of all devices: <get_summary><device id="*"/></get_summary>
	 */
	public static KvpNode makeDocGetSummaries()
	{
		return makeDocDeviceCommand("get_summary", "*");
	}

	/**
	 * <get_sessions><device id="..."> the listed sessions, or <all_sessions/> when
	 * sessions is null; <ids_only/> asks for the session ids only.
	 */
	public static KvpNode makeDocGetSessions(Device device, DeviceSessionList sessions, boolean idsOnly)
	{
		// The tree is root > command > device, so the device node is reached through the command
		// name.
		KvpNode n_root = makeDocDeviceCommand("get_sessions", device.getDeviceID());
		KvpNode n_device = n_root.getChild("get_sessions").getChild("device");

		// Null asks for all sessions; an empty list adds no session node at all.
		if (sessions == null)
			n_device.addChild(new KvpNode("all_sessions"));
		else
		{
			for (int i = 0; i < sessions.size(); i++)
			{
				// Every element must be a DeviceSession, or the cast throws ClassCastException.
				DeviceSession session = (DeviceSession) sessions.get(i);
				KvpNode n_session = new KvpNode("device_session");
				n_session.setAttribute("id", session.getId());
				n_session.setAttribute("cluster_id", session.getClusterId());
				n_session.setAttribute("server_id", session.getServerId());
				n_device.addChild(n_session);
			}
		}
		// ids_only goes after the session nodes, as the last child of the device.
		if (idsOnly)
			n_device.addChild(new KvpNode("ids_only"));

		return n_root;
	}

	/**
	 * <get_session_logs><device_session evt_id_tag cluster_id server_id> the listed
	 * logs, or <all_logs/> when logs is null; <ids_only/> asks for the log ids only.
	 */
	public static KvpNode makeDocGetSessionLogs(DeviceSession session, ArrayList logs, boolean idsOnly)
	{
		KvpNode n_session = new KvpNode("device_session");
		// Unlike get_sessions, the session is named here by its evt_id_tag, not its id.
		n_session.setAttribute("evt_id_tag", session.getEvtIdTag());
		n_session.setAttribute("cluster_id", session.getClusterId());
		n_session.setAttribute("server_id", session.getServerId());

		// Null asks for all logs; an empty list adds no log node.
		if (logs == null)
			n_session.addChild(new KvpNode("all_logs"));
		else
		{
			for (int i = 0; i < logs.size(); i++)
			{
				KvpNode n_log = new KvpNode("session_log");
				// Every element must be a DeviceSessionLog, or the cast throws ClassCastException.
				n_log.setAttribute("id", ((DeviceSessionLog) logs.get(i)).getId());
				n_session.addChild(n_log);
			}
		}
		if (idsOnly)
			n_session.addChild(new KvpNode("ids_only"));

		KvpNode n_command = new KvpNode("get_session_logs");
		n_command.addChild(n_session);

		// wrap the command with root tags
		KvpNode n_root = new KvpNode();
		n_root.addChild(n_command);
		return n_root;
	}

	/**
	 * Builds root > command > device, with the device id as given (the id "*" names all devices).
	 */
	private static KvpNode makeDocDeviceCommand(String command, String deviceID)
	{
		KvpNode n_device = new KvpNode("device");
		n_device.setAttribute("id", deviceID);

		KvpNode n_command = new KvpNode(command);
		n_command.addChild(n_device);

		// wrap the command with root tags
		KvpNode n_root = new KvpNode();
		n_root.addChild(n_command);
		return n_root;
	}
}
