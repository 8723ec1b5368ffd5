/*
 * A dialog that lists log messages in one pane and shows the selected entry's details in another,
 * split either side by side or top over bottom. The constructor builds the menus and then the
 * content. run() sizes, centres and shows the dialog, restoring a saved profile first and saving
 * it again on closing. Each menu entry is a ConfigAction given this dialog, a method name and
 * sometimes a string argument. Those strings are the same ones setLayout and setMinimumSeverity
 * parse and saveProfile writes. Whenever the severity changes, the radio items are re-selected
 * from messagePane's current level so the menus always match the pane.
 */
package com.pelviza.config.ui;

import com.pelviza.config.util.ConfigResource;
import com.pelviza.config.util.ConfigSettings;
import com.pelviza.config.util.SystemLogEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;

/**
 * Package-private dialog whose two panes are created once and then moved into a freshly built
 * splitter whenever the layout changes.
 */
@SuppressWarnings("serial")
class MessageWindow extends JDialog
{
	public static final int SIDE_BY_SIDE = 0;
	public static final int TOP_AND_BOTTOM = 1;
	
	/**
	 * Holds SIDE_BY_SIDE or TOP_AND_BOTTOM as last passed to setupContent; initialize sets it to
	 * -1, which matches neither, so saveProfile then writes no WindowLayout.
	 */
	int layout;
	
	/**
	 * Only mainContent lives for the whole dialog; splitter and both title labels are replaced
	 * with new objects on every setupContent call.
	 */
	JPanel mainContent = null;
	JSplitPane splitter = null;
	JLabel detailsTitle = null;
	JLabel messagesTitle = null;

	/**
	 * Created on the first setupContent call and reused afterwards, so the message list and the
	 * shown entry survive a layout switch.
	 */
	MessagePane messagePane = null;
	MessageDetailsPane detailsPane = null;
	
	/**
	 * Built in setupMenus and shared by the menu bar items and by every popup that showMessageMenu
	 * builds.
	 */
	ConfigAction actionClear = null;
	ConfigAction actionRefresh = null;
	ConfigAction actionFatal = null;
	ConfigAction actionError = null;
	ConfigAction actionWarning = null;
	ConfigAction actionInfo = null;
	ConfigAction actionDebug = null;
	
	/**
	 * Menu bar radio items in one ButtonGroup; setMinimumSeverity selects the one matching
	 * messagePane's level.
	 */
	JRadioButtonMenuItem fatalMenu = null;
	JRadioButtonMenuItem errorMenu = null;
	JRadioButtonMenuItem warningMenu = null;
	JRadioButtonMenuItem infoMenu = null;
	JRadioButtonMenuItem debugMenu = null;

	JRadioButtonMenuItem sideBySideMenu = null;
	JRadioButtonMenuItem topAndBottomMenu = null;
	
	
	/**
	 * Non-modal variant.
	 */
	public MessageWindow(Frame owner)
	{
		this(owner, false);
	}
	
	public MessageWindow(Frame owner, boolean modal)
	{
		// The title comes from the UI resource bundle; setupLayout can only run after super has
		// created the dialog.
		super(owner, ConfigResource.getUiRbString("MessageWindowTitle"), modal);
		
		setupLayout();
	}
	
	public void clearMessages()
	{
		messagePane.clearMessages();
	}
	
	public void refreshMessages()
	{
		messagePane.refreshMessages();
	}

	/**
	 * Overload taking a name, distinct from setLayout(LayoutManager). The match ignores case, so
	 * "top_and_bottom" gives TOP_AND_BOTTOM; any other text returns with nothing changed, and a
	 * null argument throws NullPointerException.
	 */
	public void setLayout(String layoutString)
	{
		int newLayout;
		
		if (layoutString.equalsIgnoreCase("SIDE_BY_SIDE"))
			newLayout = SIDE_BY_SIDE;
		else if (layoutString.equalsIgnoreCase("TOP_AND_BOTTOM"))
			newLayout = TOP_AND_BOTTOM;
		else
			return;
		
		setupContent(newLayout);
		
		// The content pane was just emptied and refilled, so it must be validated again for the
		// new splitter to be laid out in an already visible dialog.
		getContentPane().validate();

		if (newLayout == SIDE_BY_SIDE)
			sideBySideMenu.setSelected(true);
		else if (newLayout == TOP_AND_BOTTOM)
			topAndBottomMenu.setSelected(true);
	}
	
