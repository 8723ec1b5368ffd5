/*
 * Passes the fixed strings "backup" and "rci_backup" to its superclass, with or without a DOM
 * node.
 */
package com.pelviza.config.core;

import org.w3c.dom.Node;

public class RCIv1Backup extends RciCommandImplV1 {

  public RCIv1Backup() {
    super("backup", "rci_backup");
    return;
  }

  public RCIv1Backup(Node node) {
    super("backup", "rci_backup", node);
    return;
  }
}
