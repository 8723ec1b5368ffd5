package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandEventFactory;
import com.pelviza.config.core.ActionCommandImpl;
import com.pelviza.config.core.DeviceCommandException;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.Group;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Provides a modal dialog that is used to start the backup process. The dialog presents an overview
 * of the action and gives users a chance to cancel it (or start it depending on your perspective).
 */
public class BackupDialog extends ActionDialog
{
  /**
   * Default construct <code>BackupDialog()</code> used for devices.
   *
   * @param owner
   */
  public BackupDialog(Frame owner, DeviceList deviceList)
  {
    super(owner, "BackupDialog", deviceList);
    initialize();
    setupLayout();
  }

  /**
   * Overloaded Construct <code>BackupDialog()</code> used for groups.
   *
   * @param owner
   */
  public BackupDialog(Frame owner, Group group)
  {
    super(owner, "BackupDialog", group);
    initialize();
    setupLayout();
  }

  /**
   * Run the backup action.
   *
   * @throws DeviceCommandException
   */
  public void doBackup() throws DeviceCommandException
  {
    // Create a backup action command and a window to monitor its progress.
    ActionCommandImpl actionCmd = (ActionCommandImpl)this.getActionCommand();
    // The window runs the action command built by ActionDialog and reports progress under the
    // "BackupActionMsg" event.
    ActionCommandWindow actionCmdWnd = new ActionCommandWindow("BackupDialog", actionCmd, this);
    actionCmdWnd.addEvent("BackupActionMsg", ActionCommandEventFactory.createBackupEvent());

    // Run the backup, if it fails, bail by returning.
    if (!actionCmdWnd.run(true))
      return;

    // Otherwise, cleanup and return.
    accept();
  }

  /**
   * Configure the user interface for the dialog.
   */
  protected void setupLayout()
  {
    // Create the backup description at the top of the dialog.
    GridPanel backupPanel = new GridPanel(0, 10);
    JLabel backupLabel = new JLabel(this.getResource("BackupDescription"));
    backupPanel.add(backupLabel, 0, 0);
    backupPanel.setStretchFactor(backupLabel, 1.0, 0.0);
    backupPanel.setResizePolicy(backupLabel, 1);
    backupPanel.addRowExpansion(1);

    // Configure the action pane.
    getActionPane().setLayout(new BorderLayout());
    getActionPane().add(backupPanel, BorderLayout.CENTER);
    // Add buttons for performing and cancelling the action
    try {
      // ConfigAction calls the named method, so renaming doBackup or cancel breaks these buttons.
      // Any exception from building them is ignored, and the dialog is then shown without those
      // buttons.
      getButtonPane().add(new JButton(new ConfigAction("Backup", this, "doBackup")));
      getButtonPane().add(new JButton(new ConfigAction("Cancel", this, "cancel")));
    }
    catch (Exception ignore) {}
  }

  /**
   * Initialize the dialog's data components.
   */
  protected void initialize()
  {
  }
}
