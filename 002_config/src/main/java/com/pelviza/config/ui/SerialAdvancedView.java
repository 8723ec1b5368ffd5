/*
 * Edits five tcp_serial settings of one serial port, chosen by the view index. refreshViewContent
 * builds a check box or text field for each setting. refreshViewData merges each field from the
 * target's internal setting tree into the view setting tree and keeps the returned KvpField.
 * refreshViewControls shows those values through the helpers of SerialPortServicesView. One shared
 * listener writes each control's edit back into its KvpField, as text or as the RCI boolean
 * string.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.KvpField;
import com.pelviza.config.core.KvpNode;
import com.pelviza.config.core.RciProtocol;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * Serial view page for the advanced settings of the selected serial port's network connections
 * (tcp_serial group): the socket ID sent on connect, hanging up on DCD or DSR loss, and the idle
 * timeout. The port is the view index set by SerialView.
 */
public class SerialAdvancedView extends SerialProfileView {

    private GridContentPanel content;
    /**
     * Shared by all five controls, which it tells apart by identity, so it must exist before
     * refreshViewContent passes it to them.
     */
    private ControlChangeAdapter fieldListener;

    private KvpField socketIdStateKvpField;
    private KvpField socketIdKvpField;
    private KvpField hangupDcdKvpField;
    private KvpField hangupDsrKvpField;
    /**
     * Each field is null when the merge returns none, and its control is then shown disabled.
     */
    private KvpField idleTimeoutKvpField;

    private JCheckBox socketIdState_UIC;
    private JTextField socketId_UIC;
    private JCheckBox hangupDcd_UIC;
    private JCheckBox hangupDsr_UIC;
    private JTextField idleTimeout_UIC;


    /* ********************************************************************
     * SerialAdvancedView Constructor
     * ******************************************************************** */
    public SerialAdvancedView() throws Exception {
        setupLayout();
    }

    public String getName() {
        return "SerialAdvancedView";
    }

    public Component getViewContent() {
        return content;
    }

    protected void refreshViewContent() {
        // Rebuilding replaces every control, so the _UIC fields point at the new ones and the
        // listener's identity checks keep matching them.
        content.removeAll();

        if (getTarget() == null)
            return;

        content.addTextLine("SerialAdvancedViewDesc");
        socketIdState_UIC = content.addJCheckBox("SerialSocketIdEnabled", fieldListener);
        socketId_UIC = content.addJTextField("SerialSocketId", null, 200, fieldListener);
        hangupDcd_UIC = content.addJCheckBox("SerialHangupDcd", fieldListener);
        hangupDsr_UIC = content.addJCheckBox("SerialHangupDsr", fieldListener);
        idleTimeout_UIC = content.addJTextField("SerialIdleTimeout", "SerialIdleTimeoutDesc", 100, fieldListener);
        // Accepts only digits up to Integer.MAX_VALUE, so at most 10 characters: 2147483647 is
        // allowed but 2147483648 is refused.
        idleTimeout_UIC.setDocument(new IntegerDocument(Integer.MAX_VALUE));
        content.addVGlue();
    }

    protected void refreshViewData() {
        super.refreshViewData();
        int viewNumber = getViewIndex();
        KvpNode settings = getTarget().getInternalSettingTree();
        socketIdStateKvpField = viewSettingTree.mergeFrom(settings, "tcp_serial", viewNumber, "socketid_state", 1);
        socketIdKvpField = viewSettingTree.mergeFrom(settings, "tcp_serial", viewNumber, "socketid_string", 1);
        hangupDcdKvpField = viewSettingTree.mergeFrom(settings, "tcp_serial", viewNumber, "hangup_dcd", 1);
        hangupDsrKvpField = viewSettingTree.mergeFrom(settings, "tcp_serial", viewNumber, "hangup_dsr", 1);
        idleTimeoutKvpField = viewSettingTree.mergeFrom(settings, "tcp_serial", viewNumber, "idle_timeout", 1);
    }

    protected void refreshViewControls() {
        // An empty value shows the check box ticked, as showState treats it.
        SerialPortServicesView.showState(socketIdState_UIC, socketIdStateKvpField);
        SerialPortServicesView.showText(socketId_UIC, socketIdKvpField);
        SerialPortServicesView.showState(hangupDcd_UIC, hangupDcdKvpField);
        SerialPortServicesView.showState(hangupDsr_UIC, hangupDsrKvpField);
        SerialPortServicesView.showText(idleTimeout_UIC, idleTimeoutKvpField);
    }

    private void setupLayout() {
        // Built once here; refreshViewContent only clears and refills it.
        content = new GridContentPanel(getName(), 1);

        fieldListener = new ControlChangeAdapter() {
            public void changePerformed(Object source, ActionEvent event, FocusEvent focusEvent) {
                // Check boxes store the RCI form of their boolean, and text fields store their
                // text as is, so an empty idle timeout is saved as empty.
                if (source == socketIdState_UIC)
                    socketIdStateKvpField.setStringValue(RciProtocol.toString(socketIdState_UIC.isSelected()));
                else if (source == socketId_UIC)
                    socketIdKvpField.setStringValue(socketId_UIC.getText());
                else if (source == hangupDcd_UIC)
                    hangupDcdKvpField.setStringValue(RciProtocol.toString(hangupDcd_UIC.isSelected()));
                else if (source == hangupDsr_UIC)
                    hangupDsrKvpField.setStringValue(RciProtocol.toString(hangupDsr_UIC.isSelected()));
                else if (source == idleTimeout_UIC)
                    idleTimeoutKvpField.setStringValue(idleTimeout_UIC.getText());
            }
        };
    }
}
