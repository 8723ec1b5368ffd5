/*
 * A chain step that asks the shared Security to create the session key. It ignores the message it
 * is given, and its process flag is fixed at true.
 */
package net.syralia.edp.common.security;

import net.syralia.edp.common.message.Message;

public class SessionKeyCreator implements State
{
    private Security security;
    
    public SessionKeyCreator(Security security)
    {
        this.security = security;
    }
    
    public void execute(Message msg)
    {
        security.createSessionKey();
    }
    
    public boolean process()
    {
        return true;
    }

    public String toString()
    {
        return "SessionKeyCreator";
    }
}
