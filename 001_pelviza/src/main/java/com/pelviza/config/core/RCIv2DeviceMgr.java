/*
 * Passes "device_mgr" twice to its superclass, together with the caller's strategy, from
 * parameters or a DOM node.
 */
package com.pelviza.config.core;

import org.w3c.dom.Node;

public final class RCIv2DeviceMgr extends RciCommandImplV2 {

  public RCIv2DeviceMgr(KvpNode params, RciCommandStrategy cs) {
    super("device_mgr", "device_mgr", params, cs);
    return;
  }

  public RCIv2DeviceMgr(Node node, RciCommandStrategy cs){
    super("device_mgr", "device_mgr", node, cs);
    return;
  }
}
