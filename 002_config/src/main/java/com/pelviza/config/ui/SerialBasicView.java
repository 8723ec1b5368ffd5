package com.pelviza.config.ui;

import com.pelviza.config.core.KvpField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.swing.JComboBox;

/**
 * Serial view page for the basic settings of the selected serial port (serial group): baud rate,
 * data bits, parity, stop bits and flow control. The port is the view index set by SerialView.
 */
public class SerialBasicView extends SerialProfileView {

    /** The serial fields shown, their labels and their choices, in the same order. */
    private static final String[] FIELDS = { "baud", "databits", "parity", "stopbits", "flowcontrol" };
    /**
     * FIELDS, LABELS and CHOICES are indexed together. A new field needs its label and its choice
     * list at the same position.
     */
    private static final String[] LABELS = { "SerialBaud", "SerialDataBits", "SerialParity", "SerialStopBits", "SerialFlowControl" };
    private static final String[][] CHOICES = {
        { "300", "600", "1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200", "230400" },
        { "5", "6", "7", "8" },
        { "none", "odd", "even", "mark", "space" },
        { "1", "2" },
        { "none", "software", "hardware" } };

    private GridContentPanel content;
    private ControlChangeAdapter fieldListener;

    /**
     * Sized from FIELDS, so each index matches the arrays above.
     */
    private KvpField [] serialKvpField = new KvpField[FIELDS.length];
    private JComboBox [] serial_UIC = new JComboBox[FIELDS.length];


    /* ********************************************************************
     * SerialBasicView Constructor
     * ******************************************************************** */
    public SerialBasicView() throws Exception {
        setupLayout();
    }

    public String getName() {
        return "SerialBasicView";
    }

    public Component getViewContent() {
        return content;
    }

    protected void refreshViewContent() {
        content.removeAll();

        if (getTarget() == null)
            return;

        content.addTextLine("SerialBasicViewDesc");
        for (int i = 0; i < FIELDS.length; i++)
            serial_UIC[i] = content.addJComboBox(LABELS[i], null, CHOICES[i], fieldListener);
        content.addVGlue();
    }

    protected void refreshViewData() {
        super.refreshViewData();
        int viewNumber = getViewIndex();
        for (int i = 0; i < FIELDS.length; i++)
            serialKvpField[i] = viewSettingTree.mergeFrom(getTarget().getInternalSettingTree(), "serial", viewNumber, FIELDS[i], 1);
    }

    protected void refreshViewControls() {
        for (int i = 0; i < FIELDS.length; i++)
            showChoice(serial_UIC[i], serialKvpField[i], isMultipleTarget());
    }

    /* ********************************************************************
     * Shows the field's value in its combo box; several targets with differing values show
     * "varies". A combo box without a field is disabled.
     * ******************************************************************** */
    static void showChoice(JComboBox uic, KvpField field, boolean multipleTarget) {
        uic.setEnabled(field != null);
        if (field == null)
            return;
        String value = field.getStringValue();
        if (multipleTarget && value.length() == 0)
            value = "varies";
        // A value that is not among the choices, such as "varies" or a rate a device reports
        // outside the list, is inserted at the top so it can be selected. It stays in the list
        // afterwards.
        if (((javax.swing.DefaultComboBoxModel)uic.getModel()).getIndexOf(value) < 0)
            uic.insertItemAt(value, 0);
        uic.setSelectedItem(value);
    }

    private void setupLayout() {
        content = new GridContentPanel(getName(), 1);

        fieldListener = new ControlChangeAdapter() {
            public void changePerformed(Object source, ActionEvent event, FocusEvent focusEvent) {
                for (int i = 0; i < FIELDS.length; i++) {
                    // "varies" is skipped, so showing a mixed value never writes that word to
                    // every target. A control whose field wasn't found writes nothing.
                    if (source == serial_UIC[i] && serialKvpField[i] != null && !"varies".equals(serial_UIC[i].getSelectedItem()))
                        serialKvpField[i].setStringValue(serial_UIC[i].getSelectedItem().toString());
                }
            }
        };
    }
}
