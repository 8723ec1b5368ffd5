/*
 * Holds the outcome of one RCI command: a KvpNode tree of reply data plus a list of errors raised
 * against the reply as a whole. The Node constructor parses a reply document through
 * parseCommandReplyHeaders, which sends the element matching the command's tag into resultData and
 * turns every other element into an error. hasErrors and getErrors merge these local errors with
 * those found inside resultData. toXml writes either the local errors or the data back out as an
 * rci_reply document.
 */
package com.pelviza.config.core;

import com.pelviza.config.util.SystemLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RciCommandResultImpl implements RciCommandResult
{
    /**
     * Supplies the tag used to find and write the reply element and the version written by toXml;
     * equals compares only its class.
     */
    RciCommandImpl command = null;
    KvpNode resultData = null;
    /**
     * Passed to KvpNode.childrenToXml by toXml.
     */
    boolean writeOnlyChangedResults = false;
    
    /**
     * Errors about the reply as a whole, kept apart from errors carried inside resultData.
     */
    ArrayList topLevelErrorList = new ArrayList(1);
    
    public RciCommandResultImpl(RciCommandImpl command)
    { this(command, new KvpNode()); }

    public RciCommandResultImpl(RciCommandImpl command, KvpNode results)
    { this.command=command; resultData = results;}
    public RciCommandResultImpl(RciCommandImpl command, Exception e)
    { this(command); addProcessingError(e); }

    public RciCommandResultImpl(RciCommandImpl command, RciCommandError e)
    { this(command); addError(e); }
    public RciCommandResultImpl(RciCommandImpl command, Node returnedNode)
    { 
        this(command);
        // A null return means the root was not rci_reply or no child element carried the command's
        // tag, leaving resultData as the empty KvpNode set by this(command).
        Node childNode = parseCommandReplyHeaders(command.getTag(), returnedNode);
        if (childNode != null)
            resultData.parseChildren(childNode);
    }
    public boolean equals(Object obj)
    { 
        if(obj == null || !(obj instanceof RciCommandResultImpl)) 
            return false; 
        RciCommandResultImpl res = (RciCommandResultImpl)obj;
        // Results for two different command instances of the same class are equal when their data
        // and local errors match.
        if((command.getClass().equals(res.command.getClass())) && resultData.equals(res.resultData) && topLevelErrorList.equals(res.topLevelErrorList)) 
            return true;
        return false;
    }
    /**
     * Keeps the command and empties the existing KvpNode in place rather than replacing it.
     */
    public void clear()
    { if (resultData != null)   resultData.clear();   topLevelErrorList.clear(); writeOnlyChangedResults = false; }
    /**
     * @see RciCommandResult#getResultData()
     */
    public KvpNode getResultData()
    {
        return resultData;
    }
    
    public void setResultData(KvpNode node)
    { resultData = node; }

    /**
     * @see RciCommandResult#hasErrors()
     */
    public boolean hasErrors()
    {
        // Errors inside the data tree count too, so a result with no local errors can still report
        // errors.
        return (topLevelErrorList.isEmpty() == false || resultData.hasErrors());
    }

    /**
     * @see RciCommandResult#hasLocalErrors()
     */
    public boolean hasLocalErrors()
    {
        return (topLevelErrorList.isEmpty() == false);
    }

    /**
     * @see RciCommandResult#getErrors()
     */
    public Collection getErrors()
    { ArrayList copyList = (ArrayList)topLevelErrorList.clone(); copyList.addAll(resultData.getErrors()); return copyList; }
    
    /**
     * @see RciCommandResult#getLocalErrors()
     */
    public Collection getLocalErrors()
    { return topLevelErrorList; }
    
    /**
     * @see RciCommandResult#addError(RciCommandError)
     */
    public void addError(RciCommandError error)
    {
        topLevelErrorList.add(error);
       
    }
    
    void addProcessingError(String hint)
    {
        // Uses SERVER_PROCESSING_ERROR_ID (300) with ERROR severity and carries the text as the
        // hint.
        RciCommandError processingError = new RciCommandError("", RciProtocol.SERVER_PROCESSING_ERROR_ID, RciProtocol.ERROR, hint);
    	addError(processingError);
    }
    
    void addProcessingError(Exception e)
    {
        addProcessingError(e.getMessage());
    }

    /**
     * Builds a fresh KvpNode with one child per local error, in the order they were added; errors
     * inside resultData are not included.
     */
    public KvpNode getErrorData()
    {
        KvpNode errorData = new  KvpNode();
        ArrayList errorList = topLevelErrorList;
        Iterator errorIter = errorList.iterator();
        RciCommandError error = null;
        while (errorIter.hasNext())
        {    error = (RciCommandError) errorIter.next();
             errorData.addChild(error.toNode());
        }
        return errorData;
    }

    public void setWriteOnlyChangedResults(boolean onlyChangedResults)
    { writeOnlyChangedResults = onlyChangedResults;}
    
    /**
     * toXml
     * writes the XML representation of this result to the given buffer.
     * 
     * @param buffer StringBuffer
     * @param indentString String (pre-pended to each line)
     */
    public void toXml(StringBuffer buffer, String indentString)
    {
        // A result built without a command (an error reply) carries the 1.1 version.
        buffer.append(indentString + "<" + RciProtocol.REPLY_DOC + " version=\"" + (command != null ? command.getVersion() : RciProtocolV1.PROTOCOL_VERSION_VALUE) + "\">\n");
        Iterator topLevelErrors = topLevelErrorList.iterator();
        
        // Any local error suppresses the command element and all data, so a reply holding one
        // error and full data writes only that error.
        if (topLevelErrorList.size() > 0)
        {
            while (topLevelErrors.hasNext())
            {
                RciCommandError error = (RciCommandError)topLevelErrors.next();
                error.toXml(buffer, indentString + "  ");
            }
        }
        else
        {
            if ( command != null)
                buffer.append(indentString + "  <" + command.getTag() + ">\n");
            if (resultData != null)
                resultData.childrenToXml(buffer, indentString + "    ", writeOnlyChangedResults);
            if ( command != null)
                buffer.append(indentString + "  </" + command.getTag() + ">\n");
        }
        buffer.append(indentString + "</" + RciProtocol.REPLY_DOC + ">\n");
    }
    
    Node parseCommandReplyHeaders(String tag , Node doc)
    {
        Node returned = null;
        String nodeName = doc.getNodeName();
        if (!nodeName.equals(RciProtocol.REPLY_DOC))
        {
            String errorString = "RciParsingError: Expected " + RciProtocol.REPLY_DOC + " msg but got " + nodeName;
              SystemLog.debug(errorString );
            addProcessingError(errorString);
            return null;
        }
        
        NodeList dataNodes = doc.getChildNodes();
        for (int i = 0 ; i < dataNodes.getLength(); i++)
        {
            Node node = dataNodes.item(i);
            // Text and whitespace nodes between elements are skipped.
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                // If several children carry the tag, the last one wins, since each match
                // overwrites returned.
                if (node.getNodeName().equals(tag))
                    returned = node;
                else
                    addError(new RciCommandError("", node));
            }
        }
        return returned;
    }
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        toXml(buffer, "");
        return buffer.toString();
    }
}
