/*
 * Receiver counterpart of SimpleOriginatorFormWaiter: it also passes the message to
 * Security.checkForm and returns false from process, so the two classes differ only in their
 * toString name.
 */
package net.syralia.edp.common.security;

import net.syralia.edp.common.message.Message;

public class SimpleReceiverFormWaiter implements State
{
    private Security security;
    
    public SimpleReceiverFormWaiter(Security security)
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
        return "SimpleReceiverFormWaiter";
    }
}
