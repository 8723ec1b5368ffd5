/*
 * State step that passes the incoming message to Security.checkForm; its behaviour matches
 * CryptoReceiverFormWaiter apart from its name.
 */
package net.syralia.edp.common.security;

import net.syralia.edp.common.message.Message;

public class CryptoOriginatorFormWaiter implements State
{
   //--//

   private Security security;

   //--//

   public CryptoOriginatorFormWaiter(Security security)
   {
      this.security = security;
   }

   //--//

   public void execute(Message message)
   {
      security.checkForm(message);
   }

   /**
    * Returns false, like the other waiter states.
    */
   public boolean process()
   {
      return false;
   }

   //--//

   public String toString()
   {
      return "CryptoOriginatorFormWaiter";
   }
}
