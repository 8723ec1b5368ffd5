/*
 * A disconnect command carrying an empty KvpNode body and no strategy.
 */
package com.pelviza.config.core;

public final class RCIv2Disconnect extends RciCommandImplV2
{
	public RCIv2Disconnect( )
	{
        super("disconnect", "disconnect", new KvpNode(), null);
	}
}
