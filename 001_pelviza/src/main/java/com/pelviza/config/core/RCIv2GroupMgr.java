/*
 * Passes "group_mgr" twice to its superclass, together with the caller's strategy, from parameters
 * or a DOM node.
 */
package com.pelviza.config.core;

import org.w3c.dom.Node;

public class RCIv2GroupMgr extends RciCommandImplV2 {

  public RCIv2GroupMgr(KvpNode params, RciCommandStrategy cs) {
    super("group_mgr", "group_mgr", params, cs);
    return;
  }

  public RCIv2GroupMgr(Node node, RciCommandStrategy cs) {
    super("group_mgr", "group_mgr", node, cs);
  }
}
