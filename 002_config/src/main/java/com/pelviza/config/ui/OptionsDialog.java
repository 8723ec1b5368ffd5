/*
 * Edits the application's auto-refresh preference, an on/off flag plus a timeout in seconds, kept
 * under "GeneralSettings" in ConfigSettings. setupLayout builds the tab and buttons, then
 * loadSettings fills the controls. Save runs doSave, which validates, writes and saves the
 * settings, then accepts the dialog. The checkbox drives the timeout field's enabled state through
 * actionPerformed.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.ValidationError;
import com.pelviza.config.core.ValidationHelper;
import com.pelviza.config.util.ConfigSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class OptionsDialog
extends CommonDialog
implements ActionListener
{
  // Fields.
  private JCheckBox autoRefreshState;
  /**
   * Timeout text in seconds, enabled only while the checkbox is ticked.
   */
  private JTextField autoRefresh;

  public OptionsDialog(Frame frame)
  {
    super(frame, "OptionsDialog");

    initialize();
    setupLayout();
  }

  public void doSave()
  {
    // A validation failure shows the errors and keeps the dialog open.
    if (!doValidate()) return;
    saveSettings();
    accept();
  }

  public void actionPerformed(ActionEvent event)
  {
    if (event.getSource() == autoRefreshState) {
      autoRefresh.setEnabled(autoRefreshState.isSelected());
    }
  }

  protected boolean doValidate()
  {
    ArrayList errors = new ArrayList();

    // The range 10 to 65535 is only checked when auto-refresh is on, so the text of a disabled
    // field is never checked.
    if (autoRefreshState.isSelected() == true) {
      if (!ValidationHelper.isValidRange(autoRefresh.getText(), 10L, 65535L))
        errors.add(new ValidationError("OptionAutoRefreshValidationError"));
    }

    if ( !errors.isEmpty() ) {
      showErrors(getResource("OptionsDialogErrorHeading"), errors);
      return false;
    }

    return true;
  }

  public void saveSettings()
  {
    ConfigSettings.setBoolean("GeneralSettings", "AutoRefreshState",
                              autoRefreshState.isSelected());
    // The timeout is written only when enabled; otherwise the stored timeout stays as it was.
    // parseInt relies on doValidate having accepted the text.
    if (autoRefreshState.isSelected() == true)
      ConfigSettings.setInteger("GeneralSettings", "AutoRefreshTimeout",
                                Integer.parseInt(autoRefresh.getText()));
    try {
      ConfigSettings.save();
    }
    catch(Exception e) {
      // A failed save is shown with the exception's message as the error argument.
      ArrayList errors = new ArrayList();
      errors.add(new ValidationError("OptionsDialogSaveError", new Serializable[] {e.getMessage()}));
      showErrors(getResource("OptionsDialogErrorHeading"), errors);
    }
  }

  public void loadSettings()
  {
    boolean autoRefreshStateValue =
      ConfigSettings.getBoolean("GeneralSettings", "AutoRefreshState");
    int autoRefreshValue =
      ConfigSettings.getInteger("GeneralSettings", "AutoRefreshTimeout");
    // A stored value of zero or below is replaced by 600 seconds, so the field never shows a
    // non-positive default.
    if (autoRefreshValue <= 0)
      autoRefreshValue = 600;

    autoRefreshState.setSelected(autoRefreshStateValue);
    autoRefresh.setText(new Integer(autoRefreshValue).toString());
    // The field's enabled state mirrors the loaded flag, matching what actionPerformed does on
    // later clicks.
    autoRefresh.setEnabled(autoRefreshStateValue);
  }

  protected void setupLayout()
  {
    JTabbedPane tabs = new JTabbedPane();

    tabs.addTab("General", setupGeneralContent());

    getActionPane().setLayout(new BorderLayout());
    getActionPane().add(tabs, BorderLayout.CENTER);

    try
    {
      // Add action controls
      JButton saveButton = new JButton( new ConfigAction("Save", this, "doSave") );
      getButtonPane().add(saveButton);
      JButton cancelButton = new JButton( new ConfigAction("Cancel", this, "cancel") );
      getButtonPane().add(cancelButton);
      // Pressing Enter triggers Save.
      getRootPane().setDefaultButton(saveButton);
    }
    catch (Exception e) {}

    // Loading comes last because it fills the controls that setupGeneralContent has just created.
    loadSettings();
  }

  protected Component setupGeneralContent()
  {
    GridPanel panel = new GridPanel(0, 5);
    panel.addColumnSpacing(0, 30);
    panel.addColumnSpacing(2, 10);
    panel.addColumnExpansion(4);

    autoRefreshState = new JCheckBox(getResource("OptionsDialogAutoRefresh"));
    // The dialog itself handles checkbox clicks in actionPerformed.
    autoRefreshState.addActionListener(this);
    panel.add(autoRefreshState, 1, 1, 0, 5);
    panel.setResizePolicy(autoRefreshState, 2);
    panel.setStretchFactor(autoRefreshState, 1.0, 0.0);

    panel.add(new JLabel( getResource("OptionsDialogRefreshLabel") ), 2, 1);

    Box hBox = Box.createHorizontalBox();
    autoRefresh = new JTextField();
    autoRefresh.setColumns(5);
    autoRefresh.setMinimumSize(new Dimension(50, (int)autoRefresh.getMinimumSize().getHeight()));
    autoRefresh.setDocument(new IntegerDocument(65535));
    hBox.add(autoRefresh);
    hBox.add(Box.createHorizontalStrut(5));
    hBox.add(new JLabel("secs"));
    hBox.add(Box.createHorizontalGlue());
    panel.add(hBox, 2, 3);
    panel.setAlignment(hBox, GridBagConstraints.WEST);

    panel.addRowExpansion(3);

    return panel;
  }


  protected void initialize()
  {
  }
}
