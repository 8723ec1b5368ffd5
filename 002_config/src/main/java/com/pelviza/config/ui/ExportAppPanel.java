/*
 * Builds a Swing panel that exports a device's setting tree to an XML file. The constructor
 * refreshes the device's setting tree, then assembles a file-name field, three radio buttons for
 * the export scope, a customize button, an export button, a message area and a status panel. If
 * building fails, all of that is replaced by an error text area. doExportAction checks the inputs
 * and confirms any overwrite. It then builds an RCIv1SetSetting command from the setting tree,
 * removes parameters according to the chosen scope, and writes the command's XML. The two custom
 * lists are shared between doCustomizeAction and doExportAction.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.Device;
import com.pelviza.config.core.KvpNode;
import com.pelviza.config.core.RCIv1SetSetting;
import com.pelviza.config.util.Busy;
import com.pelviza.config.util.ConfigResource;
import com.pelviza.config.util.ConfigSettings;
import com.pelviza.config.util.StatusDisplay;
import com.pelviza.config.util.SystemLog;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Class <code>ExportAppPanel</code> contains an export panel for the
 * Export Applet.
 *
 */

public class ExportAppPanel extends AbstractAppPanel implements StatusDisplay
{
	private static final String EXPORT_APP_NAME = "Export";

	Device device = null;
	/**
	 * Both lists are passed as the same instances to CustomConfigDialog. Export only checks
	 * customSelected for emptiness, and it removes each name in customExcluded from the exported
	 * parameters.
	 */
	ArrayList customSelected = new ArrayList();
	ArrayList customExcluded = new ArrayList();

	JTextField      exportFileName;
	JButton         browseBtn;
	JButton         exportBtn;

	JRadioButton    allRadio;
	JRadioButton    mostRadio;
	JRadioButton    customRadio;
	JButton         customizeBtn;

	StatusPanel     statusPanel;
	/** The log messages shown below the controls.  */
	MessageArea messageArea;

	protected static final String EXPORT_FILE_NAME_KEY = "DefaultExportFileName";

