/*
 * Holds six status sub-views in a fixed order. On each refresh it hides them all, then shows the
 * general, serial, network and diagnostics views, adding GPIO and mobile only when the target's
 * device registry enables those features.
 */
package com.pelviza.config.ui;

/**
 * Represents the status information for the device.
 */
public class SystemInfoView extends AggregateConfigView
{
  
  /**
   * These indices follow the order of the addView calls in the constructor, so reordering either
   * one breaks the getView lookups.
   */
  private final int SYSINFO_GENERAL_VIEW = 0;
  private final int SYSINFO_GPIO_VIEW = 1;
  private final int SYSINFO_SERIAL_VIEW = 2;
  private final int SYSINFO_NETWORK_VIEW = 3;
  private final int SYSINFO_MOBILE_VIEW = 4;
  private final int SYSINFO_DIAG_VIEW = 5;
  
  
  public SystemInfoView() throws Exception
  {
    super(false);
    addView(new GeneralInfoView());
    addView(new GpioStateView());
    addView(new SerialStatisticsView());
    addView(new NetworkStatisticsView());
    addView(new MobileStatisticsView());
    addView(new DiagnosticsView());
  }
  
  public String getName()
  {
    return "SystemInfoView";
  }
  
  public void refreshView()
  {
    hideAllViews();
    showView(getView(SYSINFO_GENERAL_VIEW));

    if(getTarget() != null && getTarget().getDeviceRegistry().isGPIOEnabled())
      showView(getView(SYSINFO_GPIO_VIEW));
    
    showView(getView(SYSINFO_SERIAL_VIEW));
    showView(getView(SYSINFO_NETWORK_VIEW));
    
    if(getTarget() != null && getTarget().getDeviceRegistry().isCellularEnabled())
      showView(getView(SYSINFO_MOBILE_VIEW));

    showView(getView(SYSINFO_DIAG_VIEW));

  }

}
