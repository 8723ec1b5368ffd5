/*
 * Stand-in for the host platform's web-admin extension registry
 * (net.syralia.dp.webadmin.extension.UIComponentRegistry): plug-ins register the web-admin
 * configuration file they ship on their class path, and the web admin's pages show the components
 * it declares (<component name label action/> elements) until it is unregistered.
 */
package net.syralia.dp.webadmin.extension;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class UIComponentRegistry {

  /** Registered file name to the list of its components (attribute maps), in registration order. */
  private static final Map configs = new LinkedHashMap();

  /**
   * Reads the configuration file from the class path and adds its components.
   * @throws IllegalArgumentException when the file is missing or cannot be read
   */
  public static synchronized void register(String xmlResource) {
    InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(xmlResource);
    if (in == null) {
      throw new IllegalArgumentException("Web admin configuration not found: " + xmlResource);
    }
    try {
      NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
          .getElementsByTagName("component");
      List components = new ArrayList();
      for (int i = 0; i < nodes.getLength(); i++) {
        NamedNodeMap attrs = ((Element) nodes.item(i)).getAttributes();
        Map component = new HashMap();
        for (int j = 0; j < attrs.getLength(); j++) {
          component.put(attrs.item(j).getNodeName(), attrs.item(j).getNodeValue());
        }
        components.add(component);
      }
      configs.put(xmlResource, components);
    } catch (Exception e) {
      throw new IllegalArgumentException("Web admin configuration " + xmlResource + " cannot be read: " + e);
    } finally {
      try { in.close(); } catch (Exception e) { }
    }
  }

  public static synchronized void unregister(String xmlResource) {
    configs.remove(xmlResource);
  }

  /**
   * @return the components of all registered configurations (maps of their attributes)
   */
  public static synchronized List getComponents() {
    List all = new ArrayList();
    for (Iterator i = configs.values().iterator(); i.hasNext();) {
      all.addAll((List) i.next());
    }
    return all;
  }
}
