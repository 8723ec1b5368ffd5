package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandEventFactory;
import com.pelviza.config.core.ActionCommandImpl;
import com.pelviza.config.core.DeviceChangeEvent;
import com.pelviza.config.core.DeviceChangeListener;
import com.pelviza.config.core.DeviceChangeListenerImpl;
import com.pelviza.config.core.KvpField;
import com.pelviza.config.core.KvpNode;

import java.awt.Component;

import javax.swing.JLabel;

/**
 * Configuration view implementation which presents Connection Report to users. Most of
 * the implementation is contained in this class.
 *
 */
public class ConnectionReportView extends ConfigViewImpl
{
    /**
     * Declare the data attributes for the view
     */
    

    /**
     * The Device Change listener for this view.
     */
    private DeviceChangeListener deviceChangeListener;

    /**
     *  The main content panel of the view
     */
    private ConnectionReportPanel content;


    /**
     * The object holding the connection report
     */
    private KvpNode reportTree;


    /**
     * connection_type_summary.modem_or_pbx
     */
    private JLabel modemConnections;

    /**
     * connection_type_summary.ethernet
     */
    private JLabel ethernetConnections;

    /**
     * connection_type_summary.wireless
     */
    private JLabel wirelessConnections;

    /**
     * connection_type_summary.other
     */
    private JLabel otherConnections;

    /**
     * connection_type_summary.total
     */
    private JLabel totalConnections;

    /**
     * usage_summary.upload
     */
    private JLabel uploadData;

    /**
     * usage_summary.download
     */
    private JLabel downloadData;

    /**
     * usage_summary.first_used
     */
    private JLabel firstUsage;

    /**
     * usage_summary.last_used
     */
    private JLabel lastUsage;

    /**
     * usage_summary.total_time
     */
    private JLabel totalUsage;

    /**
     * connection_speed.ethernet_min
     */
    private JLabel ethernetSpeedMin;

    /**
     * connection_speed.ethernet_max
     */
    private JLabel ethernetSpeedMax;

    /**
     * connection_speed.dialup_min
     */
    private JLabel dialupSpeedMin;

    /**
     * connection_speed.dialup_max
     */
    private JLabel dialupSpeedMax;

    /**
     * transfer_summary.ethernet_min
     */
    private JLabel ethernetTransferMin;

    /**
     * transfer_summary.ethernet_max
     */
    private JLabel ethernetTransferMax;

    /**
     * transfer_summary.dialup_min
     */
    private JLabel dialupTransferMin;

    /**
     * transfer_summary.dialup_max
     */
    private JLabel dialupTransferMax;


    /**
     * ConnectionReportView Constructor.
     *
     * @throws Exception
     */
    public ConnectionReportView() throws Exception
    {
        // Always call the super class first
        super(false);

        // Do additional setup for the view
        setupLayout();
    }


    /**
     * Returns the name of this view. This should be equal to the name of the registered 
     * view in the view registry.
     *
     * @return The view name.
     */
    public String getName()
    {
        // This name serves as the profile key in activate and as the prefix of the help key.
        return "ConnectionReportView";
    }


    /**
     * Returns the main content for the view. The main content is the content
     * that comprises the body of the view, i.e. configurable data. May not
     * return null.
     *
     * @return The view component (instance of Component)
     *
     * @see    com.pelviza.config.ui.ConfigView#getViewHeading
     * @see    com.pelviza.config.ui.ConfigView#getViewButtons
     *
     * @see   #content
     */
    public Component getViewContent()
    {
        // The view content consists of the panel created in setup.
        return content;
    }


    /**
     * Sets the current view target. This will replace any existing target
     * references in the view. If the target has no connection report yet, one
     * is requested.
     *
     * @param targetNode the new view target
     */
    public void setTarget(ActionCommandImpl targetNode)
    {
        // The base target must be set first, because refreshViewContent and hasConnectionReport
        // both read getTarget().
        super.setTarget(targetNode);

        // Clear out the original content for the view and refresh the view.
        refreshViewContent();

        // Check to see if the connection report already exists
        if (!getTarget().hasConnectionReport()) {

            // If the report does not exist we need to refresh the current report
            refreshSettings();
        }
    }


