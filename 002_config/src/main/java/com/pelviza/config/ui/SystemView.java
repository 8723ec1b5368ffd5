/*
 * Wraps the single SystemIdentityView as an aggregate view and shows it on every refresh after
 * hiding all views.
 */
package com.pelviza.config.ui;

/**
 * Represents the System sub-system settings.
 */
public class SystemView extends AggregateConfigView
{
  
  private final int SYSTEM_IDENTITY_VIEW = 0;
  
  public SystemView() throws Exception
  {
    super(true);
    addView(new SystemIdentityView());
  }
  
  public String getName()
  {
    return "SystemView";
  }
  
  public void refreshView()
  {
    hideAllViews();
    showView(getView(SYSTEM_IDENTITY_VIEW));
  }
  
}
