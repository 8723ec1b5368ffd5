/*
 * Holds a name/value pair with a change flag. The setters raise the flag only when the new value
 * differs, and toXml can then emit only flagged fields. Serialization writes a revision number and
 * then every field by hand, because all three fields are transient.
 */
package com.pelviza.config.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KvpField implements Serializable {

  static final long serialVersionUID = -364646795801112108L;
  private static final int REV_0001 = 1;
  private static final int CURRENT_REV = REV_0001;

  transient String name = "";
  transient String stringValue = "";
  transient boolean changed = false;

  public KvpField() {
    return;
  }

  public KvpField(String nameParam) {
    name = nameParam;
    return;
  }

  public KvpField(String nameParam, String valueParam) {
    name = nameParam;
    stringValue = valueParam;
    return;
  }

  /**
   * The name is the element's node name and the value is its first text child, whitespace-only
   * text included. An element with no text child keeps the empty value, so <port/> gives "port" =
   * "".
   */
  public KvpField(Node fieldNode) {
    name = fieldNode.getNodeName();
    NodeList fieldVal = fieldNode.getChildNodes();
    for (int i = 0; i < fieldVal.getLength(); i++) {
      org.w3c.dom.Node valNode = fieldVal.item(i);
      int type = valNode.getNodeType();
      if (type == Node.TEXT_NODE) {
        stringValue = valNode.getNodeValue();
        break;
      }
    }
  }

  /**
   * The copy does not carry the change flag over, so it starts out unchanged.
   */
  public KvpField copy() {
    return new KvpField(name, stringValue);
  }

  public String getName() {
    return name;
  }

  public String getStringValue() {
    return stringValue;
  }

  public void setName(String nameParam) {
    if (! name.equals(nameParam)) {
      name = nameParam;
      changed = true;
    }
  }

  public void setStringValue(String newValue) {
    if (!stringValue.equals(newValue)) {
      stringValue = newValue;
      changed = true;
    }
  }

  public void resetChanged() {
    changed = false;
  }

  public void setChanged() {
    changed = true;
  }

  public boolean hasChanged() {
    return changed;
  }

  public String toString() {
    return name + " = " + stringValue;
  }

  public void dump(StringBuffer sb, String prefix) {
    sb.append(prefix + toString() + "\n");
  }

  public void toXml(StringBuffer sb, String prefix, boolean changesOnly) {
    // With changesOnly false every field is written; with true, only flagged ones. The value is
    // escaped but the name is written as is.
    if (! changesOnly || changed) {
      sb.append(prefix + "<" + name + ">" + encodeXml(stringValue) +
                "</" + name + ">\n");
    }
  }

  public String encodeXml(String str) {
    // The ampersand goes first, or the & in entities made by later steps would be escaped again:
    // "a<b" must become "a&lt;b", not "a&amp;lt;b".
    String xml = str.replaceAll("&", "&amp;");
    xml = xml.replaceAll("<", "&lt;");
    xml = xml.replaceAll(">", "&gt;");
    xml = xml.replaceAll("\"", "&quot;");
    xml = xml.replaceAll("'", "&apos;");
    return xml;
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
    // The revision precedes the fields so readObject can pick how to read them, and this write
    // order must match the read order.
    out.writeInt(CURRENT_REV);
    out.writeObject(name);
    out.writeObject(stringValue);
    out.writeBoolean(changed);
  }

  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    int rev = in.readInt();
    switch (rev) {
    case CURRENT_REV:
      name = (String)in.readObject();
      stringValue = (String)in.readObject();
      changed = in.readBoolean();
    // Any other revision reads nothing further, so the fields keep Java's defaults, since field
    // initializers do not run on deserialization.
    case UNKNOWN_REV:
    default:
    }
  }
    
  private static final int UNKNOWN_REV = 0;
}
