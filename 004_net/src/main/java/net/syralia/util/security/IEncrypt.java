package net.syralia.util.security;

//
// IEncrypt - Interface for encryption
//
public interface IEncrypt {

  //
  // Predefined Modes
  //
  public static final int MODE_DATA_XFER = 0;
  /**
   * Mode values for setEncryptionMode. PRNG.getRandom sets MODE_PRNG before setting its key on the
   * instance from Encryption.getEncryption.
   */
  public static final int MODE_ID_VERIF = 1;
  public static final int MODE_PRNG = 2;

  //
  // getKeySize
  // In bytes.
  //
  public int getKeySize();


  //
  // getAlgorithm
  //   Return name of algorith.
  //
  public String getAlgorithm();


  //
  // setEncryptionKey 
  //  Will truncate to size.
  //
  public void setEncryptionKey(EncrKey key);


  //
  // setDecryptionKey
  //  Will truncate to size.
  //
  public void setDecryptionKey(EncrKey key);


  //
  // setEncrytionMode
  //  Setup encryption mode.
  //   Called if algorithm defines different modes of operation.
  public void setEncryptionMode(int mode);
  

  //
  // process
  //
  public byte[] process(byte[] buffer);


  //
  // validateKeySize
  //
  public boolean validateKeySize(int size);
}
