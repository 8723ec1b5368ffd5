/*
 * State step that calls Security.notifySecurityDone; the message argument is not used.
 */
package net.syralia.edp.common.security;

import net.syralia.edp.common.message.Message;

public class SecurityDone implements State
{
   //--//

   private Security security;

   //--//
   public SecurityDone(Security security)
   {
      this.security = security;
   }

   //--//

   public void execute(Message message)
   {
      security.notifySecurityDone();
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
      return "SecurityDone";
   }
}