    /**
     * Activates the view. Should be overridden by subclasses and called via
     * their super reference.
     */
    public void activate()
    {
        // Calling super first sets the active flag and loads the profile before listeners start
        // triggering refreshes.
        super.activate();

        // Add listeners for reactive updates made to the view's device.
        addListeners(deviceChangeListener);

        // Ensure that the view is refreshed now regardless of asynchronous requests.
        refreshView();
    }


    /**
     * Deactivates the view. Should be overridden by subclasses and called via
     * their super reference.
     */
    public boolean deactivate()
    {
        // Listeners stay attached if the base deactivation reports failure.
        if (!super.deactivate())
        {
            // The base implementation always returns true, so this path depends on an intermediate
            // override.
            return false;
        }
        
        // Remove listeners after the base deactivation has completed.
        removeListeners(deviceChangeListener);
        
        // Deactivation succeeded in both the base class and here.
        return true;
    }


    /**
     * Queries the current status of the configuration view and returns whether
     * or not the data has been changed on a view-wide perspective. This DOES
     * NOT indicate that a configuration operation is required on the
     * associated target. Some changes may be non-operational in nature and not
     * require any configuration. It only indicates that a save or save all
     * operation is required by the view.
     *
     * @return true if the view has changes that require a save, false if no save is required.
     */
    public boolean hasChanges()
    {
        // ConnectionReportView has no changes
        return false;
    }


    /**
     * Saves the changes on the view
     *
     * @return true if the save succeeded; false otherwise
     */
    public boolean saveChanges()
    {
        // ConnectionReportView does not save changes.
        return true;
    }


    /**
     * Refresh the view's content with the current target's settings. This is done by running
     * a refresh connection report event against the target device(s).
     *
     * @see   ConfigViewImpl#cancelChanges
     */
    public void refreshSettings()
    {
        // Create the command window for the refresh
        ActionCommandWindow commandWindow = new ActionCommandWindow("RefreshConfig",
                                                                    getTarget(),
                                                                    getWindow());

        // Add in the command to refresh the connection report
        commandWindow.addEvent("RefreshConnectionReportMsg",
                                ActionCommandEventFactory.createRefreshConnectionReportEvent());

        // Run the created configuration
        commandWindow.run(true);
    }


    /**
     * Cancels the changes made on the view.
     */
    public void cancelChanges()
    {
        // Re-initialize the view
        refreshView();
    }


    /**
     * Refresh the view's content using the latest contents of the view's device.
     *
     * @see   #refreshSettings
     * @see   #refreshViewContent
     * @see   #refreshViewData
     * @see   #refreshViewControls
     */
    public void refreshView()
    {
        // Refresh the view data and controls
        refreshViewData();
        // The data must be loaded before the controls, since the controls read reportTree.
        refreshViewControls();
    }


