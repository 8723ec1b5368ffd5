/*
 * A chain step that hands the incoming message to Security.checkURL, with process fixed at false.
 * The two newer receiver chains use it.
 */
package net.syralia.edp.common.security;

import net.syralia.edp.common.message.Message;

public class URLWaiter implements State
{
    private Security security;
    
    public URLWaiter(Security security)
    {
        this.security = security;
    }
    
    public void execute(Message msg)
    {
        security.checkURL(msg);
    }
    
    public boolean process()
    {
        return false;
    }

    public String toString()
    {
        return "URLWaiter";
    }
}