	// Severity levels: 4 = fatal, 3 = error, 2 = warning, 1 = information, 0 = debug
	public void setMinimumSeverity(String severity)
	{
		// An unrecognised string leaves the pane's level alone, but the radio items below are
		// still re-synced to whatever level the pane holds.
		if (severity.equalsIgnoreCase("MSG_LEVEL_FATAL"))
			messagePane.setMinimumSeverity(SystemLogEntry.MSG_LEVEL_FATAL);
		else if (severity.equalsIgnoreCase("MSG_LEVEL_ERROR"))
			messagePane.setMinimumSeverity(SystemLogEntry.MSG_LEVEL_ERROR);
		else if (severity.equalsIgnoreCase("MSG_LEVEL_WARNING"))
			messagePane.setMinimumSeverity(SystemLogEntry.MSG_LEVEL_WARNING);
		else if (severity.equalsIgnoreCase("MSG_LEVEL_INFORMATION"))
			messagePane.setMinimumSeverity(SystemLogEntry.MSG_LEVEL_INFORMATION);
		else if (severity.equalsIgnoreCase("MSG_LEVEL_DEBUG"))
			messagePane.setMinimumSeverity(SystemLogEntry.MSG_LEVEL_DEBUG);

		int level = messagePane.getMinimumSeverity();

		if (level == SystemLogEntry.MSG_LEVEL_FATAL)
			fatalMenu.setSelected(true);
		else if (level == SystemLogEntry.MSG_LEVEL_ERROR)
			errorMenu.setSelected(true);
		else if (level == SystemLogEntry.MSG_LEVEL_WARNING)
			warningMenu.setSelected(true);
		else if (level == SystemLogEntry.MSG_LEVEL_INFORMATION)
			infoMenu.setSelected(true);
		else if (level == SystemLogEntry.MSG_LEVEL_DEBUG)
			debugMenu.setSelected(true);
	}
	
