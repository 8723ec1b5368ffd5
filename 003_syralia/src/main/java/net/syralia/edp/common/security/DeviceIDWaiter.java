/*
 * State step that passes the received message to Security.checkDeviceID for checking.
 */
package net.syralia.edp.common.security;

import net.syralia.edp.common.message.Message;

public class DeviceIDWaiter implements State
{
   //--//

   private Security security;

   //--//
   public DeviceIDWaiter(Security security)
   {
      this.security = security;
   }

   //--//

   public void execute(Message message)
   {
      security.checkDeviceID(message);
   }

   /**
    * Returns false, like the other waiter states.
    */
   public boolean process()
   {
      return false;
   }

   //--//

   public String toString()
   {
      return "DeviceIDWaiter";
   }
}
