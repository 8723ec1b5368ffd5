package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandImpl;
import com.pelviza.config.core.Device;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.Group;
import com.pelviza.config.util.ConfigResource;
import com.pelviza.config.util.ConfigSettings;
import com.pelviza.config.util.SystemLog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal window that shows one view at a time (a ConfigView, created by class
 * name) on a target device, device list or group: the view's heading, content
 * and buttons, with Help and Close. Its title is the resource
 * &lt;name&gt;Title; its size and location are kept in the &lt;name&gt; profile.
 */
abstract class BaseWindow extends JDialog
{
	private String name;
	private ActionCommandImpl target;
	private ConfigView currentView;
	private JPanel viewPanel;

	protected BaseWindow(Frame owner, String name, Device target)
	{
		this(owner, name, (ActionCommandImpl)target);
	}

	protected BaseWindow(Frame owner, String name, DeviceList target)
	{
		this(owner, name, (ActionCommandImpl)target);
	}

	protected BaseWindow(Frame owner, String name, Group target)
	{
		this(owner, name, (ActionCommandImpl)target);
	}

	private BaseWindow(Frame owner, String name, ActionCommandImpl target)
	{
		super(owner, true);
		this.name = name;
		this.target = target;
		setTitle(ConfigResource.getUiRbString(name + "Title"));
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				doClose();
			}
		});
		viewPanel = new JPanel(new BorderLayout());
		getContentPane().setLayout(new BorderLayout());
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
		if (currentView != null && !currentView.deactivate())
			return;
		try {
			ConfigView view = (ConfigView) Class.forName(viewClassName).newInstance();
			view.setWindow(this);
			view.setTarget(target);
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
		viewPanel.add(currentView.getViewContent(), BorderLayout.CENTER);

		Box buttons = Box.createHorizontalBox();
		buttons.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		Component viewButtons = currentView.getViewButtons();
		if (viewButtons != null)
			buttons.add(viewButtons);
		buttons.add(Box.createHorizontalGlue());
		try {
			buttons.add(new JButton(new ConfigAction("ViewHelp", this, "doViewHelp")));
			buttons.add(Box.createHorizontalStrut(10));
			buttons.add(new JButton(new ConfigAction("Close", this, "doClose")));
		}
		catch (Exception ignore) {}
		viewPanel.add(buttons, BorderLayout.SOUTH);

		currentView.activate();
		viewPanel.revalidate();
		viewPanel.repaint();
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
		ConfigSettings.setPoint(name, "Location", getLocation());
		ConfigSettings.setDimension(name, "Size", getSize());
		dispose();
	}

	/**
	 * Shows the window until it is closed.
	 */
	public void run()
	{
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
}
