/*
 * A chain step that tells Security to send the URL verifier without reading the message passed in.
 * Its process flag is fixed at true, as in SessionKeyCreator.
 */
package net.syralia.edp.common.security;

import net.syralia.edp.common.message.Message;

public class URLVerifierSender implements State
{
    private Security security;
    
    public URLVerifierSender(Security security)
    {
        this.security = security;
    }
    
    public void execute(Message msg)
    {
        security.sendURLVerifier();
    }
    
    public boolean process()
    {
        return true;
    }
    
    public String toString()
    {
        return "URLVerifierSender";
    }
}
