package com.pelviza.config.core;

import com.pelviza.config.util.XmlHelper;
import net.syralia.util.lang.XMLencode;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

/** This is the abstract base class implementation of a command object
 * which is independent of the specific RCI protocol version.
 * 
 */
public abstract class RciCommandImpl implements RciCommand {

	String commandName;
	String commandTag;
	HashMap commandAttributes;
	KvpNode commandParameters;
	KvpNodeFilter xmlFilter;	//Filter associated to this command
	/**  Indicates if only those parameters whose value has changed (as opposed to those still 
	 *  assigned to the default value) will be included in the XML configuration file. */
	boolean writeOnlyChangedParameters = false;	

	/** The protocol version */
	RciProtocol protocol;

	/** The command result */
	RciCommandResultImpl result;

	/** Test for equality of various members */
	public boolean equals(Object obj)
	{
		if (obj == null) return false;
		// This compares the name, tag, attributes, parameters and result. It throws if the name,
		// tag, attributes or result is null on this side; null parameters match only null parameters.
		if( (obj instanceof RciCommandImpl) == false) {return false;}

		RciCommandImpl that = (RciCommandImpl) obj;

		if( this.commandName.equals(that.commandName) &&
				this.commandTag.equals(that.commandTag) &&
				this.commandAttributes.equals(that.commandAttributes) &&
				(this.commandParameters == null ? that.commandParameters == null
						: this.commandParameters.equals(that.commandParameters)) &&
				this.result.equals(that.result)) {
			return true;
		}
		return false;
	}

	/** Create a new RCI command
	 * 
	 * @param name The command name - used as the rci_command attribute
	 * @param tag The command tag.
	 * @param params The parameters for the command
	 *   (leave this null if the command has no parameters).
	 * @param protocol The protocol instance.
	 */
	public RciCommandImpl(String name, String tag, KvpNode params, RciProtocol protocol)
	{
		this.commandName = name;
		this.commandTag = tag;
		this.commandAttributes = new HashMap(1);
		this.commandParameters = params;
		this.protocol = protocol;
		// The result is created before the parameters are examined, so it exists even for commands
		// that have no parameters.
		this.result = createResult();

		// Attributes of the parameter node are copied into the command attributes. Later calls to
		// addAttribute can still override them.
		Set attrs = (params != null) ? params.getAttributes() : null; 

		if (attrs != null) {
			for (Iterator i = attrs.iterator(); i.hasNext();) {
				Map.Entry me = (Map.Entry) i.next();
				this.commandAttributes.put(me.getKey(), me.getValue());
			}
		}
	}

	/** Create a new RCI command from a Document
	 * 
	 * @param name The command name.
	 * @param tag The command tag.
	 * @param commandXml The XML document for the parent of this rci command.
	 * @param protocol The protocol instance.
	 */
	public RciCommandImpl(String name, String tag, Node commandXml, RciProtocol protocol)
	{
		// Chaining with an empty KvpNode guarantees commandParameters is non-null before the
		// parsed children are merged into it.
		this(name, tag, new KvpNode(), protocol);

		// A bit hacky, would be nice to have a cleaner we to extract the attributes
		KvpNode parsed = new KvpNode(commandXml);
		Set attrs = parsed.getAttributes();
		if (attrs != null) {
			for (Iterator i = attrs.iterator(); i.hasNext();) {
				Map.Entry me = (Map.Entry) i.next();
				this.commandAttributes.put(me.getKey(), me.getValue());
			}
		} 
		// The parsed node's attributes go to commandAttributes, while its children become
		// parameters, so the attributes are not duplicated into the parameters.
		this.commandParameters.mergeChildrenFrom(parsed, true);
	}

	/** Get the command name
	 */
	public String getName()
	{
		return this.commandName;
	}

	/**
	 * Get the command tag used to generate the XML Document
	 */
	public String getTag() 
	{
		return this.commandTag;
	}

	/** Get the command parameters */
	public KvpNode getParameters()
	{
		return this.commandParameters;
	}

	/** Get the RCI protocol version */
	public String getVersion() 
	{
		return this.protocol.getVersion();
	}

	/** Get the command result  */
	public RciCommandResult getResult()
	{
		return this.result;
	}

