/*
 * Runs a stored-procedure call in one of two ways chosen by the constructor. When the call text
 * holds only a procedure name followed by markers, procName is kept, and each execute method
 * writes an RPC request of name length, name, two zero bytes and parameters as request type 3.
 * Otherwise the text is rewritten to an execute statement and run through the superclass, after
 * checkNoStaticOutputs. The first output getter drains the results, gives each registered output a
 * column position and parses the returned values into columnOffsets, columnLengths and columnNulls
 * for getColumnObject.
 */
package com.zallevia.jsql;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public final class JSQLCallableStatement
   extends PreparedStatementBase
   implements CallableStatement
{
	private char sqlChars[];
	public String procName;   // if non-null then direct RPC call of proc-name
	/**
	 * True when the first character after leading braces and spaces is a marker, as in '{?= call
	 * p(?)}'; parameter slot 0 is then the return status.
	 */
	public boolean hasParamMarker;
	private ArrayList paramList;
	private String savedSql = null;  

   public JSQLCallableStatement(JSQLConnection con,PacketSocket stream, String callableStmt,int resultSetType, int resultSetConcurrency,String catalog, boolean rpcExec) throws JSQLException
   {
      super(con, stream, callableStmt,resultSetType, resultSetConcurrency,catalog,rpcExec,true);
      // The escape-processed text is taken before the rewriting below changes sql.
      this.setProcessedSql(EscapeProcessor.process(this.connection,this.sql));
	  this.statementType = 2;
      int len=sql.length();
      hasParamMarker=false;
      for(int i=0;i<len;i++)
      {
         char ch=sql.charAt(i);
         if(ch=='{' || ch==' ')  continue;
         if(ch=='?') hasParamMarker=true;
         break;
      }
       
      procName= extractProcName(callableStmt);
      if(procName!=null)
      {
         sql=null;
         return;
      }
		// Text path, e.g. '{call p(1,?)}': the part after 'call' is ' p(1,?)}', the first '('
		// becomes a space, 'execute ' is prefixed, and after trimming the trailing character 125
		// and then ')' are removed, leaving 'execute  p 1,?'.
		int ccode = this.findCallIndex(callableStmt);
		if (ccode >= 0) {
			this.sql = callableStmt.substring(ccode + 4);
		} else {
			this.sql = callableStmt;
		}
      //Replace the opening parenthesis with a space
      int i = sql.indexOf('(');
      if(i>=0) sql=sql.substring(0,i)+" "+sql.substring(i+1);
		//Prefix with execute when the call keyword was found
		if (ccode >= 0) {
			this.sql = "execute " + this.sql;
		}
      sql=sql.trim();
      i = sql.length();
      if (sql.charAt(i - 1) == 125) {
         sql = sql.substring(0, i - 1).trim();
      }
		i = this.sql.length();
		if (this.sql.charAt(i - 1) == ')') {
			this.sql = this.sql.substring(0, i - 1).trim();
		}
   }

   /**
    * Skips null slots and the return-status slot 0; any other slot marked isOutput makes the text
    * path throw.
    */
   public final void checkNoStaticOutputs() throws JSQLException {
      // dont allow any static output params if used with a static stmt
      int len=parameters.length;
      for(int i=0; i<len; i++)
      {
         if(parameters[i] == null) continue;
         if(hasParamMarker && i==0) continue;
         if(parameters[i].isOutput)
         throw new JSQLException(connection,this,"Stored procedures called with static parameters cannot return output parameter values, please use CallableStatement.setXXX() to set the values of all input parameters",false);
      }
   }

	/**
	 * The name length is written as 16 bits when longLengths is set and as one byte otherwise.
	 */
	public final int executeUpdate() throws JSQLException
	{
      if(procName==null) {
         checkNoStaticOutputs();
         return super.executeUpdate();
      } 
		// Send the procedure name and parameters as an RPC request
		Statement statement = this;
		if (longLengths) {
			writeShort((short) procName.length());
		} else {
			writeByte((byte) procName.length());
		}
		writeString(procName);
		writeByte((byte) 0);
		writeByte((byte) 0);
		writeParameters(parameters, null);
		return statement.executeUpdateRequest((byte) 3);
	}

	/**
	 * A positive queuedCount is applied as the row count first; the finally block resets it to 0
	 * through a new statement from the connection even when execution throws.
	 */
	public final ResultSet executeQuery() throws JSQLException {
		ResultSet rs;
		if (queuedCount > 0) {
			setRowCount(queuedCount);
		}
		try {
		if (procName == null) {
			checkNoStaticOutputs();
			rs = super.executeQuery();
		} else {
			Statement statement = this;
			if (longLengths) {
				writeShort((short) procName.length());
			} else {
				writeByte((byte) procName.length());
			}
			writeString(procName);
			writeByte((byte) 0);
			writeByte((byte) 0);
			writeParameters(parameters, null);
			rs = statement.executeQueryRequest((byte) 3);
		}
		} finally {
		if (queuedCount > 0) {
			((Statement) connection.createStatement()).setRowCount(0);
		}
		}
		return rs;
	}

	public final boolean execute() throws JSQLException {
		boolean rc;
		if (queuedCount > 0) {
			setRowCount(queuedCount);
		}
		try {
		if (procName == null) {
			checkNoStaticOutputs();
			rc = super.execute();
		}
		else {
			Statement statement = this;
			if (longLengths) {
				writeShort((short) procName.length());
			} else {
				writeByte((byte) procName.length());
			}
			writeString(procName);
			writeByte((byte) 0);
			writeByte((byte) 0);
			writeParameters(parameters, null);
			rc = statement.executeRequest((byte) 3);
		}
		} finally {
		if (queuedCount > 0) {
			((Statement) connection.createStatement()).setRowCount(0);
		}
		}
		return rc;
	}

   /**
    * Converts the index to 0-based. An empty slot gets a new ColumnValue and keeps the given type,
    * except that CHAR becomes VARCHAR. A slot that already held a value is mapped with
    * DataTypes.toJdbcType, then LONGVARBINARY and BLOB become VARBINARY, and LONGVARCHAR, CLOB,
    * JAVA_OBJECT, OTHER, REF and STRUCT become VARCHAR.
    */
   public void registerOutParameter(int parameterIndex, int sqlType)
   throws JSQLException
   {
      parameterIndex--;
      if (parameterIndex >= 0 && parameterIndex < parameters.length)
      {
			int currentType = 1;
			if (this.parameters[parameterIndex] == null) {
				this.parameters[parameterIndex] = new ColumnValue();
				currentType = 0;
			}
         if (sqlType == Types.CHAR) {
				sqlType = Types.VARCHAR;
			}
         if (currentType != 0) {
				sqlType = DataTypes.toJdbcType(sqlType);
				if (sqlType == Types.LONGVARBINARY || sqlType == Types.BLOB) {
               sqlType = Types.VARBINARY;
            }
			if (sqlType == Types.LONGVARCHAR || sqlType == Types.CLOB)
            {
					sqlType = Types.VARCHAR;
            }
				if (sqlType == Types.JAVA_OBJECT || sqlType == Types.OTHER || sqlType == Types.REF || sqlType == Types.STRUCT)
			{
					sqlType = Types.VARCHAR;
			}
         }
      //Special case for @return_status
      if(hasParamMarker && parameterIndex==0) this.parameters[parameterIndex].sqlType = 999;
      else this.parameters[parameterIndex].sqlType = sqlType;
         // Only this flag lets resolveOutputIndex accept the index; slot 0 under a leading marker
         // always gets type 999 instead of the passed type.
         this.parameters[parameterIndex].isOutput = true;
      }
      else
		 {
			 // Reports the caller's 1-based index, e.g. index 4 with three parameters gives
			 // 'Invalid parameter index:4 Valid range is 1 to 3'.
			 throw new JSQLException(connection, this, new StringBuffer().append("Invalid parameter index:").append(1 + parameterIndex).append(" Valid range is 1 to ").append(this.parameters.length).toString(), false);
		 }
   }

	/**
	 * If no return-status offset is known yet, it reads the response and drains every result until
	 * getMoreResults is false and getUpdateCount is -1, then checks the offset again and throws if
	 * it is still missing.
	 */
	private final void fetchOutputParams() throws JSQLException {
		if (this.returnStatusOffset < 0) {
			readResponse();
			while (getMoreResults() || getUpdateCount() != -1) {
			}
		}
		if (this.returnStatusOffset < 0) {
			throw new JSQLException(connection, this, "No TDS_RET_STATUS found for stored procedure output params", true);
		}
		this.readOffset = this.returnStatusOffset;
		byte tkn = this.buffer[this.readOffset];
		int i = 0;
		// Outputs get consecutive positions in scale in index order, e.g. [in, out, in, out] gives
		// 0 and 1 with i = 2 columns to parse.
		for (int j = 0; j < this.parameters.length; j++) {
			if (this.parameters[j].isOutput) {
				this.parameters[j].scale = i++;
			}
		}
		this.columnMap = new ColumnArray(i);
		initColumns(i);
		readOutputParams(i);
		this.rowIndex = 0;
		this.outputParamsRead = true;
	}

   /**
    * Validates the 1-based index and its output registration, fetches outputs on first use, and
    * returns 1 + scale, e.g. parameter 4 with scale 1 maps to column 2.
    */
   protected final int resolveOutputIndex(int index) throws JSQLException
	{
		if (this.parameters == null || index < 1 || index > this.parameters.length) {
			throw new JSQLException(connection,this,new StringBuffer().append("Index ").append(index).append(" invalid for output parameter").toString(),false);
		}
		if (!this.parameters[index - 1].isOutput) {
			throw new JSQLException(connection,this, new StringBuffer().append("Output parameter ").append(index).append(" was not registered for output").toString(),true);
		}
		if (!this.outputParamsRead) {
			fetchOutputParams();
		}
		return 1 + this.parameters[index - 1].scale;
   }

   /**
    * Each token must be -84 or 121, else it throws with the count of columns parsed so far.
    */
   public final void readOutputParams(int num) throws JSQLException {
      int readPtr=readOffset;
      for(int colNum=0; colNum<num; colNum++)
      {
         byte colToken=buffer[readPtr++];
         if(colToken!=-84 && colToken!=121)
         {
            throw new JSQLException(connection,this,new StringBuffer().append("Insufficient output values returned from stored procedure:").append(procName).append(" , expected:").append(num).append(" received:").append(colNum).toString(),false);
         }
         if(colToken==121) // return status
         {
            // Without a leading marker the status takes no column, so the next token fills the
            // same colNum; its 4 bytes are skipped either way.
            if (hasParamMarker== false) colNum--;
            else
            {
               columnLengths[colNum]=4;
               columnNulls[colNum]=false;
               columnOffsets[colNum]=readPtr;
					this.columnMap.columns[colNum] = new ColumnDescriptor("FromOutParam", 38, 0, 0, 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
            }
            readPtr+=4;
         }
         else
         {
            //skip the leading fields and grab the type info
            readPtr+=2;
            // Skips two bytes, a name given by a one-byte length and that many bytes, then five
            // more bytes before the one-byte type.
            int fieldLen = 0xff&buffer[readPtr++];
            readPtr+=fieldLen;
            readPtr++;
            readPtr+=4;
            int tdsType = 0xff&buffer[readPtr++];
            if (!this.longLengths) {
               tdsType = TdsTypes.mapLegacyType(tdsType);
            }
            this.columnMap.columns[colNum] = new ColumnDescriptor("FromOutParam", tdsType, 0, 0, 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
            // For types 35, 34 and 99, a leading 0 byte means null with no data; any other value
            // is followed by 24 skipped bytes.
            if(tdsType==35 || tdsType==34 || tdsType==99){
               byte oldStyle=buffer[readPtr++];
               if(oldStyle==0)
               {
                  columnLengths[colNum]=0;
                  columnNulls[colNum]=true; //null
                  columnOffsets[colNum]=readPtr;
                  continue;
               }
               else readPtr+=24;
         }
            int len;
            // A len of 0 means the size comes from a length prefix.
            if(TdsTypes.isFixedLength(this.connection,tdsType,this.longLengths)) len = TdsTypes.fixedLength(tdsType);
            else len=0;
            boolean isNull = true;
            int bytesRead = 0;
            if (len == 0)
            {
               bytesRead=TdsTypes.lengthPrefixSize(tdsType,this.longLengths);
               // A wider prefix is first skipped, then the next bytesRead bytes are read
               // little-endian; isNull stays true only if all are 0xFF. E.g. 05 00 gives len 5; FF
               // FF gives 65535 and isNull.
               if (bytesRead != 1) {
                  readPtr+=bytesRead;
                  for(int i=0; i<bytesRead;i++)
                  {
                     byte c = buffer[readPtr++];
                     if (c != -1) {
                        isNull = false;
                     }
                     len+=((0xff&c)<<i*8);
                  }
               }
               else
               {
                  // With a one-byte prefix, one byte is skipped, types 106 and 108 add precision
                  // and scale bytes, and the next byte is the length.
                  readPtr++;
                  //precision and scale for decimal and numeric
                  if(tdsType==106 || tdsType==108)
                  {
                     this.columnMap.columns[colNum].precision = buffer[readPtr++]&0xff;
                     this.columnMap.columns[colNum].scale = buffer[readPtr++]&0xff;
                  }
                  len=0xff&buffer[readPtr++];
               }
            }
            columnLengths[colNum]=len;
            columnOffsets[colNum]=readPtr;
            columnNulls[colNum]=false;
            // Without longLengths zero length is null; a 2-byte prefix is null only on all 0xFF,
            // and len is zeroed after columnLengths is stored so readPtr skips nothing; a 4-byte
            // prefix is never null; otherwise zero length is null.
            if (!this.longLengths) {
               columnNulls[colNum] = (len == 0);
            }
            else if (bytesRead == 2) {
               if (isNull) {
                  columnNulls[colNum] = true;
                  len = 0;
               }
            }
            else if (bytesRead != 4) {
               columnNulls[colNum] = (len == 0);
            }
            readPtr+=len;
         }
      }

   }

	public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws JSQLException {
		registerOutParameter(parameterIndex, sqlType);
	}

	/**
	 * The scale goes into the slot's paramName field; paramIndex is 1-based.
	 */
	public void registerOutParameter(int paramIndex, int sqlType, int scale) throws JSQLException {
		registerOutParameter(paramIndex, sqlType);
		this.parameters[paramIndex - 1].paramName = scale;
	}

	/**
	 * Tries 'call ', then 'CALL ', then 'Call '; each later spelling is tried only when the
	 * earlier result is not positive.
	 */
	private final int findCallIndex(String sql) {
		int ccode = sql.indexOf("call ");
		if (ccode <= 0) {
			ccode = sql.indexOf("CALL ");
		}
		if (ccode <= 0) {
			ccode = sql.indexOf("Call ");
		}
		return ccode;
	}

	/**
	 * The name ends at the first '(' after the keyword, else the next space, else '}'; everything
	 * after must be spaces, '?', '(', ')', ',', '{' or '}'. E.g. '{call p(?,?)}' gives 'p', while
	 * '{call p(1,?)}' fails on '1' and returns null.
	 */
	private final String extractProcName(String sql) throws JSQLException {
		int ccode = this.findCallIndex(sql);
		if (ccode < 0) {
			return null;
		}
		int ecode = sql.indexOf('(', ccode);
		if (ecode <= 0) {
			ecode = sql.indexOf(' ', 5 + ccode);
		}
		if (ecode <= 0) {
			ecode = sql.indexOf('}', ccode);
		}
		if (ecode < 0) {
			return null;
		}
		int start = ccode + 5;
		int i = ecode;
		int j = sql.length(); 
		while (i < j) {
			char ch = sql.charAt(i);
			if (!(ch == ' ' || ch == '?' || ch == '(' || ch == ')' || ch == ',' || ch == '{' || ch == '}')) {
            return null;
            }
			i++;
		}
		return sql.substring(start, ecode).trim();
	}

	/**
	 * Getters map the index through resolveOutputIndex; on null this one returns nullIntValue.
	 */
	public int getInt(int i) throws JSQLException
	{
      Object obj=getColumnObject(resolveOutputIndex(i),Types.INTEGER);
      if(obj==null)
      {
         return nullIntValue;
      }
      return ((Integer)obj).intValue();
   }

	public String getString(int i) throws JSQLException
	{
      Object obj=getColumnObject(resolveOutputIndex(i),Types.CHAR);
      if(obj==null)
      {
         return null;
      }
      return(String)obj;
      
   }

	public BigDecimal getBigDecimal(int i, int j) throws JSQLException
	{//NB j is not used
      Object obj = getColumnObject(resolveOutputIndex(i),Types.DECIMAL);
      return (BigDecimal)obj;
	}

	public boolean getBoolean(int i) throws JSQLException
	{
      Object obj=getColumnObject(resolveOutputIndex(i),Types.BIT);
      if(obj==null)
      {
         return false;
      }
      return((Boolean)obj).booleanValue();
   }

	/**
	 * Narrows getInt by cast, so 300 becomes 44.
	 */
	public byte getByte(int i) throws JSQLException {
		return (byte) getInt(i);
	}

	public byte[] getBytes(int i) throws JSQLException
	{
      return (byte[])getColumnObject(resolveOutputIndex(i),Types.BINARY);
   }

	public Date getDate(int i) throws JSQLException
	{
      java.util.Date x = getTimestamp(i);
		if (x != null) {
			return new Date(x.getTime());
		}
		return null;
      
	}

	public double getDouble(int i) throws JSQLException
	{
      Object obj = getColumnObject(resolveOutputIndex(i),Types.DOUBLE);
      if(obj==null)
      {
         return 0.0d; //can't return null by spec
      }
		return ((Double) obj).doubleValue();
	}

	public float getFloat(int i) throws JSQLException
	{
      Object obj = getColumnObject(resolveOutputIndex(i),Types.FLOAT);
      if(obj==null)
      {
         return 0.0f; //can't return null by spec
      }
		return ((Float) obj).floatValue();
	}

	public long getLong(int i) throws JSQLException
	{
      Object obj=getColumnObject(resolveOutputIndex(i),Types.BIGINT);
      if(obj==null)
      {
         return 0;
      }
		// longValue keeps only the low 64 bits of the BigInteger.
		return ((BigInteger) obj).longValue();
	}

	/**
	 * For a BIGINT parameter the value is cast to String, cut at the first '.', and made a
	 * BigInteger, e.g. '12.7' gives 12.
	 */
	public Object getObject(int parameterIndex) throws JSQLException
	{
      int i = resolveOutputIndex(parameterIndex);
      Object obj=getColumnObject(i,0);
      if(obj==null)
      {
         return null;
      }
      if(parameters[parameterIndex-1].sqlType==Types.BIGINT && obj!=null)
      {
         String st=(String) obj;
         int dotIndex = st.indexOf('.');
         if(dotIndex>=0)
         {
            st=st.substring(0,dotIndex);
         }
         obj=new BigInteger(st);
      }
		switch (this.columnMap.columns[i - 1].nativeType) {
			case 35:
			case 99:
			case 167:
			case 175:
			case 231:
			case 239:
				return obj;
			default:
				return obj;
		}
   }

	public short getShort(int i) throws JSQLException {
		return (short) getInt(i);
	}

	public Time getTime(int i) throws JSQLException
	{
		Time d;
      java.util.Date x = getTimestamp(i);
		if (x == null) {
			return null;
		}
		d = new Time(x.getTime());
		return d;
	}

	public Timestamp getTimestamp(int i) throws JSQLException
	{
      return (Timestamp)
			getColumnObject(resolveOutputIndex(i), Types.TIMESTAMP);

	}

	public boolean wasNull() throws JSQLException {
		return lastWasNull;
	}

	public BigDecimal getBigDecimal(int i) throws JSQLException
	{

      return (BigDecimal)
                              getColumnObject(resolveOutputIndex(i),Types.DECIMAL);
   }

	/**
	 * The calendar field holds c only while the inner getter runs, then is set back to null.
	 */
	public Date getDate(int i, Calendar c) throws JSQLException
	{
      calendar = c;
      Date date = getDate(i);
      calendar =null;
      return date;
	}

	public Time getTime(int i, Calendar c) throws JSQLException
	{
      calendar = c;
      Time time = getTime(i);
      calendar =null;
      return time;
   }

	public Timestamp getTimestamp(int i, Calendar c) throws JSQLException
	{
      calendar = c;
      Timestamp ts = getTimestamp(i);
      calendar =null;
      return ts;
	}

	public Blob getBlob(int i) throws JSQLException{
		return new JSQLBlob(this.connection,getBytes(i));
	}

	public Clob getClob(int i) throws JSQLException{
		return new JSQLClob(this.connection, getString(i));
	}

	public Object getObject(int i, Map map) throws JSQLException   {
		notSupported();
      return null;
   }
      
	public Ref getRef(int i) throws JSQLException {
		notSupported();
      return null;
	}


	public Array getArray(int i) throws JSQLException {
		notSupported();
		return null;	
	}


}
