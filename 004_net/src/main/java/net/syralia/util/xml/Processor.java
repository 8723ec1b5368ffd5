/*
 * Applies an XSL stylesheet to a DOM Document with a Xalan processor obtained from its factory,
 * returning the transformation output as a string; Mapper sets its one stylesheet parameter on a
 * new instance before calling process.
 */
package net.syralia.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.apache.xalan.xslt.XSLTInputSource;
import org.apache.xalan.xslt.XSLTProcessor;
import org.apache.xalan.xslt.XSLTProcessorFactory;
import org.apache.xalan.xslt.XSLTResultTarget;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Processor
{

    private XSLTProcessor processor;

    public Processor() throws SAXException
    {
        processor = XSLTProcessorFactory.getProcessor();
    }

    public void setStylesheetParam(String n, String v)
    {
        // The value is wrapped as an XPath string object rather than given as an expression.
        processor.setStylesheetParam(n, processor.createXString(v));
    }

    public String process(Document doc, InputStream fis)
        throws IOException, SAXException
    {
        StringWriter sw = new StringWriter();
        processor.process(new XSLTInputSource(doc), new XSLTInputSource(fis), new XSLTResultTarget(sw));
        return sw.toString();
    }

}
