package com.pelviza.config.ui;

import com.pelviza.config.util.ConfigResource;
import com.pelviza.config.util.ConfigSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/** 
 * <code>CommonDialog</code>
 *
 * <BR><p><b><u>CommonDialog</u></b></p>
 *
 * A common dialog GUI component.
 */
public class CommonDialog extends BaseDialog {

	// Variables.
	private String		heading			= null;
	private String		subheading		= null;

	// Panels
	private JPanel		actionPane		= null; // Main action pane.
	private JPanel		buttonPane		= null; // Dialog's button pane.
	private JPanel		titlePane		= null; // Dialog's title panel, including a heading and subheading.
	private JLabel		headingLabel	= null; // Dialog's heading label.
	private JLabel		subheadingLabel	= null; // Dialog's subheading label.
	private JPanel		informationPane	= null; // Extra information panel.




	/** 
	 * Creates a new <code>CommonDialog</code> object with specified <code>Dialog</code> parent
	 * and title.
	 *
	 * @param parent Parent <code>Dialog</code>.
	 * @param title The dialog's title.
	 *
	 * @see BaseDialog
	 */
	public CommonDialog(Dialog parent, String title) {
		// The label fields are still null when setHeading and setSubHeading run below, so they
		// only store the keys; setupLayout then builds the labels from those stored keys.
		super(parent, title);

		// Initialization.
		initialize();

		// Set the dialogs heading and subheading text.
		setHeading(title+"Heading");
		// The title is used as a resource key prefix: a title of "Open" gives the keys
		// "OpenHeading" and "OpenSubHeading".
		setSubHeading(title+"SubHeading");

		// Layout the dialog.
		setupLayout();
	}

	/** 
	 * Creates a new <code>CommonDialog</code> object with specified <code>Frame</code> parent
	 * and title.
	 *
	 * @param parent Parent <code>Frame</code>.
	 * @param title The dialog's title.
	 *
	 * @see BaseDialog
	 */
	public CommonDialog(Frame parent, String title) {
		// Same order as the Dialog constructor: initialize, store the heading keys, then build the
		// layout that reads them.
		super(parent, title);

		// Initialization.
		initialize();

		// Set the dialogs heading and subheading text.
		setHeading(title+"Heading");
		setSubHeading(title+"SubHeading");

		// Layout the dialog.
		setupLayout();
	}

	/** 
	 * Gets the dialog's heading text.
	 *
	 * @return The dialogs heading text.
	 */
	public String getHeading() {
		return heading;
	}

	/** 
	 * Sets the dialog's heading text.
	 *
	 * @param heading The new dialog's heading text.
	 *
	 * @see #getHeading()
	 */
	public void setHeading(String heading) {
		// Before setupLayout has run, only the key is stored; after it, the label text is looked
		// up again at once.
		this.heading = heading;
		if (headingLabel != null)
			headingLabel.setText(ConfigResource.getUiRbString(heading));
	}

	/** 
	 * Gets the dialog's subheading text.
	 *
	 * @return The dialogs subheading text.
	 */
	public String getSubHeading() {
		return subheading;
	}

	/** 
	 * Sets the dialog's subheading text.
	 *
	 * @param subheading The new dialog's subheading text.
	 *
	 * @see #getSubHeading()
	 */
	public void setSubHeading(String subheading) {
		this.subheading = subheading;
		if (subheadingLabel != null)
			subheadingLabel.setText(ConfigResource.getUiRbString(subheading));
	}

	/**
	 * Returns this <code>CommonDialog</code>'s action pane. The action pane is
	 * needed to add other pane to the dialog. This pane is contained in any
	 * dialog, no matter if it has tabs or not. This pane is where all that
	 * is dialog type specific is.
	 *
	 * @return The dialog's action pane.
	 */
	public Container getActionPane() {
		// Null until setupLayout has run at the end of the constructor.
		return actionPane;
	}

	/**
	 * Returns this <code>CommonDialog</code>'s button pane. The button pane is
	 * needed to add more buttons to the ones currently available.
	 *
	 * @return The dialog's button pane.
	 */
	public Container getButtonPane() {
		return buttonPane;
	}

	/**
	 * Returns this <code>CommonDialog</code>'s title pane.
	 *
	 * @return The dialog's title panel.
	 */
	protected Container getTitlePane() {
		return titlePane;
	}

	/**
	 * Returns this <code>CommonDialog</code>'s heading label.
	 *
	 * @return The dialog's heading label.
	 */
	protected JLabel getHeadingLabel() {
		return headingLabel;
	}

	/**
	 * Returns this <code>CommonDialog</code>'s subheading label.
	 *
	 * @return The dialog's subheading label.
	 */
	protected JLabel getSubHeadingLabel() {
		return subheadingLabel;
	}

	/**
	 * Returns this <code>CommonDialog</code>'s information pane.
	 *
	 * @return The dialog's information pane.
	 *
	 * @see #getTitlePane()
	 */
	protected Container getInformationPane() {
		return informationPane;
	}

