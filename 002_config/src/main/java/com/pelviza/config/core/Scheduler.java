/*
 * Its constructor runs initialize; addCommand keeps nothing and getCommandList returns null.
 */
package com.pelviza.config.core;

import java.util.Collection;

public class Scheduler
{
   public Scheduler()
   {
      this.initialize();
   }

   public void addCommand(RciCommand command)
   {

   }

   public Collection getCommandList()
   {
      return null;
   }

   protected void initialize()
   {

   }
}
