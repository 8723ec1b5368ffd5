/*
 * Edits one serial port's autoconnect settings (state, trigger, service, address, port) and its
 * udp_serial state, with the port chosen by the view index. refreshViewContent reads the device
 * registry and adds only the sections it enables. It records which ones in autoConnect and
 * udpSerial, which refreshViewControls and validateChanges check before touching those controls.
 * refreshViewData merges all six fields from the internal setting tree regardless,
 * refreshViewControls shows them, and one shared listener writes each edit back. The static
 * showState and showText helpers are also used by SerialAdvancedView.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.DeviceRegistry;
import com.pelviza.config.core.KvpField;
import com.pelviza.config.core.KvpNode;
import com.pelviza.config.core.RciProtocol;
import com.pelviza.config.core.ValidationError;
import com.pelviza.config.core.ValidationHelper;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Serial view page for the port services of the selected serial port: the automatic connection
 * (autoconnect group) and the serial data sent over UDP (udp_serial group), each shown when the
 * device registry has it. The port is the view index set by SerialView.
 */
public class SerialPortServicesView extends SerialProfileView {

    private GridContentPanel content;
    private ControlChangeAdapter fieldListener;

    private boolean autoConnect;
    /**
     * Set by refreshViewContent; when one is false, that section's controls are not rebuilt and
     * are not used.
     */
    private boolean udpSerial;

    private KvpField autoConnectStateKvpField;
    private KvpField autoConnectTriggerKvpField;
    private KvpField autoConnectServiceKvpField;
    private KvpField autoConnectAddressKvpField;
    private KvpField autoConnectPortKvpField;
    /**
     * Each field is the merge result for this port, or null when the merge returns none, which
     * disables its control.
     */
    private KvpField udpSerialStateKvpField;

    private JCheckBox autoConnectState_UIC;
    private JComboBox autoConnectTrigger_UIC;
    private JComboBox autoConnectService_UIC;
    private JTextField autoConnectAddress_UIC;
    private JTextField autoConnectPort_UIC;
    private JCheckBox udpSerialState_UIC;


    /* ********************************************************************
     * SerialPortServicesView Constructor
     * ******************************************************************** */
    public SerialPortServicesView() throws Exception {
        setupLayout();
    }

    public String getName() {
        return "SerialPortServicesView";
    }

    public Component getViewContent() {
        return content;
    }

    /* ********************************************************************
     * ConfigView.validateChanges(): an enabled automatic connection needs the
     * address and a port of the server it connects to
     * ******************************************************************** */
    public void validateChanges(Collection errorList) {
        // Nothing is checked unless the autoconnect section exists and its check box is ticked.
        if (!autoConnect || autoConnectState_UIC == null || !autoConnectState_UIC.isSelected())
            return;
        // With one target the address is always checked; with several it is checked only once it
        // has changed, so an untouched value is not flagged.
        if (autoConnectAddressKvpField != null && (isSingleTarget() || autoConnectAddressKvpField.hasChanged())) {
            if (!ValidationHelper.isValidHostname(autoConnectAddress_UIC.getText()))
                errorList.add(new ValidationError("SerialAutoConnectAddressError"));
        }
        if (autoConnectPortKvpField != null && (isSingleTarget() || autoConnectPortKvpField.hasChanged())) {
            // The || short-circuits, so parseInt only sees text the helper accepted; a port of 0
            // is then still rejected.
            if (!ValidationHelper.isValidNetworkPort(autoConnectPort_UIC.getText()) || Integer.parseInt(autoConnectPort_UIC.getText()) <= 0)
                errorList.add(new ValidationError("SerialAutoConnectPortError"));
        }
    }

    protected void refreshViewContent() {
        content.removeAll();

        if (getTarget() == null)
            return;

        DeviceRegistry devReg = getTarget().getDeviceRegistry();
        // Read on every rebuild, so a target whose registry lacks autoconnect shows only the
        // description and any UDP section.
        autoConnect = devReg.isAutoConnectEnabled();
        udpSerial = devReg.isUDPSerialEnabled();

        content.addTextLine("SerialPortServicesViewDesc");
        if (autoConnect) {
            content.addHeadingBar("SerialAutoConnect");
            autoConnectState_UIC = content.addJCheckBox("SerialAutoConnectEnabled", fieldListener);
            // showChoice inserts a device value that is missing from these choices at the top of
            // the list, for example a trigger the list lacks.
            autoConnectTrigger_UIC = content.addJComboBox("SerialAutoConnectTrigger", null,
                new String[] { "always", "data", "dcd", "dsr" }, fieldListener);
            autoConnectService_UIC = content.addJComboBox("SerialAutoConnectService", null,
                new String[] { "raw", "rlogin", "telnet", "ssl" }, fieldListener);
            autoConnectAddress_UIC = content.addJTextField("SerialAutoConnectAddress", null, 150, fieldListener);
            autoConnectPort_UIC = content.addJTextField("SerialAutoConnectPort", null, 100, fieldListener);
            // Limits the text to digits with a value of at most 65535; typing 65536 is refused
            // with a beep, but an empty field is still allowed.
            autoConnectPort_UIC.setDocument(new IntegerDocument(65535));
        }
        if (udpSerial) {
            content.addHeadingBar("SerialUdpSerial");
            udpSerialState_UIC = content.addJCheckBox("SerialUdpSerialEnabled", fieldListener);
        }
        content.addVGlue();
    }

