/*
 * Parses an XML stream once at construction. Each map call then runs an XSL stylesheet over that
 * document with the parameter named by from bound to the given value, reparses the output and
 * returns the first text found under the first element named by to. Any failure during map is
 * printed and yields null instead of being thrown.
 */
package net.syralia.util.xml;

import java.io.InputStream;
import java.io.StringReader;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Mapper
{

    private Parser parser;
    private Processor processor;

    private String from;
    private String to;

    private Document d1;

    public Mapper(InputStream xml, String f, String t) throws Exception
    {
        super();
        from = f;
        to = t;
        parser = new Parser();
        d1 = parser.parse(xml);
    }

    public String map(InputStream xsl, String param)
    {

        String mapped = null;

        try
        {

            // A fresh processor per call, so parameters from an earlier call are not carried over.
            processor = new Processor();
            processor.setStylesheetParam(from, param);

            String s = processor.process(d1, xsl);

System.out.println(s);

            Document d2 = parser.parse(new StringReader(s));
            mapped = getText(d2, to);

        }
        catch (Exception e)
        {
            System.out.println("Mapper: "+e);
        }

        return mapped;
    }

    private String getText(Document d, String tag)
    {
        return getText(d.getElementsByTagName(tag));
    }

    private String getText(NodeList list)
    {
        Node n;
        NodeList l;
        // Both branches return, so only the first node is examined: its text if it is a text node,
        // otherwise the result of descending into its children. For <to><b>x</b>y</to> this gives
        // x, and for an empty <to/> it gives null.
        for(int i = 0; i < list.getLength(); i++)
        {
            n = list.item(i);
            switch(n.getNodeType())
            {
                case Node.TEXT_NODE:
                    return n.getNodeValue();
            }
            l = n.getChildNodes();
            if(l!=null)
            {
                return getText(l);
            }
        }

        return null;
    }

    private void dump(Document d, String tag)
    {
        dump(d.getElementsByTagName(tag));
    }

    private void dump(NodeList n)
    {
        Node node;
        NodeList l;
        for(int i = 0; i < n.getLength(); i++)
        {
            node = n.item(i);
            dump(node);
            l = node.getChildNodes();
            if(l!=null)
                dump(l);
        }
    }

    private void dump(Node n)
    {
        System.out.println("type: "+n.getNodeType());
        System.out.println("name: "+n.getNodeName());
        System.out.println("value: "+n.getNodeValue());
    }

    private void dumpTypes()
    {
        System.out.println("Element: 1");
        System.out.println("Attribute: 2");
        System.out.println("Text: 3");
    }
}
