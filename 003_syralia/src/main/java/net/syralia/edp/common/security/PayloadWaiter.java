/*
 * State step that hands each message to Security.processIncomingMessage; the factory sequences add
 * it last.
 */
package net.syralia.edp.common.security;

import net.syralia.edp.common.message.Message;

public class PayloadWaiter implements State
{
   //--//

   private Security security;

   //--//
   public PayloadWaiter(Security security)
   {
      this.security = security;
   }

   //--//

   public void execute(Message message)
   {
      security.processIncomingMessage(message);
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
      return "PayloadWaiter";
   }
}
