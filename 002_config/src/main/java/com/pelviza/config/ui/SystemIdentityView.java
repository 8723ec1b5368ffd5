/*
 * Edits a device's name, contact and location, and also its device ID when there is a single
 * target with Connectware enabled. refreshViewData merges those keys from the target's internal
 * setting tree into viewSettingTree. refreshViewContent rebuilds the text fields, and
 * refreshViewControls fills them from the merged KvpFields. The shared fieldListener writes edits
 * back into the same KvpFields. validateChanges reads the device ID text, so it relies on
 * refreshViewContent having built that field.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.KvpField;
import com.pelviza.config.core.KvpNode;
import com.pelviza.config.core.ValidationError;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.Collection;

import javax.swing.JTextField;

/**
 * Represents the general identity information of a device.
 */
public class SystemIdentityView extends RciConfigView
{

  /**
   * One listener is shared by all four text fields; it tells them apart by comparing the sender
   * reference.
   */
  private ControlChangeAdapter fieldListener;
  private GridContentPanel content;

  // internal system-only settings
  private KvpNode    systemSettingTree; 
  /**
   * These may be null after merging, and refreshViewControls then disables the matching text
   * field.
   */
  private KvpField   systemNameKvpField;
  private KvpField   systemContactKvpField;
  private KvpField   systemLocationKvpField;
  
  // internal mgmt-global settings
  private KvpNode    mgmtSettingTree; 
  private KvpField   deviceIDKvpField;

  // controls
  private JTextField systemName_UIC;
  private JTextField systemContact_UIC;
  private JTextField systemLocation_UIC;
  private JTextField deviceID_UIC;
  
  public SystemIdentityView() throws Exception
  {
    super(true);
    setIncludeSettingsFields(true);
    setupLayout();
  }
  
  public String getName()
  {
    return "SystemIdentityView";
  }
  
  public Component getViewContent()
  {
    return content;
  }
    
  /*
   * Validates user changes.
   */
  public void validateChanges(Collection appErrors)
  {
    try
    {

      // The device ID field exists only for a single target, so validation is skipped entirely for
      // multiple targets.
      if (!isSingleTarget())
        return;
      
      if (getTarget().getDeviceRegistry().isConnectwareEnabled())
      {
        // validate the device ID
        String userInput = deviceID_UIC.getText();
        // An entry is rejected if it is empty or holds anything other than hex digits and the
        // separators colon, semicolon, dot, underscore, space or dash. For example, 01AB-cd23
        // passes, while 01G2 fails on the G.
        if (userInput.length() == 0 || !userInput.matches("^[A-Fa-f0-9:;._ -]+$"))
          appErrors.add(new ValidationError("SystemIdentityDeviceIDError"));
      }
    }
    catch (Exception ex)
    {
      System.out.println("Caught Exception in SystemIdentityView::validationChanges()");
      ex.printStackTrace();
    }
  }
  
  protected void refreshViewContent()
  {
    // Clearing first means each refresh rebuilds the fields from scratch and replaces the old
    // field references.
    content.removeAll();
    
    if (getTarget() == null)
      return;

    content.addTextLine("SystemIdentityInformation");
    content.addBlankLine();

    systemName_UIC = content.addJTextField("SystemIdentityName", "SystemIdentityNameDesc", 400, fieldListener, 0, true);
    systemContact_UIC = content.addJTextField("SystemIdentityContact", "SystemIdentityContactDesc", 400, fieldListener, 0, true);
    systemLocation_UIC = content.addJTextField("SystemIdentityLocation", "SystemIdentityLocationDesc", 400, fieldListener, 0, true);
    
    // This mirrors the checks in validateChanges and refreshViewControls, which read deviceID_UIC
    // under the same condition.
    if(isSingleTarget() && getTarget().getDeviceRegistry().isConnectwareEnabled())
    {
      content.addBlankLine();
      deviceID_UIC = content.addJTextField("SystemIdentityDeviceID", "SystemIdentityDeviceIDDesc", 400, fieldListener, 0, true);
    }
    
    content.addVGlue();
  }
  
