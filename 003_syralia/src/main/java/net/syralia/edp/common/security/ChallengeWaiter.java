/*
 * State step that hands the incoming message to Security.checkChallenge.
 */
package net.syralia.edp.common.security;

import net.syralia.edp.common.message.Message;

public class ChallengeWaiter implements State
{
   //--//

   private Security security;

   //--//

   public ChallengeWaiter(Security security)
   {
      this.security = security;
   }

   //--//

   public void execute(Message message)
   {
      security.checkChallenge(message);
   }

   /**
    * Returns false, like the other waiter states; sender states return true.
    */
   public boolean process()
   {
      return false;
   }

   //--//

   public String toString()
   {
      return "ChallengeWaiter";
   }
}