    /**
     * Refresh the contents of the view.
     *
     * @see       #refreshView
     * @see       #refreshViewData
     * @see       #refreshViewControls
     */
    protected void refreshViewContent()
    {
        // Clear out all the original content for the report panel
        content.removeAll();
        // Rebuilding the layout resets the row counters and column gaps. Without it, the new
        // labels would be placed below the old rows.
        content.setupLayout();

        // Is there a target to display?
        if (getTarget() == null) {
            // No, we do not have device data to display
            return;
        }

        // ConnectionTypeSummary label
        content.addHeading("ConnectionReportConnectionType", 0);

        // Reported connections of each type during the report duration
        modemConnections = content.addLabel("ConnectionReportModem", 0);
        // Each addLabel uses 2 rows in the left section.
        ethernetConnections = content.addLabel("ConnectionReportEthernet", 0);
        // Wireless row.
        wirelessConnections = content.addLabel("ConnectionReportWireless", 0);
        // Other row.
        otherConnections = content.addLabel("ConnectionReportOther", 0);
        // Total row.
        totalConnections = content.addLabel("ConnectionReportTotal", 0);

        // Final spacing
        content.addSpacing(10, 0);

        // Usage summary label
        content.addHeading("ConnectionReportUsageSummary", 1);

        // Usage data (upload / download) in mb
        uploadData = content.addLabel("ConnectionReportUpload", 1);
        // Right section, same 2-row spacing per label.
        downloadData = content.addLabel("ConnectionReportDownload", 1);

        // Time and date for first/last usage sessions
        firstUsage = content.addLabel("ConnectionReportFirstUsed", 1);
        // Last-used row.
        lastUsage = content.addLabel("ConnectionReportLastUsed", 1);

        // Total usage time
        totalUsage = content.addLabel("ConnectionReportTotalUsed", 1);

        // Final spacing
        content.addSpacing(10, 1);

        // Connection speed summary label
        content.addHeading("ConnectionReportConnectionSpeed", 0);
        // Left section continues below the 10-pixel spacing.
        content.addColumnHeading("ConnectionReportMethod", "ConnectionReportMin", "ConnectionReportMax", 0);
        
        // Ethernet speeds.
        content.addColumnLabel("ConnectionReportEthernet", 0);
        // Min goes to column 2 and keeps the line open; Max goes to column 4 and ends it.
        ethernetSpeedMin = content.addLabel(0, 0, false);
        // Ends the Ethernet line.
        ethernetSpeedMax = content.addLabel(1, 0, true);

        // Dialup speeds.
        content.addColumnLabel("ConnectionReportDialup", 0);
        // Dialup line, with the same Min/Max pairing as Ethernet.
        dialupSpeedMin = content.addLabel(0, 0, false);
        // Ends the Dialup line.
        dialupSpeedMax = content.addLabel(1, 0, true);

        // Data transfer summary label
        content.addHeading("ConnectionReportTransferSummary", 1);
        // Right section, columns 7 to 11.
        content.addColumnHeading("ConnectionReportMethod", "ConnectionReportMin", "ConnectionReportMax", 1);

        // Ethernet transfer.
        content.addColumnLabel("ConnectionReportEthernet", 1);
        // Min goes to column 9, and Max to column 11.
        ethernetTransferMin = content.addLabel(0, 1, false);
        // Ends the Ethernet transfer line.
        ethernetTransferMax = content.addLabel(1, 1, true);

        // Dialup transfer.
        content.addColumnLabel("ConnectionReportDialup", 1);
        // Dialup transfer line, same pairing.
        dialupTransferMin = content.addLabel(0, 1, false);
        // Ends the Dialup transfer line.
        dialupTransferMax = content.addLabel(1, 1, true);

        // Ensure we stretch and fill the expandable content.
        content.addExpansion();
        content.revalidate();
        content.repaint();
    }


    /**
     * Refresh the data of the view.
     *
     * @see       #refreshView
     * @see       #refreshViewContent
     * @see       #refreshViewControls
     */
    protected void refreshViewData()
    {
        // Does the view have connection report data?
        if (getTarget().hasConnectionReport()) {

            // Yes, get the connection report.
            reportTree = getTarget().getConnectionReport();
        } else {

            // No, drop any previous device's report.
            reportTree = null;
        }
    }


