/*
 * State step that passes the received message to Security.checkResponse for checking.
 */
package net.syralia.edp.common.security;

import net.syralia.edp.common.message.Message;

public class ResponseWaiter implements State
{
   //--//

   private Security security;

   //--//

   public ResponseWaiter(Security security)
   {
      this.security = security;
   }

   //--//
   public void execute(Message message)
   {
      security.checkResponse(message);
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
      return "ResponseWaiter";
   }
}
