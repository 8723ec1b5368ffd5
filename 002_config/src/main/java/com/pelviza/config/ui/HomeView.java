package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandImpl;

import java.awt.Component;
import java.util.Iterator;

/**
 * The first view of a configuration or information window: a link to each of
 * the window's other views (those the target's device registry allows), with
 * the view's description.
 */
public class HomeView extends ConfigViewImpl
{
  private GridContentPanel content;

  public HomeView() throws Exception
  {
    content = new GridContentPanel(1);
  }

  public String getName()
  {
    return "HomeView";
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

  public void refreshSettings() throws Exception
  {
  }

  public void cancelChanges()
  {
  }

  /**
   * The links are the window's view actions, so they show the view in the same window.
   */
  public void setTarget(ActionCommandImpl target)
  {
    super.setTarget(target);

    // Cleared first so that a new target rebuilds the links instead of appending to the old ones.
    content.removeAll();
    content.addTextLine(getName() + "Desc");
    content.addBlankLine();
    // Only a BaseWindow has view actions. In any other window the panel shows just the
    // description.
    if (getWindow() instanceof BaseWindow)
    {
      Iterator actions = ((BaseWindow)getWindow()).getViewActions().iterator();
      while (actions.hasNext())
      {
        ConfigAction action = (ConfigAction)actions.next();
        // The view name is the text after the last dot of the parameter. With no dot, lastIndexOf
        // gives -1 and the whole parameter is used.
        String view = action.actionMethodParam.substring(action.actionMethodParam.lastIndexOf('.') + 1);
        // The home view's own action is left out, so the page never links to itself.
        if (!view.equals(getName()))
          content.addAction(null, action, view + "Tip");
      }
    }
    content.addVGlue();
  }
}
