/*
 * State step that calls Security.freezeStateMachine when executed, ignoring the message.
 */
package net.syralia.edp.common.security;

import net.syralia.edp.common.message.Message;

public class SecurityFailed implements State
{
   //--//

   private Security security;

   //--//

   public SecurityFailed(Security security)
   {
      this.security = security;
   }

   //--//
   public void execute(Message message)
   {
      security.freezeStateMachine();
   }

   /**
    * Returns false, the value the waiter states also return.
    */
   public boolean process()
   {
      return false;
   }

   //--//
   public String toString()
   {
      return "SecurityFailed";
   }

}
