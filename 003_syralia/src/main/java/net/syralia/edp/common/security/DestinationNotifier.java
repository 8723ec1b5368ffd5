/*
 * State step that calls Security.notifyDestination without using the message; the crypto receiver
 * sequence adds it twice.
 */
package net.syralia.edp.common.security;

import net.syralia.edp.common.message.Message;

public class DestinationNotifier implements State
{
   //--//

   private Security security;

   //--//
   public DestinationNotifier(Security security)
   {
      this.security = security;
   }

   //--//

   public void execute(Message message)
   {
      security.notifyDestination();
   }

   /**
    * Returns true, as the non-waiting states do.
    */
   public boolean process()
   {
      return true;
   }

   //--//

   public String toString()
   {
      return "DestinationNotifier";
   }
}
