package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandImpl;
import com.pelviza.config.core.Device;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.DeviceRegistry;
import com.pelviza.config.core.Group;
import com.pelviza.config.util.ConfigResource;
import com.pelviza.config.util.ConfigSettings;
import com.pelviza.config.util.SystemLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal window that shows one view at a time (a ConfigView, created by class
 * name) on a target device, device list or group: a heading naming the target,
 * a navigation panel with the window's views, and the view's heading, content
 * and buttons, with Help and Close. A device list of one device is shown as
 * that device. Its title is the resource &lt;name&gt;Title; its size and
 * location are kept in the &lt;name&gt; profile, its colours come from the
 * CommonWindow profile.
 */
abstract class BaseWindow extends JDialog
{
	/**
	 * The views of each window: window name, action key, view class. The menus
	 * of the device management window offer the same ones.
	 */
	private static final String[][] VIEWS = {
		{ "ConfigWindow", "Overview", "com.pelviza.config.ui.HomeView" },
		{ "ConfigWindow", "Network", "com.pelviza.config.ui.NetworkView" },
		{ "ConfigWindow", "Mobile", "com.pelviza.config.ui.MobileView" },
		{ "ConfigWindow", "Serial", "com.pelviza.config.ui.SerialView" },
		{ "ConfigWindow", "Gpio", "com.pelviza.config.ui.GpioView" },
		{ "ConfigWindow", "Alarms", "com.pelviza.config.ui.AlarmGpioView" },
		{ "ConfigWindow", "System", "com.pelviza.config.ui.SystemView" },
		{ "ConfigWindow", "RemoteMgmt", "com.pelviza.config.ui.ConnectwareView" },
		{ "ConfigWindow", "Security", "com.pelviza.config.ui.SecurityView" },
		{ "ReportWindow", "Overview", "com.pelviza.config.ui.HomeView" },
		{ "ReportWindow", "DeviceInfo", "com.pelviza.config.ui.GeneralInfoView" },
		{ "ReportWindow", "GpioInfo", "com.pelviza.config.ui.GpioStateView" },
		{ "ReportWindow", "SerialInfo", "com.pelviza.config.ui.SerialStatisticsView" },
		{ "ReportWindow", "NetworkInfo", "com.pelviza.config.ui.NetworkStatisticsView" },
		{ "ReportWindow", "MobileInfo", "com.pelviza.config.ui.MobileStatisticsView" },
		{ "ReportWindow", "ConnectionStatus", "com.pelviza.config.ui.ConnectionSummaryView" },
		{ "ReportWindow", "ConnectionReports", "com.pelviza.config.ui.ConnectionReportView" },
		{ "ReportWindow", "SessionReports", "com.pelviza.config.ui.SessionReportView" },
	};

	private String name;
	private ActionCommandImpl target;
	private ConfigView currentView;
	private JPanel viewPanel;
	private ArrayList viewActions = new ArrayList();

	protected BaseWindow(Frame owner, String name, Device target)
	{
		this(owner, name, (ActionCommandImpl)target);
	}

	protected BaseWindow(Frame owner, String name, DeviceList target)
	{
		// An empty list stays a list, and the heading then shows zero devices.
		this(owner, name, (target.size() == 1) ? (ActionCommandImpl)target.get(0) : target);
	}

	protected BaseWindow(Frame owner, String name, Group target)
	{
		this(owner, name, (ActionCommandImpl)target);
	}

