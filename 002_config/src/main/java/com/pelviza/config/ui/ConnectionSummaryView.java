/*
 * Shows read-only connection details of the current target, one label per row of FIELDS. setTarget
 * rebuilds the labels and then calls refreshSettings, which runs a RefreshConfig command window
 * and redraws the labels from the target's internal state tree. While the view is active, a device
 * listener redraws the labels on every state change, so setTarget must run before activate or
 * refreshView.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandEventFactory;
import com.pelviza.config.core.ActionCommandImpl;
import com.pelviza.config.core.DeviceChangeEvent;
import com.pelviza.config.core.DeviceChangeListener;
import com.pelviza.config.core.DeviceChangeListenerImpl;
import com.pelviza.config.core.KvpNode;

import java.awt.Component;

import javax.swing.JLabel;

/**
 * Shows the device's connection to the server as the server reports it now
 * (report_mgr get_connection, kept in the device's state): on the left how it
 * is connected, on the right its traffic.
 */
public class ConnectionSummaryView extends ConfigViewImpl
{
    /** Field of the connection information, its label key and its column. */
    private static final String[][] FIELDS = {
        { "connected", "ConnectionStatusConnected", "0" },
        { "source", "ConnectionStatusSource", "0" },
        { "net_addr", "ConnectionStatusAddress", "0" },
        { "net_type", "ConnectionStatusNetType", "0" },
        { "prot_name", "ConnectionStatusProtocol", "0" },
        { "prot_vers", "ConnectionStatusProtocolVersion", "0" },
        { "conn_name", "ConnectionStatusTransport", "0" },
        { "method", "ConnectionStatusMethod", "0" },
        { "datetime_connect", "ConnectionStatusSince", "0" },
        { "upload_bytes", "ConnectionStatusUpload", "1" },
        { "download_bytes", "ConnectionStatusDownload", "1" },
        { "speed_bps", "ConnectionStatusSpeed", "1" },
        { "last_rx_time", "ConnectionStatusLastRx", "1" },
        { "last_rx_type", "ConnectionStatusLastRxType", "1" },
        { "last_tx_time", "ConnectionStatusLastTx", "1" },
        { "last_tx_type", "ConnectionStatusLastTxType", "1" } };

    private ConnectionSummaryPanel content;
    /**
     * Runs parallel to FIELDS: values[i] shows the value of FIELDS[i][0]. The array holds nulls
     * until setTarget has built the labels.
     */
    private JLabel [] values = new JLabel[FIELDS.length];
    private DeviceChangeListener deviceChangeListener;

    public ConnectionSummaryView() throws Exception
    {
        super(false);
        content = new ConnectionSummaryPanel();
        // Only state changes trigger a redraw; other device events are ignored. The listener is
        // registered in activate and removed in deactivate.
        deviceChangeListener = new DeviceChangeListenerImpl()
        {
            public void deviceChanged(DeviceChangeEvent event)
            {
                if (event.isStateChange())
                    refreshView();
            }
        };
    }

    public String getName()
    {
        return "ConnectionSummaryView";
    }

    public Component getViewContent()
    {
        return content;
    }

    /**
     * Builds the labels and reads the connection information of the new target.
     */
    public void setTarget(ActionCommandImpl target)
    {
        super.setTarget(target);

        // The panel is emptied before rebuilding, so setting another target replaces the labels
        // instead of appending a second set.
        content.removeAll();
        content.setupLayout();
        content.addHeading("ConnectionStatusHeading", 0);
        content.addHeading("ConnectionTrafficHeading", 1);
        for (int i = 0; i < FIELDS.length; i++)
            values[i] = content.addLabel(FIELDS[i][1], Integer.parseInt(FIELDS[i][2]));
        content.addExpansion();

        refreshSettings();
    }

    public void activate()
    {
        super.activate();
        addListeners(deviceChangeListener);
        refreshView();
    }

    public boolean deactivate()
    {
        // When the superclass refuses to leave, the listener stays registered and the view keeps
        // updating.
        if (!super.deactivate())
            return false;
        removeListeners(deviceChangeListener);
        return true;
    }

    public boolean hasChanges()
    {
        // Nothing here is editable, so there are never changes and saving always succeeds.
        return false;
    }

    public boolean saveChanges()
    {
        return true;
    }

    public void cancelChanges()
    {
        // Cancelling has nothing to undo; it only redraws from the current state.
        refreshView();
    }

    public void refreshSettings()
    {
        // The refresh command runs with this view's target and window, and the labels are redrawn
        // afterwards from whatever the command left in the state tree.
        ActionCommandWindow commandWindow = new ActionCommandWindow("RefreshConfig", getTarget(), getWindow());
        commandWindow.addEvent("RefreshConnectionInfoMsg", ActionCommandEventFactory.createRefreshConnectionInfoEvent());
        commandWindow.run(true);
        refreshView();
    }

    public void refreshView()
    {
        KvpNode state = getTarget().getInternalStateTree();
        for (int i = 0; i < FIELDS.length; i++)
        {
            KvpNode field = state.getChild(FIELDS[i][0]);
            // A field absent from the state tree shows empty text, so a value from an earlier
            // target or refresh does not linger.
            values[i].setText(field == null ? "" : field.getStringValue());
        }
    }
}
