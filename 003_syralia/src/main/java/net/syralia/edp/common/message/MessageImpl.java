/*
 * Default Message holding a raw byte array and a mutable map of named parameters.
 */
package net.syralia.edp.common.message;

import java.util.HashMap;

/**
 * The message itself, inside which data frames are encapsulated.
 */
public class MessageImpl implements Message {
  private byte[] data;
  private HashMap params = null;

  public MessageImpl() {
    data = new byte[0];
    params = new HashMap();
  }

  /**
   * Keeps the caller's array rather than a copy, so later changes to it show through getData; a
   * null array makes getLength throw.
   */
  public MessageImpl(byte[] data) {
    this.data = data;
    params = new HashMap();
  }

  public byte[] getData() {
    return data;
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  public int getLength() {
    return data.length;
  }

  public void setParameter(String key, Object value) {
    params.put(key, value);
  }

  /**
   * Replaces rather than merges this message's parameters, using a shallow copy of msg's map, so
   * the value objects are shared.
   */
  public void setAllParameters(Message msg) {
    params = new HashMap(msg.getAllParameters());
  }

  public void setAllParameters(HashMap params) {
    this.params = new HashMap(params);
  }

  public Object getParameter(String key) {
    return params.get(key);
  }

  /**
   * Returns the live map, so a caller's edits change this message's parameters.
   */
  public HashMap getAllParameters() {
    return this.params;
  }
}