	public ExportAppPanel(Device device)
	{
		super(EXPORT_APP_NAME);
		this.device = device;

		setLayout(new BorderLayout());
		// Enables the customize button only while the custom radio is selected, and ignores events
		// from any other control.
		final ControlChangeAdapter changeListener = new ControlChangeAdapter()
		{
			public void changePerformed(Object source, ActionEvent event,
					FocusEvent focusEvent)
			{
				if ( source == allRadio ||
						source == mostRadio ||
						source == customRadio )
				{
					customizeBtn.setEnabled(customRadio.isSelected());
				}
			}
		};

		// A default background is applied only when there is no background image and no visible
		// color; a color with alpha 0 counts as none.
		if ( backgroundImage == null &&
				(backgroundColor == null || backgroundColor.getAlpha() == 0) )
		{
			this.setBackground(ConfigSettings.getColor("WindowSettings", "BackgroundColor"));
		}

		// Any exception here, including one from the setting tree refresh, removes the partly
		// built content and shows the message and stack trace in a text area instead.
		try {
			// Refresh to get meta data
			this.device.refreshSettingTree();

			// --- TOP PANEL ---
			GridContentPanel topGrid = new GridContentPanel(1);

			CustomPanel fileField = new CustomPanel();
			// The field starts with the file name stored by an earlier export, or empty if none
			// was stored.
			String shared = (String) getSharedAttr(EXPORT_FILE_NAME_KEY, "");
			exportFileName = new JTextField(shared, 30);
			browseBtn = new JButton(new ConfigAction("Browse", this, "doBrowseAction"));

			fileField.add(exportFileName);
			fileField.add(browseBtn);
			topGrid.addField("ExportFileLabel", fileField, null);
			topGrid.addBlankLine();

			// -- Radio buttons
			ButtonGroup radioGroup = new ButtonGroup();

			allRadio = topGrid.addJRadioButton("ExportAllRadio", changeListener);
			mostRadio = topGrid.addJRadioButton("ExportMostRadio", changeListener);
			customRadio = topGrid.addJRadioButton("ExportCustomRadio", changeListener);

			radioGroup.add(allRadio);
			radioGroup.add(mostRadio);
			radioGroup.add(customRadio);

			// Defaults
			allRadio.setSelected(true);

			// -- Customize button
			customizeBtn = new JButton(new ConfigAction("ExportCustomize", this, "doCustomizeAction"));
			topGrid.addField("", customizeBtn, null);
			customizeBtn.setEnabled(false);

			topGrid.addBlankLine();

			// -- Bottom panel - divider and Export button
			topGrid.addBlankLine();
			CustomPanel buttonPanel = new CustomPanel();

			exportBtn = new JButton(new ConfigAction("Export", this, "doExportAction"));
			buttonPanel.add(exportBtn);

			// Assemble control panel
			CustomPanel controlPanel = new CustomPanel("Dialog");
			controlPanel.setLayout(new BorderLayout());
			controlPanel.add(topGrid, BorderLayout.CENTER);
			controlPanel.add(buttonPanel, BorderLayout.SOUTH);

			messageArea = new MessageArea();
			messageArea.setPreferredSize(new Dimension(200, 80));
			messageArea.doRefreshLogAction();
			messageArea.doSetMinimumSeverityInformationFilterAction();
			messageArea.doClearLogAction();

			// -- Split controls and log
			JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, controlPanel, messageArea);
			splitPane.setOpaque(false);
			// A location of -1 lays the divider out from the components' preferred sizes. A resize
			// weight of 1.0 gives all extra height to the control panel, not the log.
			splitPane.setDividerLocation(-1);
			splitPane.setResizeWeight(1.0);
			splitPane.setDividerSize(3);

			statusPanel = new StatusPanel();

			// --- ADD EVERYTHING ---
			this.add(splitPane, BorderLayout.CENTER);
			this.add(statusPanel, BorderLayout.SOUTH);

		} catch (Exception e) {
			this.removeAll();

			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));

			String errorMsg = "Error initializing export applet panel: " + e.getMessage() + "\n\n" + sw;
			this.add(new JTextArea(errorMsg), BorderLayout.CENTER);
		}

		Busy.registerGUIComponent(this);
	}

	public void doBrowseAction() {
		// The chooser opens at whatever path is currently typed in the field.
		JFileChooser chooser = new JFileChooser(exportFileName.getText());

		ExampleFileFilter filter = new ExampleFileFilter();
		filter.addExtension("xml");
		filter.setDescription(ConfigResource.getUiRbString("ExportChooseFileDesc"));
		chooser.setFileFilter(filter);

		chooser.setDialogTitle(ConfigResource.getUiRbString("ExportChooseTitle"));
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		int chooseResult = chooser.showOpenDialog(ExportAppPanel.this);
		if ( chooseResult == JFileChooser.APPROVE_OPTION ) {
			try {
				// The canonical path is used when it can be resolved; on IOException the plain
				// path is used instead.
				exportFileName.setText(chooser.getSelectedFile().getCanonicalPath());
				exportFileName.requestFocus();
			} catch (IOException ioe) {
				exportFileName.setText(chooser.getSelectedFile().getPath());
			}
		}
	}

	public void doCustomizeAction() {
		new CustomConfigDialog(this, device.getSettingTree(), customSelected, customExcluded).showDialog();
	}

	public void doExportAction()
	{
		String fileName = exportFileName.getText().trim();
		if ( fileName.length() == 0 ) {
			infoMessage("ExportNoFilePrompt");
			exportFileName.requestFocus();
			exportFileName.selectAll();
			return;
		}

		// A custom export needs at least one entry in customSelected, otherwise the user is
		// prompted and nothing is written.
		if ( customRadio.isSelected() ) {
			// If custom option and no custom list - warn user and cancel
			if ( customSelected.size() == 0 ) {
				infoMessage("ExportCustomEmptyPrompt");
				customizeBtn.requestFocus();
				return;
			}
		}

		// The extension check is case-sensitive: "backup" becomes "backup.xml", and "backup.XML"
		// becomes "backup.XML.xml".
		if ( !fileName.endsWith(".xml") ) {
			fileName = fileName + ".xml";
		}
		// The name is stored before the overwrite prompt, so it is remembered even if the user
		// then declines to overwrite.
		putSharedAttr(EXPORT_FILE_NAME_KEY, fileName);

		File file = new File(fileName);
		if ( file.exists() ) {
			String[] params = {fileName};
			// Only an explicit No cancels; any other result of the dialog goes on to write the
			// file.
			if ( JOptionPane.showConfirmDialog(this, ConfigResource.getUiRbString("ExportFileExistsPrompt", params), ConfigResource.getUiRbString("ExportFileExistsTitle"),
					JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION ) {
				// User chose not to overwrite file - cancel
				exportFileName.requestFocus();
				exportFileName.selectAll();
				return;
			}
		}

		// Write the file
		try {
			Busy.begin(ConfigResource.getUiRbString("ExportingStatusText"));
			// The export writes this command's XML, so any parameter removed below is left out of
			// the file.
			RCIv1SetSetting command = new RCIv1SetSetting(device.getSettingTree());
			KvpNode params = command.getParameters();

			// With the all option neither branch runs and every parameter is exported.
			if (customRadio.isSelected()) {
				// Custom export
				Iterator it = customExcluded.iterator();
				while (it.hasNext()) {
					String name = (String) it.next();
					params.removeChildren(name);
				}
			} else if (mostRadio.isSelected()) {
				// The most option drops the boot group's address settings and the device id from
				// mgmtglobal. A group that is absent is skipped.
				KvpNode sg;
				sg = params.getGroup("boot");
				if (sg != null)	{
					sg.removeChild("static");
					sg.removeChild("dhcp");
					sg.removeChild("autoip");
					sg.removeChild("ip");
					sg.removeChild("subnet");
					sg.removeChild("gateway");
				}
				
				sg = params.getGroup("mgmtglobal");
				if (sg != null)	{
					sg.removeChild("deviceId");
				}
			}

			file.createNewFile();
			FileOutputStream fstream = new FileOutputStream(file);
			DataOutputStream out = new DataOutputStream(fstream);
			StringBuffer buffer = new StringBuffer();
			command.toXml(buffer, "  ");
			// writeBytes writes only the low byte of each char, so characters above 0xFF do not
			// keep their value in the file.
			out.writeBytes(buffer.toString());
			out.close();
			fstream.close();

			SystemLog.log("Op1Succ", new Serializable[] { EXPORT_APP_NAME });
			// Busy.end is called on both the success and the failure path, so a begun busy state
			// is always ended.
			Busy.end();
		} catch (Exception e) {
			errorMessage(ConfigResource.getMsgRbString("ExportGeneralError", new String[]{e.getMessage()}));
			Busy.end();
		}

		// Focus on file selector again
		exportFileName.requestFocus();
		exportFileName.selectAll();
	}

	public void errorMessage(String msg)
	{
		JOptionPane.showMessageDialog(this, ConfigResource.getUiRbString(msg), ConfigResource.getUiRbString("ExportMessageTitle"), JOptionPane.ERROR_MESSAGE);
	}

	public void infoMessage(String msg)
	{
		JOptionPane.showMessageDialog(this, ConfigResource.getUiRbString(msg), ConfigResource.getUiRbString("ExportMessageTitle"), JOptionPane.INFORMATION_MESSAGE);
	}

	public void setInitialFocus()
	{
		exportFileName.requestFocus();
	}

	/**
	 * Shows the status text and switches to the wait cursor while busy, back to the default cursor
	 * otherwise.
	 */
	public void updateStatus(boolean busy, String statusMessage)
	{
		statusPanel.setStatusText(statusMessage);
		if ( busy ) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		} else {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	public String getStatusText()
	{
		return statusPanel.getStatusText();
	}
}
