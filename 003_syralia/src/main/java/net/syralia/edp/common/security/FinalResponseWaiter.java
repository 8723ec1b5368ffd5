/*
 * State step that passes the received message to Security.checkFinalResponse for checking.
 */
package net.syralia.edp.common.security;

import net.syralia.edp.common.message.Message;

public class FinalResponseWaiter implements State
{
   //--//

   private Security security;

   //--//

   public FinalResponseWaiter(Security security)
   {
      this.security = security;
   }

   //--//

   public void execute(Message message)
   {
      security.checkFinalResponse(message);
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
      return "FinalResponseWaiter";
   }
}