	private BaseWindow(Frame owner, String name, ActionCommandImpl target)
	{
		// Modal: setVisible in run blocks until the window is disposed.
		super(owner, true);
		this.name = name;
		this.target = target;
		setTitle(ConfigResource.getUiRbString(name + "Title"));
		// The close box goes through doClose, so the current view can refuse, and size and
		// location get saved.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				doClose();
			}
		});
		viewPanel = new JPanel(new BorderLayout());
		getContentPane().setLayout(new BorderLayout());
		// name and target must be set before this, since the heading and navigation read both.
		getContentPane().add(createHeading(), BorderLayout.NORTH);
		getContentPane().add(createNavigation(), BorderLayout.WEST);
		getContentPane().add(viewPanel, BorderLayout.CENTER);
	}

	/**
	 * Shows the window's first view.
	 */
	public abstract void showHomeView();

	/**
	 * Replaces the current view by a new view of the class; the current view may
	 * refuse to be left.
	 */
	public void showView(String viewClassName)
	{
		// When the current view refuses, it stays shown.
		if (currentView != null && !currentView.deactivate())
			return;
		try {
			// The class needs a public no-argument constructor; on any failure the panel is left
			// as it was and currentView is unchanged.
			ConfigView view = (ConfigView) Class.forName(viewClassName).newInstance();
			view.setWindow(this);
			view.setTarget(target);
			// Assigned only after setWindow and setTarget have succeeded.
			currentView = view;
		}
		catch (Exception e) {
			SystemLog.debug("BaseWindow.showView - unable to show " + viewClassName, e);
			return;
		}

		viewPanel.removeAll();
		Component heading = currentView.getViewHeading();
		if (heading != null)
			viewPanel.add(heading, BorderLayout.NORTH);
		viewPanel.add(new JScrollPane(currentView.getViewContent()), BorderLayout.CENTER);

		Box buttons = Box.createHorizontalBox();
		buttons.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		Component viewButtons = currentView.getViewButtons();
		if (viewButtons != null)
			buttons.add(viewButtons);
		buttons.add(Box.createHorizontalGlue());
		// When an action cannot be built, the Help and Close buttons are left out without notice.
		try {
			buttons.add(new JButton(new ConfigAction("ViewHelp", this, "doViewHelp")));
			buttons.add(Box.createHorizontalStrut(10));
			buttons.add(new JButton(new ConfigAction("Close", this, "doClose")));
		}
		catch (Exception ignore) {}
		viewPanel.add(buttons, BorderLayout.SOUTH);

		// The view is activated once its components are in place; the panel may already be
		// visible, so it is laid out and repainted again.
		currentView.activate();
		viewPanel.revalidate();
		viewPanel.repaint();
	}

	/**
	 * Returns the view shown now (null before the first).
	 */
	public ConfigView getCurrentView()
	{
		return currentView;
	}

	/**
	 * Returns the actions that show this window's views on its target
	 * (ConfigActions whose argument is the view class).
	 */
	public ArrayList getViewActions()
	{
		return viewActions;
	}

	public void doViewHelp()
	{
		if (currentView instanceof ConfigViewImpl)
			((ConfigViewImpl)currentView).doViewHelp();
	}

	/**
	 * Closes the window, unless the current view refuses to be left.
	 */
	public void doClose()
	{
		if (currentView != null && !currentView.deactivate())
			return;
		// Location and size are saved only when the window really closes.
		ConfigSettings.setPoint(name, "Location", getLocation());
		ConfigSettings.setDimension(name, "Size", getSize());
		dispose();
	}

	/**
	 * Shows the window until it is closed.
	 */
	public void run()
	{
		// pack gives the preferred size and the owner gives the position; saved values then
		// replace them.
		pack();
		setLocationRelativeTo(getOwner());
		Dimension size = ConfigSettings.getDimension(name, "Size");
		if (size != null)
			setSize(size);
		Point location = ConfigSettings.getPoint(name, "Location");
		if (location != null)
			setLocation(location);
		setVisible(true);
	}

	/**
	 * The heading names the target: the device ID, the group name, or the number of devices.
	 */
	private Component createHeading()
	{
		String text;
		// Any target other than a Device or Group is taken to be a DeviceList.
		if (target instanceof Device)
			text = ((Device)target).getDeviceID();
		else if (target instanceof Group)
			text = ((Group)target).getName();
		else
			text = ConfigResource.getUiRbString("BaseWindowDevices", new Object[] { new Integer(((DeviceList)target).size()) });
		JLabel heading = new JLabel(text);
		heading.setOpaque(true);
		heading.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		Color foreground = ConfigSettings.getColor(name, "HeadingForeground", "CommonWindow", "HeadingForeground");
		Color background = ConfigSettings.getColor(name, "HeadingBackground", "CommonWindow", "HeadingBackground");
		// A null colour leaves the default.
		if (foreground != null)
			heading.setForeground(foreground);
		if (background != null)
			heading.setBackground(background);
		return heading;
	}

	/**
	 * The navigation panel links the window's views that the target's registry allows,
	 * as the device management window's menus do.
	 */
	private Component createNavigation()
	{
		JMenu menu = new JMenu();
		for (int i = 0; i < VIEWS.length; i++) {
			// Rows of other windows are skipped; the order of VIEWS gives the order of the entries
			// and of viewActions.
			if (!VIEWS[i][0].equals(name) || !isViewAllowed(VIEWS[i][2]))
				continue;
			try {
				// The action calls showView with the view class name as its argument.
				ConfigAction action = new ConfigAction(VIEWS[i][1], this, "showView", VIEWS[i][2]);
				viewActions.add(action);
				menu.add(action);
			}
			catch (Exception e) {
				SystemLog.debug("BaseWindow - no action for " + VIEWS[i][2], e);
			}
		}
		NavigationPanel navigation = new SectionNavigationPanel();
		navigation.updateNavigation(menu);
		Color background = ConfigSettings.getColor(name, "NavigationBackground", "CommonWindow", "NavigationBackground");
		if (background != null)
			navigation.setBackground(background);
		Dimension size = navigation.getPreferredSize();
		int width = ConfigSettings.getInteger("CommonWindow", "NavigationWidth");
		// At least NavigationWidth wide, or wider when the entries need it.
		navigation.setPreferredSize(new Dimension(Math.max(width, size.width), size.height));
		return navigation;
	}

	private boolean isViewAllowed(String viewClassName)
	{
		DeviceRegistry registry = target.getDeviceRegistry();
		// The simple class name, e.g. "com.pelviza.config.ui.GpioView" gives "GpioView"; a name
		// without a dot is kept whole.
		String view = viewClassName.substring(viewClassName.lastIndexOf('.') + 1);
		if (view.equals("MobileView") || view.equals("MobileStatisticsView"))
			return registry.isCellularEnabled();
		if (view.equals("SerialView") || view.equals("SerialStatisticsView"))
			return registry.getSerialPortCount() > 0;
		if (view.equals("GpioView") || view.equals("GpioStateView"))
			return registry.isGPIOEnabled() && (registry.getGPIOPinCount() > 0);
		if (view.equals("AlarmGpioView"))
			return registry.getAlarmCount() > 0;
		if (view.equals("ConnectwareView"))
			return registry.isConnectwareEnabled();
		// Views not named above are always allowed.
		return true;
	}
}
