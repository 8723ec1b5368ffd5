package com.pelviza.config.core;

import org.w3c.dom.Node;

/**
 * The query_settings command; each setting is sent as a query_setting element.
 */
public class RCIv1QuerySetting extends RciCommandImplV1 {

  public RCIv1QuerySetting() {
    this(new KvpNode());
    return;
  }

  public RCIv1QuerySetting(KvpNode params) {
    super("query_settings", "query_setting", params);
    return;
  }

  public RCIv1QuerySetting(Node node) {
    super("query_settings", "query_setting", node);
    return;
  }

  /**
   * Turning the option off clears every command attribute, not just "action".
   */
  public void setGetLatestOption(boolean getLatestData) {
    if (getLatestData)
      addAttribute("action", "get_latest");
    else
      clearAttributes();
    return;
  }

  public boolean hasGetLatestOption() {
    String action = (String)commandAttributes.get("action");
    return (action != null) && action.equals("get_latest");
  }
}
