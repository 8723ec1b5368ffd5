/*
 * Wraps a byte array as a Java Key whose algorithm name is taken from Encryption and whose format
 * is always raw bytes.
 */
package net.syralia.util.security;

import java.security.Key;

//
// EncrKey  
//
//  Implementation wrapper for a key.
//

public class EncrKey implements Key {
  private byte[] data = null;
  private static final String FORMAT = "RAW";

  public EncrKey(byte[] data) {
    this.data = data;
  }

  public String getAlgorithm() {
    return Encryption.getAlgorithm();
  }

  public String getFormat() {
    return FORMAT;
  }

  public byte[] getEncoded() {
    // Returns the array given to the constructor itself, not a copy.
    return data;
  }

}