	/** Clear the command result  */
	public void clearResult()
	{
		if (this.result != null) result.clear();
	}

	/** Get the result data if there is any */
	public KvpNode getResultData() 
	{
		return this.result.getResultData();
	}

	/** Sets the result data associated to the command */
	public void setResultData(KvpNode resultData){
		this.result.setResultData(resultData);
	}

	/** Create a command result from a command parent node */
	public RciCommandResultImpl createResult(Node parentNode)
	{
		this.result = new RciCommandResultImpl(this, parentNode);
		return this.result;
	}

	/** Create a command result  */
	public RciCommandResultImpl createResult()
	{
		this.result = new RciCommandResultImpl(this);
		return this.result;
	}

	/** Add a command child element attribute */
	public void addAttribute(String name, String value) 
	{
		this.commandAttributes.put(name, value);
	}

	/** Add a collection of command child element attribute */
	public void addAttributes(HashMap otherHash) 
	{
		this.commandAttributes.putAll(otherHash);
	}

	/** Remove a command child element attribute */
	public void removeAttribute(String name) 
	{
		this.commandAttributes.remove(name);
	}
	
	/** Clear the command child attribute collection */
	public void clearAttributes() 
	{
		this.commandAttributes.clear();
	}

	/** Get the command child attributes */
	public HashMap getAttributes() 
	{
		return this.commandAttributes;
	}  

	/** Add an error to the result*/
	public void addError(RciCommandError error)
	{
		this.result.addError(error);
	}

	/** Add a processing error with a message */
	public void addProcessingError(String message)
	{
		this.result.addProcessingError(message);
	}

	/** Add a processing error based on an exception */
	public void addProcessingError(Exception e)
	{
		this.result.addProcessingError(e);
	}

	/** True if this command result has any errors (local or remote) */
	public boolean hasErrors()
	{
		return this.result.hasErrors();
	}

	/** True if this command result has any locally errors */
	public boolean hasLocalErrors()
	{
		return this.result.hasLocalErrors();
	}

	/**
	 *  Get all the errors reported in the command result
	 */
	public Collection getErrors() 
	{
		return this.result.getErrors();   
	}

	/**
	 *  Get the locally generated errors reported in the command result
	 */
	public Collection getLocalErrors() 
	{
		return this.result.getLocalErrors();   
	}

	/**
	 * Sets the flag indicating whether only those parameters whose value was changed
	 * (as opposed to those still assigned to their default value) should be included in
	 * the output XML configuration.
	 * 
	 * @param writeOnlyChanged <code>true</code> to include only those parameters with changed values.
	 * 	<code>false</code> to include all editable parameters.
	 */
	public void setWriteOnlyChangedParameters(boolean writeOnlyChanged) {
		this.writeOnlyChangedParameters = writeOnlyChanged;
	}   

	/**
	 * Associates a XML output filter for this command.
	 * 
	 * @param filter The filter to associate to this command.
	 * 
	 */
	public void setXmlFilter(KvpNodeFilter filter) {
		this.xmlFilter = filter;
	}

	/**
	 * Gets the XML filter associated to the command.
	 * 
	 * @param defaultFilter A default filter supplied by the caller; not used.
	 * @return the XML filter associated to the command, possibly null.
	 */
	public KvpNodeFilter getXmlFilter(KvpNodeFilter defaultFilter) {
		// The default filter is ignored, so callers receive null whenever no filter has been set.
		return this.xmlFilter;
	}
	
