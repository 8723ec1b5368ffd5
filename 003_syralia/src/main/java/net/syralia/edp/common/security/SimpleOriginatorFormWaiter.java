/*
 * A chain step that hands the incoming message to Security.checkForm for the simple originator
 * chain. Its process flag is fixed at false, like the other waiter states here.
 */
package net.syralia.edp.common.security;

import net.syralia.edp.common.message.Message;

public class SimpleOriginatorFormWaiter implements State
{
    private Security security;
    
    public SimpleOriginatorFormWaiter(Security security)
    {
        this.security = security;
    }
    
    public void execute(Message msg)
    {
        security.checkForm(msg);
    }
    
    public boolean process()
    {
        return false;
    }

    public String toString()
    {
        return "SimpleOriginatorFormWaiter";
    }
}
