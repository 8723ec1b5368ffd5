/*
 * Passes "set_setting" twice to its superclass; setSendOnlyModified hands its flag straight to
 * setWriteOnlyChangedParameters.
 */
package com.pelviza.config.core;

import org.w3c.dom.Node;

public class RCIv1SetSetting extends RciCommandImplV1 {

  boolean sendOnlyModified = true;

  public RCIv1SetSetting(KvpNode params) {
    super("set_setting", "set_setting", params);
    return;
  }

  public RCIv1SetSetting(Node node) {
    super("set_setting", "set_setting", node);
    return;
  }

  public void setSendOnlyModified(boolean newOption) {
    setWriteOnlyChangedParameters(newOption);
    return;
  }
}
