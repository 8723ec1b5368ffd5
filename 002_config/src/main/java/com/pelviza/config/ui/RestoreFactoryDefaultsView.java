/*
 * A configuration view with one action and no editable settings. Because nothing can be edited,
 * hasChanges is always false, saveChanges always succeeds, and refresh and cancel do nothing. The
 * content is built once in the constructor. Its button calls doRestoreFactoryDefaultsAction, which
 * sends the restore and a reboot to the view's target.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandEventFactory;

import java.awt.Component;

import javax.swing.JCheckBox;

/**
 * A configuration view to display the restore factory defaults settings for 
 * a device.
 */
public class RestoreFactoryDefaultsView extends ConfigViewImpl {
	
	GridContentPanel content = new GridContentPanel(1);
	JCheckBox revertOption_UIC;
	
	public RestoreFactoryDefaultsView() throws Exception {
		content.addTextLine("RestoreFactoryDefaultsHeading");
		revertOption_UIC = content.addJCheckBox("RestoreFactoryDefaultsRevertOption", null);
		content.addAction(null, 
				new ConfigAction("RestoreNowBtn", this, "doRestoreFactoryDefaultsAction"), "RestoreNowBtnDesc");
		content.addVGlue();
	}

	public String getName() {
		return "RestoreFactoryDefaultsView";
	}
	
	public Component getViewContent() {
		return content;
	}
	
	public Component getViewButtons() {
		// There is no button bar; the only action sits inside the content panel.
		return null;
	}
	
	public boolean hasChanges() {
		return false;
	}
	
	public boolean saveChanges() {
		return true;
	}
	
	public void refreshSettings() throws Exception {
		
	}
	
	public void cancelChanges() {
		
	}
	
	public void doRestoreFactoryDefaultsAction() {
		ActionCommandWindow cmdWin = new ActionCommandWindow("RestoreFactoryDefaults", getTarget(), getWindow());
		// The restore event is queued before the reboot event. It carries the checkbox state as
		// read at click time, and the result of run is not used.
		cmdWin.addEvent("RestoreFactoryDefaultsMsg", ActionCommandEventFactory.createRestoreFactoryDefaultsEvent(revertOption_UIC.isSelected()));
		cmdWin.addEvent("RebootActionMsg", ActionCommandEventFactory.createRebootEvent());
		cmdWin.run(true);
	}

}
