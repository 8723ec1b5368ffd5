/*
 * Shows one row per available serial network service, each a check box that turns the service on
 * plus a port number field, for the serial port picked by the view index. refreshViewRegistry
 * rebuilds a fixed list of services whose availability comes from device registry flags.
 * refreshViewContent sizes four parallel arrays to that list and creates controls only for
 * available services, leaving null slots for the rest. refreshViewData binds each slot to the
 * "state" and "port" fields of the service's node in the setting tree, refreshViewControls copies
 * those values into the controls, and the shared listener writes user edits back. validateChanges
 * checks the port of every checked service, and getChanges marks the serial profile as custom once
 * anything has changed. The arrays are allocated only in refreshViewContent, so the other steps
 * rely on it having run for the current list.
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
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class SerialNetworkServicesView extends RciConfigView {

    // Private variables

    private GridContentPanel content;
    /**
     * One listener instance serves every check box and port field; it works out which control
     * fired by comparing the source with each array slot.
     */
    private ControlChangeAdapter fieldListener;

    /**
     * Holds NetworkService entries in a fixed order; an entry's position is the index into all
     * four arrays below, so the list and the arrays must be rebuilt together.
     */
    private ArrayList networkServices = new ArrayList();

    /** Serial Profile kvpFields */
    private KvpField serialProfileKvpField;

    /**
     * Indexed like networkServices; a slot stays null when its service is unavailable or the
     * target has no node for it, and a null slot disables the matching control.
     */
    private KvpField [] serverEnabledKvpField;
    private KvpField [] serverPortKvpField;

    /**
     * Filled in refreshViewContent; slots for unavailable services stay null, which is why every
     * loop checks isEnabled before touching them.
     */
    private JCheckBox [] serverEnabled_UIC;

    private JTextField [] serverPort_UIC;


    /* ********************************************************************
     * SerialNetworkServicesView Constructor
     * ******************************************************************** */
    public SerialNetworkServicesView() throws Exception {
        super(true);
        setIncludeSettingsFields(true);
        // setupLayout creates content and fieldListener, which refreshViewContent needs before it
        // can add any controls.
        setupLayout();
    }


    // **********************************************************************
    // Public Methods
    // **********************************************************************

    /* ********************************************************************
     * ConfigView.getName()
     * ******************************************************************** */
    public String getName() {
        return "SerialNetworkServicesView";
    }


    /* ********************************************************************
     * ConfigView.getViewContent()
     * ******************************************************************** */
    public Component getViewContent() {
        return content;
    }


    /* ********************************************************************
     * ConfigView.validateChanges()
     * ******************************************************************** */
    public void validateChanges(Collection errorList) {
        // An exception anywhere in the loop ends it after printing a trace, so later services go
        // unchecked while errors already added stay in errorList.
        try {
            for (int i = 0; i < networkServices.size(); i++) {
                NetworkService networkService = (NetworkService)networkServices.get(i);
                if (networkService != null && networkService.isEnabled()) {
                    // The view for a single select
                    if (isSingleTarget()) {
                        // Short-circuit order matters: Integer.parseInt runs only after
                        // isValidNetworkPort accepts the text, and a port that passes but parses
                        // to 0 or less is still rejected; for the "tcp" service the error key is
                        // "SerialtcpServerPortError".
                        if (serverEnabled_UIC[i].isSelected() && (!ValidationHelper.isValidNetworkPort(serverPort_UIC[i].getText()) || Integer.parseInt(serverPort_UIC[i].getText()) <= 0)) {
                            errorList.add(new ValidationError("Serial" + networkService.getName() + "ServerPortError"));
                        }
                    }
                    // The view for a multi select
                    else {
                        // With several targets only ports whose field has changed are checked, so
                        // a port left untouched across devices raises no error here.
                        if (serverEnabled_UIC[i].isSelected() && serverPortKvpField[i].hasChanged() && (!ValidationHelper.isValidNetworkPort(serverPort_UIC[i].getText()) || Integer.parseInt(serverPort_UIC[i].getText()) <= 0)) {
                            errorList.add(new ValidationError("Serial" + networkService.getName() + "ServerPortError"));
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            System.out.println("Caught Exception in SerialNetworkServicesView::validationChanges()");
            e.printStackTrace();
        }
    }


    // **********************************************************************
    // Protected Methods
    // **********************************************************************

    /* ********************************************************************
     * ConfigView.refreshViewContent()
     * ******************************************************************** */
    protected void refreshViewContent() {
        // Clearing first stops repeated refreshes from stacking rows; with no target the panel
        // stays empty.
        content.removeAll();

        if (getTarget() == null)
            return;

        // Refresh our target device's registry settings
        refreshViewRegistry();

        // Nothing to show if no services are supported
        if (networkServices.size() == 0) {
            return;
        }

        // Create an array of KvpFields
        serverEnabledKvpField = new KvpField[networkServices.size()];
        // Arrays are sized to the whole list, not just the available services, so index i always
        // matches position i in networkServices.
        serverPortKvpField = new KvpField[networkServices.size()];

        // Create an arrays of UI Component
        serverEnabled_UIC = new JCheckBox[networkServices.size()];
        serverPort_UIC = new JTextField[networkServices.size()];

        content.addTextLine("SerialNetworkServicesDesc");
        content.addTextLine("SerialNetworkServicesDesc2");

        // Create a grid panel for all of the input fields
        GridContentPanel gcp = new GridContentPanel(2);

        for (int i = 0; i < networkServices.size(); i++) {
            NetworkService networkService = (NetworkService)networkServices.get(i);
            // Rows are added only for available services; label and description keys are built
            // from the service name, so renaming a service in refreshViewRegistry changes which
            // resources are looked up.
            if (networkService != null && networkService.isEnabled()) {
                // "<name>ServerEnabled" e.g., rtelnetServerEnabled
                serverEnabled_UIC[i] = gcp.addJCheckBox(networkService.getName() + "ServerEnabled", fieldListener, 1, false);

                // "<name>ServerPort" e.g., rtelnetServerPort
                // "<name>ServerPortDesc" e.g., rtelnetServerPortDesc
                serverPort_UIC[i] = gcp.addJTextField(networkService.getName() + "ServerPort", networkService.getName() + "ServerPortDesc", 100, fieldListener, 2, true);
                serverPort_UIC[i].setDocument(new IntegerDocument(65535));
            }
        }

        // Add the grid panel to the main content panel
        content.addSubPanel(gcp);

        // Add vertical glue so everything floats up
        content.addVGlue();
    }


    /* ********************************************************************
     * ConfigView.refreshViewData()
     * ******************************************************************** */
    protected void refreshViewData() {
        // Clearing the view tree first keeps fields from a previous port or target out of this
        // view; viewNumber picks which instance of each setting group is read.
        viewSettingTree.clear();
        int viewNumber = getViewIndex();

        /* Save the KvpFields */
        KvpNode serialProfileNode = viewSettingTree.mergeChild(getTarget().getInternalSettingTree().getChild("profile", viewNumber), true);
        // A null profile node leaves serialProfileKvpField null, and getChanges then skips it.
        serialProfileKvpField = (null == serialProfileNode ? null : serialProfileNode.getChild("profile_type"));

        for (int i = 0; i < networkServices.size(); i++) {
            NetworkService networkService = (NetworkService)networkServices.get(i);
            if (networkService != null && networkService.isEnabled()) {
                // Network service KvpFields
                KvpNode netServiceNode = viewSettingTree.mergeChild(getTarget().getInternalSettingTree().getChild(networkService.getSetting(), viewNumber), true);
                // Fields come from the node returned by mergeChild on viewSettingTree; the node
                // name is getSetting, for example "tcp_server", and its "state" and "port"
                // children feed the check box and the port field.
                serverEnabledKvpField[i] = (null == netServiceNode ? null : netServiceNode.getChild("state"));
                serverPortKvpField[i] = (null == netServiceNode ? null : netServiceNode.getChild("port"));
            }
        }
    }

    /* ********************************************************************
     * ConfigView.refreshViewControls()
     * ******************************************************************** */
     protected void refreshViewControls() {
        for (int i = 0; i < networkServices.size(); i++) {
            NetworkService networkService = (NetworkService)networkServices.get(i);
            if (networkService != null && networkService.isEnabled()) {
                // Each control is enabled only when its KvpField exists, so a target without a
                // given node shows that row greyed out.
                serverPort_UIC[i].setEnabled(null != serverPortKvpField[i]);
                if (null != serverPortKvpField[i])
                    serverPort_UIC[i].setText(serverPortKvpField[i].getStringValue());

                serverEnabled_UIC[i].setEnabled(null != serverEnabledKvpField[i]);
                if (null != serverEnabledKvpField[i]) {
                    // Multi-select controls show if something is selected or if the field
                    // doesn't exist in store settings
                    if (serverEnabledKvpField[i].getStringValue().length() == 0 && isMultipleTarget()) {
                        serverEnabled_UIC[i].setSelected(true);
                    }
                    else {
                        // Otherwise the stored text becomes the check state through
                        // RciProtocol.booleanValue.
                        serverEnabled_UIC[i].setSelected(RciProtocol.booleanValue(serverEnabledKvpField[i].getStringValue()));
                    }

                    // The port stays editable only while its service is checked, the same rule the
                    // listener applies on each click.
                    if (serverPortKvpField[i] != null)
                        serverPort_UIC[i].setEnabled(serverEnabled_UIC[i].isSelected());
                }
            }
        }

        // If no network service has a kvpField, then disable everything
        boolean anyKvpField = false;
        // Runs over every slot, including null ones for unavailable services; if no slot has a
        // state field, the whole panel is disabled.
        for (int i = 0; i < serverEnabledKvpField.length; i++) {
            if (serverEnabledKvpField[i] != null)
                anyKvpField = true;
        }
        if (!anyKvpField) {
            content.setContainerEnabled(false);
        }
    }

    /* ********************************************************************
     * ConfigView.getChanges()
     * ******************************************************************** */
    public void getChanges(KvpNode setting, KvpNode state) {
        // The profile type is set before super.getChanges runs, so the change is already in place
        // when the base class gathers this view's changes.
        if (hasChanges() && serialProfileKvpField != null) {
            // Any change in this view marks the serial profile as custom.
            serialProfileKvpField.setStringValue("custom");
        }
        super.getChanges(setting, state);
    }


    /* ********************************************************************
     * SerialNetworkServicesView.refreshViewRegistry()
     * ******************************************************************** */
    protected void refreshViewRegistry() {
        // Clearing first stops repeated refreshes from appending the five services again.
        networkServices.clear();

        // Populate our list of network services
        DeviceRegistry devReg = getTarget().getDeviceRegistry();
        // This order fixes both row order and array indexes; "tcp" is always available while the
        // other four follow device registry flags.
        networkServices.add(new NetworkService("rtelnet", "telnet_server", devReg.isTelnetEnabled()));
        networkServices.add(new NetworkService("tcp", "tcp_server", true));
        networkServices.add(new NetworkService("rssh", "ssh_server", devReg.isReverseSSHEnabled()));
        networkServices.add(new NetworkService("ssl", "securesocket", devReg.isSSLEnabled()));
        networkServices.add(new NetworkService("udp", "udp_server", devReg.isUDPSerialEnabled()));
    }


    // **********************************************************************
    // Private methods
    // **********************************************************************

    /* ********************************************************************
     * SerialNetworkServicesView.setupLayout()
     * ******************************************************************** */
    private void setupLayout() {
        // The outer panel has a single column and carries the view's name; text lines and the
        // service grid are stacked into it.
        content = new GridContentPanel(getName(), 1);

        // Create the listener for all of the input fields.  This listener
        // retrieves data when a change is detected.
        fieldListener = new ControlChangeAdapter() {
            public void changePerformed(Object source, ActionEvent event, FocusEvent focusEvent) {
                // Every available slot is compared with the source, and only the matching slot
                // copies its control's value into its KvpField.
                for (int i = 0; i < networkServices.size(); i++) {
                    NetworkService networkService = (NetworkService)networkServices.get(i);
                    if (networkService != null && networkService.isEnabled()) {
                        if (source == serverEnabled_UIC[i]) {
                            // RciProtocol.toString gives the stored text form that
                            // refreshViewControls later reads back through
                            // RciProtocol.booleanValue; the port field's enabled state follows the
                            // check box.
                            serverEnabledKvpField[i].setStringValue(RciProtocol.toString(serverEnabled_UIC[i].isSelected()));
                            if (serverPortKvpField[i] != null)
                                serverPort_UIC[i].setEnabled(serverEnabled_UIC[i].isSelected());
                        }
                        else if (source == serverPort_UIC[i]) {
                            // The raw text is stored as typed; validateChanges is where an
                            // unusable port gets reported.
                            serverPortKvpField[i].setStringValue(serverPort_UIC[i].getText());
                        }
                    }
                }
            }
        };
    }

    /**
     * The NetworkService class defines the desired network services to be displayed.
     *
     */
    class NetworkService {

        /* ----------------------------------------------------------------
         * NetworkService fields
         * ---------------------------------------------------------------- */
        private String name;
        /**
         * setting names the node in the setting tree that holds this service's "state" and "port";
         * name prefixes its resource and error keys.
         */
        private String setting;
        /**
         * When false, the service gets no row, no KvpFields and no validation.
         */
        private boolean enabled;

        /* ----------------------------------------------------------------
         * NetworkService Constructor
         * ---------------------------------------------------------------- */
        public NetworkService(String name, String setting) {
            // The two-argument form leaves the service unavailable.
            this(name, setting, false);
        }

        /* ----------------------------------------------------------------
         * NetworkService Constructor
         * ---------------------------------------------------------------- */
        public NetworkService(String name, String setting, boolean enabled) {
            this.name = name;
            this.setting = setting;
            this.enabled = enabled;
        }

        /* ----------------------------------------------------------------
         * NetworkService.getName()
         * ---------------------------------------------------------------- */
        public String getName() {
            return name;
        }

        /* ----------------------------------------------------------------
         * NetworkService.getSetting()
         * ---------------------------------------------------------------- */
        public String getSetting() {
            return setting;
        }

        /* ----------------------------------------------------------------
         * NetworkService.isEnabled()
         * ---------------------------------------------------------------- */
        public boolean isEnabled() {
            return enabled;
        }

        /* ----------------------------------------------------------------
         * NetworkService.setEnabled()
         * ---------------------------------------------------------------- */
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

}
