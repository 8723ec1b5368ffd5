/*
 * Wraps Security.sendChallenge as one state step; the incoming message is not passed on.
 */
package net.syralia.edp.common.security;

import net.syralia.edp.common.message.Message;

public class ChallengeSender implements State
{
   //--//

   private Security security;

   //--//

   public ChallengeSender(Security security)
   {
      this.security = security;
   }

   //--//
   public void execute(Message message)
   {
      security.sendChallenge();
   }

   /**
    * Returns true, as the other sender states do.
    */
   public boolean process()
   {
      return true;
   }

   //--//

   public String toString()
   {
      return "ChallengeSender";
   }
}
