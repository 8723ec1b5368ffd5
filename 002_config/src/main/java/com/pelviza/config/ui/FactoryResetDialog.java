/*
 * Restores factory defaults on the devices behind this dialog's action command, then reboots them.
 * doFactoryReset validates, builds one restore event from the selected radio and runs it followed
 * by a reboot event in a single ActionCommandWindow. The custom mode sends a node with one child
 * per name in resetCustomSelected. That list is filled through CustomConfigDialog, which
 * doCustomize opens after making sure a setting tree is available by calling doRefresh if needed.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandEvent;
import com.pelviza.config.core.ActionCommandEventFactory;
import com.pelviza.config.core.ActionCommandImpl;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.Group;
import com.pelviza.config.core.KvpNode;
import com.pelviza.config.core.ValidationError;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class FactoryResetDialog 
	extends ActionDialog
	implements ActionListener
{
	private JButton resetCustomize;
	private JRadioButton resetAllRadio;
	private JRadioButton resetMostRadio;
	private JRadioButton resetCustomRadio;
	/**
	 * Shared with CustomConfigDialog; doFactoryReset turns each name in it into a child node of
	 * the custom restore request.
	 */
	private ArrayList resetCustomSelected;
	/**
	 * Passed to CustomConfigDialog together with the selected list.
	 */
	private ArrayList resetCustomExcluded;
		
	//Constructors
	public FactoryResetDialog(Frame owner, DeviceList deviceList)
	{
		super(owner, "FactoryResetDialog", deviceList);
		initialize();
		setupLayout();
	}
	public FactoryResetDialog(Frame owner, Group group)
	{
		super(owner, "FactoryResetDialog", group);
		initialize();
		setupLayout();
	}
	
	//Public Methods
	public void doFactoryReset()
	{
		if(!doValidate())
		{
			return;
		}
		
		ActionCommandEvent event = null;
		// The three radios are in one ButtonGroup with "most" preselected, so exactly one branch
		// applies; "all" passes false and "most" passes true to the factory.
		if(resetAllRadio.isSelected())
		{
			event = ActionCommandEventFactory.createRestoreFactoryDefaultsEvent(false);
		} else if(resetMostRadio.isSelected())
		{
			event = ActionCommandEventFactory.createRestoreFactoryDefaultsEvent(true);
		} else if(resetCustomRadio.isSelected())
		{
			KvpNode gNode = new KvpNode();
			Iterator iter = resetCustomSelected.iterator();
			while(iter.hasNext())
			{
				String name = (String)iter.next();
				// Each selected name becomes an empty child node; the resulting node is the whole
				// custom request.
				gNode.addChild(new KvpNode(name));
			}
			event = ActionCommandEventFactory.createRestoreFactoryDefaultsEvent(gNode);
		}
		
		//create ActionCommandWindow
		ActionCommandImpl ac = (ActionCommandImpl)getActionCommand();
		// Events run in the order they are added: the restore first, then the reboot.
		ActionCommandWindow window = new ActionCommandWindow("RestoreFactoryDefaults", ac, this);
		window.addEvent("RestoreFactoryDefaultsMsg", event);
		window.addEvent("RebootActionMsg", ActionCommandEventFactory.createRebootEvent());
		if(!window.run(true))
		{
			// A failed or cancelled run leaves the dialog open, so the user can retry or cancel.
			return;
		}	
		accept();
	}

	/**
	 * Refreshes the action command's settings in its own window; success or failure is not
	 * reported to the caller.
	 */
	public void doRefresh()
	{
		//create ActionCommandWindow
		ActionCommandImpl ac = (ActionCommandImpl)getActionCommand();
		ActionCommandWindow window = new ActionCommandWindow("RefreshConfig", ac, this);
		window.addEvent("RefreshSettingsActionMsg", ActionCommandEventFactory.createRefreshSettingEvent());
		if(!window.run(true))
		{
			return;
		}
	}

	public void doCustomize()
	{
		KvpNode settingTree = new KvpNode();
		
		//get action command
		ActionCommandImpl ac = (ActionCommandImpl)getActionCommand();
		// A refresh happens only when no setting tree is held yet; the tree is then read whether
		// or not that refresh succeeded.
		if(!ac.hasSettingTree())
		{
			doRefresh();
		}
		settingTree = ac.getInternalSettingTree();
		
		//show custom config dialog
		CustomConfigDialog config = new CustomConfigDialog(this, settingTree, resetCustomSelected, resetCustomExcluded);
		config.showDialog();
	}
	
	//Overridden Methods
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if((source == resetAllRadio) ||
		   (source == resetMostRadio) ||
		   (source == resetCustomRadio))
		{
			//enable/disable factory reset customize button
			resetCustomize.setEnabled(resetCustomRadio.isSelected());
		}
	}
	
	/**
	 * The only check is that custom mode has at least one name selected.
	 */
	protected boolean doValidate()
	{
		ArrayList errorList = new ArrayList();
		
		//check custom selected
		if(resetCustomRadio.isSelected())
		{
			if(resetCustomSelected.size() == 0)
			{
				errorList.add(new ValidationError("FactoryResetCustomValidationError"));
			}
		}
		
		if(!errorList.isEmpty())
		{
			showErrors(getResource("FactoryResetDialogErrorMsg"), errorList);
			resetAllRadio.requestFocus();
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
		
		label = new JLabel(getResource("FactoryResetDescription"));
		pane.add(label, row++, 1, 0, 3);
		pane.setStretchFactor(label, 1, 0);
		pane.setResizePolicy(label, 1);
		
		//ButtonGroup
		ButtonGroup group = new ButtonGroup();
		
		JRadioButton radio = new JRadioButton(getResource("FactoryResetAllLabel"));
		radio.addActionListener(this);
		group.add(radio);
		resetAllRadio = radio;
		
		pane.add(radio, row++, 1, 0, 3);
		pane.setStretchFactor(radio, 1, 0);
		pane.setResizePolicy(radio, 2);
		
		// "Most" starts selected here, while the Customize button starts disabled to match.
		radio = new JRadioButton(getResource("FactoryResetMostLabel"), true);
		radio.addActionListener(this);
		group.add(radio);
		resetMostRadio = radio;
		
		pane.add(radio, row++, 1, 0, 3);
		pane.setStretchFactor(radio, 1, 0);
		pane.setResizePolicy(radio, 2);
		
		radio = new JRadioButton(getResource("FactoryResetCustomLabel"));
		radio.addActionListener(this);
		group.add(radio);
		resetCustomRadio = radio;
		
		pane.add(radio, row++, 1, 0, 3);
		pane.setStretchFactor(radio, 1, 0);
		pane.setResizePolicy(radio, 2);
		
		try
		{
			// The button's action is bound to doCustomize by its method name.
			button = new JButton(new ConfigAction("FactoryResetCustomize", this, "doCustomize"));
			button.setEnabled(false);
			
			Box bx = Box.createHorizontalBox();
			bx.add(Box.createHorizontalStrut(50));
			bx.add(button);
			bx.add(Box.createHorizontalGlue());
									
			pane.add(bx, row++, 1, 0, 3);
			resetCustomize = button;
		} catch(Exception e)
		{}
		
		pane.addRowExpansion(6);
		
		getActionPane().setLayout(new BorderLayout());
		getActionPane().add(pane);
		
		//add our buttons
		button = null;
		try
		{
			// The reset button runs doFactoryReset, which closes the dialog only after a
			// successful run.
			button = new JButton(new ConfigAction("FactoryReset", this, "doFactoryReset"));
			getButtonPane().add(button);
				
			button = new JButton(new ConfigAction("Cancel", this, "cancel"));
			getButtonPane().add(button);
		} catch (Exception e)
		{}			

		resetAllRadio.requestFocus();
	}
	
	protected void initialize()
	{
		resetCustomSelected = new ArrayList();
		resetCustomExcluded = new ArrayList();
	}	
}
