/*
 * A redirect command with no strategy whose dest_url attribute holds the given destination.
 */
package com.pelviza.config.core;

public final class RCIv2Redirect extends RciCommandImplV2 
{
	public RCIv2Redirect(String destURL)
	{
        super("redirect", "redirect", new KvpNode(), null);
        
        addAttribute("dest_url", destURL);
	}
}
