/*
 * State step that has Security send the device ID; the message argument goes unused.
 */
package net.syralia.edp.common.security;

import net.syralia.edp.common.message.Message;

public class DeviceIDSender implements State
{
   //--//

   private Security security;

   //--//
   public DeviceIDSender(Security security)
   {
      this.security = security;
   }

   //--//

   public void execute(Message message)
   {
      security.sendDeviceID();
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
      return "DeviceIDSender";
   }
}
