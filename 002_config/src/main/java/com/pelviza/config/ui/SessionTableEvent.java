/*
 * Carries to SessionTableListeners the session a table click refers to, the mouse button and the
 * click position in table coordinates. Button and position are -1 when not given, and the session
 * is null when the click left nothing selected.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.DeviceSession;

import java.awt.event.MouseEvent;

public class SessionTableEvent {

	/**
	 * Neither constructor sets this field; it stays null unless setSessionTable is called.
	 */
	private SessionTable sessionTable;
	private DeviceSession session;
	private int mouseButton;
	private int xPos,yPos;

	/**
	 * 
	 *
	 * @param session
	 */
	public SessionTableEvent(DeviceSession session) {
		// Without mouse details, the button and position are -1, so isLeftClick and isRightClick
		// both return false.
		this(session,-1,-1,-1);
	}

	/**
	 * 
	 *
	 * @param session
	 * @param mouseButton
	 * @param x
	 * @param y
	 */
	public SessionTableEvent(DeviceSession session, int mouseButton, int x, int y) {
		// Every field is reset to null or -1 before the given values are stored.
		initialize();
		this.session = session;
		this.mouseButton = mouseButton;
		this.xPos = x;
		this.yPos = y;
	}

	public SessionTable getSessionTable() {
		return this.sessionTable;
	}

	public void setSessionTable(SessionTable sessionTable) {
		this.sessionTable = sessionTable;
	}

	public DeviceSession getSession() {
		return this.session;
	}

	public int getMouseButton() {
		return this.mouseButton;
	}

	public boolean isLeftClick() {
		return this.mouseButton == MouseEvent.BUTTON1;
	}

	public boolean isRightClick() {
		return this.mouseButton == MouseEvent.BUTTON3;
	}

	public int getX() {
		return this.xPos;
	}

	public int getY() {
		return this.yPos;
	}

	protected void initialize() {
		this.sessionTable = null;
		this.session = null;
		this.mouseButton = -1;
		this.yPos = -1;
		this.xPos = -1;
	}
}
