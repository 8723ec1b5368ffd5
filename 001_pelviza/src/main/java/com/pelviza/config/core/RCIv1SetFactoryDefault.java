/*
 * Passes "set_factory_default" twice to its superclass, built from parameters or a DOM node.
 */
package com.pelviza.config.core;

import org.w3c.dom.Node;

public class RCIv1SetFactoryDefault extends RciCommandImplV1 {

  public RCIv1SetFactoryDefault(KvpNode params) {
    super("set_factory_default", "set_factory_default", params);
    return;
  }

  public RCIv1SetFactoryDefault(Node node) {
    super("set_factory_default", "set_factory_default", node);
    return;
  }

  public void setRevertOption(boolean revertable) {
    // Turning the option off clears every attribute, not only "action".
    if (revertable)
      addAttribute("action", "revert");
    else
      clearAttributes();
    return;
  }
}
