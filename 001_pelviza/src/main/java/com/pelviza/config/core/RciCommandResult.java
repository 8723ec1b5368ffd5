package com.pelviza.config.core;

import java.util.Collection;

/** Interface for the result of an RCI command.  
 * 
 * @see com.pelviza.config.core.RciCommand
 * 
 */
public interface RciCommandResult 
{   
   /** Append the result as XML to the buffer.
    */
   public void toXml(StringBuffer buf, String indent); 

   /**
    * True if this command result has any errors (local or remote).
    */
   public boolean hasErrors();

   /**
    * True if the result has errors generated on the local side
    */
   public boolean hasLocalErrors();

   /**
    * Get all the errors reported in the command result, both
    * local and remote.
    */
   public Collection getErrors();

   /**
    * Get only the errors reported in the command result that were generated
    * locally.
    */
   public Collection getLocalErrors();

   /** Add an error to the command result */
   public void addError(RciCommandError error);

   /** Clear the command result */
   public void clear();
}
