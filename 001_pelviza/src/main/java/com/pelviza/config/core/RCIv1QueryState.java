/*
 * Passes "query_state" twice to its superclass and keeps two options as command attributes: the
 * set methods add or remove them, and the has methods read them back.
 */
package com.pelviza.config.core;

import org.w3c.dom.Node;

public class RCIv1QueryState extends RciCommandImplV1 {

  public RCIv1QueryState() {
    // The no-argument form starts with an empty KvpNode as its parameters.
    this(new KvpNode());
    return;
  }

  public RCIv1QueryState(KvpNode params) {
    super("query_state", "query_state", params);
    return;
  }

  public RCIv1QueryState(Node node) {
    super("query_state", "query_state", node);
    return;
  }

  /**
   * Turning the option off removes the "action" attribute only.
   */
  public void setGetLatestOption(boolean getLatestData) {
    if (getLatestData)
      addAttribute("action", "get_latest");
    else
      removeAttribute("action");
    return;
  }

  public boolean hasGetLatestOption() {
    // True only for an "action" value of exactly "get_latest"; a missing attribute or any other
    // value gives false.
    String action = (String)commandAttributes.get("action");
    return (action != null) && action.equals("get_latest");
  }

  /**
   * Adds aggregate="true" when on and removes the attribute when off.
   */
  public void setAggregationOption(boolean useAggregation) {
    if (useAggregation)
      addAttribute("aggregate", "true");
    else
      removeAttribute("aggregate");
  }

  public boolean hasAggregationOption() {
    // Only the exact string "true" counts as on.
    String value = (String)commandAttributes.get("aggregate");
    return (value != null) && value.equals("true");
  }
}
