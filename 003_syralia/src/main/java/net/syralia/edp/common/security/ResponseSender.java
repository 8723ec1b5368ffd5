/*
 * State step that forwards the current message to Security.sendResponse.
 */
package net.syralia.edp.common.security;

import net.syralia.edp.common.message.Message;

public class ResponseSender implements State
{
   //--//

   private Security security;

   //--//

   public ResponseSender(Security security)
   {
      this.security = security;
   }

   //--//
   public void execute(Message message)
   {
      security.sendResponse(message);
   }

   /**
    * Returns true, like the other sender states.
    */
   public boolean process()
   {
      return true;
   }

   //--//

   public String toString()
   {
      return "ResponseSender";
   }
}
