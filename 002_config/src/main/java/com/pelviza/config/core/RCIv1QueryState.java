package com.pelviza.config.core;

import org.w3c.dom.Node;

/*
 * Children of the RCI v.1 command "query_state".
 * 
 */
public class RCIv1QueryState extends RciCommandImplV1 {
  
  /**
   * Constructs an empty command
   */
  public RCIv1QueryState() {
    this(new KvpNode());
  }
  
  /**
   * Constructs a command with the KvpNode as a child node
   * 
   * @param docNode the node to embed as a child
   */
  public RCIv1QueryState(KvpNode docNode){
    // The command and child element share the name query_state.
    super("query_state", "query_state", docNode);
  }
  
  /**
   * Constructs a command with the XML node passed as a child node
   * 
   * @param childNode the node to embed as a child
   */
  public RCIv1QueryState(Node childNode){
    super("query_state", "query_state", childNode);
  }

  /**
   * Set the 'get_latest' option on this command
   */
  public void setGetLatestOption(boolean useLatest){
    // Turning the option off removes the action attribute altogether.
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
    String value = (String)commandAttributes.get("action");
    return ((value != null) && (value.equals("get_latest")));
  }


  /**
   * Adds aggregate=true when on and removes the attribute when off.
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
   * True only when the aggregate attribute holds exactly true.
   */
  public boolean hasAggregationOption(){
    String value = (String)commandAttributes.get("aggregate");
    return ((value != null) && (value.equals("true")));
  }
}
