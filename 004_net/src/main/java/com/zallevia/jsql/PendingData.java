package com.zallevia.jsql;

/**
 * A length and a block of bytes.
 */
class PendingData {
   /**
    * Nothing here keeps length equal to data.length; both are plain package fields.
    */
   int length;
   byte[] data;
}
