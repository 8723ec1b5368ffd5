/*
 * Offers a single Reboot action and holds no editable data, so its change-tracking methods report
 * nothing and do nothing. doRebootAction asks for confirmation and then sends one reboot event to
 * the target through an ActionCommandWindow.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandEventFactory;
import com.pelviza.config.util.ConfigResource;

import java.awt.Component;

import javax.swing.JOptionPane;

public class RebootView
extends ConfigViewImpl
{

  // Fields
  private GridContentPanel content;

  public RebootView()
  throws Exception
  {
    // The content is built once here and never rebuilt.
    content = new GridContentPanel(1);

    content.addTextLine("RebootHeading");
    content.addAction(null,
                      new ConfigAction("Reboot", this, "doRebootAction"),
                      "RebootDesc");
    content.addVGlue();
  }

  public String getName()
  {
    return "RebootView";
  }

  public Component getViewContent()
  {
    return content;
  }

  public Component getViewButtons()
  {
    return null;
  }

  public boolean hasChanges()
  {
    return false;
  }

  public boolean saveChanges()
  {
    return true;
  }

  public void refreshSettings()
  throws Exception
  {
  }

  public void cancelChanges()
  {
  }

  public void doRebootAction()
  {
    String message = ConfigResource.getUiRbString("RebootConfirm");
    String title = ConfigResource.getUiRbString("RebootViewTitle");
    // Any answer other than Yes, including closing the dialog, cancels the reboot.
    if (JOptionPane.showConfirmDialog(getWindow(), message, title,
                                      JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
      return;

    ActionCommandWindow acw = new ActionCommandWindow("RebootDialog",
                                                      getTarget(), getWindow());
    acw.addEvent("RebootActionMsg", ActionCommandEventFactory.createRebootEvent());
    // The run's success result is not used; the view stays the same either way.
    acw.run(true);
  }
}