  protected void refreshViewData()
  {
    // Cleared first so that fields merged for an earlier target do not linger.
    viewSettingTree.clear();
    
    systemSettingTree = getTarget().getInternalSettingTree().getChild("system");

    systemNameKvpField = viewSettingTree.mergeFrom(getTarget().getInternalSettingTree(),"system","description");
    systemContactKvpField = viewSettingTree.mergeFrom(getTarget().getInternalSettingTree(),"system","contact");
    systemLocationKvpField = viewSettingTree.mergeFrom(getTarget().getInternalSettingTree(),"system","location");
    
    mgmtSettingTree = getTarget().getInternalSettingTree().getChild("mgmtglobal");
    
    deviceIDKvpField = viewSettingTree.mergeFrom(getTarget().getInternalSettingTree(),"mgmtglobal","deviceId");
  }
  
  protected void refreshViewControls()
  {
    // When neither subtree is present, the whole panel is disabled and the fields keep whatever
    // they showed before.
    if (systemSettingTree == null && mgmtSettingTree == null)
    {
      content.setContainerEnabled(false);
      return;
    }
    
    systemName_UIC.setEnabled(systemNameKvpField != null);
    if (systemNameKvpField != null)
      systemName_UIC.setText(systemNameKvpField.getStringValue());
    
    systemContact_UIC.setEnabled(systemContactKvpField != null);
    if (systemContactKvpField != null)
      systemContact_UIC.setText(systemContactKvpField.getStringValue());
    
    systemLocation_UIC.setEnabled(systemLocationKvpField != null);
    if (systemLocationKvpField != null)
      systemLocation_UIC.setText(systemLocationKvpField.getStringValue());
    
    if(isSingleTarget() && getTarget().getDeviceRegistry().isConnectwareEnabled()){
        deviceID_UIC.setEnabled(deviceIDKvpField != null);
        if (deviceIDKvpField != null){
            // Upper-casing turns a 0x prefix into 0X before the check below.
            String deviceId = deviceIDKvpField.getStringValue().toUpperCase();
            // format a "0x"-prefixed 32-digit hex ID as four dash-separated groups
            if(deviceId.startsWith("0X")&& deviceId.length()==34){
                    // A 34-character value is 0X followed by 32 hex digits. For example,
                    // 0X0000ABCD1111EEEE22223333FFFF4444 becomes
                    // 0000ABCD-1111EEEE-22223333-FFFF4444; a value of any other shape is shown
                    // unchanged.
                    deviceId = new StringBuffer().append(deviceId.substring(2,10))
                                                 .append("-")
                                                 .append(deviceId.substring(10,18))
                                                 .append("-")
                                                 .append(deviceId.substring(18,26))
                                                 .append("-")
                                                 .append(deviceId.substring(26,34))
                                                 .toString();
            }
            deviceID_UIC.setText(deviceId);
        }
    }
  }
  
  private void setupLayout()
  {
    this.content = new GridContentPanel(getName(),1);
    
    // create the listener
    this.fieldListener = new ControlChangeAdapter()
    {
      public void changePerformed(Object sender, ActionEvent e, FocusEvent f)
      {
        // Only enabled fields can be edited, and refreshViewControls enables a field only when its
        // KvpField is non-null.
        if (sender == systemName_UIC)
          systemNameKvpField.setStringValue(systemName_UIC.getText());
        
        else if (sender == systemContact_UIC)
          systemContactKvpField.setStringValue(systemContact_UIC.getText());
        
        else if (sender == systemLocation_UIC)
          systemLocationKvpField.setStringValue(systemLocation_UIC.getText());
        
        else if (sender == deviceID_UIC){
            // Every separator the validator allows is stripped and 0x is added, so
            // 0000ABCD-1111EEEE-22223333-FFFF4444 is stored as 0x0000ABCD1111EEEE22223333FFFF4444;
            // letters keep the case the user typed.
            String deviceId = deviceID_UIC.getText().replaceAll("[:;._ -]","");
            deviceIDKvpField.setStringValue("0x"+deviceId);
        }
      }
    };

  }
}
