/*
 * Shows the application's version details from Version in a dialog. The constructor calls
 * initialize and then setupLayout. setupLayout fills a GridPanel with a logo, the version, an
 * optional internal release, a separator and, when a build date exists, its date and time, and
 * adds a Close button.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.Version;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.text.DateFormat;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;

/**
 * Simple dialog to display Application version information.
 *
 */
public class AboutDialog extends CommonDialog {
	public AboutDialog(Frame parent) {
		super(parent, "AboutDialog");

		initialize();
		setupLayout();
	}

	//////////////////////////////////////////////////////////////////
	// Protected Methods
	//////////////////////////////////////////////////////////////////

	protected void addField(GridPanel panel, String resource, int row) {
		JLabel lbl = null;

		lbl = new JLabel(getResource(resource));
		panel.add(lbl, row, 1, 2, 2);
		panel.setResizePolicy(lbl, 2);
		panel.setStretchFactor(lbl, 1.0, 0.0);
	}

	protected void addField(GridPanel panel, String resource,
		String value, int row)
	{
		JLabel lbl = null;

		// The resource label goes in column 2 and the value in column 3. Only the value label gets
		// the resize policy and horizontal stretch, so it takes any extra width.
		panel.add(new JLabel(getResource(resource)), row, 2);
		lbl = new JLabel(value);
		panel.add(lbl, row, 3);
		panel.setResizePolicy(lbl, 2);
		panel.setStretchFactor(lbl, 1.0, 0.0);
	}

	protected void setupLayout() {
		GridPanel gp;
		JLabel    lbl;
		JButton   button;
		JSeparator sepLine;

		gp = new GridPanel(0, 10);
		gp.addColumnSpacing(1, 10);

		// logo:
		lbl = new JLabel(getImage("AboutDialogLogo"));
		gp.add(lbl, 0, 8, 0, 1);
		gp.setAlignment(lbl, GridBagConstraints.CENTER);

		// version:
		addField(gp, "AboutVersion", Version.getVersion(), 0);

		// internal release:
		if (Version.getInternalRelease() > 0) {
			// Row 1 is filled only for a positive internal release; otherwise that row stays
			// empty.
			addField(gp, "AboutRelease", "SA "+
				Version.getInternalRelease(), 1);
		}

		// hr:
		sepLine = new JSeparator();
		gp.add(sepLine, 2, 1, 2, 2);
		gp.setResizePolicy(sepLine, 2);
		gp.setStretchFactor(sepLine, 1.0, 0.0);

		// Both build rows are skipped when there is no build date, since a null date cannot be
		// formatted.
		if (Version.getBuildDate() != null) {
			// build date:
			addField(gp, "AboutBuildDate", DateFormat.getDateInstance(
				DateFormat.SHORT).format(Version.getBuildDate()), 4);

			// build time:
			addField(gp, "AboutBuildTime", DateFormat.getTimeInstance(
				DateFormat.FULL).format(Version.getBuildDate()), 5);
		}

		gp.addRowExpansion(8);

		getActionPane().setLayout(new BorderLayout());
		getActionPane().add(gp, BorderLayout.CENTER);

		// If building the Close action throws, the dialog is shown without a Close button.
		try {
			button = new JButton(new ConfigAction("Close", this, "cancel"));
			getButtonPane().add(button);
			getRootPane().setDefaultButton(button);
		} catch (Exception e) {}
	}

	/**
	 * Empty hook that runs before setupLayout.
	 */
	protected void initialize() {
	}
}
