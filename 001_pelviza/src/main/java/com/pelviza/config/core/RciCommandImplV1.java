package com.pelviza.config.core;

import org.w3c.dom.Node;

/** This is the abstract base class for a command object
 * which is for the RCI v1 protocol.
 * 
 * This allows us to create definitive instances of
 * the protocol versions.
 *     */
public abstract class RciCommandImplV1 extends RciCommandImpl
{
   /** Create a new RCI v1 command without parameters
    * 
    * @param name The command name - used as the rci_command attribute
    * @param tag The command tag.
    */
   public RciCommandImplV1(String name, String tag)
   {
      // The cast selects the KvpNode overload, because a bare null would be ambiguous with the
      // Node constructor.
      this(name, tag, (KvpNode)null);
   }

   /** Create a new RCI v1 command
    * 
    * @param name The command name - used as the rci_command attribute
    * @param tag The command tag.
    * @param params The parameters for the command
    *   (leave this null if the command has no parameters).
    */
   public RciCommandImplV1(String name, String tag, KvpNode params)
   {
      // Every V1 command shares the single protocol instance, and getVersion reports that
      // protocol's version.
      super(name, tag, params, RciProtocolV1.getInstance());
   }

   /** Create a new RCI command from a Document
    * 
    * @param name The command name.
    * @param tag The command tag.
    * @param commandXml The XML document for the parent of this rci command.
    */
   public RciCommandImplV1(String name, String tag, Node commandXml)
   {
      super(name, tag, commandXml, RciProtocolV1.getInstance());
   }

   /**
    * By default, the execute method is a no-operation. 
    * Commands will override this method with a protocol specific implementation.
    */
   public void doCommand() {
      // do nothing
   }
}
