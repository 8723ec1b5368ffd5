/*
 * Serializes a DOM Document to XML text: a Xalan TreeWalker visits each node and feeds it to a
 * FormatterToXML writing into a StringWriter, and a SAXException is wrapped in FormatterException.
 */
package net.syralia.util.xml;

import java.io.StringWriter;

import org.apache.xalan.xpath.xml.FormatterToXML;
import org.apache.xalan.xpath.xml.TreeWalker;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Formatter
{
    public String format(Document doc)
        throws FormatterException
    {
        StringWriter sw = new StringWriter();
        String result = "";
        try
        {
            new TreeWalker(
                new FormatterToXML(sw)).traverse(doc);

            result = sw.toString();
        }
        catch (SAXException e)
        {
            throw new FormatterException(e);
        }

        return result;
    }

    /**
     * Inner, not static, so it is created through a Formatter instance; toString joins the wrapped
     * exception's text and message without a separator.
     */
    public class FormatterException extends Exception
    {
        private Exception wrapped;
        public FormatterException(Exception e)
        {
            wrapped = e;
        }
        public Exception getWrapped()
        {
            return wrapped;
        }
        public String toString()
        {
            return wrapped.toString()+wrapped.getMessage();
        }
    }

}
