/*
 * Defines the ids of every session column the table can show, and maps each id to its header title
 * and to the text taken from a DeviceSession. Ids 0 to 18 are what SessionTableModel keeps in its
 * column list and what profiles store, and COLUMN_MAX is their count. Each cell value is read from
 * a session field by a fixed key.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.DeviceSession;

class SessionTableColumns {

	/**
	 * Saved profiles store these ids, so renumbering them changes which columns an existing
	 * profile shows.
	 */
	public final static int COLUMN_SESSION_ID			= 0;
	public final static int COLUMN_CONNECT_DATE			= 1;
	public final static int COLUMN_DISCONNECT_DATE		= 2;
	public final static int COLUMN_CONNECT_DURATION		= 3;
	public final static int COLUMN_CONNECT_METHOD		= 4;
	public final static int COLUMN_SOURCE_IPADDRESS		= 5;
	public final static int COLUMN_CONNECT_SPEED		= 6;
	public final static int COLUMN_UPLOAD_DATA			= 7;
	public final static int COLUMN_DOWNLOAD_DATA		= 8;
	public final static int COLUMN_DATA_RATE			= 9;
	public final static int COLUMN_CONNECT_NAME			= 10;
	public final static int COLUMN_CONNECT_VERSION		= 11;
	public final static int COLUMN_RECEIVE_TIMEOUT		= 12;
	public final static int COLUMN_TRANSMIT_TIMEOUT		= 13;
	public final static int COLUMN_RECEIVE_WAIT_COUNT	= 14;
	public final static int COLUMN_PROTOCOL_NAME		= 15;
	public final static int COLUMN_PROTOCOL_VERSION		= 16;
	public final static int COLUMN_NETWORK_IPADDRESS	= 17;
	public final static int COLUMN_NETWORK_TYPE			= 18;
	/**
	 * One past the last id; it bounds the column menu and the profile ColumnN keys.
	 */
	public final static int COLUMN_MAX					= 19;

	public static int getMaximumColumns() {
		return COLUMN_MAX;
	}

	/**
	 * Unknown ids, including COLUMN_MAX, get an empty title.
	 */
	public static String getColumnName(int column) {
		switch (column) {
		// Connect Group
		case COLUMN_SESSION_ID: return "Session";
		case COLUMN_CONNECT_DATE: return "Connection";
		case COLUMN_DISCONNECT_DATE: return "Disconnection";
		case COLUMN_CONNECT_DURATION: return "Duration";
		case COLUMN_CONNECT_METHOD: return "Method";
		case COLUMN_SOURCE_IPADDRESS: return "Source Address";
		case COLUMN_CONNECT_SPEED: return "Speed (bps)";
		case COLUMN_UPLOAD_DATA: return "Upload (B)";
		case COLUMN_DOWNLOAD_DATA: return "Download (B)";
		case COLUMN_DATA_RATE: return "Rate (bps)";
		// Connection Group
		case COLUMN_CONNECT_NAME: return "Connection Name";
		case COLUMN_CONNECT_VERSION: return "Connection Version";
		case COLUMN_RECEIVE_TIMEOUT: return "Rx Timeout";
		case COLUMN_TRANSMIT_TIMEOUT: return "Tx Timeout";
		case COLUMN_RECEIVE_WAIT_COUNT: return "Rx Wait Count";
		// Host Group
		case COLUMN_PROTOCOL_NAME: return "Protocol Name";
		case COLUMN_PROTOCOL_VERSION: return "Protocol Version";
		case COLUMN_NETWORK_IPADDRESS: return "Network Address";
		case COLUMN_NETWORK_TYPE: return "Network Type";
		}

		return "";
	}

	/**
	 * session must be non-null for any known id; an unknown id returns an empty string without
	 * touching it.
	 */
	public static String getColumnData(int column, DeviceSession session) {
		switch (column) {
		// Connect Group
		case COLUMN_SESSION_ID: return session.getId();
		case COLUMN_CONNECT_DATE: return session.getField("datetime_connect");
		case COLUMN_DISCONNECT_DATE: return session.getField("datetime_disconnect");
		case COLUMN_CONNECT_DURATION: return session.getField("duration");
		case COLUMN_CONNECT_METHOD: return session.getField("method");
		case COLUMN_SOURCE_IPADDRESS: return session.getField("source");
		case COLUMN_CONNECT_SPEED: return session.getField("speed_bps");
		case COLUMN_UPLOAD_DATA: return session.getField("upload_bytes");
		case COLUMN_DOWNLOAD_DATA: return session.getField("download_bytes");
		case COLUMN_DATA_RATE: return session.getField("rate_bps");
		// Connection Group
		case COLUMN_CONNECT_NAME: return session.getField("conn_name");
		case COLUMN_CONNECT_VERSION: return session.getField("conn_vers");
		case COLUMN_RECEIVE_TIMEOUT: return session.getField("conn_rx");
		case COLUMN_TRANSMIT_TIMEOUT: return session.getField("conn_tx");
		case COLUMN_RECEIVE_WAIT_COUNT: return session.getField("conn_wait");
		// Host Group
		case COLUMN_PROTOCOL_NAME: return session.getField("prot_name");
		case COLUMN_PROTOCOL_VERSION: return session.getField("prot_vers");
		case COLUMN_NETWORK_IPADDRESS: return session.getField("net_addr");
		case COLUMN_NETWORK_TYPE: return session.getField("net_type");
		}

		return "";
	}
}
