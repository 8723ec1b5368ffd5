/*
 * Passes "device_type_mgr" twice to its superclass, built from a parameter tree or a DOM node,
 * with or without a strategy.
 */
package com.pelviza.config.core;

import org.w3c.dom.Node;

/**
 * The device_type_mgr command; the one-argument forms start with a null strategy.
 */
public final class RCIv2DeviceTypeMgr extends RciCommandImplV2 {

  public RCIv2DeviceTypeMgr(KvpNode params) {
    super("device_type_mgr", "device_type_mgr", params, null);
    return;
  }

  public RCIv2DeviceTypeMgr(Node node) {
    super("device_type_mgr", "device_type_mgr", node, null);
    return;
  }

  /**
   * The two-argument forms hand the caller's strategy, possibly null, straight to the superclass.
   */
  public RCIv2DeviceTypeMgr(KvpNode params, RciCommandStrategy strategy) {
    super("device_type_mgr", "device_type_mgr", params, strategy);
  }

  public RCIv2DeviceTypeMgr(Node node, RciCommandStrategy strategy) {
    super("device_type_mgr", "device_type_mgr", node, strategy);
  }
}
