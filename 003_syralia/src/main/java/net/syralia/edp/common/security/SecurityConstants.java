/*
 * Holds the security protocol's opcodes, field sizes, identity-verification scheme codes,
 * encryption codes and timeout as static constants. Opcodes are derived from two base values so
 * each group stays contiguous. The client state machine factory compares
 * Security.getIDVerificationScheme against the SECURITY_IDV values to choose a state sequence.
 */
package net.syralia.edp.common.security;

public class SecurityConstants
{
   // Offsets and sizes for the security specific counted elements

   protected static final int SECURITY_OPC_STATUS = 0x70;
   protected static final int SECURITY_OPC_CORRUPT = SECURITY_OPC_STATUS;
   protected static final int SECURITY_OPC_UNSUPPORTED = SECURITY_OPC_STATUS + 1;
   protected static final int SECURITY_OPC_IMPROPER = SECURITY_OPC_STATUS + 2;

   /**
    * The identity-verification opcodes run from 0x80 (FORM) to 0x87 (URL_VERIFY); for example,
    * CHALLENGE is 0x80 + 2 = 0x82.
    */
   protected static final int SECURITY_OPC_IDVERIF = 0x80;
   protected static final int SECURITY_OPC_FORM = SECURITY_OPC_IDVERIF;
   protected static final int SECURITY_OPC_DEVID = SECURITY_OPC_IDVERIF + 1;

   protected static final int SECURITY_OPC_CHALLENGE = SECURITY_OPC_IDVERIF + 2;
   protected static final int SECURITY_OPC_RESPONSE = SECURITY_OPC_IDVERIF + 3;
   protected static final int SECURITY_OPC_FRESPONSE = SECURITY_OPC_IDVERIF + 4;
   protected static final int SECURITY_OPC_FAILURE = SECURITY_OPC_IDVERIF + 5;

   protected static final int SECURITY_OPC_URL = SECURITY_OPC_IDVERIF + 6;
   protected static final int SECURITY_OPC_URL_VERIFY = SECURITY_OPC_IDVERIF + 7;

   protected static final int SECURITY_OPC_INDEX = 0;
   protected static final int SECURITY_OPC_SIZE = 1;
   protected static final int SECURITY_FORM_SIZE = SECURITY_OPC_SIZE;
   protected static final int SECURITY_FORM_KEY_SIZE = SECURITY_FORM_SIZE;

   /**
    * The sizes from here down are byte counts of the fields.
    */
   protected static final int SECURITY_KEYSIZE_SIZE = 1;
   protected static final int SECURITY_VERIFY_URL_SIZE = 2;
   protected static final int SECURITY_URL_SIZE = SECURITY_VERIFY_URL_SIZE;
   protected static final int SECURITY_ID_SIZE = 16;
   protected static final int SECURITY_RNA_SIZE = 32;
   protected static final int SECURITY_EPHSEG_SIZE = 16;

   public static final int SECURITY_MAX_KEY_SIZE_DEF = 16;
   /**
    * The maximum key size equals the RNA field size of 32 bytes, while the default maximum is 16.
    */
   public static final int SECURITY_MAX_KEY_SIZE = SECURITY_RNA_SIZE;

   // The identity verification schemes the protocol allows choice
   // between.

   public static final byte SECURITY_IDV_SIMPLE = 0x00;
   public static final byte SECURITY_IDV_CRYPTO = 0x01;

   // The highest legal form value.

   public static final int SECURITY_FORM_MAXLEGAL = 0x01;

   // The encryption definition values
   public static final byte SECURITY_ENCR_NONE = 0x00;
   public static final byte SECURITY_ENCR_AESMD5 = 0x01;
   public static final byte SECURITY_ENCR_MD5 = 0x02;

   // The highest legal encryption definition value
   public static final int SECURITY_ENCR_MAXLEGAL = 0x02;

   /**
    * These are cast to byte and widened back to int; for such small values the result is
    * unchanged.
    */
   protected static final int SECURITY_IDVS_CORRUPT = (byte) 0x05;
   protected static final int SECURITY_IDVS_UNSUPPORTED = (byte) 0x06;

   // Timeouts and so on...
   public static final int SECURITY_IDV_TIMEOUT = (10 * 1000);

   protected static final int SECURITY_PADDING = 16;
}
