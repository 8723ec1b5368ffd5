/*
 * Turns strings such as database passwords into hex text and back using AES with one of two fixed
 * 32-byte keys: key for encrypt and decrypt, appDBKey for encryptAppDB and decryptAppDB. Each
 * method builds its own AES object, sets the key for its direction, runs process once and converts
 * between text, bytes and hex through ByteUtil. A value can only be read back by the pair that
 * encrypted it.
 */
package net.syralia.util.security;

import net.syralia.util.lang.ByteUtil;

//
// EncryptPasswd - Encrypts passwords using IEnrypt
//

public class EncryptPasswd {

  // Placeholder key bytes; supply the real 32-byte key
  private static final byte[] key = new byte[] {
     (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
     (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
     (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
     (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
     (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
     (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
     (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
     (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
  };

  // Placeholder key bytes; supply the real 32-byte key
  private static final byte[] appDBKey = new byte[] {
     (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
     (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
     (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
     (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
     (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
     (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
     (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
     (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
  };


  //
  // encrypt
  //
  public static String encrypt(String str) {

    IEncrypt encr = null;
    String eStr = null;
    byte eBytes[] = null;

    // Null and empty input are returned unchanged and never reach AES, so encrypt("") is still "".
    if (str == null || str.equals("")) {
      return str;
    }
    encr = new AES();
    // The key must be set before process is called; each call keys its own new AES object.
    encr.setEncryptionKey(new EncrKey(key));

    // getBytes uses the platform default charset, as does new String in decrypt, so non-ASCII text
    // round-trips only where both sides share that charset.
    eBytes = encr.process(str.getBytes());
    eStr = ByteUtil.toHexString(eBytes);
    return eStr;
  }


  //
  // decrypt 
  //
  public static String decrypt(String str) {

    IEncrypt encr = null;
    String eStr = null;
    byte dBytes[] = null;

    if (str == null || str.equals("")) {
      return str;
    }
    encr = new AES();
    encr.setDecryptionKey(new EncrKey(key));

    try {
      dBytes = encr.process(ByteUtil.parseHexBytes(str));
      eStr = (new String(dBytes));
    }
    catch (IllegalArgumentException ex) {
      // Any IllegalArgumentException from hex parsing or from process becomes this one message,
      // and the original exception is not kept as the cause.
      throw new IllegalArgumentException("The DB password in " +
       "server.dbmgr.password is not properly encrypted");
    }

    return eStr;
  }


  //
  // encryptAppDB
  //
  public static String encryptAppDB(String str) {

    IEncrypt encr = null;
    String eStr = null;
    byte eBytes[] = null;

    if (str == null || str.equals("")) {
      return str;
    }
    encr = new AES();
    // Same steps as encrypt but with appDBKey, so output here cannot be read back by decrypt.
    encr.setEncryptionKey(new EncrKey(appDBKey));

    eBytes = encr.process(str.getBytes());
    eStr = ByteUtil.toHexString(eBytes);
    return eStr;
  }


  //
  // decryptAppDB 
  //
  public static String decryptAppDB(String str) {

    IEncrypt encr = null;
    String eStr = null;
    byte dBytes[] = null;

    if (str == null || str.equals("")) {
      return str;
    }
    encr = new AES();
    encr.setDecryptionKey(new EncrKey(appDBKey));

    try {
      dBytes = encr.process(ByteUtil.parseHexBytes(str));
      eStr = (new String(dBytes));
    }
    catch (IllegalArgumentException ex) {
      // The message names the same property as decrypt, although this path uses appDBKey.
      throw new IllegalArgumentException("The DB password in " +
       "server.dbmgr.password is not properly encrypted");
    }

    return eStr;
  }
}
