/*
 * Stand-in for a device's configuration: the settings and state groups of the XML file shipped
 * beside the device (device-settings.xml), held in memory, read and changed by the RCI 1.1
 * commands query_setting, set_setting, query_state, set_state, set_factory_default (of all groups, or
 * of the groups named), reboot, rci_backup and rci_restore.
 */
package net.syralia.stubs.device;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class SettingsTree
{
    private final Element settings;
    private final Element state;
    private Element factory;
    private long started = System.currentTimeMillis();
    private boolean rebootRequested = false;

    SettingsTree(InputStream xml) throws Exception
    {
        Element root = builder().parse(xml).getDocumentElement();
        settings = child(root, "settings");
        state = child(root, "state");
    }

    synchronized void keepAsFactoryDefault()
    {
        factory = (Element) settings.cloneNode(true);
    }

    synchronized void put(String section, String group, String field, String value)
    {
        Element g = child("settings".equals(section) ? settings : state, group);
        Element f = (g == null) ? null : child(g, field);
        if (f != null)
            f.setTextContent(value);
    }

    synchronized boolean takeRebootRequest()
    {
        boolean r = rebootRequested;
        rebootRequested = false;
        return r;
    }

    synchronized void rebooted()
    {
        started = System.currentTimeMillis();
    }

    /**
     * Answers an rci_request document with an rci_reply document.
     */
    synchronized byte[] answer(byte[] request)
    {
        try
        {
            Document out = builder().newDocument();
            Element reply = out.createElement("rci_reply");
            out.appendChild(reply);
            reply.setAttribute("version", "1.1");
            try
            {
                Element req = builder().parse(new ByteArrayInputStream(request)).getDocumentElement();
                if (!"rci_request".equals(req.getTagName()))
                    throw new IllegalArgumentException("not an rci_request");
                if (req.getAttribute("version").length() > 0)
                    reply.setAttribute("version", req.getAttribute("version"));
                for (Element command : elements(req))
                {
                    String name = command.getTagName();
                    Element r = (Element) reply.appendChild(out.createElement(name));
                    if ("query_setting".equals(name) || "rci_backup".equals(name))
                        query(settings, command, r);
                    else if ("query_state".equals(name))
                    {
                        put("state", "device_stats", "uptime", String.valueOf((System.currentTimeMillis() - started) / 1000));
                        query(state, command, r);
                    }
                    else if ("set_setting".equals(name) || "rci_restore".equals(name))
                        set(settings, command, r);
                    else if ("set_state".equals(name))
                        set(state, command, r);
                    else if ("set_factory_default".equals(name) && !elements(command).isEmpty())
                    {
                        // only the groups named
                        for (Element a : elements(command))
                        {
                            Element g = find(settings, a), f = find(factory, a);
                            if (g == null || f == null)
                                error(echo(r, a), 2, "Unknown group");
                            else
                                settings.replaceChild(f.cloneNode(true), g);
                        }
                    }
                    else if ("set_factory_default".equals(name))
                    {
                        while (settings.getFirstChild() != null)
                            settings.removeChild(settings.getFirstChild());
                        for (Node n = factory.getFirstChild(); n != null; n = n.getNextSibling())
                            settings.appendChild(n.cloneNode(true));
                    }
                    else if ("reboot".equals(name))
                        rebootRequested = true;
                    else
                        error(r, 1, "Unknown command");
                }
            }
            catch (Exception e)
            {
                error(reply, 4, "Bad request: " + e.getMessage());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(out), new StreamResult(bytes));
            return bytes.toByteArray();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * No group asked gives all groups; a group asked with fields gives only those fields.
     */
    private void query(Element section, Element command, Element reply)
    {
        Document out = reply.getOwnerDocument();
        List<Element> asked = elements(command);
        if (asked.isEmpty())
        {
            for (Element g : elements(section))
                reply.appendChild(out.importNode(g, true));
            return;
        }
        for (Element a : asked)
        {
            Element g = find(section, a);
            if (g == null)
                error(echo(reply, a), 2, "Unknown group");
            else if (elements(a).isEmpty())
                reply.appendChild(out.importNode(g, true));
            else
            {
                Element copy = (Element) reply.appendChild(out.importNode(g, false));
                for (Element f : elements(a))
                {
                    Element value = child(g, f.getTagName());
                    if (value == null)
                        error(echo(copy, f), 3, "Unknown field");
                    else
                        copy.appendChild(out.importNode(value, true));
                }
            }
        }
    }

    private void set(Element section, Element command, Element reply)
    {
        for (Element a : elements(command))
        {
            Element g = find(section, a);
            Element result = echo(reply, a);
            if (g == null)
            {
                error(result, 2, "Unknown group");
                continue;
            }
            setFields(g, a, result);
        }
    }

    /**
     * A field with fields of its own (an indexed sub-group, such as gpio_alarm's alarm) is set
     * field by field.
     */
    private void setFields(Element g, Element a, Element result)
    {
        for (Element f : elements(a))
        {
            boolean group = !elements(f).isEmpty();
            Element value = group ? find(g, f) : child(g, f.getTagName());
            if (value == null)
                error(echo(result, f), 3, "Unknown field");
            else if (group)
                setFields(value, f, echo(result, f));
            else
                value.setTextContent(f.getTextContent());
        }
    }

    /**
     * A group asked without an index is the first one of that name.
     */
    private static Element find(Element section, Element asked)
    {
        String index = asked.getAttribute("index");
        for (Element g : elements(section))
        {
            String own = g.getAttribute("index").length() > 0 ? g.getAttribute("index") : "1";
            if (g.getTagName().equals(asked.getTagName()) && (index.length() == 0 || index.equals(own)))
                return g;
        }
        return null;
    }

    private static Element echo(Element parent, Element asked)
    {
        Element e = (Element) parent.appendChild(parent.getOwnerDocument().createElement(asked.getTagName()));
        if (asked.getAttribute("index").length() > 0)
            e.setAttribute("index", asked.getAttribute("index"));
        return e;
    }

    private static void error(Element parent, int id, String description)
    {
        Document out = parent.getOwnerDocument();
        Element error = (Element) parent.appendChild(out.createElement("error"));
        error.setAttribute("id", String.valueOf(id));
        error.appendChild(out.createElement("desc")).setTextContent(description);
    }

    private static Element child(Element parent, String name)
    {
        for (Element e : elements(parent))
            if (e.getTagName().equals(name))
                return e;
        return null;
    }

    private static List<Element> elements(Element parent)
    {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                list.add((Element) n);
        return list;
    }

    private static DocumentBuilder builder() throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }
}