	/**
	 * The order matters: pack gives a default size, centring on the owner gives a default
	 * position, and loadProfile then overrides either one only if a stored value exists.
	 */
	public void run()
	{
		setPreferredSize();
		
		setLocationRelativeTo(getOwner());
		
		loadProfile("MessageWindow");
		
		// Saves under the same profile name that loadProfile read, so the next run restores this
		// state.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent w)
			{
				saveProfile("MessageWindow");
			}
		});
		
		setVisible(true);
	}
	
	protected void setMessageEntry(SystemLogEntry message)
	{
		detailsPane.setMessageEntry(message);
	}

	/**
	 * A new popup is built on every call. Its radio items are new objects over the shared actions,
	 * so they are pre-selected here from the pane's level and given their own group. x and y are
	 * in messagePane's coordinates.
	 */
	protected void showMessageMenu(int x, int y)
	{
		JMenuItem menuClear = new JMenuItem(actionClear);
		JMenuItem menuRefresh = new JMenuItem(actionRefresh);
		
		JRadioButtonMenuItem menuFatal = new JRadioButtonMenuItem(actionFatal);
		JRadioButtonMenuItem menuError = new JRadioButtonMenuItem(actionError);
		JRadioButtonMenuItem menuWarning = new JRadioButtonMenuItem(actionWarning);
		JRadioButtonMenuItem menuInfo = new JRadioButtonMenuItem(actionInfo);
		JRadioButtonMenuItem menuDebug = new JRadioButtonMenuItem(actionDebug);

		int level = messagePane.getMinimumSeverity();

		if (level == SystemLogEntry.MSG_LEVEL_FATAL)
			menuFatal.setSelected(true);
		else if (level == SystemLogEntry.MSG_LEVEL_ERROR)
			menuError.setSelected(true);
		else if (level == SystemLogEntry.MSG_LEVEL_WARNING)
			menuWarning.setSelected(true);
		else if (level == SystemLogEntry.MSG_LEVEL_INFORMATION)
			menuInfo.setSelected(true);
		else if (level == SystemLogEntry.MSG_LEVEL_DEBUG)
			menuDebug.setSelected(true);

		ButtonGroup group = new ButtonGroup();
		
		group.add(menuFatal);
		group.add(menuError);
		group.add(menuWarning);
		group.add(menuInfo);
		group.add(menuDebug);
		
		JMenu subMenu = new JMenu(ConfigResource.getUiRbString("MinimumSeverityMenu"));
		subMenu.setToolTipText(ConfigResource.getUiRbString("MinimumSeverityTip"));
		// charAt(0) takes the first character of the resource string as the mnemonic; an empty
		// string would throw here.
		subMenu.setMnemonic(ConfigResource.getUiRbString("MinimumSeverityMnemonic").charAt(0));

		subMenu.add(menuFatal);
		subMenu.add(menuError);
		subMenu.add(menuWarning);
		subMenu.add(menuInfo);
		subMenu.add(menuDebug);
		
		
		JPopupMenu popup = new JPopupMenu();
		
		popup.add(menuClear);
		popup.add(menuRefresh);
		
		popup.addSeparator();

		popup.add(subMenu);
		
		popup.show(messagePane, x, y);
	}
	
	/**
	 * Each stored value is optional: a null size, point, font or colour leaves the current one in
	 * place.
	 */
	protected void loadProfile(String profile)
	{
		Dimension dim = ConfigSettings.getDimension(profile, "Size");
		
		if (dim != null)
			setSize(dim);
		
		Point pos = ConfigSettings.getPoint(profile, "Location");
		
		if (pos != null)
			setLocation(pos);
		
		Font font;
		Color backColor;
		Color foreColor;

		font = ConfigSettings.getFont(profile, "MessageHeadingFont");
		backColor = ConfigSettings.getColor(profile, "MessageHeadingBackground");
		foreColor = ConfigSettings.getColor(profile, "MessageHeadingForeground");
		
		if (font != null)
			messagesTitle.setFont(font);
		
		if (foreColor != null)
			messagesTitle.setForeground(foreColor);
		
		if (backColor != null)
			messagesTitle.setBackground(backColor);
		
		font = ConfigSettings.getFont(profile, "DetailHeadingFont");
		backColor = ConfigSettings.getColor(profile, "DetailHeadingBackground");
		foreColor = ConfigSettings.getColor(profile, "DetailHeadingForeground");
		
		if (font != null)
			detailsTitle.setFont(font);
		
		if (foreColor != null)
			detailsTitle.setForeground(foreColor);
		
		if (backColor != null)
			detailsTitle.setBackground(backColor);
		
		int size = ConfigSettings.getInteger(profile, "MessagePanelSize");
		
		// The integer is applied without a null check, whatever ConfigSettings returns for a
		// missing key.
		splitter.setDividerLocation(size);
		
		// With no stored values the defaults apply, so a first run switches from the constructor's
		// side-by-side layout to top-and-bottom and lowers the level from fatal to information.
		setLayout(ConfigSettings.getProperty(profile, "WindowLayout", "TOP_AND_BOTTOM"));
		
		setMinimumSeverity(ConfigSettings.getProperty(profile, "MinimumSeverity", "MSG_LEVEL_INFORMATION"));
	}
	
	/**
	 * Writes the reverse of what loadProfile reads, using the same keys and names, so a save
	 * followed by a load round-trips position, size, divider, layout and severity.
	 */
	protected void saveProfile(String profile)
	{
		ConfigSettings.setPoint(profile, "Location", getLocation());
		ConfigSettings.setDimension(profile, "Size", getSize());
		ConfigSettings.setInteger(profile, "MessagePanelSize", splitter.getDividerLocation());
		
		String layoutString = null;
		
		if (layout == SIDE_BY_SIDE)
			layoutString = "SIDE_BY_SIDE";
		else if (layout == TOP_AND_BOTTOM)
			layoutString = "TOP_AND_BOTTOM";
		
		// A layout of -1 or any other unmatched value writes nothing and keeps the previously
		// stored setting.
		if (layoutString != null)
			ConfigSettings.setProperty(profile, "WindowLayout", layoutString);
		
		// The variable is reused to hold the severity name.
		layoutString = null;
		
		int level = messagePane.getMinimumSeverity();
		
		if (level == SystemLogEntry.MSG_LEVEL_FATAL)
			layoutString = "MSG_LEVEL_FATAL";
		else if (level == SystemLogEntry.MSG_LEVEL_ERROR)
			layoutString = "MSG_LEVEL_ERROR";
		else if (level == SystemLogEntry.MSG_LEVEL_WARNING)
			layoutString = "MSG_LEVEL_WARNING";
		else if (level == SystemLogEntry.MSG_LEVEL_INFORMATION)
			layoutString = "MSG_LEVEL_INFORMATION";
		else if (level == SystemLogEntry.MSG_LEVEL_DEBUG)
			layoutString = "MSG_LEVEL_DEBUG";

		if (layoutString != null)
			ConfigSettings.setProperty(profile, "MinimumSeverity", layoutString);
	}
	
	/**
	 * Overload without arguments, unrelated to Component.setPreferredSize(Dimension); it packs to
	 * the components' preferred sizes.
	 */
	protected void setPreferredSize()
	{
		pack();
	}
	
	protected void setupMenus()
	{
		// Any exception, such as an empty mnemonic string, ends menu building at that point; no
		// menu bar is set and later fields such as the actions stay null.
		try {
			JMenu subMenu;
			ConfigAction action;
			
			JMenu menu = new JMenu(ConfigResource.getUiRbString("FileMenu"));
			menu.setToolTipText(ConfigResource.getUiRbString("FileTip"));
			menu.setMnemonic(ConfigResource.getUiRbString("FileMnemonic").charAt(0));

			menu.add(new ConfigAction("Exit", this, "dispose"));

			action = new ConfigAction("SideBySide", this, "setLayout", "SIDE_BY_SIDE");
			sideBySideMenu = new JRadioButtonMenuItem(action);
			
			action = new ConfigAction("TopAndBottom", this, "setLayout", "TOP_AND_BOTTOM");
			topAndBottomMenu = new JRadioButtonMenuItem(action);

			// Initial selections match the initial state: setupLayout starts side by side, and
			// setupContent gives a new messagePane the fatal level.
			sideBySideMenu.setSelected(true);
			
			ButtonGroup group = new ButtonGroup();
			
			group.add(sideBySideMenu);
			group.add(topAndBottomMenu);
			
			JMenu viewMenu = new JMenu(ConfigResource.getUiRbString("ViewMenu"));
			viewMenu.setToolTipText(ConfigResource.getUiRbString("ViewTip"));
			viewMenu.setMnemonic(ConfigResource.getUiRbString("VIewMnemonic").charAt(0));

			viewMenu.add(sideBySideMenu);
			viewMenu.add(topAndBottomMenu);
			
			
			// Clear and Refresh forward to messagePane; they are only invoked later from a menu,
			// so building them before messagePane exists is fine.
			actionClear = new ConfigAction("Clear", this, "clearMessages");
			actionRefresh = new ConfigAction("Refresh", this, "refreshMessages");
			
			
			actionFatal = new ConfigAction("Fatal", this, "setMinimumSeverity", "MSG_LEVEL_FATAL");
			actionError = new ConfigAction("Error", this, "setMinimumSeverity", "MSG_LEVEL_ERROR");
			actionWarning = new ConfigAction("Warning", this, "setMinimumSeverity", "MSG_LEVEL_WARNING");
			actionInfo = new ConfigAction("Information", this, "setMinimumSeverity", "MSG_LEVEL_INFORMATION");
			actionDebug = new ConfigAction("Debug", this, "setMinimumSeverity", "MSG_LEVEL_DEBUG");
			
			fatalMenu = new JRadioButtonMenuItem(actionFatal);
			errorMenu = new JRadioButtonMenuItem(actionError);
			warningMenu = new JRadioButtonMenuItem(actionWarning);
			infoMenu = new JRadioButtonMenuItem(actionInfo);
			debugMenu = new JRadioButtonMenuItem(actionDebug);
			
			fatalMenu.setSelected(true);
			
			ButtonGroup messageGroup = new ButtonGroup();
			
			messageGroup.add(fatalMenu);
			messageGroup.add(errorMenu);
			messageGroup.add(warningMenu);
			messageGroup.add(infoMenu);
			messageGroup.add(debugMenu);
			
			subMenu = new JMenu(ConfigResource.getUiRbString("MinimumSeverityMenu"));
			subMenu.setToolTipText(ConfigResource.getUiRbString("MinimumSeverityTip"));
			subMenu.setMnemonic(ConfigResource.getUiRbString("MinimumSeverityMnemonic").charAt(0));

			subMenu.add(fatalMenu);
			subMenu.add(errorMenu);
			subMenu.add(warningMenu);
			subMenu.add(infoMenu);
			subMenu.add(debugMenu);
			
			
			JMenu messageMenu = new JMenu(ConfigResource.getUiRbString("MessageMenu"));
			messageMenu.setToolTipText(ConfigResource.getUiRbString("MessageTip"));
			messageMenu.setMnemonic(ConfigResource.getUiRbString("MessageMnemonic").charAt(0));

			messageMenu.add(new JMenuItem(actionClear));
			messageMenu.add(new JMenuItem(actionRefresh));
			
			messageMenu.addSeparator();
			
			messageMenu.add(subMenu);

			JMenuBar menubar = new JMenuBar();
			
			menubar.add(menu);
			menubar.add(viewMenu);
			menubar.add(messageMenu);
			
			setJMenuBar(menubar);
		}
		catch (Exception exc) { }
	}
	
	/**
	 * Menus must be built before setupContent, because later setLayout and setMinimumSeverity
	 * calls select the radio items created there.
	 */
	protected void setupLayout()
	{
		setupMenus();

		getContentPane().setLayout(new BorderLayout());
		
		mainContent = new JPanel();
		
		setupContent(SIDE_BY_SIDE);
		
		getContentPane().add(mainContent, BorderLayout.CENTER);
		// The status panel is added once and sits outside mainContent, so layout switches leave it
		// untouched.
		getContentPane().add(new StatusPanel(), BorderLayout.SOUTH);
	}
	
	/**
	 * Stores the layout and rebuilds everything in mainContent except the two panes. Adding a
	 * reused pane to a new panel takes it out of its old parent.
	 */
	protected void setupContent(int layout)
	{
		this.layout = layout;
		
		mainContent.removeAll();
		
		JPanel messagesPanel = new JPanel();
		
		messagesPanel.setLayout(new BorderLayout());
		
		messagesTitle = new JLabel(ConfigResource.getUiRbString("MessageLogTitle"));
		
		messagesTitle.setOpaque(true);
		messagesTitle.setForeground(Color.white);
		// Default heading style: white bold 16-point text on dark blue with a 3 by 5 pixel
		// padding; loadProfile can restyle these labels.
		messagesTitle.setBackground(new Color(0, 0, 128));
		messagesTitle.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));

		Font f = messagesTitle.getFont();
		
		messagesTitle.setFont(new Font(f.getFamily(), Font.BOLD, 16));
		
		messagesPanel.add(messagesTitle, BorderLayout.NORTH);
		
		if (messagePane == null)
		{
			messagePane = new MessagePane(this);
			// Only a newly created pane gets the fatal level; on later calls the existing pane
			// keeps whatever level it has.
			messagePane.setMinimumSeverity(SystemLogEntry.MSG_LEVEL_FATAL);
		}
		
		messagesPanel.add(messagePane, BorderLayout.CENTER);
		
		
		JPanel detailsPanel = new JPanel();
		
		detailsPanel.setLayout(new BorderLayout());

		detailsTitle = new JLabel(ConfigResource.getUiRbString("MessageDetailTitle"));
		
		detailsTitle.setOpaque(true);
		detailsTitle.setForeground(Color.white);
		detailsTitle.setBackground(new Color(0, 0, 128));
		detailsTitle.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));

		f = detailsTitle.getFont();

		detailsTitle.setFont(new Font(f.getFamily(), Font.BOLD, 16));

		detailsPanel.add(detailsTitle, BorderLayout.NORTH);

		if (detailsPane == null)
			detailsPane = new MessageDetailsPane(this);

		detailsPanel.add(detailsPane, BorderLayout.CENTER);
		
		
		// SIDE_BY_SIDE puts messages left of details; every other value, including -1, stacks them
		// vertically.
		int orientation = (layout == SIDE_BY_SIDE ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT);
		
		splitter = new JSplitPane(orientation, messagesPanel, detailsPanel);
		
		// Every rebuild resets the divider to 150 pixels from the left or top edge.
		splitter.setDividerLocation(150);
		
		mainContent.setLayout(new BorderLayout());
		
		mainContent.add(splitter, BorderLayout.CENTER);
	}
	
	/**
	 * Dropping both panes makes the next setupContent create new ones; layout -1 matches neither
	 * constant.
	 */
	protected void initialize()
	{
		messagePane = null;
		detailsPane = null;
		
		layout = -1;
	}

}
