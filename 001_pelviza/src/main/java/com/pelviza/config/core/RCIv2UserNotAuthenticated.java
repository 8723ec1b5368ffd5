/*
 * Represents a "user_not_authenticated" command built from a KvpNode or a DOM Node, passing that
 * node's name, the node and the strategy to RciCommandImplV2.
 */
package com.pelviza.config.core;

import org.w3c.dom.Node;

public final class RCIv2UserNotAuthenticated
extends RciCommandImplV2
{
    public RCIv2UserNotAuthenticated( KvpNode param, RciCommandStrategy strategy ) {
    super( "user_not_authenticated", param.getName(), param, strategy );
    }

    public RCIv2UserNotAuthenticated( Node param, RciCommandStrategy strategy ) {
    super( "user_not_authenticated", param.getNodeName(), param, strategy );
    }
}
