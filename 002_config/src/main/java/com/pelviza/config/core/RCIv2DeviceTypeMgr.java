/*
 * A device_type_mgr command object built from either a KvpNode or a DOM Node, with both
 * constructors passing the same name twice.
 */
package com.pelviza.config.core;

import org.w3c.dom.Node;

public final class RCIv2DeviceTypeMgr extends RciCommandImplV2 {
	// constructor
	public RCIv2DeviceTypeMgr(KvpNode node, RciCommandStrategy strategy) {
		super("device_type_mgr", "device_type_mgr", node, strategy);
	}

	public RCIv2DeviceTypeMgr(Node node, RciCommandStrategy strategy) {
		super("device_type_mgr", "device_type_mgr", node, strategy);
	}
}
