package com.pelviza.config.core;

import org.w3c.dom.Node;

/*
 * Children of the RCI v.1 command "query_settings".
 * 
 */
public class RCIv1QuerySetting extends RciCommandImplV1 {
  
  /**
   * Constructs an empty command
   */
  public RCIv1QuerySetting() {
    this(new KvpNode());
  }
  
  /**
   * Constructs a command with the KvpNode as a child node
   * 
   * @param docNode the node to embed as a child
   */
  public RCIv1QuerySetting(KvpNode docNode){
    // The first name is the outer command and the second the name of each child element.
    super("query_settings", "query_setting", docNode);
  }
  
  /**
   * Constructs a command with the XML node passed as a child node
   * 
   * @param childNode the node to embed as a child
   */
  public RCIv1QuerySetting(Node childNode){
    super("query_settings", "query_setting", childNode);
  }

  /**
   * Set the 'get_latest' option on this command
   */
  public void setGetLatestOption(boolean useLatest){
    // Turning the option off removes the attribute instead of writing a false value, so the check
    // below sees it as unset.
    if (useLatest){
      addAttribute("action", "get_latest");
    }
    else{
      removeAttribute("action");
    }
  }
  
  /**
   * Check if option has been set
   */
  public boolean hasGetLatestOption(){
    // Only the exact value get_latest counts; any other action value reads as false.
    String value = (String)commandAttributes.get("action");
    return ((value != null) && (value.equals("get_latest")));
  }

  /**
   * Sets whether or not you are only interested in aggregate
   * setting values, by setting or removing the "aggregate" attribute
   * on this command.
   */
  public void setAggregationOption(boolean useAggregation){
    if (useAggregation){
      addAttribute("aggregate", "true");
    }
    else{
      removeAttribute("aggregate");
    }
  }

  /**
   * Check if option has been set
   */
  public boolean hasAggregationOption(){
    // Only the exact string true counts as set.
    String value = (String)commandAttributes.get("aggregate");
    return ((value != null) && (value.equals("true")));
  }
}