    /**
     * Refresh the states of the view's controls. This method will go through the
     * list of control elements and ensure the corresponding content element is
     * showing the specified value.
     *
     * @see       #refreshView
     * @see       #refreshViewContent
     * @see       #refreshViewData
     */
    protected void refreshViewControls()
    {
        // Ensure we are dealing with a valid report tree
        if (reportTree == null) {

            // Create an default report
            reportTree = new KvpNode();
        }

        // For each of the report sections and fields display the correct values.

        // ConnectionTypeSummary.modem_or_pbx
        refreshViewField(this.modemConnections, "connection_type_summary", "modem_or_pbx", "connections");

        // ConnectionTypeSummary.ethernet
        refreshViewField(this.ethernetConnections, "connection_type_summary", "ethernet", "connections");

        // ConnectionTypeSummary.wireless
        refreshViewField(this.wirelessConnections, "connection_type_summary", "wireless", "connections");

        // ConnectionTypeSummary.other
        refreshViewField(this.otherConnections, "connection_type_summary", "other", "connections");

        // ConnectionTypeSummary.total
        refreshViewField(this.totalConnections, "connection_type_summary", "total", "connections");

        // UsageSummary.upload
        refreshViewField(this.uploadData, "usage_summary", "upload", "MB");

        // UsageSummary.download
        refreshViewField(this.downloadData, "usage_summary", "download", "MB");

        // UsageSummary.first_used (no units)
        refreshViewField(this.firstUsage, "usage_summary", "first_used", null);

        // UsageSummary.last_used (no units)
        refreshViewField(this.lastUsage, "usage_summary", "last_used", null);

        // UsageSummary.total_time (no units)
        refreshViewField(this.totalUsage, "usage_summary", "total_time", null);

        // ConnectionSpeedSummary.ethernet_min
        refreshViewField(this.ethernetSpeedMin, "connection_speed", "ethernet_min", "bps");

        // ConnectionSpeedSummary.ethernet_max
        refreshViewField(this.ethernetSpeedMax, "connection_speed", "ethernet_max", "bps");

        // ConnectionSpeedSummary.dialup_min
        refreshViewField(this.dialupSpeedMin, "connection_speed", "dialup_min", "bps");

        // ConnectionSpeedSummary.dialup_max
        refreshViewField(this.dialupSpeedMax, "connection_speed", "dialup_max", "bps");

        // TransferSummary.ethernet_min
        refreshViewField(this.ethernetTransferMin, "transfer_summary", "ethernet_min", "bps");

        // TransferSummary.ethernet_max
        refreshViewField(this.ethernetTransferMax, "transfer_summary", "ethernet_max", "bps");

        // TransferSummary.dialup_min
        refreshViewField(this.dialupTransferMin, "transfer_summary", "dialup_min", "bps");

        // TransferSummary.dialup_max
        refreshViewField(this.dialupTransferMax, "transfer_summary", "dialup_max", "bps");
    }

    /**
     * Fills a label with the value of a report field, appending the units when the
     * value is present. Shows "N/A" when the field is missing.
     *
     * @param label the label to fill with the field value.
     * @param section the section the field belongs to.
     * @param key the key whose value will be retrieved.
     * @param optionalUnits the units to append to the end of this value. Can be
     *        set to null if no units are desired.
     */
    protected void refreshViewField(JLabel label, String section, String key, String optionalUnits)
    {
        // Get the section from the tree
            KvpField field = null;

        // The report is cleared when the target currently has none, so its fields show "N/A".
        if (reportTree != null) {

            // Get the KvpField for the desired key in the specified section.
                field = reportTree.getField(section, key);
        }

        // Does the field exist?
            if (field != null) {

                // Yes, get the string value from the field.
                String value = field.getStringValue();

                // Should we add the units?
                if ((optionalUnits != null) && (value.length() > 0) && !value.equalsIgnoreCase("N/A")) {

                    // Yes, add them.
                    value = value + " " + optionalUnits;
                }

                // Print the value in the label.
                label.setText(value);

            } else {

                // No, we must not have received this value.
                label.setText("N/A");

            }
    }

    /**
     * Prepare the view for display
     */
    private void setupLayout()
    {
        // Create the view content panel
        content = new ConnectionReportPanel();

        // Registry changes rebuild the whole layout before refreshing values. Other device changes
        // only refresh the values.
        deviceChangeListener = new DeviceChangeListenerImpl()
        {
            // Runs whenever a device in the target changes, while the view is active.
            public void deviceChanged(DeviceChangeEvent event)
            {
                // A registry change means the fields to display may differ, not just their values.
                if (event.isRegistryChange())
                {
                    // Rebuild the content and refresh the view.
                    ConnectionReportView.this.refreshViewContent();
                    // Content is rebuilt first, so the refresh fills the newly created labels.
                    ConnectionReportView.this.refreshView();
                }
                else
                {
                    // Refresh the view with the latest information.
                    ConnectionReportView.this.refreshView();
                }
            }
        };
    }
}
