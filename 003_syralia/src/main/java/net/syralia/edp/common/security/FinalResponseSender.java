/*
 * State step that forwards the current message to Security.sendFinalResponse, unlike senders that
 * ignore it.
 */
package net.syralia.edp.common.security;

import net.syralia.edp.common.message.Message;

public class FinalResponseSender implements State
{
   //--//

   private Security security;

   //--//

   public FinalResponseSender(Security security)
   {
      this.security = security;
   }

   //--//

   public void execute(Message message)
   {
      security.sendFinalResponse(message);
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
      return "FinalResponseSender";
   }
}
