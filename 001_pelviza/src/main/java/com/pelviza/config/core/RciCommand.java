package com.pelviza.config.core;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;

/** Interface for an RCI command object.
 * 
 * @see com.pelviza.config.core.RciProtocolV1
 * @see com.pelviza.config.core.RciProtocolV2
 * @see com.pelviza.config.core.RciCommandError
 */
public interface RciCommand 
{
   /**
    * Get the name of the command
    * 
    * @return commandName
    */
   public String getName();

   /**
    * Get the command tag used to generate the XML Document
    * @return commandTag
    */
   public String getTag();

   /**
    * Get the command parameters.
    */
   public KvpNode getParameters();

   /**
    * Get the RCI protocol version
    * 
    * @return RCI protocol version.
    * 
    * @see com.pelviza.config.core.RciProtocol#getVersion()
    */
   public String getVersion();

   /**
    * Gets the result from the command.
    */
   public RciCommandResult getResult();

   /**
    * Clear the command result
    */
   public void clearResult();

   /**
    * Add a command attribute
    */
   public void addAttribute(String name, String value);

   /**
    * Add a collection of command attributes
    */
   public void addAttributes(HashMap attrList);

   /**
    * Clear the command attribute list
    */
   public void clearAttributes();

   /**
    * Get the command attribute list
    */
   public HashMap getAttributes();

   /**
    * Add an error to the result
    */
   public void addError(RciCommandError error);

   /**
    * Add a processing error
    */
   public void addProcessingError(String context);

   /**
    * Add a processing error based on an exception
    */
   public void addProcessingError(Exception e);

   /**
    * True if this command result has any errors (local or remote)
    */
   public boolean hasErrors();

   /**
    * True if this command result has any errors on the local side
    */
   public boolean hasLocalErrors();

   /**
    * Get all the errors reported in the command result
    */
   public Collection getErrors();

   /**
    * Get the locally generated errors reported in the command result
    */
   public Collection getLocalErrors();

   /**
    * Do the command.
    * <p>
    * A command may have no work to do, it might just serialize directly
    * to an X/HTML stream.  In that case this is a no-op.
    */
   public void doCommand();

   /**
    * Set a filter for this command's XML output
    * 
    * @param filter The filter to set with the command
    */
   void setXmlFilter(KvpNodeFilter filter);

   /**
    * Gets the XML filter associated to the command.
    * 
    * @param defaultFilter A default filter supplied by the caller
    * @return The XML filter associated to the command
    */
   public KvpNodeFilter getXmlFilter(KvpNodeFilter defaultFilter);

   /**
    * Appends the full XML output (including command parameters) of this command to
    * the given buffer.
    * 
    * @param xml
    *           The buffer to append the command XML output.
    * @param indent The desired indent
    */
   public void toXml(StringBuffer xml, String indent);

   /**
    * Writes the command result XML data to text buffer.
    * 
    * @param result The text buffer to append the result XML.
    * @param indent The desired indent
    */
   public void resultToXml(StringBuffer result, String indent); 

   /**
    * Writes the full request XML command to the specified stream.
    * 
    * @param rci The stream to write to.
    * 
    * @throws IOException if can't write to stream.
    */
   public void writeToStream(DataOutputStream rci) throws IOException;

   /**
    * Read the XML result from an input stream
    * 
    * @param results The stream to read the XML result from.
    */
   public void readResult(InputStream results);
}
