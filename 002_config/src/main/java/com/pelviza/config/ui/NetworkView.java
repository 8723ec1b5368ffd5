package com.pelviza.config.ui;

/**
 * Represents the Network sub-system settings: the basic IP settings, and the
 * wireless settings when the device has wireless.
 */
public class NetworkView extends AggregateConfigView
{

  /**
   * Indices of the views in the order added in the constructor.
   */
  private final int NETWORK_BASIC_VIEW = 0;
  /**
   * These indices must match the order of the addView calls in the constructor.
   */
  private final int NETWORK_WIRELESS_VIEW = 1;

  public NetworkView() throws Exception
  {
    super(true);
    addView(new NetworkBasicView());
    addView(new NetworkWirelessView());
  }

  public String getName()
  {
    return "NetworkView";
  }

  public void refreshView()
  {
    hideAllViews();
    showView(getView(NETWORK_BASIC_VIEW));
    // The basic page is always shown. The wireless page shows only when the target's registry has
    // wireless enabled.
    if (getTarget().getDeviceRegistry().isWirelessEnabled())
      showView(getView(NETWORK_WIRELESS_VIEW));
  }

}
