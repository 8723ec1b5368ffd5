package com.zallevia.jsql;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.sql.Blob;
import java.sql.SQLException;

class BlobCopy implements Blob,Serializable,Cloneable {
    byte[] data;
    long length;

    /**
     * Copies the whole source into memory at construction; later changes to b are not seen.
     */
    BlobCopy(Blob b) throws SQLException{
        length = b.length();
            data = b.getBytes(0, (int)length);
    }

   public OutputStream setBinaryStream(long position)throws SQLException{
                       return null; }

   public void setData(byte[] data)throws SQLException{    }
   public int  setBytes(long position, byte[] bytes, int offset, int len)
           throws SQLException {return 0; }
   public int  setBytes(long position, byte[] bytes)throws SQLException{return 0; }
   public InputStream getBinaryStream()throws SQLException{
       return new ByteArrayInputStream(data);
   }
   /**
    * length is clamped to the blob size and then treated as an end offset. With 10 bytes,
    * getBytes(2, 5) returns the 3 bytes at indices 2-4.
    */
   public byte[] getBytes(long position, int length)throws SQLException{
       if (length > this.length)
           length = (int)this.length;
       if (position < 0 || length - position < 0)
           throw new SQLException("Invalid Arguments");
       byte[] ret = (byte[])Array.newInstance(data.getClass().getComponentType(),(int)(length-position));
       System.arraycopy(data,(int)position,ret,0,(int)(length-position));
       return ret;
   }
   public long length()throws SQLException{
       return length;
   }
   public long position(Blob pattern, long start)throws SQLException{
       return position(pattern.getBytes(0,(int)pattern.length()),start);
   }
   public long position(byte[] pattern, long start)throws SQLException{
       // start is 1-based; i is the 0-based index into data.
       int i = (int)(start - 1); //normalize jdbc 1 based offsets
       long len = pattern.length;
       if (start < 0 || start > length)
           return -1;
       // Returns the 1-based offset of the first match at or after start, or -1. Example: data
       // "abcabd", pattern "abd", start 1 gives 4.
       search:
       while (true) {
           if (i >= length)
               return -1;
           int e = 0;
           long found = i + 1;
           do {
               if (i >= length || pattern[e++] != data[i++]) {
                   // retry from the next start position
                   i = (int) found;
                   continue search;
               }
           } while (e != len);
           return found;
       }
   } //Jdbc uses 1 based offsets

   public void truncate(long i){}
}
