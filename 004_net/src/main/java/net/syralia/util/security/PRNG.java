package net.syralia.util.security;

import java.util.Date;

import net.syralia.util.lang.ByteUtil;

//
// PRNG 
//   - Simple PRNG function.
//

public class PRNG {

  // Constants
  public static final int SEED_SIZE = 16;
  public static final int KEY_SIZE = 32;
  public static final int RANDOM_SIZE = 16;
  public static final int COUNTER_SIZE = 4;

  // Data
  private byte[] KGK = null;  // Key for PRNG (not one time use)
  private byte [] seed = null;
  private byte[] counter = new byte[COUNTER_SIZE];


  //
  // Constructor -
  //   kgk = Key Generation Key (use each time prng is called)
  //   seed - Initialize seed (no reuse)
  //
  public PRNG(byte[] kgk, byte[] seedt) {
    // getRandom relies on these lengths: 32 bytes for the key half swap, 16 for the seed XOR.
    if (kgk.length != KEY_SIZE) {
      throw new IllegalArgumentException("PRNG arguments KGK must be " +
       KEY_SIZE + " long.");
    }
    if (seedt.length != SEED_SIZE) {
      throw new IllegalArgumentException("PRNG arguments seed must be " +
       SEED_SIZE + " long.");
    }
    this.seed = seedt;
    this.KGK = kgk;
  }
 

  //
  // getRandom
  //
  public byte[] getRandom() {

    byte[] r128 = new byte[RANDOM_SIZE];
    long counterl;
    IEncrypt encr = null;
    byte tb[] = null;
    byte[] nKey = null;

    counterl = new Date().getTime();
    // Only the low 32 bits of the millisecond clock are kept, so calls in the same millisecond get
    // the same counter.
    ByteUtil.setMultiByte(counter, 0x00, COUNTER_SIZE, (int)counterl);

    //  Get PRNG 
    encr = Encryption.getEncryption();
    EncrKey ekey = new EncrKey(KGK);
    encr.setEncryptionMode(IEncrypt.MODE_PRNG);
    encr.setEncryptionKey(ekey);
    tb = encr.process(seed);
    // XOR
    for (int h=0; h<16; h++) {
      tb[h] = (byte)(tb[h] ^ seed[h]);
    }
    // XOR
    for (int h=0; h<COUNTER_SIZE; h++) {
      // The counter lands in the last four bytes, indices 12 to 15.
      tb[h + 16 - COUNTER_SIZE] = (byte)(0xff & (tb[h + 16 - COUNTER_SIZE] ^ counter[h]));
    }
    // Generate next seed
    //   Swap the two 16-byte halves of the KGK
    //
    nKey = new byte[32];
    // The two 16-byte halves swap: KGK bytes 16..31 become nKey bytes 0..15.
    System.arraycopy(KGK, 0, nKey, 16, 16);
    System.arraycopy(KGK, 16, nKey, 0, 16);
    encr.setEncryptionKey(new EncrKey(nKey));
    // The seed is replaced on every call, so getSeed returns the state for the next call.
    seed = encr.process(tb);

    // Get Random
    for (int h=0; h<RANDOM_SIZE; h++) {
      r128[h] = (byte)(0xff & (seed[h] ^ tb[h]));
    }
    return r128;
  }


  //
  // getSeed
  //
  public byte[] getSeed() {
    return seed;
  }

}