	/**
	 * Loads the dialog's settings from the specified profile.
	 *
	 * @param profile The name of the profile to load the dialog's settings from.
	 */
	protected void loadProfile(String profile) {

		// Do not forget to call the parent first.
		super.loadProfile(profile);

		// Retrieve dialog size and set it if not null.
		Dimension size = ConfigSettings.getDimension(profile, "Size");
		// A profile with no stored size or location leaves the dialog as it was.
		if (size != null)
			this.setSize(size);

		// Retrieve dialog location and set it if not null.
		Point location = ConfigSettings.getPoint(profile, "Location");
		if (location != null)
			this.setLocation(location);

		// Retrieve font information from profile.
		Font font;
		Color background;
		Color foreground;
		// Each value is read from the profile with the "CommonDialog" entries as the second lookup
		// pair, and a null result leaves the layout default in place.
		font = ConfigSettings.getFont(profile, "HeadingFont", "CommonDialog", "HeadingFont");
		background = ConfigSettings.getColor(profile, "HeadingBackground", "CommonDialog", "HeadingBackground");
		foreground = ConfigSettings.getColor(profile, "HeadingForeground", "CommonDialog", "HeadingForeground");
		Font subfont;
		Color subbackground;
		Color subforeground;
		subfont = ConfigSettings.getFont(profile, "SubHeadingFont", "CommonDialog", "SubHeadingFont");
		subbackground = ConfigSettings.getColor(profile, "SubHeadingBackground", "CommonDialog", "SubHeadingBackground");
		subforeground = ConfigSettings.getColor(profile, "SubHeadingForeground", "CommonDialog", "SubHeadingForeground");

		// And set the values.
		if (foreground != null)
			titlePane.setForeground(foreground);
		if (background != null)
			titlePane.setBackground(background);
		if (font != null)
			headingLabel.setFont(font);
		// The heading label gets the same foreground and background as the title pane so that the
		// opaque label blends with the pane behind it.
		if (foreground != null)
			headingLabel.setForeground(foreground);
		if (background != null)
			headingLabel.setBackground(background);
		// The subheading takes its own font and colours, independent of the heading.
		if (subfont != null)
			subheadingLabel.setFont(subfont);
		if (subforeground != null)
			subheadingLabel.setForeground(subforeground);
		if (subbackground != null)
			subheadingLabel.setBackground(subbackground);
	}

	/**
	 * Saves the dialog's settings to the specified profile.
	 *
	 * @param profile The name of the profile to save the dialog's settings to.
	 */
	protected void saveProfile(String profile) {

		// Do not forget to call the parent first.
		super.saveProfile(profile);

		// Save location and size.
		ConfigSettings.setPoint(profile, "Location", this.getLocation());
		// Location and size are the only values written back; fonts and colours are read here but
		// never saved.
		ConfigSettings.setDimension(profile, "Size", this.getSize());
	}

	/**
	 * Setup the GUI layout.
	 */
	private void setupLayout() {
		Container container = this.getContentPane();
		JPanel panel = null;
		Font font = null;

		// Set proper layout for the dialog's content pane.
		container.setLayout(new BorderLayout());

		// Create the main title panel.
		panel = new JPanel();
		panel.setLayout(new BorderLayout());

		// Prepare the title pane.
		titlePane = new JPanel();
		titlePane.setLayout(new BorderLayout());
		// The pane is opaque so the dark background set here is actually painted.
		titlePane.setOpaque(true);
		titlePane.setForeground(Color.white);
		titlePane.setBackground(new Color(0, 0, 128));
		titlePane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

		// Title label.
		headingLabel = new JLabel(getResource(getHeading()));
		// Both labels are opaque with the same colours as the pane, so the title block is one
		// solid band; loadProfile can override these.
		headingLabel.setOpaque(true);
		headingLabel.setForeground(Color.white);
		headingLabel.setBackground(new Color(0, 0, 128));
		font = headingLabel.getFont();
		// Keeps the look-and-feel font family and changes only the style and size: bold 18 for the
		// heading, plain 12 for the subheading below.
		headingLabel.setFont(new Font(font.getFamily(), Font.BOLD, 18));
		titlePane.add(headingLabel, BorderLayout.NORTH);

		// Subtitle label.
		subheadingLabel = new JLabel(getResource(getSubHeading()));
		subheadingLabel.setOpaque(true);
		subheadingLabel.setForeground(Color.white);
		subheadingLabel.setBackground(new Color(0, 0, 128));
		font = subheadingLabel.getFont();
		subheadingLabel.setFont(new Font(font.getFamily(), Font.PLAIN, 12));
		titlePane.add(subheadingLabel, BorderLayout.SOUTH);

		// Title on top, the information pane in the middle, and a separator below, all inside one
		// panel placed at the north of the dialog.
		panel.add(titlePane, BorderLayout.NORTH);

		// Left empty here; subclasses fill it through getInformationPane.
		informationPane = new JPanel();
		informationPane.setLayout(new BorderLayout());

		panel.add(informationPane, BorderLayout.CENTER);

		// Add a separator line.
		panel.add(new JSeparator(), BorderLayout.SOUTH);

		// Add the title pane to the top of the dialog.
		container.add(panel, BorderLayout.NORTH);

		// Add action subpanel containing all components of this dialog window.
		// The action subpanel is an available resources for the inherited classes.
		actionPane = new JPanel();
		actionPane.setLayout(new BorderLayout());
		actionPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		// Content that subclasses add through getActionPane takes the centre region and so gets
		// the space left over.
		container.add(actionPane, BorderLayout.CENTER);

		// Create the (initially empty) button panel area.
		Box box = Box.createVerticalBox();

		// Add a separator line.
		box.add(new JSeparator());

		// Buttons are aligned left with a 10-pixel horizontal gap; the border adds 10 pixels above
		// and below.
		buttonPane = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
		buttonPane.setBorder(BorderFactory.createEmptyBorder(10,0,10,0));

		// Add the panels to the bottom of the dialog window.
		box.add(buttonPane);
		// The separator is stacked above the buttons in a vertical box placed in the south region.
		container.add(box, BorderLayout.SOUTH);
	}

	/**
	 * Initialization function.
	 */
	protected void initialize() {
		// Called from the constructors before anything is laid out, so every field starts out
		// null.
		heading			= null;
		subheading		= null;

		// Panels
		actionPane		= null;
		buttonPane		= null;
		titlePane		= null;

		// Labels
		headingLabel	= null;
		subheadingLabel	= null;

		informationPane	= null;
	}
}
