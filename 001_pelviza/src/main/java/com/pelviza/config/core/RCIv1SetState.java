/*
 * Passes "set_state" twice to its superclass; setSendOnlyModified hands its flag straight to
 * setWriteOnlyChangedParameters.
 */
package com.pelviza.config.core;

import org.w3c.dom.Node;

public class RCIv1SetState extends RciCommandImplV1 {

  boolean sendOnlyModified = true;

  public RCIv1SetState(KvpNode params) {
    super("set_state", "set_state", params);
    return;
  }

  public RCIv1SetState(Node node) {
    super("set_state", "set_state", node);
    return;
  }

  public void setSendOnlyModified(boolean newOption) {
    setWriteOnlyChangedParameters(newOption);
    return;
  }
}
