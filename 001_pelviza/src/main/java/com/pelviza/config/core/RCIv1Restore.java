/*
 * Passes the fixed strings "restore" and "rci_restore" to its superclass, with or without a DOM
 * node.
 */
package com.pelviza.config.core;

import org.w3c.dom.Node;

public class RCIv1Restore extends RciCommandImplV1 {

  public RCIv1Restore() {
    super("restore", "rci_restore");
    return;
  }

  public RCIv1Restore(Node node) {
    super("restore", "rci_restore", node);
    return;
  }
}
