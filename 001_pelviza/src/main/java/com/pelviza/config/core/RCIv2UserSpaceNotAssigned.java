/*
 * Represents a "user_space_not_assigned" command built from a KvpNode or a DOM Node, passing that
 * node's name, the node and the strategy to RciCommandImplV2.
 */
package com.pelviza.config.core;

import org.w3c.dom.Node;

public final class RCIv2UserSpaceNotAssigned
extends RciCommandImplV2
{
    public RCIv2UserSpaceNotAssigned( KvpNode param, RciCommandStrategy strategy ) {
    super( "user_space_not_assigned", param.getName(), param, strategy );
    }

    public RCIv2UserSpaceNotAssigned( Node param, RciCommandStrategy strategy ) {
    super( "user_space_not_assigned", param.getNodeName(), param, strategy );
    }
}
