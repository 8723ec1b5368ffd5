/*
 * Main window of the configuration tool: a group tree on the left, a row of filter tables above a
 * device table on the right, and a status panel at the bottom. User commands on the selected
 * devices or group are sent to dialogs, config or report windows, or action-command windows, and
 * most successful changes end with a call to the management thread's refresh. Most device commands
 * take a string holding the class name of deviceTable or groupTree, which decides whether the
 * devices come from the selected table rows or from the selected group. The popup menus and the
 * menu bar build ConfigAction items that carry those strings. Device and group manager events
 * rewrite the table, filter tables and tree, and setupLayout loads the saved profile while the
 * close handler saves it.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandEventFactory;
import com.pelviza.config.core.Connectware;
import com.pelviza.config.core.DeviceCommandException;
import com.pelviza.config.core.DeviceEvent;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.DeviceListener;
import com.pelviza.config.core.DeviceRegistryChangeEvent;
import com.pelviza.config.core.DeviceSettingsChangeEvent;
import com.pelviza.config.core.DeviceStateChangeEvent;
import com.pelviza.config.core.Filter;
import com.pelviza.config.core.Group;
import com.pelviza.config.core.GroupEvent;
import com.pelviza.config.core.GroupList;
import com.pelviza.config.core.GroupListener;
import com.pelviza.config.core.StaticGroup;
import com.pelviza.config.core.Task;
import com.pelviza.config.core.TaskEvent;
import com.pelviza.config.core.TaskListener;
import com.pelviza.config.util.ConfigResource;
import com.pelviza.config.util.ConfigSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class DeviceManagementWindow
	extends JFrame
	implements DeviceListener, DeviceTableListener, FilterTableListener, GroupListener, GroupTreeListener, TaskListener
{
	/**
	 * Updated only through updateTaskBar, which sets the active flag and a summary status counted
	 * from the task manager's list.
	 */
	private TaskBar taskBar;

	/**
	 * Its selection decides which devices the table shows and which group the tree-sourced
	 * commands act on, and its class name serves as the source key for those commands.
	 */
	private GroupTree groupTree;
	/**
	 * Group, device and filter titles are styled in setupLayout and may then be overridden by
	 * fonts and colours read in loadProfile.
	 */
	private JLabel groupTitle;
	private JLabel deviceTitle;
	private JLabel filterTitle;

	/**
	 * Created in setupLayout before managementThread, which receives it in its constructor.
	 */
	private StatusPanel statusPanel;

	/**
	 * Its class name is the source key for commands on the selected rows, and its device list is
	 * kept in step with the filter tables by every handler that changes it.
	 */
	private DeviceTable deviceTable;
	/**
	 * Holds one table per Filter index, with the array sized from Filter.getMaxFilters() in
	 * setupLayout. Each table is given the same device list as deviceTable, so its choices match
	 * the rows shown.
	 */
	private FilterTable[] filterTable;

	/**
	 * Splits the filter row above the device panel. Its divider position is saved as
	 * FilterPaneHeight.
	 */
	private JSplitPane verticalSplitter;
	/**
	 * Splits the group panel from verticalSplitter. Its divider position is saved as
	 * GroupPaneWidth.
	 */
	private JSplitPane horizontalSplitter;

	/**
	 * Created and started at the end of setupLayout. refresh() follows dialogs that change data,
	 * and refresh(5000) follows reboot, update, reset, disconnect and redirect.
	 */
	private ManagementThread managementThread;

	/**
	 * The Connectware connection must already exist, because the title and setupLayout both
	 * dereference its URL without a null check.
	 */
	public DeviceManagementWindow()
	{
		super();

		URL url = Connectware.getConnectware().getConnection().getUrl();
		// The host part of the connection URL is filled into the AppTitle resource pattern, so the
		// title names the server in use.
		setTitle(ConfigResource.getUiRbString("AppTitle", new Object[] { url.getHost() }));

		// initialize runs before any component exists, so an override must not touch the fields
		// set up in setupLayout.
		initialize();
		setupLayout();
	}

	public void setDeviceTitle(String title)
	{
		deviceTitle.setText(title);
	}

	public DeviceTable getDeviceTable()
	{
		return deviceTable;
	}

	/**
	 * Valid indexes run from 0 to Filter.getMaxFilters() - 1. Any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public FilterTable getFilterTable(int index)
	{
		return filterTable[index];
	}

	public GroupTree getGroupTree()
	{
		return groupTree;
	}

	/**
	 * Closes the window as its close box does, so the profile and settings are saved and the
	 * program ends.
	 */
	public void exit()
	{
		// Posting WINDOW_CLOSING runs the same windowClosing listener registered in setupLayout,
		// so saveProfile happens exactly as it does for the close box.
		dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}

	/**
	 * A failure in the action command is raised as DeviceCommandException to the caller. Unlike
	 * the dialog-based commands, this method does not call managementThread.refresh afterwards.
	 */
	public void refresh() throws DeviceCommandException
	{
		// Send action command request to refresh the device types, the device list and the
		// group list and wait until the command completes.
		ActionCommandWindow acw = new ActionCommandWindow("RefreshServer", null, this);
		// Three events go into one command window, so a single progress window covers device
		// types, devices and groups.
		acw.addEvent("RefreshDeviceTypeMsg", ActionCommandEventFactory.createRefreshDeviceTypeEvent());
		acw.addEvent("RefreshDeviceMsg", ActionCommandEventFactory.createRefreshDeviceEvent());
		acw.addEvent("RefreshGroupMsg", ActionCommandEventFactory.createRefreshGroupEvent());
		acw.run(true);
	}

	/**
	 * Any dialog result other than ACCEPT returns without a refresh, so a cancelled dialog leaves
	 * the views untouched.
	 */
	public void createDevice()
	{
		DeviceDialog dlgDevice = new DeviceDialog(this);
		if (dlgDevice.run() != BaseDialog.ACCEPT)
			return;

		// Refresh the device manager to pick up the new device.
		managementThread.refresh();
	}

	/**
	 * Acts only on the device table selection, never on the group tree, which is why it has no
	 * source-string overload.
	 */
	public void removeDevices()
	{
		DeviceList adl = deviceTable.getSelectedDeviceList();
		Group group = groupTree.getSelectedGroup();

		// If no devices have been selected, bring up an error message.
		if ((adl == null) || (adl.size() == 0))
		{
			JOptionPane.showMessageDialog(
				this, 
				"<html>Error: You must select one or more devices to remove.</html>", 
				ConfigResource.getUiRbString("RemoveDeviceErrorTitle"),
				JOptionPane.ERROR_MESSAGE
			);
			return;
		}

		ActionDialog adlg = null;

		// Only a selected static group is handed to the dialog along with the devices. For a
		// dynamic group, the all-devices group or no selection, the dialog receives the device
		// list alone.
		if ((group != null) && group.isStaticGroup())
			adlg = new DeviceRemoveDialog(this, adl, group);
		else
			adlg = new DeviceRemoveDialog(this, adl);
		if (adlg.run() != BaseDialog.ACCEPT)
			return;

		// Refresh the device manager to drop the removed devices.
		managementThread.refresh();
	}

	/**
	 * An empty selection returns silently here, whereas the other device commands show an error
	 * dialog.
	 */
	public void refreshDevices()
	{
		DeviceList adl = deviceTable.getSelectedDeviceList();

		// If no devices have been selected, there is nothing to refresh.
		if ((adl == null) || (adl.size() == 0))
			return;

		// Send action command request to refresh the selected devices and wait for
		// the command to complete.
		ActionCommandWindow acw = new ActionCommandWindow("RefreshServer", null, this);
		// Only the property values of the selected devices are refreshed, not the device or group
		// lists.
		acw.addEvent("RefreshDevicePropMsg", ActionCommandEventFactory.createRefreshDevicePropEvent(adl));
		acw.run(true);
	}

	public void rebootDevices()
	{
		// The no-argument forms pass deviceTable's class name, so they always act on the selected
		// table rows.
		rebootDevices(deviceTable.getClass().getName());
	}

	/**
	 * The tree argument must equal the class name of deviceTable or groupTree. Any other string,
	 * or the tree name with no group selected, leaves adl null and shows the error dialog.
	 */
	public void rebootDevices(String tree)
	{
		Group group = null;
		DeviceList adl = null;

		// getClass().getName() gives the runtime class name. For example, a table instance of
		// class com.pelviza.config.ui.DeviceTable matches only that exact string.
		if (tree.equals(deviceTable.getClass().getName()))
			adl = deviceTable.getSelectedDeviceList();
		else if (tree.equals(groupTree.getClass().getName()) && groupTree.getSelectedGroup() != null)
		{
			group = groupTree.getSelectedGroup();
			// When the source is the tree, every device in the selected group is used, and the
			// group itself is given to the dialog rather than the list.
			adl = group.getDeviceList();
		}

		// If no devices have been selected, bring up an error message.
		if ((adl == null) || (adl.size() == 0))
		{
			JOptionPane.showMessageDialog(
				this, 
				"<html>Error: You must select one or more devices or groups to reboot.</html>", 
				ConfigResource.getUiRbString("RebootDialogErrorTitle"),
				JOptionPane.ERROR_MESSAGE
			);
			return;
		}

		ActionDialog adlg = null;

		if (group != null)
			adlg = new RebootDialog(this, group);
		else
			adlg = new RebootDialog(this, adl);
		// The 5000 passed to refresh below applies only after the dialog is accepted.
		if (adlg.run() != BaseDialog.ACCEPT)
			return;

		// Refresh the device manager with a timeout to pick up the device changes.
		managementThread.refresh(5000);
	}

	public void updateDevices()
	{
		updateDevices(deviceTable.getClass().getName());
	}

	/**
	 * Uses the same source rules as rebootDevices, plus a check that every chosen device has the
	 * same device type.
	 */
	public void updateDevices(String tree)
	{
		Group group = null;
		DeviceList adl = null;

		if (tree.equals(deviceTable.getClass().getName()))
			adl = deviceTable.getSelectedDeviceList();
		else if (tree.equals(groupTree.getClass().getName()) && groupTree.getSelectedGroup() != null)
		{
			group = groupTree.getSelectedGroup();
			adl = group.getDeviceList();
		}

		// If no devices have been selected, bring up an error message.
		if ((adl == null) || (adl.size() == 0))
		{
			JOptionPane.showMessageDialog(
				this, 
				"<html>Error: You must select one or more devices or groups to update.</html>", 
				ConfigResource.getUiRbString("UpdateFirmwareErrorTitle"),
				JOptionPane.ERROR_MESSAGE
			);
			return;
		}
		
		// Updates are limited to devices of the same type.
		String sDeviceType = adl.get(0).getDeviceType().getDeviceType();
		for (int i = 1 ; i < adl.size() ; i++)
		{
			if (!sDeviceType.equals(adl.get(i).getDeviceType().getDeviceType()))
			{
				JOptionPane.showMessageDialog(
					this, 
					"<html>Error: Multiple devices may only be updated when they share the same device " +
						"type.<br><br>Ensure the selected devices have the same device type before trying " +
						"again.</html>", 
					ConfigResource.getUiRbString("UpdateFirmwareErrorTitle"),
					JOptionPane.ERROR_MESSAGE
				);
				return;
			}
		}

		ActionDialog adlg = null;

		if (group != null)
			adlg = new UpdateFirmwareDialog(this, group);
		else
			adlg = new UpdateFirmwareDialog(this, adl);
		if (adlg.run() != BaseDialog.ACCEPT)
			return;

		// Refresh the device manager with a timeout to pick up the device changes.
		managementThread.refresh(5000);
	}

	public void resetDevices()
	{
		resetDevices(deviceTable.getClass().getName());
	}

	/**
	 * Uses the same source and selection rules as rebootDevices, opens FactoryResetDialog, and
	 * refreshes with 5000 after ACCEPT.
	 */
	public void resetDevices(String tree)
	{
		Group group = null;
		DeviceList adl = null;

		if (tree.equals(deviceTable.getClass().getName()))
			adl = deviceTable.getSelectedDeviceList();
		else if (tree.equals(groupTree.getClass().getName()) && groupTree.getSelectedGroup() != null)
		{
			group = groupTree.getSelectedGroup();
			adl = group.getDeviceList();
		}

		// If no devices have been selected, bring up an error message.
		if ((adl == null) || (adl.size() == 0))
		{
			JOptionPane.showMessageDialog(
				this, 
				"<html>Error: You must select one or more devices or groups to restore factory defaults.</html>", 
				ConfigResource.getUiRbString("FactoryResetDialogErrorTitle"),
				JOptionPane.ERROR_MESSAGE
			);
			return;
		}

		ActionDialog adlg = null;

		if (group != null)
			adlg = new FactoryResetDialog(this, group);
		else
			adlg = new FactoryResetDialog(this, adl);
		if (adlg.run() != BaseDialog.ACCEPT)
			return;

		// Refresh the device manager with a timeout to pick up the device changes.
		managementThread.refresh(5000);
	}

	/**
	 * Passes only the table class name, with no view part, so the config window opens on its home
	 * view.
	 */
	public void configDevices()
	{
		configDevices(deviceTable.getClass().getName());
	}

	/**
	 * The action has the form "source" or "source:viewClass". Source is the class name of
	 * deviceTable or groupTree and chooses the devices: the selected rows, or every device in the
	 * selected group. For example, "com.pelviza.config.ui.DeviceTable:com.pelviza.config.ui.NetworkView"
	 * opens the network view for the selected rows. A string with more than one ':' is ignored.
	 */
	public void configDevices(String action)
	{
		Group group = null;
		DeviceList adl = null;
		String sAction = null;
		String sView = null;
		
		// split drops trailing empty strings, so ":" gives length 0 and returns silently. "a:b:c"
		// gives 3 and also returns silently. An empty string gives one empty element, which
		// matches no source and leads to the error dialog.
		String[] cmd = action.split(":");
		if ((cmd.length == 0) || (cmd.length > 2))
			return;
		
		sAction = cmd[0];
		if (cmd.length == 2)
			sView = cmd[1];

		if (sAction.equals(deviceTable.getClass().getName()))
			adl = deviceTable.getSelectedDeviceList();
		else if (sAction.equals(groupTree.getClass().getName()) && groupTree.getSelectedGroup() != null)
		{
			group = groupTree.getSelectedGroup();
			adl = group.getDeviceList();
		}

		// If no devices have been selected, bring up an error message.
		if ((adl == null) || (adl.size() == 0))
		{
			JOptionPane.showMessageDialog(
				this, 
				"<html>Error: You must select one or more devices or groups to configure.</html>", 
				ConfigResource.getUiRbString("ConfigWindowErrorTitle"),
				JOptionPane.ERROR_MESSAGE
			);
			return;
		}

		ConfigWindow cw = null;

		// A group source gives the window the group, otherwise it gets the device list, as in the
		// other commands.
		if (group != null)
			cw = new ConfigWindow(this, group);
		else
			cw = new ConfigWindow(this, adl);

		// The view part is a fully qualified view class name passed as is to showView.
		if (sView != null)
			cw.showView(sView);
		else
			cw.showHomeView();
		
		// No refresh follows, since this method does not check the outcome of the config window.
		cw.run();
	}

	public void backupDevices()
	{
		backupDevices(deviceTable.getClass().getName());
	}

	/**
	 * Uses the same source rules as rebootDevices. The dialog result is ignored and no refresh
	 * follows, which also holds for restore, export and import.
	 */
	public void backupDevices(String tree)
	{
		Group group = null;
		DeviceList adl = null;

		if (tree.equals(deviceTable.getClass().getName()))
			adl = deviceTable.getSelectedDeviceList();
		else if (tree.equals(groupTree.getClass().getName()) && groupTree.getSelectedGroup() != null)
		{
			group = groupTree.getSelectedGroup();
			adl = group.getDeviceList();
		}

		// If no devices have been selected, bring up an error message.
		if ((adl == null) || (adl.size() == 0))
		{
			JOptionPane.showMessageDialog(
				this, 
				"<html>Error: You must select one or more devices or groups to backup settings.</html>", 
				ConfigResource.getUiRbString("BackupDialogErrorTitle"),
				JOptionPane.ERROR_MESSAGE
			);
			return;
		}

		ActionDialog adlg = null;

		if (group != null)
			adlg = new BackupDialog(this, group);
		else
			adlg = new BackupDialog(this, adl);
		adlg.run();
	}

	public void restoreDevices()
	{
		restoreDevices(deviceTable.getClass().getName());
	}

	/**
	 * Uses the same source rules and the same ignored result as backupDevices, with RestoreDialog.
	 */
	public void restoreDevices(String tree)
	{
		Group group = null;
		DeviceList adl = null;

		if (tree.equals(deviceTable.getClass().getName()))
			adl = deviceTable.getSelectedDeviceList();
		else if (tree.equals(groupTree.getClass().getName()) && groupTree.getSelectedGroup() != null)
		{
			group = groupTree.getSelectedGroup();
			adl = group.getDeviceList();
		}

		// If no devices have been selected, bring up an error message.
		if ((adl == null) || (adl.size() == 0))
		{
			JOptionPane.showMessageDialog(
				this, 
				"<html>Error: You must select one or more devices or groups to restore settings.</html>", 
				ConfigResource.getUiRbString("RestoreDialogErrorTitle"),
				JOptionPane.ERROR_MESSAGE
			);
			return;
		}

		ActionDialog adlg = null;

		if (group != null)
			adlg = new RestoreDialog(this, group);
		else
			adlg = new RestoreDialog(this, adl);
		adlg.run();
	}

	public void exportDevices()
	{
		exportDevices(deviceTable.getClass().getName());
	}

	/**
	 * Uses the same source rules and the same ignored result as backupDevices, with ExportDialog.
	 */
	public void exportDevices(String tree)
	{
		Group group = null;
		DeviceList adl = null;

		if (tree.equals(deviceTable.getClass().getName()))
			adl = deviceTable.getSelectedDeviceList();
		else if (tree.equals(groupTree.getClass().getName()) && groupTree.getSelectedGroup() != null)
		{
			group = groupTree.getSelectedGroup();
			adl = group.getDeviceList();
		}

		// If no devices have been selected, bring up an error message.
		if ((adl == null) || (adl.size() == 0))
		{
			JOptionPane.showMessageDialog(
				this, 
				"<html>Error: You must select one or more devices or groups to export settings.</html>", 
				ConfigResource.getUiRbString("ExportDialogErrorTitle"),
				JOptionPane.ERROR_MESSAGE
			);
			return;
		}

		ActionDialog adlg = null;

		if (group != null)
			adlg = new ExportDialog(this, group);
		else
			adlg = new ExportDialog(this, adl);
		adlg.run();
	}

	public void importDevices()
	{
		importDevices(deviceTable.getClass().getName());
	}

	/**
	 * Uses the same source rules and the same ignored result as backupDevices, with ImportDialog.
	 */
	public void importDevices(String tree)
	{
		Group group = null;
		DeviceList adl = null;

		if (tree.equals(deviceTable.getClass().getName()))
			adl = deviceTable.getSelectedDeviceList();
		else if (tree.equals(groupTree.getClass().getName()) && groupTree.getSelectedGroup() != null)
		{
			group = groupTree.getSelectedGroup();
			adl = group.getDeviceList();
		}

		// If no devices have been selected, bring up an error message.
		if ((adl == null) || (adl.size() == 0))
		{
			JOptionPane.showMessageDialog(
				this, 
				"<html>Error: You must select one or more devices or groups to import settings.</html>", 
				ConfigResource.getUiRbString("ImportDialogErrorTitle"),
				JOptionPane.ERROR_MESSAGE
			);
			return;
		}

		ActionDialog adlg = null;

		if (group != null)
			adlg = new ImportDialog(this, group);
		else
			adlg = new ImportDialog(this, adl);
		adlg.run();
	}

	public void disconnectDevices()
	{
		disconnectDevices(deviceTable.getClass().getName());
	}

	/**
	 * Uses the same source rules as rebootDevices. After ACCEPT it refreshes with 5000 so that the
	 * changed connection state shows up.
	 */
	public void disconnectDevices(String tree)
	{
		Group group = null;
		DeviceList adl = null;

		if (tree.equals(deviceTable.getClass().getName()))
			adl = deviceTable.getSelectedDeviceList();
		else if (tree.equals(groupTree.getClass().getName()) && groupTree.getSelectedGroup() != null)
		{
			group = groupTree.getSelectedGroup();
			adl = group.getDeviceList();
		}

		// If no devices have been selected, bring up an error message.
		if ((adl == null) || (adl.size() == 0))
		{
			JOptionPane.showMessageDialog(
				this, 
				"<html>Error: You must select one or more devices or groups to disconnect.</html>", 
				ConfigResource.getUiRbString("DisconnectDialogErrorTitle"),
				JOptionPane.ERROR_MESSAGE
			);
			return;
		}

		ActionDialog adlg = null;

		if (group != null)
			adlg = new DisconnectDialog(this, group);
		else
			adlg = new DisconnectDialog(this, adl);
		if (adlg.run() != BaseDialog.ACCEPT)
			return;

		// Refresh the device manager with a timeout to pick up the device changes.
		managementThread.refresh(5000);
	}

	public void redirectDevices()
	{
		redirectDevices(deviceTable.getClass().getName());
	}

	/**
	 * Uses the same source rules as disconnectDevices, with RedirectDialog, and also refreshes
	 * with 5000 after ACCEPT.
	 */
	public void redirectDevices(String tree)
	{
		Group group = null;
		DeviceList adl = null;

		if (tree.equals(deviceTable.getClass().getName()))
			adl = deviceTable.getSelectedDeviceList();
		else if (tree.equals(groupTree.getClass().getName()) && groupTree.getSelectedGroup() != null)
		{
			group = groupTree.getSelectedGroup();
			adl = group.getDeviceList();
		}

		// If no devices have been selected, bring up an error message.
		if ((adl == null) || (adl.size() == 0))
		{
			JOptionPane.showMessageDialog(
				this, 
				"<html>Error: You must select one or more devices or groups to redirect.</html>", 
				ConfigResource.getUiRbString("RedirectDialogErrorTitle"),
				JOptionPane.ERROR_MESSAGE
			);
			return;
		}

		ActionDialog adlg = null;

		if (group != null)
			adlg = new RedirectDialog(this, group);
		else
			adlg = new RedirectDialog(this, adl);
		if (adlg.run() != BaseDialog.ACCEPT)
			return;

		// Refresh the device manager with a timeout to pick up the device changes.
		managementThread.refresh(5000);
	}

	/**
	 * Reads only the table selection. Its error text and title are shared with configDevices.
	 */
	public void showDeviceProperties()
	{
		DeviceList adl = deviceTable.getSelectedDeviceList();

		// If no devices have been selected, bring up an error message.
		if ((adl == null) || (adl.size() == 0))
		{
			JOptionPane.showMessageDialog(
				this, 
				"<html>Error: You must select one or more devices or groups to configure.</html>", 
				ConfigResource.getUiRbString("ConfigWindowErrorTitle"),
				JOptionPane.ERROR_MESSAGE
			);
			return;
		}

		DevicePropertiesDialog dpd = new DevicePropertiesDialog(this, adl);
		dpd.run();
	}

	public void showDeviceInfo()
	{
		showDeviceInfo(deviceTable.getClass().getName());
	}

	/**
	 * Parses the action string by the same "source" or "source:viewClass" rules as configDevices,
	 * then opens a ReportWindow instead of a ConfigWindow.
	 */
	public void showDeviceInfo(String action)
	{
		Group group = null;
		DeviceList adl = null;
		String sAction = null;
		String sView = null;
		
		String[] cmd = action.split(":");
		if ((cmd.length == 0) || (cmd.length > 2))
			return;
		
		sAction = cmd[0];
		if (cmd.length == 2)
			sView = cmd[1];

		if (sAction.equals(deviceTable.getClass().getName()))
			adl = deviceTable.getSelectedDeviceList();
		else if (sAction.equals(groupTree.getClass().getName()) && groupTree.getSelectedGroup() != null)
		{
			group = groupTree.getSelectedGroup();
			adl = group.getDeviceList();
		}

		// If no devices have been selected, bring up an error message.
		if ((adl == null) || (adl.size() == 0))
		{
			JOptionPane.showMessageDialog(
				this, 
				"<html>Error: You must select one or more devices or groups to view information.</html>", 
				ConfigResource.getUiRbString("ReportWindowErrorTitle"),
				JOptionPane.ERROR_MESSAGE
			);
			return;
		}

		ReportWindow rw = null;

		if (group != null)
			rw = new ReportWindow(this, group);
		else
			rw = new ReportWindow(this, adl);

		if (sView != null)
			rw.showView(sView);
		else
			rw.showHomeView();
		
		rw.run();
	}

	/**
	 * dstGroup is a "/"-separated group pathname as built by getGroupPathname in
	 * getDeviceCopyMoveMenu. A missing selection, an empty group list, an unknown path or a
	 * non-static destination all return without any message.
	 */
	public void copyGroupDevices(String dstGroup)
	{
		DeviceList adl = deviceTable.getSelectedDeviceList();

		// If no devices have been selected, there is nothing to copy.
		if ((adl == null) || (adl.size() == 0))
			return;

		GroupList agl = Connectware.getConnectware().getGroupManager().getGroupList();
		if ((agl == null) || (agl.size() == 0))
			return;

		// Locate the destination group.
		Group dest = agl.findGroup(dstGroup);
		if ((dest == null) || !dest.isStaticGroup())
			return;

		ActionCommandWindow acw = new ActionCommandWindow("CopyGroupDevice", null, this);
		acw.addEvent("AddGroupDeviceActionMsg", ActionCommandEventFactory.createAddGroupDeviceEvent(dest, adl));
		// A false result from run(true) skips the refresh, so the views only reload after the
		// command window reports success.
		if (!acw.run(true))
			return;

		// Refresh the device manager to update the group list.
		managementThread.refresh();
	}
	
	/**
	 * The source must be the currently selected static group, because the move removes the devices
	 * from it and adds them to the destination within one command window.
	 */
	public void moveGroupDevices(String dstGroup)
	{
		DeviceList adl = deviceTable.getSelectedDeviceList();

		// If no devices have been selected, there is nothing to move.
		if ((adl == null) || (adl.size() == 0))
			return;

		// A move operation may only be performed on static groups.
		Group src = groupTree.getSelectedGroup();
		if ((src == null) || !src.isStaticGroup())
			return;

		GroupList agl = Connectware.getConnectware().getGroupManager().getGroupList();
		if ((agl == null) || (agl.size() == 0))
			return;

		// Locate the destination group.
		Group dest = agl.findGroup(dstGroup);
		if ((dest == null) || !dest.isStaticGroup())
			return;

		ActionCommandWindow acw = new ActionCommandWindow("MoveGroupDevice", null, this);
		// Both events are queued in one command window, removal from the source first and addition
		// to the destination second.
		acw.addEvent("RemoveGroupDeviceActionMsg", ActionCommandEventFactory.createRemoveGroupDeviceEvent(src, adl));
		acw.addEvent("AddGroupDeviceActionMsg", ActionCommandEventFactory.createAddGroupDeviceEvent(dest, adl));
		if (!acw.run(true))
			return;

		// Refresh the device manager to update the group list.
		managementThread.refresh();
	}

	/**
	 * The selected group, which may be null, is handed to the dialog. A refresh follows only on
	 * ACCEPT.
	 */
	public void createStaticGroup()
	{
		Group group = groupTree.getSelectedGroup();
		
		GroupDialog dlgGroup = new GroupDialog(this, group);
		if (dlgGroup.run() != BaseDialog.ACCEPT)
			return;

		// Refresh the group manager to pick up the new group.
		managementThread.refresh();
	}

	public void createDynamicGroup()
	{
		// REVISIT: submit request to create a new dynamic group
		System.out.println("Opening Create New Smart Group Dialog...");
	}

	/**
	 * Only a static group can be removed. No selection or a non-static selection shows the error
	 * dialog.
	 */
	public void removeGroup()
	{
		Group group = groupTree.getSelectedGroup();

		// If no static group has been selected, bring up an error message.
		if ((group == null) || !group.isStaticGroup())
		{
			JOptionPane.showMessageDialog(
				this, 
				"<html>Error: You must select a group to remove.</html>", 
				ConfigResource.getUiRbString("RemoveGroupErrorTitle"),
				JOptionPane.ERROR_MESSAGE
			);
			return;
		}
		
		BaseDialog agroup = new GroupRemoveDialog(this, group);
		if (agroup.run() != BaseDialog.ACCEPT)
			return;

		// if we get this far we removed the group.  make sure the 
		// device table displays the All Devices group and refresh manager data
		groupTree.setSelectedGroup(Connectware.getConnectware().getGroupManager().getAllDeviceGroup());
		managementThread.refresh();
	}

	/**
	 * With no group selected this returns silently. The two events reload the group's device list
	 * and then the properties of its current devices.
	 */
	public void refreshGroup()
	{
		// Find the selected group.
		Group group = groupTree.getSelectedGroup();
		if (group == null)
			return;

		// Send action command to refresh the group device list and the
		// property values for every device in the group.
		ActionCommandWindow acw = new ActionCommandWindow("RefreshServer", null, this);
		acw.addEvent("RefreshDeviceMsg", ActionCommandEventFactory.createRefreshGroupDeviceEvent(group));
		acw.addEvent("RefreshDevicePropMsg", ActionCommandEventFactory.createRefreshDevicePropEvent(group.getDeviceList()));
		acw.run(true);
	}

	public void showGroupProperties()
	{
		Group group = groupTree.getSelectedGroup();

		// The cast to StaticGroup below depends on this isStaticGroup check.
		if ((group == null) || !group.isStaticGroup())
		{
			JOptionPane.showMessageDialog(
				this, 
				"<html>Error: You must select a group to configure.</html>", 
				ConfigResource.getUiRbString("GroupUpdateDialogErrorTitle"),
				JOptionPane.ERROR_MESSAGE
			);
			return;
		} 

		GroupDialog dlgGroup = new GroupDialog(this, group, ((StaticGroup)group).getParentGroup());
		dlgGroup.run();
	}

	public void showAbout()
	{
		new AboutDialog(this).run();
	}

	/**
	 * The settings are re-read only when the options dialog is accepted. A timeout of zero or less
	 * falls back to 600, as in setupLayout.
	 */
	public void viewOptions()
	{
		OptionsDialog dlgOptions = new OptionsDialog(this);
		if (dlgOptions.run() != BaseDialog.ACCEPT)
			return;

		// Disable/Enable the management thread based on the new settings.
		boolean bEnable = ConfigSettings.getBoolean("GeneralSettings", "AutoRefreshState");
		int i = ConfigSettings.getInteger("GeneralSettings", "AutoRefreshTimeout");
		if (i <= 0)
			i = 600;

		// The timeout is updated only when auto refresh is on, so switching it off keeps the last
		// timeout in the thread.
		if (bEnable)
			managementThread.setTimeout(i);
		managementThread.setState(bEnable);
	}

	public void viewMessageLog()
	{
		new MessageWindow(this).run();
	}

	public void viewTaskLog()
	{
		// REVISIT: finish.
	}

	/**
	 * The event's own contents are not used. The whole manager list is reloaded, but only while
	 * the all-devices group is selected, so other group views stay as they are.
	 */
	public void deviceAdded(DeviceEvent e)
	{
		DeviceList adl = Connectware.getConnectware().getDeviceManager().getDeviceList();
		if (adl == null)
			return;

		// Check which group is selected.  If All Devices is selected, update the 
		// device list.  If not, don't update.
		if (groupTree.getSelectedGroup() == null)
			return;
		
		if (groupTree.getSelectedGroup().isAllDeviceGroup())
		{
			// We are viewing all devices, so reload the device table.
			deviceTable.setDeviceList(adl);
			
			// Update the filters.
			for (int i = 0 ; i < filterTable.length ; i++)
				getFilterTable(i).setDeviceList(adl);
		}
	}

	/**
	 * Removes each device in the event from the table's current list object in place, then hands
	 * that list back to the table and to every filter table so all of them show the same rows.
	 */
	public void deviceRemoved(DeviceEvent e)
	{
		if (e.getDeviceList() == null)
			return;

		// Filter the devices from the device list.
		DeviceList adl = deviceTable.getDeviceList();
		for (int i = 0 ; i < e.getDeviceList().size() ; i++)
			adl.remove(e.getDeviceList().get(i));

		// Now filter the devices from the device table.
		deviceTable.setDeviceList(adl);
		
		// Update the filters.
		for (int i = 0 ; i < filterTable.length ; i++)
			getFilterTable(i).setDeviceList(adl);
	}

	/**
	 * Only redraws the table and filters from their current lists. Membership is not recomputed.
	 */
	public void deviceChanged(DeviceEvent e)
	{
		if (e.getDeviceList() == null)
			return;

		// Refresh the device list tables.
		deviceTable.refresh();

		// Refresh the filters.
		for (int i = 0 ; i < filterTable.length ; i++)
			getFilterTable(i).refresh();
	}

	/**
	 * The settings, state and registry change events are received but need no action in this
	 * window.
	 */
	public void deviceSettingsChanged(DeviceSettingsChangeEvent e)
	{
	}

	public void deviceStateChanged(DeviceStateChangeEvent e)
	{
	}

	public void deviceRegistryChanged(DeviceRegistryChangeEvent e)
	{
	}

	/**
	 * Replaces the tree's list with the manager's full group list rather than adding only the new
	 * groups.
	 */
	public void groupAdded(GroupEvent e)
	{
		GroupList agl = Connectware.getConnectware().getGroupManager().getGroupList();
		if (agl == null)
			return;

		// Update the group tree.
		groupTree.setGroupList(agl);
	}

	/**
	 * Works like deviceRemoved, but for groups: the removed groups are taken out of the tree's own
	 * list in place, then the list is set back on the tree.
	 */
	public void groupRemoved(GroupEvent e)
	{
		if (e.getGroupList() == null)
			return;

		// Filter the groups from the group list.
		GroupList agl = groupTree.getGroupList();
		for (int i = 0 ; i < e.getGroupList().size() ; i++)
			agl.remove(e.getGroupList().get(i));

		// Now filter the groups from the group tree.
		groupTree.setGroupList(agl);
	}

	public void groupChanged(GroupEvent e)
	{
		if (e.getGroupList() == null)
			return;

		// Refresh the group tree.
		groupTree.refresh();
	}

	/**
	 * Only a right click without a left click opens the popup. A left click on the table needs no
	 * handling here.
	 */
	public void deviceSelected(DeviceTableEvent e)
	{
		DeviceList adl = e.getDeviceList();

		if (!e.isLeftClick() && e.isRightClick())
		{
			JPopupMenu popup = new JPopupMenu();
			String sTableName = deviceTable.getClass().getName();
			
			// If any item fails to build, for example a ConfigAction constructor throwing, the
			// remaining items are skipped, but the popup is still shown with what was added.
			try
			{
				JPanel panelHeader = new JPanel(new BorderLayout());
				panelHeader.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
				
				JLabel lblHeader = new JLabel("Common Tasks");
				lblHeader.setOpaque(true);
				lblHeader.setForeground(Color.WHITE);
				lblHeader.setBackground(new Color(0,0,128));
				lblHeader.setVerticalAlignment(SwingConstants.CENTER);
				lblHeader.setHorizontalAlignment(SwingConstants.LEFT);
				lblHeader.setBorder(BorderFactory.createEmptyBorder(3,8,3,3));
				Font font = lblHeader.getFont();
				lblHeader.setFont(new Font(font.getFamily(), Font.BOLD, font.getSize()));
				panelHeader.add(lblHeader, BorderLayout.CENTER);
				
				popup.add(panelHeader);
				popup.add(new ConfigAction("NewDevice", this, "createDevice"));
				// Remove, the copy and move menus and the whole Device Tasks section appear only
				// when at least one row is selected. New and Refresh are always offered.
				if ((adl != null) && (adl.size() > 0))
				{
					popup.add(new ConfigAction("RemoveDeviceServer", this, "removeDevices"));
					popup.addSeparator();
				}
								
				popup.add(new ConfigAction("RefreshGroup", this, "refreshDevices"));

				if ((adl != null) && (adl.size() > 0))
				{
					JMenu menuCopy = new JMenu(ConfigResource.getUiRbString("CopyDevicesMenu"));
					JMenu menuMove = new JMenu(ConfigResource.getUiRbString("MoveDevicesMenu"));
					// The copy and move menus are filled from the full group list. A separator and
					// each menu are added only if the walk produced items.
					getDeviceCopyMoveMenu(Connectware.getConnectware().getGroupManager().getGroupList(), menuCopy, menuMove);
					if ((menuCopy.getItemCount() > 0) || (menuMove.getItemCount() > 0))
						popup.addSeparator();
					if (menuCopy.getItemCount() > 0)
						popup.add(menuCopy);
					if (menuMove.getItemCount() > 0)
						popup.add(menuMove);
				}
				
				if ((adl != null) && (adl.size() > 0))
				{				
					JPanel panelDeviceTasks = new JPanel(new BorderLayout());
					panelDeviceTasks.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
					JLabel lblGroupTasks = new JLabel("Device Tasks");
					lblGroupTasks.setOpaque(true);
					lblGroupTasks.setForeground(Color.WHITE);
					lblGroupTasks.setBackground(new Color(0,0,128));
					lblGroupTasks.setVerticalAlignment(SwingConstants.CENTER);
					lblGroupTasks.setHorizontalAlignment(SwingConstants.LEFT);
					lblGroupTasks.setBorder(BorderFactory.createEmptyBorder(3,8,3,3));
					Font fontTasks = lblGroupTasks.getFont();
					lblGroupTasks.setFont(new Font(fontTasks.getFamily(), Font.BOLD, fontTasks.getSize()));
					panelDeviceTasks.add(lblGroupTasks, BorderLayout.CENTER);
					popup.add(panelDeviceTasks);
					
					JMenu menuConfig = new JMenu(ConfigResource.getUiRbString("ConfigDevicesMenu"));
					// Every item carries the table class name as its source, optionally followed
					// by ":" and a view class, in the format configDevices parses.
					menuConfig.add(new ConfigAction("Overview", this, "configDevices", sTableName));
					menuConfig.addSeparator();				
					menuConfig.add(new ConfigAction("Network", this, "configDevices", sTableName + ":" + "com.pelviza.config.ui.NetworkView"));
					// Capabilities of the first selected device alone decide which optional config
					// views are offered, even when several rows are selected.
					if (adl.get(0).getDeviceRegistry().isCellularEnabled())
						menuConfig.add(new ConfigAction("Mobile", this, "configDevices", sTableName + ":" + "com.pelviza.config.ui.MobileView"));
					if (adl.get(0).getDeviceRegistry().getSerialPortCount() > 0)
						menuConfig.add(new ConfigAction("Serial", this, "configDevices", sTableName + ":" + "com.pelviza.config.ui.SerialView"));
					if (adl.get(0).getDeviceRegistry().isGPIOEnabled() && (adl.get(0).getDeviceRegistry().getGPIOPinCount() > 0))
						menuConfig.add(new ConfigAction("Gpio", this, "configDevices", sTableName + ":" + "com.pelviza.config.ui.GpioView"));
					if (adl.get(0).getDeviceRegistry().getAlarmCount() > 0)
						menuConfig.add(new ConfigAction("Alarms", this, "configDevices", sTableName + ":" + "com.pelviza.config.ui.AlarmGpioView"));
					menuConfig.add(new ConfigAction("System", this, "configDevices", sTableName + ":" + "com.pelviza.config.ui.SystemView"));
					if (adl.get(0).getDeviceRegistry().isConnectwareEnabled())
						menuConfig.add(new ConfigAction("RemoteMgmt", this, "configDevices", sTableName + ":" + "com.pelviza.config.ui.ConnectwareView"));
					menuConfig.add(new ConfigAction("Security", this, "configDevices", sTableName + ":" + "com.pelviza.config.ui.SecurityView"));
					
					JMenu menuAdmin = new JMenu(ConfigResource.getUiRbString("AdminDevicesMenu"));
					menuAdmin.add(new ConfigAction("RebootDevices", this, "rebootDevices", sTableName));
					menuAdmin.add(new ConfigAction("UpdateDevices", this, "updateDevices", sTableName));
					menuAdmin.add(new ConfigAction("ResetFactoryDevices", this, "resetDevices", sTableName));
					
					menuAdmin.addSeparator();
					menuAdmin.add(new ConfigAction("BackupDevices", this, "backupDevices", sTableName));
					menuAdmin.add(new ConfigAction("RestoreDevices", this, "restoreDevices", sTableName));
					
					menuAdmin.addSeparator();
					menuAdmin.add(new ConfigAction("ExportDevices", this, "exportDevices", sTableName));
					menuAdmin.add(new ConfigAction("ImportDevices", this, "importDevices", sTableName));
					
					menuAdmin.addSeparator();
					menuAdmin.add(new ConfigAction("DisconnectDevices", this, "disconnectDevices", sTableName));
					menuAdmin.add(new ConfigAction("RedirectDevices", this, "redirectDevices", sTableName));
					
					JMenu menuInfo = null;
					// The information menu is built only for exactly one selected device, and
					// stays null otherwise, which the null check below relies on.
					if (adl.size() == 1)
					{
						menuInfo = new JMenu(ConfigResource.getUiRbString("InfoDevicesMenu"));
						menuInfo.add(new ConfigAction("Overview", this, "showDeviceInfo", sTableName));
						menuInfo.addSeparator();
						menuInfo.add(new ConfigAction("DeviceInfo", this, "showDeviceInfo", sTableName + ":" + "com.pelviza.config.ui.GeneralInfoView"));
						if (adl.get(0).getDeviceRegistry().isGPIOEnabled() && (adl.get(0).getDeviceRegistry().getGPIOPinCount() > 0))
							menuInfo.add(new ConfigAction("GpioInfo", this, "showDeviceInfo", sTableName + ":" + "com.pelviza.config.ui.GpioStateView"));
						if (adl.get(0).getDeviceRegistry().getSerialPortCount() > 0)
							menuInfo.add(new ConfigAction("SerialInfo", this, "showDeviceInfo", sTableName + ":" + "com.pelviza.config.ui.SerialStatisticsView"));
						menuInfo.add(new ConfigAction("NetworkInfo", this, "showDeviceInfo", sTableName + ":" + "com.pelviza.config.ui.NetworkStatisticsView"));
						if (adl.get(0).getDeviceRegistry().isCellularEnabled())
							menuInfo.add(new ConfigAction("MobileInfo", this, "showDeviceInfo", sTableName + ":" + "com.pelviza.config.ui.MobileStatisticsView"));
						
						menuInfo.addSeparator();
						menuInfo.add(new ConfigAction("ConnectionStatus", this, "showDeviceInfo", sTableName + ":" + "com.pelviza.config.ui.ConnectionSummaryView"));
						menuInfo.add(new ConfigAction("ConnectionReports", this, "showDeviceInfo", sTableName + ":" + "com.pelviza.config.ui.ConnectionReportView"));
						menuInfo.add(new ConfigAction("SessionReports", this, "showDeviceInfo", sTableName + ":" + "com.pelviza.config.ui.SessionReportView"));
					}
					
					if (menuConfig != null)
						popup.add(menuConfig);
					
					if (menuAdmin != null)
						popup.add(menuAdmin);
					
					if (menuInfo != null)
						popup.add(menuInfo);
					
					popup.addSeparator();
					popup.add(new ConfigAction("DeviceProperties", this, "showDeviceProperties"));
				}
			}
			catch (Exception ex)
			{
				// REVISIT: log exception.
			}

			// The popup opens at the click point, two pixels lower, relative to deviceTable.
			popup.show(deviceTable, e.getX(), e.getY()+2);
		}
	}

	/**
	 * A left click shows the clicked group's devices in the table and all filter tables and
	 * retitles the device panel. A right click opens the group popup instead.
	 */
	public void groupSelected(GroupTreeEvent e)
	{
		Group group = e.getGroup();

		if (e.isLeftClick())
		{
			if (getDeviceTable() == null)
				return;
			
			// On a left click the event's group is used without a null check.
			DeviceList adl = group.getDeviceList();
			setDeviceTitle("Device List - " + group.getName());
			getDeviceTable().setDeviceList(adl);
			
			// Update the filters.
			for (int i = 0 ; i < filterTable.length ; i++)
				getFilterTable(i).setDeviceList(adl);
		}
		else if (e.isRightClick())
		{
			JPopupMenu popup = new JPopupMenu();
			String sTreeName = groupTree.getClass().getName();

			try
			{
				JPanel panelHeader = new JPanel(new BorderLayout());
				panelHeader.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
				JLabel lblHeader = new JLabel("Common Tasks");
				lblHeader.setOpaque(true);
				lblHeader.setForeground(Color.WHITE);
				lblHeader.setBackground(new Color(0,0,128));
				lblHeader.setVerticalAlignment(SwingConstants.CENTER);
				lblHeader.setHorizontalAlignment(SwingConstants.LEFT);
				lblHeader.setBorder(BorderFactory.createEmptyBorder(3,8,3,3));
				Font font = lblHeader.getFont();
				lblHeader.setFont(new Font(font.getFamily(), Font.BOLD, font.getSize()));
				
				panelHeader.add(lblHeader, BorderLayout.CENTER);
				
				popup.add(panelHeader);
				// New group, Remove and Refresh are always offered. Remove and Refresh then act on
				// the tree's selection, which reports its own errors.
				popup.add(new ConfigAction("NewStaticGroup", this, "createStaticGroup"));
				popup.add(new ConfigAction("RemoveGroup", this, "removeGroup"));
				
				popup.addSeparator();
				popup.add(new ConfigAction("RefreshGroup", this, "refreshGroup"));
								
				// The Group Tasks section appears only when the click carried a group. Its config
				// menu lists every view without checking device capabilities.
				if (group != null)
				{
					JPanel panelGroupTasks = new JPanel(new BorderLayout());
					panelGroupTasks.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
					JLabel lblGroupTasks = new JLabel("Group Tasks");
					lblGroupTasks.setOpaque(true);
					lblGroupTasks.setForeground(Color.WHITE);
					lblGroupTasks.setBackground(new Color(0,0,128));
					lblGroupTasks.setVerticalAlignment(SwingConstants.CENTER);
					lblGroupTasks.setHorizontalAlignment(SwingConstants.LEFT);
					lblGroupTasks.setBorder(BorderFactory.createEmptyBorder(3,8,3,3));
					Font fontTasks = lblGroupTasks.getFont();
					lblGroupTasks.setFont(new Font(fontTasks.getFamily(), Font.BOLD, fontTasks.getSize()));
					panelGroupTasks.add(lblGroupTasks, BorderLayout.CENTER);
					popup.add(panelGroupTasks);
					
					JMenu menuConfig = new JMenu(ConfigResource.getUiRbString("ConfigDevicesMenu"));
					menuConfig.add(new ConfigAction("Overview", this, "configDevices", sTreeName));
					menuConfig.addSeparator();	
					
					menuConfig.add(new ConfigAction("Network", this, "configDevices", sTreeName + ":" + "com.pelviza.config.ui.NetworkView"));
					menuConfig.add(new ConfigAction("Mobile", this, "configDevices", sTreeName + ":" + "com.pelviza.config.ui.MobileView"));
					menuConfig.add(new ConfigAction("Serial", this, "configDevices", sTreeName + ":" + "com.pelviza.config.ui.SerialView"));
					menuConfig.add(new ConfigAction("Gpio", this, "configDevices", sTreeName + ":" + "com.pelviza.config.ui.GpioView"));
					menuConfig.add(new ConfigAction("Alarms", this, "configDevices", sTreeName + ":" + "com.pelviza.config.ui.AlarmGpioView"));
					menuConfig.add(new ConfigAction("System", this, "configDevices", sTreeName + ":" + "com.pelviza.config.ui.SystemView"));
					menuConfig.add(new ConfigAction("RemoteMgmt", this, "configDevices", sTreeName + ":" + "com.pelviza.config.ui.ConnectwareView"));
					menuConfig.add(new ConfigAction("Security", this, "configDevices", sTreeName + ":" + "com.pelviza.config.ui.SecurityView"));
					
					JMenu menuAdmin = new JMenu(ConfigResource.getUiRbString("AdminDevicesMenu"));
					menuAdmin.add(new ConfigAction("RebootDevices", this, "rebootDevices", sTreeName));
					menuAdmin.add(new ConfigAction("UpdateDevices", this, "updateDevices", sTreeName));
					menuAdmin.add(new ConfigAction("ResetFactoryDevices", this, "resetDevices", sTreeName));
					
					menuAdmin.addSeparator();
					menuAdmin.add(new ConfigAction("BackupDevices", this, "backupDevices", sTreeName));
					menuAdmin.add(new ConfigAction("RestoreDevices", this, "restoreDevices", sTreeName));
					
					menuAdmin.addSeparator();
					menuAdmin.add(new ConfigAction("ExportDevices", this, "exportDevices", sTreeName));
					menuAdmin.add(new ConfigAction("ImportDevices", this, "importDevices", sTreeName));
					
					menuAdmin.addSeparator();
					menuAdmin.add(new ConfigAction("DisconnectDevices", this, "disconnectDevices", sTreeName));
					menuAdmin.add(new ConfigAction("RedirectDevices", this, "redirectDevices", sTreeName));
					
					popup.add(menuConfig);
					popup.add(menuAdmin);
					
					popup.addSeparator();
					popup.add(new ConfigAction("GroupProperties", this, "showGroupProperties"));
				}
			}
			catch (Exception ex)
			{
				// REVISIT: log exception.
			}

			popup.show(groupTree, e.getX(), e.getY()+2);
		}
	}

	/**
	 * Runs only when the event carries a group and at least one device. The devices are added to
	 * that group through an action command, with a refresh only after success.
	 */
	public void groupItemAdded(GroupTreeEvent e)
	{
		Group g = e.getGroup();
		DeviceList adl = e.getDeviceList();
		
		// Handle the device add to group request.
		if ((g == null) || (adl == null) || (adl.size() == 0))
			return;

		ActionCommandWindow acw = new ActionCommandWindow("AddGroupDevice", null, this);
		acw.addEvent("AddGroupDeviceActionMsg", ActionCommandEventFactory.createAddGroupDeviceEvent(g, adl));
		if (!acw.run(true))
			return;

		// Refresh the device manager to update the group tree.
		managementThread.refresh();
	}

	/**
	 * Only left clicks are handled. The filter is taken from the clicked filter table and applied
	 * to the device table.
	 */
	public void filterSelected(FilterTableEvent e)
	{		
		if (e.isLeftClick())
		{
			if (getDeviceTable() == null)
				return;
			
			FilterTable ft = e.getFilterTable();
			List awl = e.getFilterList();
			Filter f = ft.getFilter();
			
			// If the selected values include the literal "All Devices", that filter is removed
			// from the table. Otherwise the table is restricted to the selected values for that
			// filter.
			if (awl.contains("All Devices"))
				getDeviceTable().removeFilter(f);
			else
				getDeviceTable().setFilter(f, awl);
		}
	}

	/**
	 * The added, removed and changed task events all recount the whole task list. The started,
	 * completed and cancelled events need no action here.
	 */
	public void taskAdded(TaskEvent e)
	{
		updateTaskBar();
	}

	public void taskRemoved(TaskEvent e)
	{
		updateTaskBar();
	}

	public void taskChanged(TaskEvent e)
	{
		updateTaskBar();
	}

	public void taskStarted(TaskEvent e)
	{
	}

	public void taskCompleted(TaskEvent e)
	{
	}

	public void taskCancelled(TaskEvent e)
	{
	}

	/**
	 * Walks the group list recursively and fills copyMenu, and also moveMenu when the selected
	 * group is static. moveMenu may be null only when the selected group is not static, and then
	 * it is never used. Non-static groups and everything below them are skipped.
	 */
	protected void getDeviceCopyMoveMenu(GroupList agroup, JMenu copyMenu, JMenu moveMenu)
	{
		if ((agroup == null) || (agroup.size() == 0))
			return;

		// Locate the currently selected group.
		Group selected = groupTree.getSelectedGroup();
		
		for (int i=0 ; i<agroup.size() ; i++)
		{
			Group group = (Group) agroup.get(i);
			
			if (group.isStaticGroup())
			{
				GroupList children = group.getChildren();
				
				if (children.size() > 0)
				{
					JMenu menuCopy = null;
					JMenu menuMove = null;
										
					// A static group with children becomes a submenu named after it. Its first
					// entry targets the group itself, followed by the child groups.
					menuCopy = new JMenu(group.getName());
					if ((selected != null) && selected.isStaticGroup())
						menuMove = new JMenu(group.getName());
					
					// Get the tree of child groups, if there are any.
					getDeviceCopyMoveMenu(children, menuCopy, menuMove);
					// The two flags are true when the recursion added child items, and then a
					// separator follows the group's own entry at index 1.
					boolean bHideCopy = (menuCopy.getItemCount() > 0);
					boolean bHideMove = ((menuMove != null) && (menuMove.getItemCount() > 0));
					
					try
					{
						ConfigAction actionCopy = new ConfigAction("CopyDevicesHere", this, "copyGroupDevices", group.getGroupPathname("/"));
						// Disable the copy if the group to be copied to is already selected (it results in a no-op).
						actionCopy.setEnabled(group != selected);
						menuCopy.insert(actionCopy, 0);
						if (bHideCopy)
							menuCopy.insertSeparator(1);
					}
					catch (Exception ex)
					{
						// REVISIT: log exception.
					}

					// Add the copy menu to the parent menu.					
					copyMenu.add(menuCopy);
						
					// Add the move menu to the parent menu, if we have one (only move to static groups).
					if ((selected != null) && selected.isStaticGroup())
					{
						try
						{
							ConfigAction actionMove = new ConfigAction("MoveDevicesHere", this, "moveGroupDevices", group.getGroupPathname("/"));
							// Disable the move if the group to be move from is the same one to be moved to (it results in a no-op).
							actionMove.setEnabled(group != selected);
							menuMove.insert(actionMove, 0);
							if (bHideMove)
								menuMove.insertSeparator(1);
						}
						catch (Exception ex)
						{
							// REVISIT: log exception.
						}
						
						moveMenu.add(menuMove);
					}
				}
				else if (group != selected)
				{
					try
					{
						copyMenu.add(new ConfigAction(group.getName(), this, "copyGroupDevices", group.getGroupPathname("/")));
						if ((selected != null) && selected.isStaticGroup())
							moveMenu.add(new ConfigAction(group.getName(), this, "moveGroupDevices", group.getGroupPathname("/")));
					}
					catch (Exception ex)
					{
						// REVISIT: log exception.
					}
				}
			}
		}
	}

	/**
	 * Each task is counted in exactly one bucket, in the order errors, warnings, ok, and the
	 * active flag is set if any task is pending or active.
	 */
	protected void updateTaskBar()
	{
		boolean bActive = false;
		int iError = 0;
		int iWarning = 0;
		int iOK = 0;

		ArrayList taskList = Connectware.getConnectware().getTaskManager().getTaskList();
		for (int i = 0 ; i < taskList.size() ; i++)
		{
			Task task = (Task) taskList.get(i);

			if (!bActive && (task.isPending() || task.isActive()))
				bActive = true;

			if (task.hasErrors())
				iError++;
			else if (task.hasWarnings())
				iWarning++;
			else
				iOK++;
		}
		// Errors take precedence over warnings, and warnings over success. For example, three
		// tasks with one error and one warning give ERROR, and an empty list gives NONE.
		taskBar.setActive(bActive);
		// Status codes: 2 = errors, 3 = warnings, 1 = ok, 0 = no tasks.
		if (iError > 0)
			taskBar.setStatus(TaskBar.ERROR);
		else if (iWarning > 0)
			taskBar.setStatus(TaskBar.WARNING);
		else if (taskList.size() > 0)
			taskBar.setStatus(TaskBar.SUCCESS);
		else
			taskBar.setStatus(TaskBar.NONE);
	}

	/**
	 * Called at the end of setupLayout, once the splitters, titles and tables exist. Size,
	 * location, fonts and colours are applied only when a stored value exists, while the two
	 * divider positions are always set from whatever getInteger returns.
	 */
	protected void loadProfile()
	{
		Dimension d;
		
		d = ConfigSettings.getDimension("DeviceManagementWindow", "Size");
		if (d != null)
			setSize(d);
		
		Point p = ConfigSettings.getPoint("DeviceManagementWindow", "Location");
		if (p != null)
			setLocation(p);

		int iPaneSize;
		
		// Load the splitter pane positions.
		iPaneSize = ConfigSettings.getInteger("DeviceManagementWindow", "GroupPaneWidth");
		horizontalSplitter.setDividerLocation(iPaneSize);
		
		iPaneSize = ConfigSettings.getInteger("DeviceManagementWindow", "FilterPaneHeight");
		verticalSplitter.setDividerLocation(iPaneSize);
		
		Font fScratch = null;
		Color cScratchFG = null;
		Color cScratchBG = null;
		
		// Initialize the group tree's label.
		fScratch = ConfigSettings.getFont("DeviceManagementWindow", "GroupTitleFont");
		
		cScratchFG = ConfigSettings.getColor("DeviceManagementWindow", "GroupTitleForeground");
		cScratchBG = ConfigSettings.getColor("DeviceManagementWindow", "GroupTitleBackground");

		if (fScratch != null)
			groupTitle.setFont(fScratch);
		
		if (cScratchFG != null)
			groupTitle.setForeground(cScratchFG);
		
		if (cScratchBG != null)
			groupTitle.setBackground(cScratchBG);
		
		// Load the group tree.
		groupTree.loadProfile("DeviceManagementWindow.GroupTree");
		
		// Initialize the filter table's label.
		fScratch = ConfigSettings.getFont("DeviceManagementWindow", "FilterTitleFont");
		
		cScratchFG = ConfigSettings.getColor("DeviceManagementWindow", "FilterTitleForeground");
		cScratchBG = ConfigSettings.getColor("DeviceManagementWindow", "FilterTitleBackground");
		
		if (fScratch != null)
			filterTitle.setFont(fScratch);
		
		if (cScratchFG != null)
			filterTitle.setForeground(cScratchFG);
		
		if (cScratchBG != null)
			filterTitle.setBackground(cScratchBG);
		
		// Load the filter tables.
		for (int i = 0 ; i < Filter.getMaxFilters() ; i++)
			filterTable[i].loadProfile("DeviceManagementWindow.FilterTable_" + i);
		
		// Initialize the device table's label.
		fScratch = ConfigSettings.getFont("DeviceManagementWindow", "DeviceTitleFont");
		
		cScratchFG = ConfigSettings.getColor("DeviceManagementWindow", "DeviceTitleForeground");
		cScratchBG = ConfigSettings.getColor("DeviceManagementWindow", "DeviceTitleBackground");
		
		if (fScratch != null)
			deviceTitle.setFont(fScratch);
		
		if (cScratchFG != null)
			deviceTitle.setForeground(cScratchFG);
		
		if (cScratchBG != null)
			deviceTitle.setBackground(cScratchBG);
		
		// Load the device table.
		deviceTable.loadProfile("DeviceManagementWindow.DeviceTable");
	}

	/**
	 * Runs from windowClosing and writes back the location, size, divider positions and each child
	 * component's profile. Title fonts and colours are only read, never written here.
	 */
	protected void saveProfile()
	{
		ConfigSettings.setPoint("DeviceManagementWindow", "Location", getLocation());
		ConfigSettings.setDimension("DeviceManagementWindow", "Size", getSize());
		
		// Save the splitter positions.
		ConfigSettings.setInteger("DeviceManagementWindow", "GroupPaneWidth", horizontalSplitter.getDividerLocation());
		ConfigSettings.setInteger("DeviceManagementWindow", "FilterPaneHeight", verticalSplitter.getDividerLocation());
		
		// Save the group tree.
		groupTree.saveProfile("DeviceManagementWindow.GroupTree");
		
		// Save the filter tables.
		for (int i = 0 ; i < Filter.getMaxFilters() ; i++)
			filterTable[i].saveProfile("DeviceManagementWindow.FilterTable_" + i);
		
		// Save the device table.
		deviceTable.saveProfile("DeviceManagementWindow.DeviceTable");
	}

	/**
	 * The Actions menu always targets the table rows through the fixed string below, which must
	 * equal deviceTable's class name, or every item shows the no-selection error. Reboot, update
	 * and reset do not appear in this menu.
	 */
	protected void setupMenuBar()
	{
		try
		{
			JMenu menuFile = new JMenu("File");
			menuFile.add(new ConfigAction("FileNewDevice", this, "createDevice"));
			menuFile.add(new ConfigAction("FileNewGroup", this, "createStaticGroup"));
			menuFile.addSeparator();
			menuFile.add(new ConfigAction("Refresh", this, "refresh"));
			menuFile.addSeparator();
			menuFile.add(new ConfigAction("Exit", this, "exit"));

			JMenu menuView = new JMenu("View");
			menuView.add(new ConfigAction("ViewMessageLog", this, "viewMessageLog"));
			menuView.addSeparator();
			menuView.add(new ConfigAction("ViewOptions", this, "viewOptions"));

			// Create the Actions menu
			JMenu menuActions = new JMenu("Actions");
			String sName = "com.pelviza.config.ui.DeviceTable";
			JMenu menuConfig = new JMenu(ConfigResource.getUiRbString("ConfigDevicesMenu"));
			menuConfig.add(new ConfigAction("Overview", this, "configDevices", sName));
			menuConfig.addSeparator();				
			menuConfig.add(new ConfigAction("Network", this, "configDevices", sName + ":" + "com.pelviza.config.ui.NetworkView"));
			menuConfig.add(new ConfigAction("Mobile", this, "configDevices", sName + ":" + "com.pelviza.config.ui.MobileView"));
			menuConfig.add(new ConfigAction("Serial", this, "configDevices", sName + ":" + "com.pelviza.config.ui.SerialView"));
			menuConfig.add(new ConfigAction("Gpio", this, "configDevices", sName + ":" + "com.pelviza.config.ui.GpioView"));
			menuConfig.add(new ConfigAction("Alarms", this, "configDevices", sName + ":" + "com.pelviza.config.ui.AlarmGpioView"));
			menuConfig.add(new ConfigAction("System", this, "configDevices", sName + ":" + "com.pelviza.config.ui.SystemView"));
			menuConfig.add(new ConfigAction("RemoteMgmt", this, "configDevices", sName + ":" + "com.pelviza.config.ui.ConnectwareView"));
			menuConfig.add(new ConfigAction("Security", this, "configDevices", sName + ":" + "com.pelviza.config.ui.SecurityView"));
			
			JMenu menuAdmin = new JMenu(ConfigResource.getUiRbString("AdminDevicesMenu"));
			menuAdmin.add(new ConfigAction("BackupDevices", this, "backupDevices", sName));
			menuAdmin.add(new ConfigAction("RestoreDevices", this, "restoreDevices", sName));
			
			menuAdmin.addSeparator();
			menuAdmin.add(new ConfigAction("ExportDevices", this, "exportDevices", sName));
			menuAdmin.add(new ConfigAction("ImportDevices", this, "importDevices", sName));
			
			menuAdmin.addSeparator();
			menuAdmin.add(new ConfigAction("DisconnectDevices", this, "disconnectDevices", sName));
			menuAdmin.add(new ConfigAction("RedirectDevices", this, "redirectDevices", sName));
			
			JMenu menuInfo = new JMenu(ConfigResource.getUiRbString("InfoDevicesMenu"));
			menuInfo.add(new ConfigAction("Overview", this, "showDeviceInfo", sName));
			menuInfo.addSeparator();
			menuInfo.add(new ConfigAction("DeviceInfo", this, "showDeviceInfo", sName + ":" + "com.pelviza.config.ui.GeneralInfoView"));
			menuInfo.add(new ConfigAction("GpioInfo", this, "showDeviceInfo", sName + ":" + "com.pelviza.config.ui.GpioStateView"));
			menuInfo.add(new ConfigAction("SerialInfo", this, "showDeviceInfo", sName + ":" + "com.pelviza.config.ui.SerialStatisticsView"));
			menuInfo.add(new ConfigAction("NetworkInfo", this, "showDeviceInfo", sName + ":" + "com.pelviza.config.ui.NetworkStatisticsView"));
			menuInfo.add(new ConfigAction("MobileInfo", this, "showDeviceInfo", sName + ":" + "com.pelviza.config.ui.MobileStatisticsView"));
			
			menuInfo.addSeparator();
			menuInfo.add(new ConfigAction("ConnectionStatus", this, "showDeviceInfo", sName + ":" + "com.pelviza.config.ui.ConnectionSummaryView"));
			menuInfo.add(new ConfigAction("ConnectionReports", this, "showDeviceInfo", sName + ":" + "com.pelviza.config.ui.ConnectionReportView"));
			menuInfo.add(new ConfigAction("SessionReports", this, "showDeviceInfo", sName + ":" + "com.pelviza.config.ui.SessionReportView"));

			menuActions.add(menuConfig);
			menuActions.add(menuAdmin);
			menuActions.add(menuInfo);
			
			// Create the Help menu
			JMenu menuHelp = new JMenu("Help");
			menuHelp.add(new ConfigAction("HelpAbout", this, "showAbout"));

			// Create the menu bar
			JMenuBar menuBar = new JMenuBar();
			menuBar.add(menuFile);
			menuBar.add(menuView);
			menuBar.add(menuActions);
			menuBar.add(menuHelp);

			// Any exception while building the menus skips this line, so the window then has no
			// menu bar.
			setJMenuBar(menuBar);
		}
		catch (Exception e)
		{
			//REVISIT: log exception.
		}
	}

	/**
	 * Holds only the new-device and refresh actions. If building fails, the toolbar is left out of
	 * the layout.
	 */
	protected void setupToolBar()
	{
		try
		{
			JToolBar toolbar = new JToolBar();
			toolbar.add(new ConfigAction("FileNewDevice", this, "createDevice"));
			toolbar.add(new ConfigAction("Refresh", this, "refresh"));

			getContentPane().add(toolbar, BorderLayout.PAGE_START);
		}
		catch (Exception e)
		{
			//REVISIT: log exception.
		}
	}

	/**
	 * Order matters here. The components are built first, the manager listeners are registered
	 * next, then loadProfile runs once the splitters and tables exist, the close listener is added
	 * after that, and the management thread starts last because it needs statusPanel.
	 */
	protected void setupLayout()
	{
		// Get the lists of devices and groups
		GroupList groupList = Connectware.getConnectware().getGroupManager().getGroupList();
		DeviceList deviceList = Connectware.getConnectware().getDeviceManager().getDeviceList();

		// Setup the content pane
		getContentPane().setLayout(new BorderLayout());

		// Setup the menu bar
		setupMenuBar();

		// Setup the tool bar
		setupToolBar();

		// Setup the group list panel
		JPanel panelGroup = new JPanel();
		panelGroup.setLayout(new BorderLayout());

		// Initialize the group title.
		groupTitle = new JLabel("Groups");
		groupTitle.setOpaque(true);
		groupTitle.setForeground(Color.white);
		groupTitle.setBackground(new Color(0,0,128));
		groupTitle.setBorder(BorderFactory.createEmptyBorder(3,5,3,5));
		Font font = groupTitle.getFont();
		groupTitle.setFont(new Font(font.getFamily(), Font.BOLD, 16));
		panelGroup.add(groupTitle, BorderLayout.NORTH);

		// Initialize the group tree.
		groupTree = new GroupTree();
		groupTree.addListener((GroupTreeListener)this);
		groupTree.setGroupList(groupList);
		// Selects the first tree row so that a group is selected from the start.
		groupTree.setSelectionInterval(0, 0);
		JScrollPane panelScrollingGroups = new JScrollPane(groupTree);
		panelScrollingGroups.setBorder(BorderFactory.createLineBorder(Color.black));
		panelGroup.add(panelScrollingGroups, BorderLayout.CENTER);

		// Setup the filters panel
		JPanel panelFilters = new JPanel();
		panelFilters.setLayout(new BorderLayout());

		// Initialize the filter table's label.
		filterTitle = new JLabel("Device Filters");
		filterTitle.setOpaque(true);
		filterTitle.setForeground(Color.white);
		filterTitle.setBackground(new Color(0,0,128));
		filterTitle.setBorder(BorderFactory.createEmptyBorder(3,5,3,5));
		font = filterTitle.getFont();
		filterTitle.setFont(new Font(font.getFamily(), Font.BOLD, 16));
		panelFilters.add(filterTitle, BorderLayout.NORTH);

		// Create the filter panel.
		JPanel panelListFilters = new JPanel();
		panelListFilters.setLayout(new BoxLayout(panelListFilters, BoxLayout.X_AXIS));
		// The filter count comes from Filter.getMaxFilters(), and each table wraps a new Filter
		// for its index. The same count bounds the loops in loadProfile and saveProfile.
		filterTable = new FilterTable[Filter.getMaxFilters()];
		for (int i = 0 ; i < Filter.getMaxFilters() ; i++)
		{
			// Initialize the filter table.
			filterTable[i] = new FilterTable(new Filter(i));
			filterTable[i].addListener((FilterTableListener)this);
			filterTable[i].setDeviceList(deviceList);
			JScrollPane panelScrollingFilters = new JScrollPane(filterTable[i]);
			panelScrollingFilters.setBackground(Color.white);
			panelScrollingFilters.getViewport().setBackground(Color.white);
			panelScrollingFilters.setBorder(BorderFactory.createLineBorder(Color.black));
			panelListFilters.add(panelScrollingFilters);
		}
		panelFilters.add(panelListFilters, BorderLayout.CENTER);

		// Setup the devices panel
		JPanel panelDevices = new JPanel();
		panelDevices.setLayout(new BorderLayout());

		// Initialize the device table's label.
		deviceTitle = new JLabel("Device List - All Devices");
		deviceTitle.setOpaque(true);
		deviceTitle.setForeground(Color.white);
		deviceTitle.setBackground(new Color(0,0,128));
		deviceTitle.setBorder(BorderFactory.createEmptyBorder(3,5,3,5));
		font = deviceTitle.getFont();
		deviceTitle.setFont(new Font(font.getFamily(), Font.BOLD, 16));
		panelDevices.add(deviceTitle, BorderLayout.NORTH);

		// Initialize the device table.
		deviceTable = new DeviceTable();
		deviceTable.addListener(this);
		deviceTable.setDeviceList(deviceList);
		JScrollPane panelScrollingDevices = new JScrollPane(deviceTable);
		panelScrollingDevices.setBackground(Color.white);
		panelScrollingDevices.getViewport().setBackground(Color.white);
		panelScrollingDevices.setBorder(BorderFactory.createLineBorder(Color.black));
		panelDevices.add(panelScrollingDevices, BorderLayout.CENTER);

		// Setup the split pane to contain the filters panel and devices panel
		verticalSplitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panelFilters, panelDevices);
		verticalSplitter.setOneTouchExpandable(true);
		// The 150-pixel dividers are only defaults. loadProfile replaces both positions with
		// stored values.
		verticalSplitter.setDividerLocation(150);

		// Setup a split pane to contain the groups panel and filters/devices panel
		horizontalSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelGroup, verticalSplitter);
		horizontalSplitter.setOneTouchExpandable(false);
		horizontalSplitter.setDividerLocation(150);

		// Add components to the content's center
		getContentPane().add(horizontalSplitter, BorderLayout.CENTER);

		// Setup the status panel
		statusPanel = new StatusPanel();
		String sUrl = Connectware.getConnectware().getConnection().getUrl().toExternalForm();
		// The tooltip shows the server's full URL, and the tray icon is built from the same URL
		// string.
		statusPanel.setToolTipText("Digi Connectware Server: " + sUrl);
		URL url = Connectware.getConnectware().getConnection().getUrl();
		SecureAccessIcon iconSecureAccess = new SecureAccessIcon(url.toExternalForm());
		statusPanel.addTrayComponent(iconSecureAccess);
		getContentPane().add(statusPanel, BorderLayout.SOUTH);

		// Listen for device and group changes (editing)
		Connectware.getConnectware().getDeviceManager().addListener(this);
		Connectware.getConnectware().getGroupManager().addListener(this);

		// Load the GUI profile settings (window location, size, etc).
		loadProfile();

		// Listen to events that cause us to write the GUI profile settings.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				saveProfile();
			}
		});

		// The auto refresh switch and timeout are read the same way as in viewOptions, again using
		// 600 when the stored timeout is zero or less.
		boolean bEnable = ConfigSettings.getBoolean("GeneralSettings", "AutoRefreshState");
		int i = ConfigSettings.getInteger("GeneralSettings", "AutoRefreshTimeout");
		if (i <= 0)
			i = 600;

		managementThread = new ManagementThread(statusPanel);

		managementThread.setState(bEnable);
		if (bEnable)
			managementThread.setTimeout(i);

		managementThread.start();
		
		// Without auto refresh, load the data once at startup.
		if (!bEnable)
			managementThread.refresh();
	}

	/**
	 * Empty hook called by the constructor before setupLayout, when no component field has been
	 * assigned yet.
	 */
	protected void initialize()
	{
	}
}
