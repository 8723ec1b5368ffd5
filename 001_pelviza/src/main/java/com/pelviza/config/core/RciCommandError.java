package com.pelviza.config.core;

import com.pelviza.config.util.SystemLog;
import com.pelviza.config.util.XmlHelper;
import net.syralia.util.lang.XMLencode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 
 * This is an RCI command error.
 * 
 * @see com.pelviza.config.core.RciCommand
 */
public class RciCommandError 
{
   /** Severity constant for a warning */
   public static final int WARNING = 0;

   /** Severity constant for an error */
   public static final int ERROR = 1;

   /** The context associated with this error. */
   String context;

   /**
    * The RCI error code associated with this error
    */
   int errorCode;

   /**
    * If true, then the error code was set explicitly
    */
   boolean explicitErrorCode = false;

   /**
    * The severity assigned to this error, by default it is ERROR
    */
   int severity;

   /**
    * If true, then the severity was explicitly set
    */
   boolean explicitSeverity = false;

   /**
    * The description of the error.
    */
   String description;

   /** A collection of zero or more "hints" related to the error */
   ArrayList hintList;

   /**
    * Default Object.equals method
    */
   public boolean equals(Object obj)  
   {
      // Equality compares context, error code, severity, description and hints, but not the
      // explicit-code or explicit-severity flags.
      if((obj instanceof RciCommandError) == false) {
         return false;
      }

      RciCommandError that = (RciCommandError)obj;

      // A null context here only returns false when the other side's context is non-null; when
      // both are null the final comparison is still reached.
      if (this.context == null && that.context != null) { 
         return false;
      }

      if (this.hintList == null && that.hintList != null) { 
         return false;
      }

      // Both contexts and hint lists must be non-null to reach this point, and description must
      // also be non-null on this side.
      return 
      this.context.equals(that.context)                           &&
      this.errorCode == that.errorCode                            &&
      this.severity == that.severity                              &&
      this.description.equals(that.description)                   &&
      this.hintList.equals(that.hintList);
   }

   /** Copy the error.
    * @return a copy of the RciCommandError 
    */
   public RciCommandError copy()
   {
      // This constructor marks both the code and severity as explicit, so the two flags are copied
      // from the source right after it.
      RciCommandError copy = new RciCommandError(
            this.context, 
            this.errorCode, 
            this.severity, 
            this.description);

      // Carry over whether the error code and severity were explicitly set.
      copy.explicitErrorCode = this.explicitErrorCode;
      copy.explicitSeverity = this.explicitSeverity;

      if (this.hintList != null) {
         // The hint list is a shallow copy; the hint strings themselves are shared, but adding
         // hints to the copy leaves the original list unchanged.
         copy.hintList = (ArrayList)this.hintList.clone();
      }

      return copy;
   }

   /** Construct an RciCommandError
    * 
    * @param ctx The context for the error.
    * @param code The error code
    * @param severity The severity of the error
    * @param description The text description of the error.
    */
   public RciCommandError(final String ctx, final int code, final int severity, final String description)
   {
      this.context = ctx;
      // Values passed to this constructor always count as explicitly set, so toXml and toNode will
      // always emit id and severity for such errors.
      this.errorCode = code; this.explicitErrorCode = true;
      this.description = description;
      this.severity = severity;  this.explicitSeverity = true; 
      this.hintList = new ArrayList(3);
   }

   /** Construct an RciCommandError
    * 
    * @param ctx The context for the error.
    * @param error The DOM node containing the error setting.
    */
   public RciCommandError(final String ctx, final Node error)
   {
      // Defaults apply when the node lacks attributes: code 0, severity ERROR, empty description
      // and no hints.
      this.context = ctx;
      this.errorCode = 0;
      this.severity = ERROR;
      this.description = "";
      this.hintList = new ArrayList(3);

      NamedNodeMap settingAttrs = error.getAttributes();
      if (settingAttrs != null) 
      {
         Node idAttr = settingAttrs.getNamedItem("id");
         if (idAttr != null) 
         {
            try 
            {
               // A non-numeric id is logged and leaves the code at 0, which triggers the 301
               // fallback below.
               this.errorCode = Integer.parseInt(idAttr.getNodeValue());
               this.explicitErrorCode = true;
            } 
            catch (Exception e) 
            {
               // If errorCode is not a number, this should be 
               // caught as a malformed document the DTD.
               SystemLog.log(e);
            }      
         }
         Node severityAttr = settingAttrs.getNamedItem("severity");
         if (severityAttr != null) 
         {
            try 
            {
               // A non-numeric severity is logged and leaves severity at ERROR, with
               // explicitSeverity still false.
               this.severity = Integer.parseInt(severityAttr.getNodeValue());
               this.explicitSeverity = true;
            } 
            catch (Exception e) 
            {
               // If severityAttr is not a number, this should be 
               // caught as a malformed document the DTD.
               SystemLog.log(e);
            }      
         }
      }

      NodeList children = error.getChildNodes();
      // Only element children named desc or hint are read; text, comments and other elements are
      // ignored. A later desc replaces an earlier one, while each hint is appended in order.
      for (int i = 0; i < children.getLength(); i++) 
      {
         Node child = children.item(i);
         if (child.getNodeType() == Node.ELEMENT_NODE)
         {
            if (child.getNodeName().equals("desc")) 
            {
               this.description = getElementNodeText(child);
            } 
            else if (child.getNodeName().equals("hint")) 
            {
               this.hintList.add(getElementNodeText(child));
            }
         }
      }

      // Without an error code, report the error node itself as an uninterpretable command.
      if (this.errorCode == 0) {
         // This replaces any desc text that was read with a dump of the whole error node. An id of
         // "0" is treated the same as a missing id.
         this.errorCode = RciProtocol.UNRECOGNIZED_RCI_DOCUMENT_ERROR_ID;
         StringBuffer xmlSource = new StringBuffer();
         XmlHelper.dumpTree(error, xmlSource, "");
         this.description = xmlSource.toString();
      }
   }

