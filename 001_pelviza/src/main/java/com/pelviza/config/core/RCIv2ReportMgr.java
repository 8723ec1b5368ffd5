/*
 * Defines the report_mgr RCI v2 command by passing its name twice, the request root and the
 * strategy to RciCommandImplV2.
 */
package com.pelviza.config.core;

import org.w3c.dom.Node;

/**
 * This class implements the RCI v2 report_mgr command.
 */
public final class RCIv2ReportMgr extends RciCommandImplV2
{

  public RCIv2ReportMgr(KvpNode root, RciCommandStrategy strategy) {
    super("report_mgr", "report_mgr", root, strategy);
  }

    /**
     * Same as the constructor above, but takes the request root as a DOM node.
     */
    public RCIv2ReportMgr(Node root, RciCommandStrategy strategy) {
        super("report_mgr", "report_mgr", root, strategy);
    }

}
