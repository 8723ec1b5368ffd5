package com.pelviza.config.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlHelper {
    /**
     * Reads line by line and joins lines with a newline, so each line break is kept as a
     * single newline between tokens and within text nodes.
     */
    public static Document parseDocument(InputStream is) throws Exception {
        // brute force get all the stuff into a string buffer
        StringBuffer buf = new StringBuffer();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line;
        while ((line = br.readLine()) != null) {
            buf.append(line).append('\n');
        }

        // now make an inputsource for the DOM parser
        ByteArrayInputStream bais = new ByteArrayInputStream(buf.toString().getBytes());
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // do not resolve external entities or DTDs
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // A parser implementation that lacks one of these features throws from setFeature, so
        // parsing fails rather than going ahead without the setting.
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder db = dbf.newDocumentBuilder();
 
        return db.parse(bais);
    }

    public static Document parseDocument(String xml) throws Exception {
        // the string is parsed as characters, so no byte charset is involved
        InputSource source = new InputSource(new StringReader(xml));
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // do not resolve external entities or DTDs
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder db = dbf.newDocumentBuilder();
 
        return db.parse(source);
    }

    public static void dumpNode(Node node, StringBuffer buf, String padding) {
        buf.append(padding
            + "Node Name = " + node.getNodeName () + ", "
            + "Type = " + node.getNodeType () + ", "
            + "Value = '" + node.getNodeValue () + "'\n");
    }

    public static void dumpTree(Node node, StringBuffer buf, String padding) {
        dumpNode(node, buf, padding);
        NodeList children = node.getChildNodes();
        // Each level of depth indents two more spaces; the caller's string is not changed.
        padding += "  ";
        for (int i = 0;  i < children.getLength();  ++i) {
            dumpTree(children.item(i), buf, padding);
        }
    }
}
