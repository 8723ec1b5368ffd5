/*
 * A chain step that passes the incoming message to Security.checkURLVerifier, with process fixed
 * at false. Of the chains built here, only the crypto receiver uses it.
 */
package net.syralia.edp.common.security;

import net.syralia.edp.common.message.Message;

public class URLVerifierWaiter implements State
{
    private Security security;
    
    public URLVerifierWaiter(Security security)
    {
        this.security = security;
    }
    
    public void execute(Message msg)
    {
        security.checkURLVerifier(msg);
    }

    public boolean process()
    {
        return false;
    }

    public String toString()
    {
        return "URLVerifierWaiter";
    }
}
