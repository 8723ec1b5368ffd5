/*
 * State step that calls Security.sendForm; the message is not used.
 */
package net.syralia.edp.common.security;

import net.syralia.edp.common.message.Message;

public class FormSender implements State
{
   //--//

   private Security security;

   //--//
   public FormSender(Security security)
   {
      this.security = security;
   }

   //--//

   public void execute(Message message)
   {
      security.sendForm();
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
      return "FormSender";
   }
}
