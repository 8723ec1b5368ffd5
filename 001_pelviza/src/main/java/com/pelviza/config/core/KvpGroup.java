/*
 * Holds a named, typed group whose members are the keys of a HashMap, each inserted with a null
 * value. The constructor copies the name, class and description attributes from a KvpNode.
 * Serialization writes a revision number and then each transient field in a fixed order that
 * readObject mirrors.
 */
package com.pelviza.config.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.syralia.dp.apisrvint.Group;

public class KvpGroup implements Group, Serializable {

  static final long serialVersionUID = 3724837092897783777L;
  private static final int REV_0001 = 1;
  private static final int CURRENT_REV = REV_0001;

  private transient String name;
  private transient String type;
  private transient String description;
  private transient HashMap container;

  public KvpGroup(KvpNode groupNode) {
    name = groupNode.getAttribute("name");
    type = groupNode.getAttribute("class");
    description = groupNode.getAttribute("description");
    container = new HashMap();
    return;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public String getDescription() {
    return description;
  }

  public boolean isMember(Object object) {
    return container.containsKey(object);
  }

  public Collection getMembers() {
    // Returns a new list, so changing it does not change the group, and its order follows the
    // HashMap rather than insertion order.
    ArrayList<Object> members = new ArrayList<Object>();
    Set<Object> keySet = container.keySet();
    Iterator<Object> itr = keySet.iterator();
    while (itr.hasNext()) {
      members.add(itr.next());
    }
    return members;
  }

  public void insertMembers(Collection newMembers) {
    Iterator<String> itr = newMembers.iterator();
    while (itr.hasNext()) {
      // Putting an existing key again leaves a single entry, so duplicate members collapse into
      // one.
      container.put(itr.next(), null);
    }
    return;
  }

  public void removeMembers(Collection delMembers) {
    Iterator<String> itr = delMembers.iterator();
    while (itr.hasNext()) {
      Object key = itr.next();
      // Removing an object that is not a member does nothing.
      container.remove(key);
    }
    return;
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
    out.writeInt(CURRENT_REV);
    out.writeObject(name);
    out.writeObject(type);
    out.writeObject(description);
    out.writeObject(container);
  }

  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    int rev = in.readInt();
    switch (rev) {
    case CURRENT_REV:
      name = (String)in.readObject();
      type = (String)in.readObject();
      description = (String)in.readObject();
      container = (HashMap)in.readObject();
    // Other revisions read no fields after the revision number.
    case UNKNOWN_REV:
    default:
    }
  }

  private static final int UNKNOWN_REV = 0;
}