   /**
    * Add a hint to the hints list
    */
   public void addHint(String hint) 
   {
      this.hintList.add(hint);
   }

   public String getContext()
   {
      return this.context;
   }

   public int getErrorCode()
   {
      return this.errorCode;
   }

   public int getSeverity()
   {
      return this.severity;
   }

   public String getDescription()
   {
      return this.description;
   }

   public Collection getHints() 
   {
      // This returns the live list, so a caller who changes it changes this error.
      return this.hintList;
   }

   /** Generate a friendly string
    */
   public String toString()
   {
      // For example, context "set", code 301, description "bad" and hints a and b give
      // "set_301:bad(a, b)".
      String errorDescription = this.context + "_" + this.errorCode + ":" + this.description;
      if (this.hintList.size() > 0 ) {
         errorDescription += "(";
         Iterator iterator = hintList.iterator();
         while (iterator.hasNext()) {
            errorDescription += (String) iterator.next();
            if (iterator.hasNext()) errorDescription += ", ";
         }
         errorDescription += ")";
      }
      return errorDescription;
   }

   /**
    * Serialize the error as XML.
    * 
    * @param buf The text buffer to append the XML text to.
    */
   public void toXml(StringBuffer buf, String indent)
   {
      final String indentIncrement = "";
      // The id and severity attributes are written only when they were explicitly set. Hint and
      // description text is appended XML-escaped.
      buf.append(indent + indentIncrement + "<" + "error" 
            + (this.explicitErrorCode ?  " id=\"" + this.errorCode + "\"" : "") 
            + (this.explicitSeverity  ?  " severity=\"" + this.severity + "\"" : "")
            + ">\n");

      // Hints, if any.
      for (int i = 0; i < this.hintList.size(); i++) {
         buf.append(indent + indentIncrement + "  <" + "hint" + ">" + XMLencode.encode(String.valueOf(this.hintList.get(i))) + "</" + "hint" + ">\n");
      }

      // Error description.
      if (this.description != null && this.description.length() > 0) {
         buf.append(indent + indentIncrement + "  <" + "desc" + ">" + XMLencode.encode(this.description) + "</" + "desc" + ">\n");
      }
      buf.append(indent + indentIncrement + "</" + "error" + ">\n");
   }

   /**
    * Return a KvpNode representing this command error
    * 
    * @return KvpNode The error in KvpNode format
    */
   public KvpNode toNode()
   {
      KvpNode errorNode = new KvpNode("error");
      if (this.explicitErrorCode) errorNode.setAttribute("id", (new Integer(this.errorCode)).toString());
      if (this.explicitSeverity) errorNode.setAttribute("severity", (new Integer(this.severity)).toString());

      // Hints, if any.
      for (int i = 0; i < this.hintList.size(); i++) {
         errorNode.addChild(new KvpNode("hint", (String) this.hintList.get(i), 1));
      }

      // Error description.
      if (this.description != null && this.description.length() > 0) {
         errorNode.addChild(new KvpNode("desc", this.description, 1));
      }

      return errorNode;
   }

   /* Returns the value of the first text child of the node, or an empty string. */
   private String getElementNodeText(final Node n)
   {
      // Only the first text child is returned. Any text after an intervening element or comment is
      // dropped.
      NodeList children = n.getChildNodes();
      for (int i =0; i < children.getLength(); i++) {
         Node child = children.item(i);
         if (child.getNodeType() == Node.TEXT_NODE) {
            return child.getNodeValue();
         }
      }
      return "";
   }
}
