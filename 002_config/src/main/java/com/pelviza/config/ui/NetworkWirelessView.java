/*
 * Shows a device's wireless boot settings (connection mode, network SSID, country and channel) as
 * radio buttons, a text field and combo boxes, and writes each control change straight back into
 * setting fields. The base class calls refreshViewContent to build the controls whenever a target
 * is set or the registry changes. refreshView then runs refreshViewData, which merges four "boot"
 * fields from the target into viewSettingTree, and refreshViewControls, which copies those values
 * into the controls. The single listener made in setupLayout works the other way, from controls to
 * fields. Controls must exist before refreshViewControls or the listener touches them.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.KvpField;
import com.pelviza.config.core.ValidationError;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class NetworkWirelessView
extends RciConfigView
{

  // Fields
  private ControlChangeAdapter fieldListener;
  /**
   * Root panel, made once in setupLayout; its children are rebuilt on every refreshViewContent.
   */
  private GridContentPanel content;

  /**
   * Holds only the SSID text field, so that field can be enabled or disabled as a unit according
   * to the auto/manual SSID choice.
   */
  private GridContentPanel wlanSSIDContent;
  /**
   * Each field is merged from the target's "boot" group; the code treats null as the device
   * lacking that setting and disables the matching controls.
   */
  private KvpField wlanModeKvpField;
  private KvpField wlanSSIDKvpField;
  private KvpField wlanCountryKvpField;
  private KvpField wlanChannelKvpField;

  private JRadioButton wlanModeInfrastructure_UIC;
  private JRadioButton wlanModeAdHoc_UIC;
  private JRadioButton wlanAutoSSID_UIC;
  private JRadioButton wlanManualSSID_UIC;
  private JTextField wlanSSID_UIC;
  private JComboBox wlanCountry_UIC;
  private JComboBox wlanChannel_UIC;



  public NetworkWirelessView()
  throws Exception
  {
    // Passing true enables full-tree validation through the base constructor; settings are then
    // included so that setTarget fetches, and saveChanges sends, the setting tree, while state
    // stays excluded.
    super(true);

    // Set up library and class defaults
    setIncludeSettingsFields(true);

    // Setup user interface
    setupLayout();
  }

  public String getName()
  {
    return "NetworkWirelessView";
  }

  public Component getViewContent()
  {
    return content;
  }

  public void validateChanges(Collection errors)
  {
    try {
      // An empty SSID is only an error in manual mode, because an empty string is how auto SSID is
      // stored. Any exception is printed and the error collection is left as it was.
      if ((wlanManualSSID_UIC.isSelected()) &&
          (wlanSSID_UIC.getText().length() == 0))
        errors.add(new ValidationError("WLANSSIDValidationError"));
    } catch (Exception e) {
      System.out.println("Caught Exception in NetworkWirelessView::validationChanges()");
      e.printStackTrace();
    }
  }

  protected void refreshViewContent()
  {
    String items[];

    // Clearing first stops repeated rebuilds, e.g. after a registry change event, from stacking
    // duplicate controls.
    content.removeAll();

    if (getTarget() == null)
      return;

    content.addTextLine("WLANConnectMethod");
    // The group makes the two mode buttons mutually exclusive; the buttons keep it reachable, so
    // no field holds it.
    ButtonGroup wlanModeBG = new ButtonGroup();
    wlanModeInfrastructure_UIC = content.addJRadioButton("WLANModeInfrastructure",
                                                          fieldListener);
    wlanModeBG.add(wlanModeInfrastructure_UIC);
    wlanModeAdHoc_UIC = content.addJRadioButton("WLANModeAdHoc",
                                                 fieldListener);
    wlanModeBG.add(wlanModeAdHoc_UIC);
    content.addBlankLine();
    content.addTextLine("WLANConnectNetwork");
    ButtonGroup wlanSSIDBG = new ButtonGroup();
    wlanAutoSSID_UIC = content.addJRadioButton("WLANAutoSSID",
                                                fieldListener);
    wlanSSIDBG.add(wlanAutoSSID_UIC);
    wlanManualSSID_UIC = content.addJRadioButton("WLANManualSSID",
                                                  fieldListener);
    wlanSSIDBG.add(wlanManualSSID_UIC);
    // The text field goes into its own sub-panel so the listener and refreshViewControls can
    // toggle it without touching the rest of the view.
    wlanSSIDContent = new GridContentPanel(1);
    wlanSSID_UIC = wlanSSIDContent.addJTextField("WLAN_SSID", "WLAN_SSIDDesc",
                                                  100, fieldListener);
    content.addSubPanel(wlanSSIDContent);
    content.addBlankLine();
    // The displayed names are also the stored country_code values: the listener writes the
    // selected text, and refreshViewControls selects by the stored text.
    items = new String[] {"United States", "Canada"};
    wlanCountry_UIC = content.addJComboBox("WLANCountry", "WLANCountryDesc",
                                            items, fieldListener);
    // Index 0 stands for stored "0"; every other item is stored as its own text, e.g. choosing "6"
    // stores "6".
    items = new String[] {"Auto-Scan", "1", "2", "3", "4", "5", "6",
                          "7", "8", "9", "10", "11", "12", "13", "14"};
    wlanChannel_UIC = content.addJComboBox("WLANChannel", "WLANChannelDesc",
                                            items, fieldListener);
    content.addVGlue();
  }

  protected void refreshViewData()
  {
    // Clear view setting tree
    viewSettingTree.clear();

    // viewSettingTree was just cleared, so each refresh rebuilds the fields from the target and
    // drops unsaved edits; cancelChanges relies on this.
    wlanModeKvpField = viewSettingTree.mergeFrom(getTarget().getInternalSettingTree(),
                                                 "boot", "protocol_mode");
    wlanSSIDKvpField = viewSettingTree.mergeFrom(getTarget().getInternalSettingTree(),
                                                 "boot", "ssid");
    wlanCountryKvpField = viewSettingTree.mergeFrom(getTarget().getInternalSettingTree(),
                                                      "boot", "country_code");
    wlanChannelKvpField = viewSettingTree.mergeFrom(getTarget().getInternalSettingTree(),
                                                      "boot", "channel");
  }

  protected void refreshViewControls()
  {
    // Set values for all fields

    wlanSSID_UIC.setEnabled(wlanSSIDKvpField != null);
    if (wlanSSIDKvpField != null)
      wlanSSID_UIC.setText(wlanSSIDKvpField.getStringValue());
    wlanModeInfrastructure_UIC.setEnabled(wlanModeKvpField != null);
    wlanModeAdHoc_UIC.setEnabled(wlanModeKvpField != null);
    if (wlanModeKvpField != null) {
      // Only "bss_join" selects infrastructure; any other stored value selects ad hoc.
      boolean infrastructureMode =
        (wlanModeKvpField.getStringValue().compareTo(new String("bss_join")) == 0);
      wlanModeInfrastructure_UIC.setSelected(infrastructureMode);
      wlanModeAdHoc_UIC.setSelected(!infrastructureMode);
    }
    wlanAutoSSID_UIC.setEnabled(wlanSSIDKvpField != null);
    wlanManualSSID_UIC.setEnabled(wlanSSIDKvpField != null);
    if (wlanSSIDKvpField != null) {
      // The value "" selects auto and disables the SSID panel; any non-empty value such as
      // "office" selects manual and enables it.
      boolean wlanAutoSSID = (wlanSSIDKvpField.getStringValue().length() == 0);
      wlanAutoSSID_UIC.setSelected(wlanAutoSSID);
      wlanManualSSID_UIC.setSelected(!wlanAutoSSID);
      wlanSSIDContent.setContainerEnabled(!wlanAutoSSID);
    }
    wlanCountry_UIC.setEnabled(wlanCountryKvpField != null);
    if (wlanCountryKvpField != null)
      wlanCountry_UIC.setSelectedItem(wlanCountryKvpField.getStringValue());
    wlanChannel_UIC.setEnabled(wlanChannelKvpField != null);
    if (wlanChannelKvpField != null) {
      // A stored "0" maps to the "Auto-Scan" entry at index 0; a value like "11" is selected by
      // its text.
      if ((new Integer(wlanChannelKvpField.getStringValue())).intValue() == 0)
        wlanChannel_UIC.setSelectedIndex(0);
      else
        wlanChannel_UIC.setSelectedItem(wlanChannelKvpField.getStringValue());
    }

    // Disable the whole view if the device has no wireless mode setting
    if (wlanModeKvpField == null)
      content.setContainerEnabled(false);
  }

  private void setupLayout()
  {
    // Created once, named after the view; refreshViewContent fills it for each target.
    content = new GridContentPanel(getName(), 1);

    // One listener serves every control and picks the field by comparing the source with each
    // control, storing edits in the merged fields from which getChanges later collects them.
    fieldListener = new ControlChangeAdapter()
    {
      public void changePerformed(Object source, ActionEvent event,
                                  FocusEvent fevent)
      {
        if ((source == wlanModeInfrastructure_UIC) ||
            (source == wlanModeAdHoc_UIC)) {
          // These two strings match the encoding read back in refreshViewControls.
          if (wlanModeInfrastructure_UIC.isSelected())
            wlanModeKvpField.setStringValue(new String("bss_join"));
          else if (wlanModeAdHoc_UIC.isSelected())
            wlanModeKvpField.setStringValue(new String("ibss_join_create"));
        } else if ((source == wlanAutoSSID_UIC) ||
                   (source == wlanManualSSID_UIC)) {
          // Auto stores "" (the same encoding refreshViewControls reads); switching to manual
          // stores whatever text the field already holds.
          if (wlanAutoSSID_UIC.isSelected())
            wlanSSIDKvpField.setStringValue("");
          else if (wlanManualSSID_UIC.isSelected())
            wlanSSIDKvpField.setStringValue(wlanSSID_UIC.getText());
          // The SSID text can only be edited while manual is selected.
          wlanSSIDContent.setContainerEnabled(wlanManualSSID_UIC.isSelected());
        } else if (source == wlanSSID_UIC) {
          wlanSSIDKvpField.setStringValue(wlanSSID_UIC.getText());
        } else if (source == wlanCountry_UIC) {
          wlanCountryKvpField.setStringValue(wlanCountry_UIC.getSelectedItem().toString());
        } else if (source == wlanChannel_UIC) {
          // "Auto-Scan" is stored as "0", the reverse of the mapping in refreshViewControls.
          if (wlanChannel_UIC.getSelectedIndex() == 0)
            wlanChannelKvpField.setStringValue(new String("0"));
          else
            wlanChannelKvpField.setStringValue(wlanChannel_UIC.getSelectedItem().toString());
        }
      }
    };
  }
}
