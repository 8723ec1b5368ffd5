/*
 * Lets the user export device settings to XML files and choose which settings to leave out.
 * doExport first runs doValidate, then for each device runs an ActionCommandWindow that refreshes
 * its settings, takes device.exportSettings() and passes the tree to exportToFile. exportToFile
 * prunes the tree according to the selected radio button and writes it as XML. doCustomize merges
 * the devices' setting trees and opens CustomConfigDialog with the two custom lists, which
 * doValidate and exportToFile read later. Both constructors call initialize before setupLayout, so
 * the lists exist before any handler can run.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandEventFactory;
import com.pelviza.config.core.ActionCommandImpl;
import com.pelviza.config.core.Device;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.Group;
import com.pelviza.config.core.KvpNode;
import com.pelviza.config.core.RCIv1SetSetting;
import com.pelviza.config.core.ValidationError;
import com.pelviza.config.util.SystemLog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ExportDialog 
	extends ActionDialog
	implements ActionListener
{
	private JButton exportCustomize;
	private JTextField exportFilename;
	private JRadioButton exportAllRadio;
	private JRadioButton exportMostRadio;
	private JRadioButton exportCustomRadio;
	/**
	 * Same list instance handed to CustomConfigDialog; doValidate rejects the custom mode while it
	 * is empty.
	 */
	private ArrayList exportCustomSelected;
	/**
	 * Same list instance handed to CustomConfigDialog; in custom mode exportToFile removes each
	 * name in it from the exported tree.
	 */
	private ArrayList exportCustomExcluded;
	
	//Constructors
	public ExportDialog(Frame owner, DeviceList deviceList)
	{
		super(owner, "ExportDialog", deviceList);
		initialize();
		setupLayout();
	}
	public ExportDialog(Frame owner, Group group)
	{
		super(owner, "ExportDialog", group);
		initialize();
		setupLayout();
	}
	
	//Public Methods
	public void doExport()
	{
		// When validation fails the method returns early and the dialog stays open.
		if(!doValidate())
		{
			return;
		}
		
		try
		{
			DeviceList deviceList = getDeviceList();
			//loop through each device in deviceList and get
			//each device's settings and write to each
			//file seperately
			for(int i = 0; i < deviceList.size(); i++)
			{
				Device device = deviceList.get(i);
				
				//create action command window
				ActionCommandImpl ac = (ActionCommandImpl)getActionCommand();
				ActionCommandWindow window = new ActionCommandWindow("ExportDialog", device, this);
				window.addEvent("ExportActionMsg", ActionCommandEventFactory.createRefreshSettingEvent(true));
				// A device whose refresh window returns false is skipped, and the remaining
				// devices are still exported.
				if(!window.run(true))
				{
					continue;
				}
					
				//get the settings from the device
				KvpNode settingTree = device.exportSettings();
				
				//export settings to file
				String filename = null;
				//get the name of the file
				if(deviceList.size() == 1)
				{
					// With one device the text field holds a file path: "out/cfg" becomes
					// "out/cfg.xml", and "out/cfg.xml" is kept as it is.
					filename = exportFilename.getText();
					if(!filename.endsWith(".xml"))
					{
						filename = new StringBuffer().append(filename).append(".xml").toString();
					}
				} else if(deviceList.size() > 1)
				{
					// With several devices the text field holds a directory, and each device gets
					// its own file: a device ID of 42 gives "dir/42.xml".
					filename = new StringBuffer().append(exportFilename.getText()).append("/").append(device.getDeviceID()).append(".xml").toString();
				}
				exportToFile(filename, settingTree);
			}
		} catch(Exception e)
		{
			// exportToFile shows its own error dialog and then rethrows, so it lands here; the
			// devices still left are not exported and accept is skipped.
			SystemLog.debug("Error exporting device settings", e);
			return;
		}
		// Reached only after every device has been handled without an exception.
		accept();
	}
	
	public void doBrowse()
	{
		JFileChooser chooser = new JFileChooser();
					
		// The chooser mode matches doExport's naming rule: one device picks an XML file, several
		// devices pick a directory.
		if(getDeviceList().size() == 1)
		{
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			ExampleFileFilter filter = new ExampleFileFilter();
			filter.addExtension("xml");
			filter.setDescription("Settings Files");
			chooser.setFileFilter(filter);			
		} else 
		{
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		
		if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			String filename = chooser.getSelectedFile().getAbsolutePath();
			if(getDeviceList().size() == 1)
			{
				// The ".xml" suffix is added only in single-file mode, the same rule doExport and
				// doValidate apply.
				if(!filename.endsWith(".xml"))
				{
					filename = new StringBuffer().append(filename).append(".xml").toString();
				}
			}
			exportFilename.setText(filename);
		}
	}
	
	public void doCustomize()
	{
		KvpNode settingTree = new KvpNode();
		
		//merge the setting trees of all devices
		DeviceList deviceList = getDeviceList();
		for(int i = 0; i < deviceList.size(); i++)
		{
			Device device = deviceList.get(i);
			// Only devices that have no setting tree yet are refreshed here; the others use the
			// tree they already hold.
			if(!device.hasSettingTree())
			{
				//create action command window
				ActionCommandImpl ac = (ActionCommandImpl)getActionCommand();
				ActionCommandWindow window = new ActionCommandWindow("ExportDialog", device, this);
				window.addEvent("ExportActionMsg", ActionCommandEventFactory.createRefreshSettingEvent(false));
				if(!window.run(true))
				{
					// A device whose refresh fails is left out of the merged tree.
					continue;
				}
			}
			
			// Get the internal setting tree from the device
			KvpNode tree = device.getInternalSettingTree();
			settingTree.merge(tree);
		}
		
		//create config dialog
		CustomConfigDialog config = new CustomConfigDialog(this, settingTree, exportCustomSelected, exportCustomExcluded);
		config.showDialog();
	}
	
	//Overridden Methods
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		// All three radios share this handler, so Customize is enabled only while the custom radio
		// is selected.
		if((source == exportAllRadio) ||
		   (source == exportMostRadio) ||
		   (source == exportCustomRadio))
		{
			//enable/disable export customize button
			exportCustomize.setEnabled(exportCustomRadio.isSelected());
		}
	}
	
	//Internal Methods
	protected void exportToFile(String filename, KvpNode settingTree)
	{
		File file = new File(filename);
		try
		{
			
			// The tree is wrapped in RCIv1SetSetting; the pruning below works on the tree returned
			// by getParameters, and the XML is then produced from setting.
			RCIv1SetSetting setting = new RCIv1SetSetting(settingTree);
			KvpNode oldSettingTree;
			oldSettingTree = setting.getParameters();
			
			// With the "all" radio selected, neither branch runs and nothing is removed.
			if (exportCustomRadio.isSelected())
			{
				int j = 0;
				for ( j = 0; j < exportCustomExcluded.size(); j++)
				{
					oldSettingTree.removeChildren((String)exportCustomExcluded.get(j));
				}
			}
			else if ( exportMostRadio.isSelected() )
			{
				// The "most" mode drops the boot group's address entries (static, dhcp, autoip,
				// ip, subnet, gateway) and the mgmtglobal deviceId; a group that is absent is
				// skipped.
				KvpNode group = oldSettingTree.getGroup("boot");
				
				if( group != null )
				{
					group.removeChild("static");
					group.removeChild("dhcp");
					group.removeChild("autoip");
					group.removeChild("ip");
					group.removeChild("subnet");
					group.removeChild("gateway");		
				}
				
				group = oldSettingTree.getGroup("mgmtglobal");
				
				if ( group != null )
				{
					group.removeChild("deviceId");
				}
				
			}
			// createNewFile has no effect on an existing file, and FileOutputStream then truncates
			// it, so an existing file is overwritten.
			file.createNewFile();
			FileOutputStream fstream = new FileOutputStream(file);
			DataOutputStream out = new DataOutputStream(fstream);
			StringBuffer strBuffer = new StringBuffer();
			setting.toXml(strBuffer, "");
			// writeBytes writes each char as its low eight bits only.
			out.writeBytes(strBuffer.toString());
			out.close();
			fstream.close();
		}
		catch (Exception e)
		{
			// Besides the message dialog, the exception is rethrown wrapped in a RuntimeException
			// for doExport to catch.
			System.out.println("Exception: "+ e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), getResource("ExportDialogErrorMsg"), JOptionPane.ERROR_MESSAGE);
			throw new RuntimeException(e);
		}
	}
	
	protected boolean doValidate()
	{
		ArrayList errorList = new ArrayList();
		// fileMode stays true for zero or one device and becomes false only for several devices.
		boolean fileMode = true;
		
		if(getDeviceList().size() > 1)
		{
			fileMode = false;
		}
		
		String filename = exportFilename.getText();
		// An empty path is reported on its own, right away, before any other check.
		if(filename.length() == 0)
		{
			errorList.add(new ValidationError("ExportFileValidationError"));
			showErrors(getResource("ExportDialogErrorMsg"), errorList);
			exportFilename.requestFocus();
			return false;
		}
		
		// The suffix is added here too, so the existence check looks at the same path that
		// doExport will write.
		if(fileMode && !filename.endsWith(".xml"))
		{
			//append xml tag
			filename = new StringBuffer().append(filename).append(".xml").toString();
		}
		
		// Any exception raised by the file checks in this block is swallowed, and validation goes
		// on to the custom check.
		try
		{
			File file = new File(filename);
			if(file.exists())
			{
				// In directory mode an existing path that is not a directory is rejected outright.
				if(!fileMode && !file.isDirectory())
				{
					errorList.add(new ValidationError("ExportNonDirectoryValidationError"));
					showErrors(getResource("ExportDialogErrorMsg"), errorList);
					exportFilename.requestFocus();
					return false;
				}
				String dialogTitle = getResource("ExportDialogErrorMsg");
				String msg = (fileMode ? getResource("ExportFileExistsPrompt") : getResource("ExportDirectoryExistsPrompt"));
				// Only an explicit No stops the export; Yes or closing the prompt lets it continue
				// and overwrite.
				if(JOptionPane.showConfirmDialog(this, msg, dialogTitle, JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
				{
					exportFilename.requestFocus();
					return false;
				}
			}
		} catch(Exception e)
		{
		}
		
		//check custom selected
		if(exportCustomRadio.isSelected())
		{
			// Custom mode needs at least one selected name; this error is collected and shown with
			// any others below.
			if(exportCustomSelected.size() == 0)
			{
				errorList.add(new ValidationError("ExportCustomValidationError"));
			}
		}
		
		// The collected errors are shown together, and focus returns to the radio group.
		if(!errorList.isEmpty())
		{
			showErrors(getResource("ExportDialogErrorMsg"), errorList);
			exportAllRadio.requestFocus();
			return false;
		}
		return true;
	}
	
	protected void setupLayout()
	{
		GridPanel pane = new GridPanel(0, 10);
		int row = 0;
		
		JLabel label = null;
		JButton button = null;
		String tempString = null;
		
		String dstr = null;
		// The description text depends on how many devices are being exported.
		if(getDeviceList().size() == 1)
		{
			dstr = "ExportDialogSingleDescription";
		} else 
		{
			dstr = "ExportDialogMultipleDescription";
		}
		
		label = new JLabel(getResource(dstr));
		pane.add(label, row++, 1, 0, 3);
		pane.setStretchFactor(label, 1, 0);
		pane.setResizePolicy(label, 1);
		
		//ButtonGroup
		ButtonGroup group = new ButtonGroup();
		
		// "All" starts selected, which is why the Customize button below starts disabled.
		JRadioButton radio = new JRadioButton(getResource("ExportAllLabel"), true);
		radio.addActionListener(this);
		group.add(radio);
		exportAllRadio = radio;
		
		pane.add(radio, row++, 1, 0, 3);
		pane.setStretchFactor(radio, 1, 0);
		pane.setResizePolicy(radio, 1);
		
		radio = new JRadioButton(getResource("ExportMostLabel"));
		radio.addActionListener(this);
		group.add(radio);
		exportMostRadio = radio;
		
		pane.add(radio, row++, 1, 0, 3);
		pane.setStretchFactor(radio, 1, 0);
		pane.setResizePolicy(radio, 1);
		
		radio = new JRadioButton(getResource("ExportCustomLabel"));
		radio.addActionListener(this);
		group.add(radio);
		exportCustomRadio = radio;
		
		pane.add(radio, row++, 1, 0, 3);
		pane.setStretchFactor(radio, 1, 0);
		pane.setResizePolicy(radio, 1);
		
		try
		{
			// The button's action is bound to doCustomize by its method name.
			button = new JButton(new ConfigAction("ExportCustomize", this, "doCustomize"));
			button.setEnabled(false);
			
			Box bx = Box.createHorizontalBox();
			bx.add(Box.createHorizontalStrut(50));
			bx.add(button);
			bx.add(Box.createHorizontalGlue());
			
			pane.add(bx, row++, 1, 0, 3);
			exportCustomize = button;
		} catch(Exception e)
		{}
		
		pane.addRowSpacing(5, 20);
		// The text field row is placed at the fixed index 6 after the spacing row.
		row = 6;

		tempString = new String("Export To:");
		label = new JLabel(tempString);
		pane.add(label, row, 0);
		
		JTextField text = new JTextField();
		pane.add(text, row, 1);
		pane.setStretchFactor(text, 1, 0);
		pane.setResizePolicy(text, 2);
		// doValidate and doExport read this field, and doBrowse writes it.
		exportFilename = text;
		
		button = null;
		
		try
		{
			button = new JButton(new ConfigAction("Browse", this, "doBrowse"));
			pane.add(button, row, 2);
		} catch (Exception e)
		{}		
		row++;
		
		pane.addRowExpansion(row++);
		
		getActionPane().setLayout(new BorderLayout());
		getActionPane().add(pane, BorderLayout.CENTER);
		
		//add our buttons
		button = null;
		try
		{
			// Export runs doExport; the dialog closes only when doExport reaches accept.
			button = new JButton(new ConfigAction("Export", this, "doExport"));
			getButtonPane().add(button);
			
			button = new JButton(new ConfigAction("Cancel", this, "cancel"));
			getButtonPane().add(button);
		} catch (Exception e)
		{}
		
		exportAllRadio.requestFocus();
	}
	
	protected void initialize()
	{
		// These lists must exist before setupLayout and before CustomConfigDialog receives them.
		exportCustomSelected = new ArrayList();
		exportCustomExcluded = new ArrayList();
	}
}
