/*
 * Shows a device's sessions in a sortable table inside a bordered panel, and offers logs or
 * details for one session from a right-click menu. setTarget rebuilds the table for the new target
 * and, if the target has no session list yet, sends a refresh command for it. refreshView pushes
 * the target's current session list into the table. A device change listener is added on activate
 * and removed on a successful deactivate; it rebuilds or refills the table. The table's column
 * layout is saved and loaded under the view's profile name.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandEventFactory;
import com.pelviza.config.core.ActionCommandImpl;
import com.pelviza.config.core.Device;
import com.pelviza.config.core.DeviceChangeEvent;
import com.pelviza.config.core.DeviceChangeListener;
import com.pelviza.config.core.DeviceChangeListenerImpl;
import com.pelviza.config.core.DeviceSession;
import com.pelviza.config.core.DeviceSessionList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

public class SessionReportView extends ConfigViewImpl implements SessionTableListener {

	/**
	 * Created once in setupLayout, so the same instance is both added in activate and removed in
	 * deactivate.
	 */
	private DeviceChangeListener deviceChangeListener;

	private JPanel content;
	private SessionTable sessionTable;

	public SessionReportView() throws Exception {
		super(false);
		// Must run before any other method, because it creates the content panel and the device
		// change listener.
		setupLayout();
	}

	/* (non-Javadoc)
	 * @see com.pelviza.config.ui.ConfigView#getName()
	 */
	public String getName() {
		return "SessionReportView";
	}

	/* (non-Javadoc)
	 * @see com.pelviza.config.ui.ConfigView#getViewContent()
	 */
	public Component getViewContent() {
		return this.content;
	}

	/* (non-Javadoc)
	 * @see com.pelviza.config.ui.ConfigViewImpl#setTarget(com.pelviza.config.core.ActionCommandImpl)
	 */
	public void setTarget(ActionCommandImpl target) {
		super.setTarget(target);
		// The table is rebuilt before any data load, because refreshViewData writes into the
		// sessionTable created here.
		refreshViewContent();

		/*
		 * If the target has no session list yet, load its data.
		 */
		if (!getTarget().hasSessionList()) {
			// Sends a RefreshSessionListMsg event to the target through a RefreshConfig command
			// window owned by this view's window.
			refreshSettings();
		}
	}

	/* (non-Javadoc)
	 * @see com.pelviza.config.ui.ConfigView#activate()
	 */
	public void activate() {
		super.activate();

		addListeners(deviceChangeListener);

		refreshView();
	}

	/* (non-Javadoc)
	 * @see com.pelviza.config.ui.ConfigViewImpl#deactivate()
	 */
	public boolean deactivate() {
		// If the base class refuses to deactivate, the listener stays registered and false is
		// returned.
		if (!super.deactivate()) {
			return false;
		}

		removeListeners(deviceChangeListener);

		return true;
	}

	/* (non-Javadoc)
	 * @see com.pelviza.config.ui.ConfigView#hasChanges()
	 */
	public boolean hasChanges() {
		// The view is read-only, so it never reports pending changes and saveChanges always
		// succeeds.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.pelviza.config.ui.ConfigView#saveChanges()
	 */
	public boolean saveChanges() {
		return true;
	}

	public void refreshSettings() {
		ActionCommandWindow w = new ActionCommandWindow("RefreshConfig",getTarget(),getWindow());
		w.addEvent("RefreshSessionListMsg",ActionCommandEventFactory.createRefreshSessionListEvent());
		w.run(true);
	}

	public void cancelChanges() {
		refreshView();
	}

	public void viewSessionLogs() {
		DeviceSession session = this.sessionTable.getSelectedSession();
		// Dialogs open only for a single selected session; with nothing selected the call does
		// nothing.
		if (session == null) {
			return;
		}

		SessionLogDialog dlg = new SessionLogDialog(getWindow(),(Device)getTarget(),session);
		dlg.run();
	}

	public void viewSessionEvents() {
		DeviceSession session = this.sessionTable.getSelectedSession();
		System.out.println("Viewing System Events..." + ((session != null)?session.getId():"none"));
	}

	public void viewSessionDetails() {
		DeviceSession session = this.sessionTable.getSelectedSession();
		if (session == null) {
			return;
		}

		SessionInfoDialog dlg = new SessionInfoDialog(getWindow(),(Device)getTarget(),session);
		dlg.run();

	}

	/* (non-Javadoc)
	 * @see com.pelviza.config.ui.SessionTableListener#sessionSelected(com.pelviza.config.ui.SessionTableEvent)
	 */
	public void sessionSelected(SessionTableEvent evt) {
		DeviceSession session = evt.getSession();
		if (evt.isLeftClick()) {
			//Do nothing
		}
		else if (evt.isRightClick()) {
			JPopupMenu popup = new JPopupMenu();
			try {
				// Each ConfigAction names a method on this view to run when chosen, such as
				// viewSessionLogs. If building an action throws, the menu is still shown with the
				// items added before the failure.
				popup.add(new ConfigAction("ViewSessionLogs",this,"viewSessionLogs"));
				popup.add(new ConfigAction("ViewSessionDetails",this,"viewSessionDetails"));
			}
			catch (Exception e) {
				System.out.println("Exception: " + e.getMessage());
			}
			// The menu opens at the click point, two pixels lower, in table coordinates.
			popup.show(this.sessionTable,evt.getX(),evt.getY()+2);
		}
	}

	public void refreshView() {
		refreshViewData();
		refreshViewControls();
	}

	/* (non-Javadoc)
	 * @see com.pelviza.config.ui.ConfigViewImpl#loadProfile(java.lang.String)
	 */
	public void loadProfile(String profileName) {
		super.loadProfile(profileName);
		// The table's layout is stored under its own key; for example, profile Main uses
		// Main.SessionTable.
		sessionTable.loadProfile(profileName + ".SessionTable");
	}

	/* (non-Javadoc)
	 * @see com.pelviza.config.ui.ConfigViewImpl#saveProfile(java.lang.String)
	 */
	public void saveProfile(String profileName) {
		super.saveProfile(profileName);
		sessionTable.saveProfile(profileName + ".SessionTable");
	}

	protected void refreshViewContent() {
		// The panel is emptied first. With no target it stays empty, and sessionTable keeps its
		// previous instance.
		this.content.removeAll();

		// Check if there is a valid target set.
		if (getTarget() == null) {
			return;
		}

		// A new table is created on each rebuild, so it starts with the default columns and no
		// selection until a profile is loaded into it.
		this.sessionTable = new SessionTable();
		this.sessionTable.addListener(this);
		JScrollPane sessionsScrollPane = new JScrollPane(sessionTable);
		sessionsScrollPane.getViewport().setBackground(Color.white);

		this.content.setLayout(new BorderLayout());
		this.content.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
		this.content.add(sessionsScrollPane,BorderLayout.CENTER);
		this.content.revalidate();
		this.content.repaint();
	}

	protected void refreshViewData() {
		// getTarget must be non-null here. With no session list, the table keeps whatever it
		// showed before.
		if (!getTarget().hasSessionList()) {
			return;
		}

		DeviceSessionList sessionList = getTarget().getSessionList();
		sessionTable.setSessionList(sessionList);
	}

	protected void refreshViewControls() {
	}

	private void setupLayout() {
		this.content = new JPanel();
		
		/*
		 * Device Change Listener.
		 */
		this.deviceChangeListener = new DeviceChangeListenerImpl() {
			/* (non-Javadoc)
			 * @see com.pelviza.config.core.DeviceChangeListener#deviceChanged(com.pelviza.config.core.DeviceChangeEvent)
			 */
			public void deviceChanged(DeviceChangeEvent evt) {
				// On a registry change the whole table is rebuilt and then refilled; any other
				// change only refills the existing table.
				if (evt.isRegistryChange()) {
					refreshViewContent();
					refreshView();
				}
				else {
					refreshView();
				}
			}
		};
	}
}
