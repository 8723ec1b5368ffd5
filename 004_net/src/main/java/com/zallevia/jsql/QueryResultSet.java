/*
 * Exposes a statement's rows through the JDBC ResultSet interface without holding any row data
 * itself: cursor moves, row numbers, fetch settings and column reads are all forwarded to the
 * StatementBase passed in. Getters ask that statement for a column value under a java.sql.Types
 * code, then cast, unbox or narrow the returned Object; the by-name overloads first resolve the
 * column with findColumn. Update methods stage values in the statement's update parameters.
 * insertRow, updateRow and deleteRow hand those values to a second, lazily built statement that
 * shares the first one's connection, session, settings and column info, and insertRow and
 * updateRow then clear the staging.
 */
package com.zallevia.jsql;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/*
    ResultSet that reads its rows and column values
    through the statement that produced it.
 */
public final class QueryResultSet implements ResultSet {
    /**
     * Holds the given statement as is; cursor position, fetch settings and column values are all
     * read from and written to it.
     */
    public QueryResultSet(StatementBase stmt) {
        this.statement = stmt;
    }

    public StatementBase statement;
    /**
     * Built lazily by getMetaData and dropped again on close.
     */
    private ResultSetMetaData metaData;
    private boolean closed;
    /**
     * Second statement used only to send inserted, updated and deleted rows; initInsertEngine
     * creates it on first use.
     */
    private StatementBase insertEngine;

    /**
     * Throws once close has run; getMetaData calls this before building metadata.
     */
    public void checkOpen() throws JSQLException {
        if (closed)
            throw new JSQLException(statement.connection, statement, "ResultSet is closed", false);
    }

    public void clearWarnings() throws JSQLException {
    }

    /**
     * The cursor is closed on the statement before the flag is set; with a null statement only the
     * local state is reset.
     */
    public void close() throws JSQLException {
        if (this.statement != null)
            this.statement.closeCursor();
        closed = true;
        metaData = null; //release memory
    }

    /**
     * A case-insensitive linear scan over the statement's column info that returns the 1-based
     * index of the first match, so with duplicate names the earlier column wins. With columns id
     * and Name, findColumn("name") returns 2; an unknown name throws with SQL state S0022.
     */
    public int findColumn(String name) throws JSQLException {
        int len;
        ColumnArray ca = statement.columnInfo;
        for (len = 0; len < ca.columns.length; len++) {
            if (ca.columns[len].name.equalsIgnoreCase(name))
                return len + 1;
        }
        throw new JSQLException(statement.connection, statement ,
                                "Invalid column name:" +
                                name,
                                "S0022"
                                , 0, false);
    }

    /**
     * Checks that the set is open, then builds the metadata view once and reuses it until close
     * clears it.
     */
    public ResultSetMetaData getMetaData() throws JSQLException {
        checkOpen();
        if (metaData == null)
            metaData = new ColumnMetaData(statement.connection, this);
        return metaData;
    }

    public Statement getStatement() throws JSQLException {
        return statement;
    }

    /**
     * Advancing one row is a relative move of 1 on the statement, and the result is whatever that
     * move reports.
     */
    public boolean next() throws JSQLException {
        return statement.relative(1);
    }

    /**
     * Reports the statement's wasNull flag as it stands; nothing in this class sets it.
     */
    public boolean wasNull() throws JSQLException {
        return statement.wasNull;
    }

    /**
     * Serves the column's raw bytes, read as BINARY, with no character conversion; a SQL NULL
     * gives a null stream.
     */
    public InputStream getAsciiStream(int columnIndex) throws JSQLException {
        byte[] bytes = getBytes(columnIndex);
        if (bytes == null)
            return null;
        return new ByteArrayInputStream(bytes);
    }

