/*
 * State step that calls Security.sendOriginatorInfo; the message argument is not used.
 */
package net.syralia.edp.common.security;

import net.syralia.edp.common.message.Message;

public class OriginatorInfoSender implements State
{
   //--//

   private Security security;

   //--//

   public OriginatorInfoSender(Security security)
   {
      this.security = security;
   }

   //--//

   public void execute(Message message)
   {
      security.sendOriginatorInfo();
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
      return "OriginatorInfoSender";
   }
}
