/*
 * Keeps an in-memory copy of a Blob's bytes: the constructor reads everything once, and the read,
 * length and search methods then work on that array alone. Positions follow JDBC's 1-based
 * convention and are shifted to 0-based array indices before use.
 */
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
     * Reads length() first, then that many bytes from position 1, so the copy no longer depends on
     * the source after construction.
     */
    BlobCopy(Blob b) throws SQLException{
        length = b.length();
            data = b.getBytes(1, (int)length);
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
   public InputStream getBinaryStream(long pos, long length)throws SQLException{
       // pos 1 maps to array offset 0; ByteArrayInputStream stops at the end of data if offset
       // plus length runs past it.
       return new ByteArrayInputStream(data, (int)(pos - 1), (int)length);
   }
   public void free()throws SQLException{}
   /**
    * position is 1-based; length is clamped to the bytes remaining from position. With 10 bytes,
    * getBytes(2, 5) returns the 5 bytes at indices 1-5.
    */
   public byte[] getBytes(long position, int length)throws SQLException{
       position--; //normalize jdbc 1 based offsets
       if (length > this.length - position)
           length = (int)(this.length - position);
       if (position < 0 || length < 0)
           throw new SQLException("Invalid Arguments");
       byte[] ret = (byte[])Array.newInstance(data.getClass().getComponentType(),length);
       System.arraycopy(data,(int)position,ret,0,length);
       return ret;
   }
   public long length()throws SQLException{
       return length;
   }
   public long position(Blob pattern, long start)throws SQLException{
       return position(pattern.getBytes(1,(int)pattern.length()),start);
   }
   public long position(byte[] pattern, long start)throws SQLException{
       int i = (int)(start - 1); //normalize jdbc 1 based offsets
       long len = pattern.length;
       if (start < 0 || start > length)
           return -1;
       // found is the 1-based start being tried; on a mismatch i jumps to found, which is the
       // 0-based index of the next start. With data abcab, pattern ab and start 2, starts 2 and 3
       // fail on the first byte, start 4 matches, and 4 is returned.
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