    public InputStream getAsciiStream(String columnName) throws JSQLException {
        return getAsciiStream(findColumn(columnName));
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws JSQLException {
        return (BigDecimal) statement.readColumnValue(columnIndex, java.sql.Types.DECIMAL);
    }

    public BigDecimal getBigDecimal(String columnName, int scale) throws JSQLException {
        return getBigDecimal(findColumn(columnName), scale);
    }

    public InputStream getBinaryStream(int columnIndex) throws JSQLException {
        byte[] bytes = getBytes(columnIndex);
        if (bytes == null)
            return null;
        return new ByteArrayInputStream(bytes);
    }

    public InputStream getBinaryStream(String columnName) throws JSQLException {
        return getBinaryStream(findColumn(columnName));
    }

    /**
     * Each primitive getter maps a null read to a default instead of throwing: false here, 0.0 for
     * doubles and floats, 0L for longs, and the statement's nullIntValue for ints, narrowed for
     * shorts and bytes.
     */
    public boolean getBoolean(int columnIndex) throws JSQLException {
        Object o = statement.readColumnValue(columnIndex, java.sql.Types.BIT);
        if (o == null)
            return false;
        return (Boolean) o;
    }

    public boolean getBoolean(String columnName) throws JSQLException {
        return getBoolean(findColumn(columnName));
    }

    /**
     * Narrows getInt's result to its low 8 bits: 300 becomes 44 and 200 becomes -56.
     */
    public byte getByte(int columnIndex) throws JSQLException {
        return (byte) getInt(columnIndex);
    }

    public byte getByte(String columnName) throws JSQLException {
        return getByte(findColumn(columnName));
    }

    /**
     * The binary streams and getBlob all build on this BINARY read.
     */
    public byte[] getBytes(int columnIndex) throws JSQLException {
        return (byte[]) statement.readColumnValue(columnIndex, java.sql.Types.BINARY);
    }

    public byte[] getBytes(String columnName) throws JSQLException {
        return getBytes(findColumn(columnName));
    }

    /**
     * Built from the timestamp's milliseconds, so the time of day is carried into the Date
     * unchanged.
     */
    public Date getDate(int columnIndex) throws JSQLException {
        java.util.Date timestamp = getTimestamp(columnIndex);
        if (timestamp == null)
            return null;
        return new Date(timestamp.getTime());
    }

    public Date getDate(String columnName) throws JSQLException {
        return getDate(findColumn(columnName));
    }

    public double getDouble(int columnIndex) throws JSQLException {
        Object o = statement.readColumnValue(columnIndex, java.sql.Types.DOUBLE);
        if (o == null)
            return 0.0;
        return (Double) o;
    }

    public double getDouble(String columnName) throws JSQLException {
        return getDouble(findColumn(columnName));
    }

    public float getFloat(int columnIndex) throws JSQLException {
        Object o = statement.readColumnValue(columnIndex, java.sql.Types.FLOAT);
        if (o == null)
            return 0.0F;
        return (Float) o;
    }

    public float getFloat(String columnName) throws JSQLException {
        return getFloat(findColumn(columnName));
    }

    /**
     * A SQL NULL yields the statement's configured nullIntValue rather than a fixed 0, and getByte
     * and getShort inherit that value.
     */
    public int getInt(int columnIndex) throws JSQLException {
        Object o = statement.readColumnValue(columnIndex, java.sql.Types.INTEGER);
        if (o == null)
            return statement.nullIntValue;
        return (Integer) o;
    }

    public int getInt(String columnName) throws JSQLException {
        return getInt(findColumn(columnName));
    }

    /**
     * The BIGINT read is expected to return a BigInteger; longValue keeps its low 64 bits.
     */
    public long getLong(int columnIndex) throws JSQLException {
        Object o = statement.readColumnValue(columnIndex, java.sql.Types.BIGINT);
        if (o == null)
            return 0L;
        return ((BigInteger) o).longValue();
    }

    public long getLong(String columnName) throws JSQLException {
        return getLong(findColumn(columnName));
    }

    /**
     * Reads with Types.NULL as the requested type and returns the object as the statement produced
     * it, with no cast.
     */
    public Object getObject(int columnIndex) throws JSQLException {
        Object o = statement.readColumnValue(columnIndex,
                                             java.sql.Types.NULL);
        if (o == null)
            return null;
        switch (statement.columnInfo.columns[columnIndex - 1].type) {
        case 35:
        case 99:
        case 167:
        case 175:
        case 231:
        case 239:
            // text and character types are returned as read
            return o;
        }
        return o;
    }

    public Object getObject(String columnName) throws JSQLException {
        return getObject(findColumn(columnName));
    }

    /**
     * Narrows getInt's result to 16 bits: 70000 becomes 4464.
     */
    public short getShort(int columnIndex) throws JSQLException {
        return (short) getInt(columnIndex);
    }

    public short getShort(String columnName) throws JSQLException {
        return getShort(findColumn(columnName));
    }

    /**
     * Reads as CHAR and casts; the Unicode and character streams and getClob build on this.
     */
    public String getString(int columnIndex) throws JSQLException {
        Object o = statement.readColumnValue(columnIndex, java.sql.Types.CHAR);
        if (o == null)
            return null;
        return (String) o;
    }

    public String getString(String columnName) throws JSQLException {
        return getString(findColumn(columnName));
    }

    /**
     * The deprecated Date setters work in the default time zone. They move the value to year field
     * 70 (counted from 1900), month 0 and day 1, keeping hours, minutes, seconds and milliseconds.
     * The Timestamp returned by getTimestamp is changed in place before it is copied into the
     * Time.
     */
    public Time getTime(int columnIndex) throws JSQLException {
        java.util.Date timestamp = getTimestamp(columnIndex);
        if (timestamp == null)
            return null;
        // keep only the time of day
        timestamp.setYear(70);
        timestamp.setMonth(0);
        timestamp.setDate(1);
        return new Time(timestamp.getTime());
    }

    public Time getTime(String columnName) throws JSQLException {
        return getTime(findColumn(columnName));
    }

    /**
     * Every date and time getter ends here, so a calendar placed on the statement by the Calendar
     * overloads is present during this single TIMESTAMP read.
     */
    public Timestamp getTimestamp(int columnIndex) throws JSQLException {
        return (Timestamp) statement.readColumnValue(columnIndex, java.sql.Types.TIMESTAMP);
    }

    public Timestamp getTimestamp(String columnName) throws JSQLException {
        return getTimestamp(findColumn(columnName));
    }

    /**
     * Encodes the string with the platform default charset, so the byte count depends on that
     * charset.
     */
    public InputStream getUnicodeStream(int columnIndex) throws JSQLException {
        String s = getString(columnIndex);
        if (s == null)
            return null;
        return new ByteArrayInputStream(s.getBytes());
    }

    public InputStream getUnicodeStream(String columnName) throws JSQLException {
        return getUnicodeStream(findColumn(columnName));
    }

    public Object getObject(int i, Map map) throws JSQLException {
        unsupported();
        return null;
    }

    public Ref getRef(int i) throws JSQLException {
        unsupported();
        return null;
    }

    /**
     * Wraps the column's bytes, read as BINARY, in a JSQLBlob tied to the statement's connection.
     */
    public Blob getBlob(int columnIndex) throws JSQLException {
        return new JSQLBlob(statement.connection,getBytes(columnIndex));
    }

    public Clob getClob(int columnIndex) throws JSQLException {
        return new JSQLClob(statement.connection,getString(columnIndex));
    }

    public Array getArray(int i) throws JSQLException {
        unsupported();
        return null;
    }

    public Object getObject(String colName, Map map) throws JSQLException {
        unsupported();
        return null;
    }

    public Ref getRef(String colName) throws JSQLException {
        unsupported();
        return null;
    }

    public Blob getBlob(String colName) throws JSQLException {
            return getBlob(findColumn(colName));
    }


    public Clob getClob(String colName) throws JSQLException {
        return getClob(findColumn(colName));
    }

    public Array getArray(String colName) throws JSQLException {
        unsupported();
        return null;
    }

    /**
     * The calendar is placed on the shared statement only for this read and cleared afterwards, so
     * later reads without a calendar do not pick it up.
     */
    public Date getDate(int i, Calendar cal) throws JSQLException {
        statement.calendar = cal;
        Date d = getDate(i);
        statement.calendar = null;
        return d;
    }

    public Date getDate(String colName, Calendar cal) throws JSQLException {
        return getDate(findColumn(colName), cal);
    }

    /**
     * Same calendar bracketing as getDate; getTime reaches the read through getTimestamp while the
     * calendar is set.
     */
    public Time getTime(int i, Calendar cal) throws JSQLException {
        statement.calendar = cal;
        Time t = getTime(i);
        statement.calendar = null;
        return t;
    }

    public Time getTime(String colName, Calendar cal) throws JSQLException {
        return getTime(findColumn(colName), cal);
    }

    public Timestamp getTimestamp(int i, Calendar cal) throws JSQLException {
        statement.calendar = cal;
        Timestamp ts = getTimestamp(i);
        statement.calendar = null;
        return ts;
    }

    public Timestamp getTimestamp(String colName, Calendar cal) throws JSQLException {
        return getTimestamp(findColumn(colName), cal);
    }

    /**
     * Always throws a Not Supported error tied to the statement and its connection.
     */
    protected void unsupported() throws JSQLException {
        throw new JSQLException(statement.connection, statement, "Not Supported", false);
    }

    public SQLWarning getWarnings() throws JSQLException {
        return null;
    }

    public String getCursorName() throws JSQLException {
        throw new JSQLException(statement.connection, statement,
                                "Not supported", false); //Unsupported
    }

    public java.io.Reader getCharacterStream(int columnIndex) throws JSQLException {
        String s = getString(columnIndex);
        if (s == null)
            return null;
        return new java.io.StringReader(s);
    }

    public java.io.Reader getCharacterStream(String columnName) throws JSQLException {
        return getCharacterStream(findColumn(columnName));
    }

    public BigDecimal getBigDecimal(int columnIndex) throws JSQLException {
        return (BigDecimal) statement.readColumnValue(columnIndex, java.sql.Types.DECIMAL);
    }

    public BigDecimal getBigDecimal(String columnName) throws JSQLException {
        return getBigDecimal(findColumn(columnName));
    }

    /**
     * A server cursor with zero rows, or a client cursor whose hasMoreRows is false, counts as not
     * before the first row; otherwise the statement's fetchState decides.
     */
    public boolean isBeforeFirst() throws JSQLException {
        if (statement.serverCursor) {
            if (statement.countRows() == 0)
                return false; //nothing in resultset
        }
        else if (!statement.hasMoreRows)
            return false;
        return statement.fetchState == StatementBase.ROW_BEFORE_FIRST; // before the first row
    }

    /**
     * Same empty-set checks as isBeforeFirst, then compared against ROW_AFTER_LAST.
     */
    public boolean isAfterLast() throws JSQLException {
        if (statement.serverCursor) {
            if (statement.countRows() == 0)
                return false; //nothing in resultset
        }
        else if (!statement.hasMoreRows)
            return false;
        return statement.fetchState == StatementBase.ROW_AFTER_LAST; // after the last row
    }

    public boolean isFirst() throws JSQLException {
        return getRow() == 1;
    }

    /**
     * Row number 0 means there is no current row, so it is not last; otherwise the current row is
     * compared with the statement's row count, so row 5 of 5 is last.
     */
    public boolean isLast() throws JSQLException {
        int row = getRow();
        if (row == 0)
            return false;
        return row == statement.countRows();
    }

    public void beforeFirst() throws JSQLException {
        statement.beforeFirst();
    }

    public void afterLast() throws JSQLException {
        statement.afterLast();
    }

    public boolean first() throws JSQLException {
        return absolute(1);
    }

    /**
     * Server cursors move with moveLast; otherwise absolute is given -1, the JDBC convention for
     * the last row.
     */
    public boolean last() throws JSQLException {
        if (statement.serverCursor) {
            return statement.moveLast();
        }
        return absolute( -1);
    }

    public int getRow() throws JSQLException {
        return statement.currentRowNumber();
    }

    public boolean absolute(int row) throws JSQLException {
        return statement.absolute(row);
    }

    public boolean relative(int rows) throws JSQLException {
        return statement.relative(rows);
    }

    /**
     * Stepping back is a relative move of -1, the mirror of next.
     */
    public boolean previous() throws JSQLException {
        return relative( -1);
    }

    public void setFetchDirection(int direction) throws JSQLException {
        statement.fetchDirection = direction;
    }

    public int getFetchDirection() throws JSQLException {
        return statement.fetchDirection;
    }

    /**
     * Negative sizes are rejected; a positive size is stored on the statement and read back by
     * getFetchSize.
     */
    public void setFetchSize(int rows) throws JSQLException {
        if (rows < 0)
            throw new JSQLException(statement.connection, statement,
                    "Fetch size cannot be negative", false);
        if (rows > 0) //A fetch size of 0 keeps the current one
            statement.fetchSize = rows;
    }

    public int getFetchSize() throws JSQLException {
        return statement.fetchSize;
    }

    public int getType() throws JSQLException {
        return statement.getResultSetType();
    }

    public int getConcurrency() throws JSQLException {
        return statement.getResultSetConcurrency();
    }

    public boolean rowUpdated() throws JSQLException {
        return false; //Unsupported
    }

    public boolean rowInserted() throws JSQLException {
        return false; //Unsupported
    }

    public boolean rowDeleted() throws JSQLException {
        return false; //Unsupported
    }

    /**
     * Staging works through getUpdateParameter, which returns the statement's ColumnValue for the
     * column under the given SQL type. Each update method then sets the one field that holds its
     * kind of value. A null update requests the NULL type and sets no value field.
     */
    public void updateNull(int columnIndex) throws JSQLException {
    	statement.getUpdateParameter(columnIndex, java.sql.Types.NULL);

    }

    /**
     * A boolean is held in the eof field.
     */
    public void updateBoolean(int column, boolean value) throws JSQLException {
      statement.getUpdateParameter(column, java.sql.Types.BIT).eof = value;

    }

    /**
     * Bytes are staged as unsigned TINYINT counts: -1 becomes 255 and -128 becomes 128, while 0 to
     * 127 stay as they are.
     */
    public void updateByte(int column, byte value) throws JSQLException {
	    if (value < 0)
	    	statement.getUpdateParameter(column, java.sql.Types.TINYINT).count = 256 + value;
	    else
	    	statement.getUpdateParameter(column, java.sql.Types.TINYINT).count = value;
    }

    /**
     * Shorts are widened and staged as INTEGER, keeping their sign.
     */
    public void updateShort(int column, short value) throws JSQLException {
    	statement.getUpdateParameter(column, java.sql.Types.INTEGER).count = value;

    }

    public void updateInt(int column, int value) throws JSQLException {
    	statement.getUpdateParameter(column, java.sql.Types.INTEGER).count = value;

    }

    /**
     * Each numeric kind has its own ColumnValue field: longValue, floatValue, doubleValue and
     * decimalValue.
     */
    public void updateLong(int column, long value) throws JSQLException {
    	statement.getUpdateParameter(column, java.sql.Types.BIGINT).longValue = value;

    }

    public void updateFloat(int column, float value) throws JSQLException {
    	statement.getUpdateParameter(column, java.sql.Types.FLOAT).floatValue = value;

    }

    public void updateDouble(int column, double value) throws JSQLException {
    	statement.getUpdateParameter(column, java.sql.Types.DOUBLE).doubleValue = value;
    }

    public void updateBigDecimal(int column, BigDecimal value) throws JSQLException {
    	statement.getUpdateParameter(column, java.sql.Types.DECIMAL).decimalValue= value;
    }

    public void updateString(int column, String value) throws JSQLException {
    	statement.getUpdateParameter(column, java.sql.Types.CHAR).stringValue= value;
    }

    public void updateBytes(int column, byte[] value) throws JSQLException {
    	statement.getUpdateParameter(column, java.sql.Types.BINARY).bytes= value;
    }

    /**
     * Rebuilds the date from its year, month and day fields, so any time of day carried in the
     * milliseconds is dropped before the value is stored in bits; a null date stages NULL.
     */
    public void updateDate(int column, Date d) throws JSQLException {
		if (d == null)
			updateNull(column);
		else {
			java.util.Date date = new java.sql.Date(d.getYear(), d.getMonth(), d.getDate());
			statement.getUpdateParameter(column, java.sql.Types.DATE).bits = date.getTime();
		}
    }

    public void updateTime(int column, Time t) throws JSQLException {
		if (t == null) {
			updateNull(column);
		}
		else {
			statement.getUpdateParameter(column, java.sql.Types.TIME).bits = t.getTime();
		}
    }

    /**
     * Timestamp.getTime includes only whole milliseconds from the nanos field, so finer precision
     * is lost when the value goes into bits.
     */
    public void updateTimestamp(int column, Timestamp t) throws JSQLException {
		if (t == null) {
			updateNull(column);
		}
		else {
			statement.getUpdateParameter(column, java.sql.Types.TIMESTAMP).bits = t.getTime();
		}
    }

    /**
     * The stream is kept, not read here, and the declared length goes into index. ASCII and
     * character streams both stage as LONGVARCHAR, binary streams as LONGVARBINARY.
     */
    public void updateAsciiStream(int column, InputStream stream, int length) throws JSQLException {
		if (stream == null) { 
			updateNull(column);
		}
		else {
		   	ColumnValue cv = statement.getUpdateParameter(column, java.sql.Types.LONGVARCHAR);
		   	cv.stream = stream;
		   	cv.index = length;
		}
    }

    public void updateBinaryStream(int column, InputStream stream, int length) throws JSQLException {
		if (stream == null){ 
			updateNull(column);
		}
		else {
			ColumnValue cv = statement.getUpdateParameter(column, java.sql.Types.LONGVARBINARY);
		   	cv.stream = stream;
		   	cv.index = length;
		}
    }

    public void updateCharacterStream(int column, Reader reader, int length) throws JSQLException {
		if (reader == null) {
			updateNull(column);
		}
		else {
			ColumnValue cv = statement.getUpdateParameter(column, java.sql.Types.LONGVARCHAR);
		   	cv.reader = reader;
		   	cv.index = length;
		}
    }

    public void updateObject(int column, Object x, int scale) throws JSQLException {
		updateObject(column, x);
    }

    /**
     * Dispatches on the runtime class to the matching typed update. java.sql.Date, Time and
     * Timestamp are separate subclasses of java.util.Date, so their checks do not shadow one
     * another. Any unlisted type, such as a Character or a BigInteger, is staged as its toString
     * text.
     */
    public void updateObject(int column, Object x) throws JSQLException {
		if (x == null) {
			updateNull(column);
		}
		else {
		    if (x instanceof String) {
		       updateString(column, (String)x);
		    }
		    else if (x instanceof Integer) {
		    	updateInt(column,((Integer)x).intValue());
		    }
		    else if (x instanceof Date) {
		    	updateDate(column,(Date)x);
		    }
		    else if (x instanceof Timestamp) {
		    	updateTimestamp(column,(Timestamp)x);
		    }
		    else if (x instanceof Float) {
		    	updateFloat(column,((Float)x).floatValue());
		    }
		    else if (x instanceof BigDecimal) {
		    	updateBigDecimal(column,(BigDecimal)x);
		    }
		    else if (x instanceof byte[]) {
		    	updateBytes(column,(byte[])x);
		    }
		    else if (x instanceof Byte) {
		    	updateByte(column,((Byte)x).byteValue());
		    }
		    else if (x instanceof Long) {
		    	updateLong(column,((Long)x).longValue());
		    }
		    else if (x instanceof Double) {
		    	updateDouble(column,((Double)x).doubleValue());
		    }
		    else if (x instanceof Short) {
		    	updateShort(column,((Short)x).shortValue());
		    }
		    else if (x instanceof Time) {
		    	updateTime(column,(Time)x);
		    }
		    else if (x instanceof Boolean) {
		    	updateBoolean(column,((Boolean)x).booleanValue());
		    }
		    else {
		    	updateString(column,x.toString());
		    }
		}
	}
    public void updateNull(String columnName) throws JSQLException {
    	updateNull(findColumn(columnName));
    }

    public void updateBoolean(String columnName, boolean value) throws JSQLException {
    	updateBoolean(findColumn(columnName), value);
    }

	public void updateByte(String columnName, byte value) throws JSQLException {
    	updateByte(findColumn(columnName), value);
    }


	public void updateShort(String columnName, short value) throws JSQLException {
		updateShort(findColumn(columnName), value);
    }

    public void updateInt(String columnName, int value) throws JSQLException {
		updateInt(findColumn(columnName), value);
    }

    public void updateLong(String columnName, long value) throws JSQLException {
		updateLong(findColumn(columnName), value);
    }

    public void updateFloat(String columnName, float value) throws JSQLException {
		updateFloat(findColumn(columnName), value);
     }

    public void updateDouble(String columnName, double value) throws JSQLException {
		updateDouble(findColumn(columnName), value);
    }

	 public void updateBigDecimal(String columnName, BigDecimal value) throws JSQLException {
		updateBigDecimal(findColumn(columnName), value);
    }

	 public void updateString(String columnName, String value) throws JSQLException {
		updateString(findColumn(columnName), value);
    }	

    public void updateBytes(String columnName, byte[] value) throws JSQLException {
		updateBytes(findColumn(columnName), value);
    }

    public void updateDate(String columnName, Date t) throws JSQLException {
		updateDate(findColumn(columnName), t);
    }

    public void updateTime(String columnName, Time t) throws JSQLException {
		updateTime(findColumn(columnName), t);
    }

    public void updateTimestamp(String columnName, Timestamp t) throws JSQLException {
	    updateTimestamp(findColumn(columnName), t);
    }

    public void updateAsciiStream(String columnName, InputStream stream, int length) throws JSQLException {
		updateAsciiStream(findColumn(columnName), stream, length);
    }

    public void updateBinaryStream(String columnName, InputStream stream, int length) throws JSQLException {
		updateBinaryStream(findColumn(columnName), stream, length);
    }

    public void updateCharacterStream(String columnName, Reader reader, int length) throws JSQLException {
		updateCharacterStream(findColumn(columnName), reader, length);
    }

    public void updateObject(String columnName, Object x, int scale) throws JSQLException {
		updateObject(findColumn(columnName), x,scale);
    }

	public void updateObject(String columnName, Object x) throws JSQLException {
		updateObject(findColumn(columnName), x);
    }

	/**
	 * The second statement is forward-only and read-only, shares the connection, session and
	 * settings, and takes the same column info so staged values line up with the result set's
	 * columns.
	 */
	public void initInsertEngine() throws JSQLException {
		insertEngine = new StatementBase(statement.connection, statement.session, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, null, statement.settings);
		insertEngine.columnInfo = statement.columnInfo;
	}

	/**
	 * Marks every staged parameter UNSET so values from one row operation do not carry into the
	 * next; a null statement or no staged parameters means there is nothing to reset.
	 */
	public void resetRowState(StatementBase stmt) throws JSQLException {
		if (stmt == null) return;
		if (stmt.updateParameters == null) return;
		int ucount = stmt.updateParameters.length;
		for (int i = 0; i < ucount; i++)
			stmt.updateParameters[i].length = ColumnValue.UNSET;
	}

	/**
	 * Creates the row-sending statement on first use, then sends the staged values. The two flags
	 * passed to sendCursorCopyRow differ per operation: true,false here, false,false for updateRow
	 * and false,true for deleteRow.
	 */
	public void insertRow() throws JSQLException{
		if (insertEngine == null) 
			initInsertEngine();	
		insertEngine.sendCursorCopyRow(statement,true,false);
		resetRowState(statement);
	}

	public void updateRow() throws JSQLException {
		if ( insertEngine == null) 
			initInsertEngine();	
		insertEngine.sendCursorCopyRow(statement,false,false);
		resetRowState(statement);
	}

	public void deleteRow() throws JSQLException{
		if (insertEngine == null)
			initInsertEngine();
		insertEngine.sendCursorCopyRow(statement,false,true);

	}

	/**
	 * Row number 0 means the cursor is not on a row; otherwise the cursor is re-positioned on the
	 * same row number through absolute.
	 */
	public void refreshRow() throws JSQLException{
		if (statement.currentRowNumber() == 0)
			throw new JSQLException(statement.connection,statement,
									"No current row",false);
		absolute(statement.currentRowNumber());
	}

	public void cancelRowUpdates() throws JSQLException{

		return; //Unsupported
	}

	public void moveToInsertRow() throws JSQLException {
		return; //Unsupported
	}

	public void moveToCurrentRow() throws JSQLException {
		return; //Unsupported
	}
}