    protected void refreshViewData() {
        super.refreshViewData();
        int viewNumber = getViewIndex();
        KvpNode settings = getTarget().getInternalSettingTree();
        // All six fields are merged even for a section the registry disables; the controls do not
        // use those.
        autoConnectStateKvpField = viewSettingTree.mergeFrom(settings, "autoconnect", viewNumber, "state", 1);
        autoConnectTriggerKvpField = viewSettingTree.mergeFrom(settings, "autoconnect", viewNumber, "trigger", 1);
        autoConnectServiceKvpField = viewSettingTree.mergeFrom(settings, "autoconnect", viewNumber, "service", 1);
        autoConnectAddressKvpField = viewSettingTree.mergeFrom(settings, "autoconnect", viewNumber, "address", 1);
        autoConnectPortKvpField = viewSettingTree.mergeFrom(settings, "autoconnect", viewNumber, "port", 1);
        udpSerialStateKvpField = viewSettingTree.mergeFrom(settings, "udp_serial", viewNumber, "state", 1);
    }

    protected void refreshViewControls() {
        if (autoConnect) {
            // Sections skipped in this build have no controls from it, so the flags guard every
            // call.
            showState(autoConnectState_UIC, autoConnectStateKvpField);
            SerialBasicView.showChoice(autoConnectTrigger_UIC, autoConnectTriggerKvpField, isMultipleTarget());
            SerialBasicView.showChoice(autoConnectService_UIC, autoConnectServiceKvpField, isMultipleTarget());
            showText(autoConnectAddress_UIC, autoConnectAddressKvpField);
            showText(autoConnectPort_UIC, autoConnectPortKvpField);
        }
        if (udpSerial)
            showState(udpSerialState_UIC, udpSerialStateKvpField);
    }

    /* ********************************************************************
     * A check box without a field is disabled; several targets with differing
     * values show it ticked, as SerialNetworkServicesView does.
     * ******************************************************************** */
    static void showState(JCheckBox uic, KvpField field) {
        uic.setEnabled(field != null);
        // An empty value counts as ticked; any other value is shown as RciProtocol.booleanValue
        // reads it.
        if (field != null)
            uic.setSelected(field.getStringValue().length() == 0 || RciProtocol.booleanValue(field.getStringValue()));
    }

    static void showText(JTextField uic, KvpField field) {
        // When disabled, the control keeps its old text, since only a present field writes text.
        uic.setEnabled(field != null);
        if (field != null)
            uic.setText(field.getStringValue());
    }

    private void setupLayout() {
        // Created once here; refreshViewContent clears and refills it.
        content = new GridContentPanel(getName(), 1);

        // Combo box edits are ignored while "varies" is selected, so that placeholder is never
        // stored. The other controls write their text or RCI boolean straight into their field.
        fieldListener = new ControlChangeAdapter() {
            public void changePerformed(Object source, ActionEvent event, FocusEvent focusEvent) {
                if (source == autoConnectState_UIC)
                    autoConnectStateKvpField.setStringValue(RciProtocol.toString(autoConnectState_UIC.isSelected()));
                else if (source == autoConnectTrigger_UIC && !"varies".equals(autoConnectTrigger_UIC.getSelectedItem()))
                    autoConnectTriggerKvpField.setStringValue(autoConnectTrigger_UIC.getSelectedItem().toString());
                else if (source == autoConnectService_UIC && !"varies".equals(autoConnectService_UIC.getSelectedItem()))
                    autoConnectServiceKvpField.setStringValue(autoConnectService_UIC.getSelectedItem().toString());
                else if (source == autoConnectAddress_UIC)
                    autoConnectAddressKvpField.setStringValue(autoConnectAddress_UIC.getText());
                else if (source == autoConnectPort_UIC)
                    autoConnectPortKvpField.setStringValue(autoConnectPort_UIC.getText());
                else if (source == udpSerialState_UIC)
                    udpSerialStateKvpField.setStringValue(RciProtocol.toString(udpSerialState_UIC.isSelected()));
            }
        };
    }
}
