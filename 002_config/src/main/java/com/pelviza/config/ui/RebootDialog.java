package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandEventFactory;
import com.pelviza.config.core.ActionCommandImpl;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.Group;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Reboot configuration dialog box.  Notifies the device
 * that it should perform a reboot cycle.
 */
public class RebootDialog
  extends ActionDialog
{
  /**
   * Creates a Reboot dialog.
   *
   * @param frame Frame with which this dialog is associated.
   * @param targetDevices List of devices to apply changes to.
   */
  public RebootDialog(Frame frame, DeviceList targetDevices)
  {
    super(frame, "RebootDialog", targetDevices);

    initialize();
    setupLayout();
  }

  /**
   * Creates a Reboot dialog.
   *
   * @param frame Frame with which this dialog is associated.
   * @param targetGroup Group of devices to apply changes to.
   */
  public RebootDialog(Frame frame, Group targetGroup)
  {
    super(frame, "RebootDialog", targetGroup);

    initialize();
    setupLayout();
  }

  /**
   * Triggered when the Reboot button is pressed.  Reboots the device.
   */
  public void doReboot()
  {
    // The cast assumes the action command returned for the device list or group is an
    // ActionCommandImpl.
    ActionCommandImpl target = (ActionCommandImpl)getActionCommand();
    ActionCommandWindow acw = new ActionCommandWindow("RebootDialog",
                                                      target, this);
    acw.addEvent("RebootActionMsg", ActionCommandEventFactory.createRebootEvent());
    // A failed or cancelled reboot leaves the dialog open.
    if (!acw.run(true))
      return;
    accept();
  }



  protected void setupLayout()
  {
    // Main panel
    GridPanel mainPanel = new GridPanel(0, 10);
    JLabel label = new JLabel(getResource("RebootDescription"));
    mainPanel.add(label, 0, 0);
    mainPanel.setStretchFactor(label, 1.0, 0.0);
    mainPanel.setResizePolicy(label, 1);
    mainPanel.addRowExpansion(1);

    // Standard composition
    getActionPane().setLayout(new BorderLayout());
    getActionPane().add(mainPanel, BorderLayout.CENTER);

    try
    {
      getButtonPane().add(new JButton( new ConfigAction("Reboot", this, "doReboot") ));
      getButtonPane().add(new JButton( new ConfigAction("Cancel", this, "cancel") ));
    }
    catch (Exception e) {}
  }

  protected void initialize()
  {
  }
}