	/** Generate the XML text for this request command object
	 * <p>
	 * The request XML takes the general form:
	 *
	 * <rci_request version="XXXX">
	 *   <ZZZZZZZ>   <!-- command element -->
	 *    ... child elements based on command
	 *   </ZZZZZZZ>  <!-- command element  -->
	 * </rci_request>
	 * <p>
	 * The version is determined by the command's protocol.
	 * The command element is provided by each subclass.
	 * 
	 * @param xml The text buffer to append the XML text to.
	 * @param indent The current indenting level (#spaces).
	 */
	public void toXml(StringBuffer xml, final String indent)
	{

		// Add the main request element
		xml.append(indent + "<" + "rci_request" + 
				" " + "version" + "=\"" + protocol.getVersion() + "\">\n");

		// Add the command element
		// Note that the command tag should have been set at creation time
		xml.append(indent + "  " + "<" + this.commandTag);

		// Attribute values are written escaped, and their order follows HashMap iteration, so it
		// is not stable.
		for (Iterator cmdAttrs = this.commandAttributes.entrySet().iterator(); cmdAttrs.hasNext(); ) {
			Map.Entry me = (Map.Entry) cmdAttrs.next();
			xml.append(" " + me.getKey() + "=\"" + XMLencode.encode(String.valueOf(me.getValue())) + "\"");
		}

		xml.append(">\n");

		// Add the command parameters
		if (this.commandParameters != null) {
			this.commandParameters.childrenToXml(xml, indent  + "    ",  this.writeOnlyChangedParameters, this.xmlFilter);
		}
		xml.append(indent + "  " + "</" + this.commandTag + ">\n");

		// And close out the document
		xml.append(indent + "</" + "rci_request" + ">\n");
	}

	/** Append the result XML to a text buffer.
	 * 
	 * @param result The text buffer to append the XML text to.
	 * @param indent The current indenting level (#spaces).
	 */
	public void resultToXml(StringBuffer result, String indent)
	{
		getResult().toXml(result, indent);
	}

	/** Write the request XML for a single command to the specified stream
	 * 
	 * @param rci The stream to write to.
	 */
	public void writeToStream(DataOutputStream rci)
	throws IOException
	{
		StringBuffer workingBuf = new StringBuffer();
		toXml(workingBuf, "");
		// writeBytes keeps only the low byte of each character, so characters above 0xFF are not
		// preserved.
		rci.writeBytes(workingBuf.toString());
	}

	/** Construct a command result from an InputStream
	 * 
	 * @param resultStream The stream containing the result XML
	 */
	public void readResult(InputStream resultStream)
	{
		// Create the result, find the result
		try {
			// A successful parse replaces the whole result, so any errors recorded earlier are
			// lost.
			this.result = createResult(XmlHelper.parseDocument(resultStream).getFirstChild());
		} 
		catch (Exception e) {
			// On failure the previous result object is kept, and the error is added to it.
			this.result.addProcessingError(e);
		}
	}

	/** Return the command string
	 * <p>
	 * This is generally only useful during development and may be
	 * bloated.
	 * @see Object#toString
	 */
	public String toString() 
	{
		StringBuffer strBuf = new StringBuffer();
		dump(strBuf, "");
		return strBuf.toString();
	}

	/** Dump the command 
	 * <p>
	 * This is generally only useful during development and may be
	 * bloated.
	 */
	public void dump(StringBuffer strBuf, String indent)
	{
		strBuf.append("\n");
		strBuf.append(indent + "RCI " + this.commandName + " command\n");
		strBuf.append(indent + "  " + "Request XML:\n");
		this.toXml(strBuf, indent + "     ");
		strBuf.append(indent + "  " + "Reply XML:\n");
		this.resultToXml(strBuf, indent + "     ");
		strBuf.append("\n");
	}

	/**
	 * Constructs the root command element to process the given parameters for the specified command.
	 * 
	 * @param command The command element for which to construct the parameters.	 
	 * @param parameters The XML node containing the command parameters.
	 * 
	 * @return KvpNode with parameters for the specified command.
	 */
	protected static KvpNode createParentCommand(String command, KvpNode parameters) {
		// The returned tree is an unnamed root that holds one command element. The parameters'
		// children are merged under that element, and the parameter node's own tag is dropped.
		KvpNode parent = new KvpNode();
		KvpNode commandElem = new KvpNode(command);
		if (parameters != null) {
			commandElem.mergeChildrenFrom(parameters, true);
		}
		parent.addChild(commandElem);
		return parent;
	}

	/**
	 * Constructs the root command element to process the given parameters for the specified command.
	 * 
	 * @param command The command element for which to construct the parameters.	 
	 * @param parametersNode The XML node containing the command parameters.
	 * 
	 * @return KvpNode with parameters for the specified command.
	 */
	protected static KvpNode createParentCommand(String command, Node parametersNode) {
		return createParentCommand(command, new KvpNode(parametersNode));
	}
}
