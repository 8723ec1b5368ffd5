package com.pelviza.config.core;

import org.w3c.dom.Node;

/** This is the abstract base class for a command object
 * which is for the RCI v2 protocol.
 * 
 * This allows us to create definitive instances of
 * the protocol versions.
 *     */
public abstract class RciCommandImplV2 extends RciCommandImpl
{
   /** The strategy for how the command is to be executed */
   RciCommandStrategy strategy;

   /** Create a new RCI v2 command
    * 
    * @param name The command name - used as the rci_command attribute
    * @param tag The command tag.
    * @param params The parameters for the command
    *   (leave this null if the command has no parameters).
    * @param strategyIn The execution strategy of the command
    */
   public RciCommandImplV2(String name, String tag, KvpNode params, RciCommandStrategy strategyIn)
   {
      // The strategy is assigned here without a call to setCommand. Only setStrategy links the
      // strategy back to the command.
      super(name, tag, params, RciProtocolV2.getInstance());
      this.strategy = strategyIn;
   }

   /** Create a new RCI v2 command from a Document
    * 
    * @param name The command name.
    * @param tag The command tag.
    * @param commandXml The XML document for the parent of this rci command.
    * @param strategyIn The execution strategy of the command
    */
   public RciCommandImplV2(String name, String tag, Node commandXml, RciCommandStrategy strategyIn)
   {
      super(name, tag, commandXml, RciProtocolV2.getInstance());
      this.strategy = strategyIn;
   }

   /**
    * Execute the command by invoking the object's strategy.
    * 
    * @see com.pelviza.config.core.RciCommand#doCommand()
    */
   public void doCommand() {
	   // A command with a null strategy, such as one of the authentication-error commands, does
	   // nothing when executed.
	   if (null != this.strategy) {
		   this.strategy.execute( this);
	   }
   }

   /**
    * Return the strategy associated with this command
    * @return the execution strategy of the command
    */
   public RciCommandStrategy getStrategy() {
      return this.strategy;
   }

   /**
    * Set the execution strategy of the command
    * @param strategyIn the strategy to associate to the command
    */
   public void setStrategy(RciCommandStrategy strategyIn) {
      this.strategy = strategyIn;
      // This throws on a null strategy, unlike doCommand, which tolerates a null one.
      this.strategy.setCommand(this);
   }
}
