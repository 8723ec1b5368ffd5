package net.syralia.util.db;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

public class SQLObjUtils {

  /** sets ps value
  * @param ps the prepared statement to set the value in
  * @param ord ordinal of the value in the prepared statement
  * @param value the value itself
  * @exception IllegalArgumentException if value is <tt>null</tt>
  * @exception SQLException if there are any database errors
  */
  public static void setPsValue(PreparedStatement ps, int ord, Object value,
				boolean upper)
    throws SQLException {
    // The shorter overload cannot carry a SQL type, so a null here would have no type for setNull.
    if (value == null)
      throw new IllegalArgumentException("SQLObjUtil.setPsValue(): " +
      "Argument value cannot be null. Use the method with the sqlType argument "+
      "for a null value");
    // sqlType 0 and stream length 0 are passed because neither is read for a non-null, non-stream
    // value.
    setPsValue(ps,ord,value,0,upper,0);
  }

  /** sets ps value
  * @param ps the prepared statement to set the value in
  * @param ord ordinal of the value in the prepared statement
  * @param value the value itself
  * @param sqlType target SQL type, used to indicate the type of null value
  * @param inputStreamLength length of the stream (in case if the value is
  * a stream)
  * @exception SQLException if there are any database errors
  */
  public static void setPsValue(PreparedStatement ps, int ord, Object value,
				int sqlType, boolean upper, int inputStreamLength)
    throws SQLException {
    if (value == null) {
      ps.setNull(ord,sqlType);
    } else if (value instanceof Integer) {
      ps.setInt(ord,((Integer) value).intValue());
    } else if (value instanceof String) {
      // Upper-casing applies only to String values and is ignored for every other type.
      if (upper) {
	ps.setString(ord,((String) value).toUpperCase());
      } else {
	ps.setString(ord,(String) value);
      }
    } else if (value instanceof Date) {
	// Any java.util.Date, including java.sql.Date, is bound as a Timestamp built from its
	// millisecond value.
	Timestamp ts = new Timestamp(((Date) value).getTime());
	ps.setTimestamp(ord,ts);
    } else if (value instanceof Long) {
      ps.setLong(ord,((Long) value).longValue());
    } else if (value instanceof Short) {
      ps.setShort(ord,((Short) value).shortValue());
    } else if (value instanceof Float) {
      ps.setFloat(ord,((Float) value).floatValue());
    } else if (value instanceof Double) {
      ps.setDouble(ord,((Double) value).doubleValue());
    } else if (value instanceof Byte) {
      ps.setByte(ord,((Byte) value).byteValue());
    } else if (value instanceof Boolean) {
      ps.setBoolean(ord,((Boolean) value).booleanValue());
    } else if (
    (value.getClass().isArray()) &&
    (value.getClass().getComponentType() == byte.class)) {
      ps.setBytes(ord,(byte[]) value);
    } else if (value instanceof InputStream) {
      ps.setBinaryStream(ord,(InputStream) value,inputStreamLength);
    } else if (value instanceof Blob) {
      // The Blob length is cast to int, so the stream length matches the int-length
      // setBinaryStream overload.
      ps.setBinaryStream(ord,((Blob) value).getBinaryStream(),(int)(((Blob) value).length()));
    } else
      throw new IllegalArgumentException("SQLObjUtils.setPsValue() only " +
      "handles keys of type Integer, Long, Short, Byte, Boolean, Float, Double," +
      " String, Date, byte[], has: "+value.getClass().getName());
  }

  /** Add a predicate to an existing WHERE clause.
   * @param where existing where clause for extension; if null or "", the new WHERE clause is constructed.
   * @param predicate a string (parenthesized?) to be added as a predicate
   * @return extended, or new where clause
   */
  public static String addPredicate(String where, String predicate) {
    String ret;
    // Both null and "" start a fresh clause; otherwise predicates are joined with AND, e.g. "WHERE
    // a AND b".
    if ((where == null)||(where.equals(""))) {
      ret = "WHERE ";
    } else {
      ret = where+" AND ";
    }
    ret += predicate;
    return ret;
  }

  /** returns SQL type corresponding to the platform-dependent type name
   */
  public static int getSqlType(String typeName) {
    // Exact names are compared case-insensitively; int, smallint, long and bigint all give
    // Types.INTEGER.
    if (typeName.equalsIgnoreCase("int")) return Types.INTEGER;
    else if (typeName.equalsIgnoreCase("smallint")) return Types.INTEGER;
    else if (typeName.equalsIgnoreCase("long")) return Types.INTEGER;
    else if (typeName.equalsIgnoreCase("bigint")) return Types.INTEGER;
    else if (typeName.equalsIgnoreCase("float")) return Types.FLOAT;
    else if (typeName.length() >= 4 && typeName.substring(0,4).equalsIgnoreCase("date")) return Types.TIMESTAMP;
    else if (typeName.length() >= 7 && typeName.substring(0,7).equalsIgnoreCase("varchar")) return Types.VARCHAR;
    else if (typeName.length() >= 8 && typeName.substring(0,8).equalsIgnoreCase("nvarchar")) return Types.VARCHAR;
    else if (typeName.length() >= 4 && typeName.substring(0,4).equalsIgnoreCase("char")) return Types.CHAR;
    else if (typeName.length() >= 5 && typeName.substring(0,5).equalsIgnoreCase("nchar")) return Types.CHAR;
    else if (typeName.length() >= 9 && typeName.substring(0,9).equalsIgnoreCase("varbinary")) return Types.VARBINARY;
    else if (typeName.length() >= 6 && typeName.substring(0,6).equalsIgnoreCase("binary")) return Types.BINARY;
    else if (typeName.length() >= 5 && typeName.substring(0,5).equalsIgnoreCase("image")) return Types.BLOB;
    else throw new IllegalArgumentException("SQLObjUtils.getSqlType() does not know "
      + "the SQL type of "+typeName);
  }
}
