package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandEventFactory;
import com.pelviza.config.core.ActionCommandImpl;
import com.pelviza.config.core.DeviceCommandException;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.Group;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Represents the disconnect action dialog in the config tool.
 *
 */
public class DisconnectDialog extends ActionDialog {

  /**
   * Constructor for a dialog window with a list of devices.
   * 
   * @param parent  The frame that is parent to this dialog.
   * @param deviceList The list of devices we are disconnecting from.
   */
  public DisconnectDialog(Frame parent, DeviceList deviceList) {
    super(parent, "DisconnectDialog", deviceList);
    initialize();
    setupLayout();
  }

  /**
   * Constructor for a dialog window with a group of devices.
   * 
   * @param parent  The frame that is parent to this dialog.
   * @param targetGroup   The Group containing the devices we are disconnecting from.
   */
  public DisconnectDialog(Frame parent, Group targetGroup) {
    super(parent, "DisconnectDialog", targetGroup);
    initialize();
    setupLayout();
  }

  /**
   * Callback method when disconnect button is clicked.
   * 
   * @throws DeviceCommandException if an error occurs running the disconnect.
   */
  public void doDisconnect() throws DeviceCommandException {
    ActionCommandImpl actionCommand = (ActionCommandImpl)getActionCommand();
    
    // The event is added before run(), which is what executes it against the selected devices.
    ActionCommandWindow commandWindow = new ActionCommandWindow("DisconnectDialog", actionCommand, this);

    commandWindow.addEvent("DisconnectActionMsg", 
        ActionCommandEventFactory.createDisconnectEvent());

    // Returning early leaves the dialog open when the command window reports failure or is
    // cancelled; accept() runs only on success.
    if ( !commandWindow.run(true) ) return;

    accept();
  }

  /**
   * Create and layout the components in the dialog.
   */
  protected void setupLayout() {
    GridPanel gridPanel = new GridPanel(0,10);

    JLabel headingLabel = new JLabel(getResource("DisconnectDescription"));
    gridPanel.add(headingLabel, 0, 0);
    gridPanel.setStretchFactor(headingLabel, 1.0, 0.0);
    gridPanel.setResizePolicy(headingLabel, GridBagConstraints.BOTH);
    // Row 1 takes the extra vertical space, keeping the heading pinned to the top.
    gridPanel.addRowExpansion(1);
    
    getActionPane().setLayout(new BorderLayout());
    getActionPane().add(gridPanel, BorderLayout.CENTER);

    // If an action cannot be built, its button is left out and the dialog still opens without it.
    try {
      getButtonPane().add(new JButton(new ConfigAction("Disconnect", this, "doDisconnect")));
      getButtonPane().add(new JButton(new ConfigAction("Cancel", this, "cancel")));
    } catch (Exception e) {
    }
  }

  /**
   * Initialize the fields of this class. Nothing to do here.
   */
  protected void initialize() {
    
  }
}
