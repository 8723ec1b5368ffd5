package com.zallevia.jsql;

/**
 * Class to model a TDS &quot;error&quot; token.
 */
public final class ErrorToken implements Result {
   /**
    * Returns the SQL state derived from the server message number.
    */
   public final String getSqlState() {
      // Returns deriveSqlState's result, not the message text parsed in the constructor.
      return deriveSqlState();
   }

   /** The server message number. */
   public int errorCode;
   /** The database class (TDS). */
   public int errorClass;
   /** The error state. */
   public int errorState;

   public int flags = -86;

   /**
    * Maps the server message number to an SQL state.
    */
   public String deriveSqlState() {
      // Unlisted codes fall back to the class number, e.g. class 16 gives "S00016".
      switch (errorCode) {
      case 208:
         return "S0002";
      case 515:
      case 547:
         return "23000"; //Integrity error
      case 1205:
         return "40001"; //Deadlock
      case 8152:
         return "22001"; //Truncation error
      case 2714:
         return "S0001";
      default:
         return "S000" + errorClass;
      }

   }

   private String message = "";

   /**
    * Parses the error token from the given bytes.
    * @param data The token bytes.
    * @param isWide true if the message text uses two bytes per character.
    */
   public ErrorToken(byte[] data, boolean isWide) {
      // Layout: code in bytes 0-3 little-endian, class in 4, state in 5, then a 2-byte character
      // count at 6.
      errorCode = DataTypes.readIntLE(data, 0);
      errorClass = data[4] & 0xFF;
      errorState = data[5] & 0xFF;
      int pos = 6;

      // The count is in characters, so the text takes len*2 bytes when wide, e.g. 3 characters
      // span bytes 8-13. Data shorter than that throws ArrayIndexOutOfBoundsException.
      int len = DataTypes.readShortLE(data, pos);
      pos += 2;
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < len; i++) {
         char c;
         if (isWide) {
            c = (char) DataTypes.readShortLE(data, pos);
            pos += 2;
         }
         else {
            c = (char) data[pos];
            pos++;
         }
         sb.append(c);
      }
      message = new String(sb);
   }
}
