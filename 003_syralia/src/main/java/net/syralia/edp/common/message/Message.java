package net.syralia.edp.common.message;

import java.util.HashMap;

/**
 * Raw bytes plus named parameters; the constants are parameter keys.
 */
public interface Message {
  String SECURE = "secure";
  String SECVIOLATION = "secViolation";
  String APP_ENFORCED = "appEnforced";
  String KEY_SIZE = "keySize";

  /**
   * Returns the raw byte data associated with this message
   */
  byte[] getData();

  /**
   * Sets the raw byte data
   */
  void setData(byte[] data);

  /**
   * Returns the length of the data
   */
  int getLength();

  /**
   * Setter for a single parameter
   */
  void setParameter(String key, Object value);

  /**
   * Setter for a group of parameters
   */
  void setAllParameters(HashMap params);

  /**
   * Setter for a group of parameters
   */
  void setAllParameters(Message msg);

  /**
   * Getter for the value of a specific parameter
   */
  Object getParameter(String key);

  /**
   * Getter for all parameters
   */
  HashMap getAllParameters();

}
