package com.zallevia.jsql;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Root of the JDBC Statement class hierarchy.
 */
public class StatementBase extends IOBuffer implements Statement
{
  protected final char OPEN_BRACE='{';
  protected final char CLOSE_BRACE='}';
  public String sqlText;
  protected TokenSpec packetBuffers[];
  /**
   * The array of columns bound to parameter markers
   */
  protected ColumnValue parameters[];

  /**
   * The array of columns or parameters to update
   */
  protected ColumnValue updateParameters[];

  /**
   * The batch built up via addBatch calls
   */
  protected ArrayList batch;

  /**
   * The parent connection.
   */
  protected JSQLConnection connection;


  /**
   * Time out for execution
   */
  protected int queryTimeout;

  /**
   * Reference to the single result set open on this statement
   */
  protected ResultSet resultSet;


  /**
   * Reference to the meta data object for the current result set open on this statement
   */
  private ResultSetMetaData resultSetMetaData;

  /**
   * Character encoding used to decode strings, null for the platform default
   */
  protected String encoding;

  /**
   * Static representing java NULL when concatenating text
   */
  static final String NULL_TEXT="null";

  /**
   * True when the statement is expected to generate a resultset (executeQuery)
   */
  boolean isQuery;

  /**
   * Number of rows changed/inserted/deleted
   */
  protected int updateCount;

  /**
   * Flag set to true when you want the driver to parse escape sequences in sql text
   */
  boolean escapeProcessing;

  /**
   * The currently specified maximum size for a column
   */
  private int maxFieldSize;

  /**
   * Maximum  rows that can be returned by the current resultset
   */
  protected int maxRows;

  /**
   * result set flags for the JDBC statement
   */
  public int  resultSetConcurrency, resultSetType;
  
  /**
   * Cursor ID for for this statement (0 if none).
   */
  protected int cursorId;

  /**
   * True when result sets of this statement are read through a server side cursor
   */
  public boolean serverCursor;

  /**
   * Number of rows in the current result, or -1 when not yet counted
   */
  protected int cachedRowCount;
  /**
   * Zero based row number of the first row in the fetch buffer,
   * or ROW_BEFORE_FIRST / ROW_AFTER_LAST
   */
  protected int fetchState;
  
  /**
   * Both row markers are negative, so a fetchState<0 test catches either one.
   */
  public static final int ROW_BEFORE_FIRST=-99;

  public static final int ROW_AFTER_LAST=-98;
  
  /**
   * Zero based row within the current fetch buffer, or ROW_NONE
   */
  protected int currentRow;
  /**
   * Compared only against currentRow. It shares its value with ROW_BEFORE_FIRST, which applies to
   * fetchState.
   */
  protected static final int ROW_NONE=-99;
  /**
   * Number of rows requested per server cursor fetch
   */
  protected int fetchSize;

  /**
   * Set when the rowset is set up; true when more rows may follow
   */
  public boolean hasMoreRows;

  /**
   * Fetch first
   */
  protected static final int FETCH_FIRST=1;
  /**
   * Fetch next rows
   */
  protected static final int FETCH_NEXT=2;
  /**
   * Fetch previous rows
   */
  protected static final int FETCH_PREVIOUS=4;
  /**
   * Fetch last
   */
  protected static final int FETCH_LAST=8;
  /**
   * Fetch absolute. Needs row number
   */
  protected static final int FETCH_ABSOLUTE=16;
  /**
   * Fetch relative. Needs signed offset
   */
  protected static final int FETCH_RELATIVE=32;

  protected static final int MODE_NONE=0;
  protected static final int MODE_READ=1;
  protected static final int MODE_WRITE=2;
  
  /**
   * Calendar used whenever timestamp information is read
   * for the current connection
   */
  public  Calendar calendar;
  /**
   * Pending Scroll Mode
   */
  public int scrollMode;
  public static final int CURSOR_NONE=-1;
  /**
   * Column formatting and other meta data
   */
  public ColumnArray columnInfo;
  
  public IntHolder valueCodec;
  /**
   * Set when the result set is complete
   */
  protected boolean rowsetComplete;

  /**
   * Last fetch direction requested
   */
  protected int fetchDirection=ResultSet.FETCH_FORWARD;
  /**
   * True when the statement/resultset is closed i.e. later access will fail
   */
  protected boolean closed;
  /**
   * Fixed size of each column, 0 when the size is read from the row data
   */
  private int columnSizes[];
  /**
   * Number of leading bytes used to store length.
   */
  private int lengthBytes[];
  /**
   * Index of the next row in the packet buffer to be parsed
   */
  private int rowStart;
  
  /**
   * The index of the last consumed byte.
   */
  private int rowEnd;
  /**
   * How many rows have we already seen in packet when rows are flowing forward
   */
  private int scanCount;
  
  /**
   * This is set to true when routines such as getInt return SQLNULL
   */
  public boolean wasNull;
  static int    instanceCount;
  int           serial;
   /**
    * When true executeUpdate fetches the identity generated by the last insert
    */
   public boolean returnGeneratedKeys;
   /**
    * Contains the id generated from the last insert
    */
   private ResultSet generatedKeys;
   /**
    * The sql text used to open the server side cursor
    */
   private String cursorSql;
   /**
    * We have to extract a table from the sql text using this variable
    */
   private String fromTable;
   /**
    * A short acting return value for JSQLCallable statements
    */
   public int lastIntValue;
   /**
    * True means ASCII only text is converted directly, without the string decoder
    */
   private static boolean preferNativeStrings;
   /**
    * Number of entries the row arrays grow by
    */
   private final int ROW_ARRAY_GROWTH=4096;
   /**
    * Length, offset and null flag of each column value in the packet buffer
    */
   public int columnValueLengths[];
   public int columnOffsets[];
   public boolean columnNulls[];
   private char charBuffer2[];
   StatementBase parentStatement;
    
  public StatementBase ()
  {
    // A minimal buffer without logging.
    super(1,false);
    scrollMode=MODE_NONE;
    serverCursor=false;
  }

  /**
   * Construct a Statement.
   * @param p_connection The associated connection.
   * @param rsType   One of the static values ( Type_Forward_Only etc).
   * @param rsConcurrency   One of the static values (Concur_). A server side cursor is used
   *                        unless either value is -1, the result set is forward only and
   *                        read only, or this is a callable statement
   */
  public StatementBase (JSQLConnection p_connection,
    PacketSocket p_handler,
    int rsType,
    int rsConcurrency,
    String encodingName,
    boolean unicodeMode) throws JSQLException
  {
    super(4096,p_connection.isLogging());
    serial=instanceCount++;
    connection=p_connection;
    handler=p_handler;
    this.resultSetType=rsType;
    this.resultSetConcurrency=rsConcurrency;
    // Default number of rows per server cursor fetch.
    fetchSize=100;
    wasNull=false;
    closed=false;
    encoding=encodingName;
    unicode=unicodeMode;
    // Static, so every new statement overwrites the setting for all statements.
    preferNativeStrings=DataTypes.preferAscii;
    // Five specs cover the longest token list built here, which has four entries.
    packetBuffers=new TokenSpec[5];
    for(int i=0;i<packetBuffers.length;i++){
      packetBuffers[i]=new TokenSpec();
    }
    serverCursor=false;
    // server side cursors are only used for scrollable or updatable result sets
    if(this.resultSetType!=-1&&this.resultSetConcurrency!=-1&&(this.resultSetType!=ResultSet.TYPE_FORWARD_ONLY||this.resultSetConcurrency!=ResultSet.CONCUR_READ_ONLY)&&!(this instanceof JSQLCallableStatement))
      serverCursor=true;
  }

  /**
   * Check column index
   */
  private final void checkColumnIndex(int col)throws JSQLException
  {
    int max = columnInfo.columns.length;
    // A server cursor result set accepts one index past the described columns.
    if(serverCursor)
        max ++;
    if(col < 1)
      throw new JSQLException(connection,this,"Invalid column index: "+col+". Minimum index is 1",false);
    if(col>max)
      throw new JSQLException(connection,this,"Invalid column index: "+col+". Maximum index is:"+max,false);
    // The index range is checked before the current row, so a bad index is reported even when
    // there is no row.
    if(currentRow==ROW_NONE)
        throw new JSQLException(connection,this,"Result set has no current row",false);
  }

  /**
   * Scan and store index/size data for current row.
   * The rowend value is set to the last byte of the row, thereby allowing other
   * parsers to continue the process where this function stopped.
   * @return false when the row token (0xD1) is not found
   */
  public final boolean parseRow()throws JSQLException
  {
    int readPos,numBytes,sizePrefix,colSize,rawCol;
    readPos=rowStart;
    if(readPos >= dataLength)
      return false;      
      
    int offset;
    // -47 is the signed byte value of the row token 0xD1 (209 - 256).
    if(byteBuffer[readPos++]!=-47)
      return false;
    int colCount,cType,colList;
    colCount=columnInfo.columns.length;
    for(colList=0;colList<colCount;colList++){
      rawCol=colList;
    
      cType=columnInfo.columns[rawCol].nativeType;
      if(cType==35||cType==34||cType==99){
        // For these three native types a leading zero byte means null and no length follows. The
        // offset points just past the flag byte.
        if(byteBuffer[readPos++]==(byte)0){
          columnValueLengths[rawCol]=0;
          columnNulls[rawCol]=true;
          columnOffsets[rawCol]=readPos;
          continue;
        }
        else {
          // skip the 24 byte blob prefix but dont advance column number
          readPos+=24;
        }
      }
      colSize=columnSizes[rawCol];
      sizePrefix=0; // actual number of bytes in prefix
      boolean incomplete=true;
      if(colSize==0){
        sizePrefix=lengthBytes[rawCol];
        if(sizePrefix==1)
          colSize=(byteBuffer[readPos++]&0xff);
        else{
          // Multi-byte lengths are little endian: prefix bytes 10 02 give 0x10 + (0x02<<8) = 528.
          // incomplete stays true only if every prefix byte is 0xFF.
          for(offset=0,numBytes=0;numBytes<sizePrefix;numBytes++){
            byte lengthByte=byteBuffer[readPos++];
            if (lengthByte!=(byte)0xff)
              incomplete=false;
            colSize+=((lengthByte&0xff)<<offset);
            offset+=8;
          }
        }
      }
      columnValueLengths[rawCol]=colSize;
      columnOffsets[rawCol]=readPos;
      columnNulls[rawCol]=false;
      // Null rules: outside unicode mode a zero length is null. In unicode mode a 2 byte prefix is
      // null only when both bytes are 0xFF, so a zero length there is an empty value. A 4 byte
      // prefix never marks null. Any other prefix treats a zero length as null.
      if(!unicode)
        columnNulls[rawCol]=(colSize==0);
      else if(sizePrefix==2){
        // a length of all 0xFF bytes marks a null
        if(incomplete){
          columnNulls[rawCol]=true;
          // Clearing colSize stops the 0xFFFF marker from being taken as 65535 bytes to skip.
          colSize=0;
        }
      }
      else if(sizePrefix!=4)
        columnNulls[rawCol]=(colSize==0);
      readPos+=colSize;
    
    }  
    // rowEnd is the last byte of this row, so the next row begins at rowEnd+1.
    rowEnd=readPos-1;
    return true;
  }

/**
 * Skip over rows until we find a position before or on the target row
 * Works with both forward linked packets and cached rows
 * @param row is the 0 based row number to seek to
 */
private final boolean seekRow(int row) throws JSQLException
{
  int needed=row;
  if(row<0)
     throw new JSQLException(connection,this,"Invalid row to find:"+row,true);    
  // A target at or before the current row is found by rescanning from the start of the buffered
  // rows. A later target continues from rowStart, which already points past the current row. With
  // currentRow 2 and row 5, needed is 2, so rows 3 and 4 are skipped and row 5 is parsed.
  if((currentRow==ROW_NONE)||row<=currentRow){
    rowStart=readPos;
    needed=row; 
  }
  else
    needed=row-currentRow-1; 
  scanCount=0;
  // On success the column arrays describe the target row and rowStart points past it. scanCount
  // ends as the number of rows stepped over.
  while(parseRow()){
    rowStart=rowEnd+1;
    if(scanCount>=needed)
     return true;
    scanCount++;
  }
  return false;
}
  /**
   * Number of rows in current rowset, if read from a query/ proc, or all of the rows from a cursor
   */
  public final int countRows() throws JSQLException
  {
    // Server cursors report their count from sp_cursoropen or sp_cursorfetch. Other counts are
    // cached until setupRowset resets cachedRowCount to -1.
    if(serverCursor||cachedRowCount>=0)
      return cachedRowCount;
    int rowNum,setEnd;
    int savePos,oldstarts[],oldEnds[];
    boolean oldnulls[];
    // Counting parses every remaining row, so the scan positions and array references are saved
    // and put back afterwards.
    savePos=rowStart;
    setEnd=rowEnd;
    rowStart=readPos;
    oldstarts=columnValueLengths;
    oldnulls=columnNulls;
    oldEnds=columnOffsets;
    allocateRowArrays(oldstarts.length);
    for(rowNum=0;parseRow();rowNum++)
      rowStart=rowEnd+1;
    columnValueLengths=oldstarts;
    columnNulls=oldnulls;
    columnOffsets=oldEnds;
    rowStart=savePos;
    rowEnd=setEnd;
    return cachedRowCount=rowNum;
  }

  /**
   * Return the column value at the specified index, converted to the requested JDBC type
   * @param columnIndex Index to use (one based)
   * @param jdbcType JDBC type we want, or 0 for the natural type of the column
   * @return The converted value of the column, or null return value can be ambiguous use wasNULL
   */
  public final Object readColumnValue(int columnIndex,int jdbcType)throws JSQLException
  {
    int internalNum=0;
    wasNull=false;
    lastIntValue=0;
    checkColumnIndex(columnIndex);
    columnIndex--;
    if(columnNulls[columnIndex]==true){
      wasNull=true;
      return null;
    }
    int dataLength=columnValueLengths[columnIndex];
    int readPos=columnOffsets[columnIndex];
    int nativeType=columnInfo.columns[columnIndex].wireType;
    boolean guessedJdbcType=false;
    if(jdbcType==0){
      jdbcType=TypeMap.jdbcTypeFor(connection,nativeType);
      guessedJdbcType=true;
    }
    if(nativeType==175||nativeType==167||
        nativeType==35||nativeType==239||
        nativeType==99||nativeType==231){
      // Outside unicode mode a native type 167 value holding one space is reported as null.
      if (!unicode&&nativeType==167&&(dataLength==1&&byteBuffer[readPos]==' ')){
        wasNull=true;
        return null;
      }
      // special case here for string conversions --- avoid sending much data through the string reader
      if (jdbcType==Types.CHAR && (nativeType==175||nativeType==167||nativeType==35) && encoding==null && preferNativeStrings){
        int i;
        if(charBuffer2==null||dataLength>charBuffer2.length)
          charBuffer2=new char[dataLength];
        boolean isAscii=true;
        int pos=readPos;
        for(i=0;i<dataLength;i++){
          int ch=((int)byteBuffer[pos++])&0xff;
          if(ch>=128){
            isAscii=false;
            break;
          }
          else
            charBuffer2[i]=(char)ch;
        }
        if (isAscii)
          return new String(charBuffer2,0,dataLength);
      }
      if (jdbcType==Types.BINARY){
        byte bytes[];
        bytes=new byte[dataLength];
        System.arraycopy(byteBuffer,readPos,bytes,0,dataLength);
        return bytes;
      }
      if (jdbcType==Types.BIT){
        if(dataLength==0)
          return new Boolean(false);
        else if(byteBuffer[readPos]=='1')
          return new Boolean(true);
        else
          return new Boolean(false);
      }
      if (jdbcType==Types.TIMESTAMP){
        byte bytes[];
        bytes=new byte[dataLength];
        System.arraycopy(byteBuffer,readPos,bytes,0,dataLength);
        String strConnect="1970-01-01";
        String tmpStr=new String(bytes).trim();
        tmpStr+=".0";
        // A value with no '-' is a time only and gets the date 1970-01-01. For example "10:15:30"
        // becomes "1970-01-01 10:15:30.0".
        if(tmpStr.indexOf('-')>=0)
          strConnect=tmpStr;
        else
          strConnect+=" "+tmpStr.trim();
        return Timestamp.valueOf(strConnect);
      }
      String strValue;
      if(nativeType==239||nativeType==231||nativeType==99){
        // two byte little endian characters
        int numChars=dataLength/2;
        if(charBuffer2==null||numChars>charBuffer2.length)
          charBuffer2=new char[numChars];
        int i;
        for(i=0;i<numChars;i++){
          byte lowByte=byteBuffer[readPos++];
          byte highByte=byteBuffer[readPos++];
          char newChar=(char)(((highByte&0xff)<<8)+(lowByte&0xff));
          charBuffer2[i]=newChar;
        }
        strValue=new String(charBuffer2,0,numChars);
      }
      else if(encoding==null)
        strValue=new String(byteBuffer,readPos,dataLength);
      else
        try{
          strValue=new String(byteBuffer,readPos,dataLength,encoding);
        }
        catch(UnsupportedEncodingException uee){
          throw new JSQLException(connection,this,encoding+" "+uee.toString(),false);
        }
      if (jdbcType==Types.CHAR)
        return (strValue);
      if (jdbcType==Types.VARCHAR)
        return (strValue);
      if (jdbcType==Types.LONGVARCHAR)
        return (strValue);
      try{
        if (jdbcType==Types.DECIMAL||jdbcType==Types.NUMERIC)
          return (new BigDecimal(strValue.trim()));
        if (jdbcType==Types.FLOAT)
          return (new Float(strValue.trim()));
        if (jdbcType==Types.DOUBLE)
          return (new Double(strValue.trim()));
        int pos;
        // The fraction is cut off before the integer parses: "12.75" gives 12 and "-3.9" gives -3.
        if((pos=strValue.indexOf('.'))>=0)
          strValue=strValue.substring(0,pos);
        if (jdbcType==Types.INTEGER)
          return (new Integer(strValue.trim()));
        if (jdbcType==Types.SMALLINT||jdbcType==Types.TINYINT)
          return (new Short(strValue.trim()));
        // BIGINT is returned as a BigInteger, not a Long.
        if (jdbcType==Types.BIGINT)
          return (new BigInteger(strValue.trim()));
      }catch(NumberFormatException nfe){
        throw new JSQLException(connection,this,nfe.toString(),false);
      }
    }
    if(nativeType==104){
      if(jdbcType==Types.BIT){
        if(byteBuffer[readPos]==(byte)0x0)
          return new Boolean(false);
        else
          return new Boolean(true);
      }
      internalNum=byteBuffer[readPos++]&0xff;
      Object obj=convertInteger(new Integer(internalNum),jdbcType,1,internalNum,0,0,0);
      if(obj!=null)
        return obj;
    }

    if(nativeType==38){
      int byte1=byteBuffer[readPos++]&0xff;
      int byte2=(byteBuffer[readPos++]&0xff)<<8;
      int byte3=(byteBuffer[readPos++]&0xff)<<16;
      int byte4=(byteBuffer[readPos++]&0xff)<<24;
      internalNum=byte4|byte3|byte2|byte1;
      // When the caller asked explicitly for INTEGER, SMALLINT or TINYINT, the value goes into
      // lastIntValue and null is returned with wasNull still false, so a null here is not an SQL
      // NULL. Bytes 01 02 00 00 give 513.
      if(!guessedJdbcType&&(jdbcType==Types.INTEGER||jdbcType==Types.SMALLINT||jdbcType==Types.TINYINT)){
        lastIntValue=internalNum;
        return null;
      }
      Object obj=convertInteger(new Integer(internalNum),jdbcType,4,byte1,byte2,byte3,byte4);
      if(obj!=null)
        return obj;
    }
    if (nativeType==11){
      int byte1=byteBuffer[readPos++]&0xff;
      int byte2=(byteBuffer[readPos++]&0xff)<<8;
      if(!guessedJdbcType&&(jdbcType==Types.INTEGER||jdbcType==Types.SMALLINT||jdbcType==Types.TINYINT)){
        // The cast to short sign-extends, so bytes FF FF give -1 rather than 65535.
        lastIntValue=(short)(byte2|byte1);
        return null;
      }
      Short tmpShort=new Short((short)(byte1|byte2));
      Object obj=convertInteger(new Integer(tmpShort.intValue()),jdbcType,2,byte1,byte2,0,0);
      if(obj!=null)
        return obj;
    }
    if (nativeType==10){
      internalNum=(byteBuffer[readPos++]&255);
      if(!guessedJdbcType&&(jdbcType==Types.INTEGER||jdbcType==Types.SMALLINT||jdbcType==Types.TINYINT)){
        lastIntValue=internalNum;
        return null;
      }
      Short tmpShort=new Short((short)internalNum);
      Object obj=convertInteger(new Integer(tmpShort.intValue()),jdbcType,1,internalNum,0,0,0);
      if(obj!=null)
        return obj;
    }
    if(nativeType==106||nativeType==108||nativeType==110||nativeType==14){
      BigDecimal bigDecVal=null;
      // Native types 110 and 14 use the money conversion. 106 and 108 use the column's scale.
      if (nativeType!=106&&nativeType!=108)
        bigDecVal=DataTypes.moneyBytesToBigDecimal(connection,byteBuffer,readPos,dataLength);
      else
        bigDecVal=DataTypes.bytesToBigDecimal(byteBuffer,readPos,dataLength,columnInfo.columns[columnIndex].scale);
      if(jdbcType==Types.DECIMAL||jdbcType==Types.NUMERIC)
        return bigDecVal;
      if (jdbcType==Types.CHAR)
        return (bigDecVal.toString());
      if (jdbcType==Types.DOUBLE)
        return (new Double(bigDecVal.toString()));
      if (jdbcType==Types.FLOAT)
        return (new Float(bigDecVal.toString()));
      // BigInteger rejects a decimal point, so on failure the fraction is dropped: "12.50" gives
      // 12. A value without a point falls back to 0.
      if (jdbcType==Types.BIGINT)
        try{
          return (new BigInteger(bigDecVal.toString()));
        }catch(java.lang.NumberFormatException ne){
          String decimalText=bigDecVal.toString();
          int pos=decimalText.indexOf('.');
          if(pos>=0)
            return (new BigInteger(decimalText.substring(0,pos)));
          else
            return (new BigInteger("0"));
        }
      // intValue truncates toward zero and keeps only the low 32 bits of larger values.
      Integer dobj=new Integer(bigDecVal.intValue());
      internalNum=dobj.intValue();
      Object obj=convertInteger(dobj,jdbcType,4,internalNum&0xff,
          internalNum&0xff00,
          internalNum&0xff0000,internalNum&~0xffffff);
      if(obj!=null)
        return obj;
    }

    if(nativeType==109){
      Double internalDouble=DataTypes.bytesToDouble(connection,byteBuffer,readPos,dataLength);
      switch(jdbcType){
        case Types.CHAR:
          return (internalDouble.toString());
        case Types.NUMERIC:
        case Types.DECIMAL:
          return (new BigDecimal(internalDouble.toString()));
        case Types.FLOAT:
          return (new Float(internalDouble.floatValue()));
        case Types.DOUBLE:
          return (internalDouble);
      }
      Integer dobj=new Integer(internalDouble.intValue());
      internalNum=dobj.intValue();
      Object obj=convertInteger(dobj,jdbcType,4,internalNum&0xff,
          internalNum&0xff00,
          internalNum&0xff0000,internalNum&~0xffffff);
      if(obj!=null)
        return obj;
    }
    if(nativeType==16){
      Float internalFloat=DataTypes.bytesToFloat(connection,byteBuffer,readPos,dataLength);
      switch(jdbcType){
        case Types.CHAR:
          String rep=internalFloat.toString();
          // Float zero prints as "0" rather than "0.0". Other values use Float.toString.
          if(rep.equals("0.0"))
            return "0";
          else
            return (rep);
        case Types.NUMERIC:
        case Types.DECIMAL:
          return (new BigDecimal(internalFloat.toString()));
        case Types.FLOAT:
          return (internalFloat);
        case Types.DOUBLE:
          return (new Double(internalFloat.doubleValue()));
      }
      Integer dobj=new Integer(internalFloat.intValue());
      internalNum=dobj.intValue();
      Object obj=convertInteger(dobj,jdbcType,4,internalNum&0xff,
          internalNum&0xff00,
          internalNum&0xff0000,internalNum&~0xffffff);
      if(obj!=null)
        return obj;
      switch(jdbcType){
        case Types.FLOAT:
          return DataTypes.bytesToFloat(connection,byteBuffer,readPos,dataLength);
      }
    }
    if(nativeType==111||nativeType==12){
      Timestamp timestamp=DataTypes.bytesToTimestamp(connection,byteBuffer,readPos,dataLength,calendar);
      switch(jdbcType){
        case Types.CHAR:
          return timestamp.toString();
        case Types.DATE:
          // DATE and TIME are built from the same millisecond value and are not truncated.
          return new Date(timestamp.getTime());
        case Types.TIME:
          return new Time(timestamp.getTime());
        case Types.TIMESTAMP:
          return timestamp;
      }
    }
    if(nativeType==34||nativeType==173||nativeType==36||nativeType==165){
      byte bytes[];
      bytes=new byte[dataLength];
      System.arraycopy(byteBuffer,readPos,bytes,0,dataLength);
      // A type 36 column read with its natural type is returned as GUID text rather than bytes.
      if((nativeType==36)&&guessedJdbcType)
        jdbcType=Types.CHAR;
      switch(jdbcType){
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
          return (bytes);
        case Types.CHAR:
          StringBuffer strBuf=new StringBuffer();
          if(nativeType==36){
            // the first three groups of a GUID are stored with their bytes reversed
            for(int i=0;i<4;i++){
              strBuf.append(HexUtil.HEX_CHARS[(bytes[3-i]&0xF0)>>4]);
              strBuf.append(HexUtil.HEX_CHARS[bytes[3-i]&0xF]);
            }
            strBuf.append("-");
            for(int i=0;i<2;i++){
              strBuf.append(HexUtil.HEX_CHARS[(bytes[5-i]&0xF0)>>4]);
              strBuf.append(HexUtil.HEX_CHARS[bytes[5-i]&0xF]);
            }
            strBuf.append("-");
            for(int i=0;i<2;i++){
              strBuf.append(HexUtil.HEX_CHARS[(bytes[7-i]&0xF0)>>4]);
              strBuf.append(HexUtil.HEX_CHARS[bytes[7-i]&0xF]);
            }
            strBuf.append("-");
            // the last eight bytes are written in stored order
            for(int i=0;i<2;i++){
              strBuf.append(HexUtil.HEX_CHARS[(bytes[8+i]&0xF0)>>4]);
              strBuf.append(HexUtil.HEX_CHARS[bytes[8+i]&0xF]);
            }
            strBuf.append("-");
            for(int i=0;i<6;i++){
              strBuf.append(HexUtil.HEX_CHARS[(bytes[10+i]&0xF0)>>4]);
              strBuf.append(HexUtil.HEX_CHARS[bytes[10+i]&0xF]);
            }
          }
          else{
            for(int i=0;i<dataLength;i++){
              strBuf.append(HexUtil.HEX_CHARS[(bytes[i]&0xF0)>>4]);
              strBuf.append(HexUtil.HEX_CHARS[bytes[i]&0xF]);
            }
          }
          return (new String(strBuf));
      }
    }
    // Also reached when convertInteger returned null for the requested type.
    String errorMsg="Cannot convert native data - "+
        TypeMap.nativeTypeName(nativeType)+", requested JDBC type:"+
        TypeMap.jdbcTypeName(jdbcType);
    throw new JSQLException(connection,this,errorMsg,true);
  }

  /**
   * Specify the JDBC Type to bind this parameter to
   * @param paramNum Index of param to bind (one based)
   * @param jdbcType JDBC type to bind
   * @return A reference to the bound ColumnValue
   */
  public final ColumnValue bindParameter(int paramNum,int jdbcType)throws JSQLException
  {
    if(parameters==null)
      throw new JSQLException(connection,this,"The statement is closed",false);
    paramNum--;
    if(paramNum<0||paramNum>=parameters.length)
      throw new JSQLException(connection,this,"Invalid parameter index:"+(paramNum+1)+
      " Valid range is 1 to "+parameters.length,false);
    ColumnValue param=parameters[paramNum];
    // A parameter already flagged null is returned without being retyped.
    if(param.isNull)
      return param;
    param.type=jdbcType;
    // expandParameter writes NULL_TEXT for scalar types when valid is true, so clearing it marks a
    // value as present.
    param.valid=false;
    return param;
  }
  /**
   * Get a parameter of the specified type which will be used to build an update
   * parameter list (parameter oriented cursor update)
   * @param columnNum Index of column to bind (one based)
   * @param jdbcType JDBC type to bind
   * @return A reference to the bound ColumnValue
   */
  public final ColumnValue getUpdateParameter(int columnNum,int jdbcType)throws JSQLException
  {
    columnNum--;
    if(columnNum<0)
      throw new JSQLException(connection,this,"Invalid index:"+(columnNum+1),false);
    // One ColumnValue per result column is created on first use. This needs columnInfo to be set.
    if(updateParameters==null){
      int size=columnInfo.columns.length;
      updateParameters=new ColumnValue[size];
      int colNum;
      for(colNum=0;colNum<size;colNum++){
        updateParameters[colNum]=new ColumnValue();
      }
    }
    ColumnValue param;
    param=updateParameters[columnNum];
    param.type=jdbcType;
    return param;
  }

  /**
   * Convert an integer to correct representation based on target jdbc type
   */
  private final Object convertInteger(Integer internalInt,int jdbcType,int byteCount,int byte1,int byte2,int byte3,int byte4)
  {
    if(jdbcType==Types.BIT){
      // Only positive values count as true, so -1 gives false.
      return new Boolean(internalInt.intValue()>0);
    }
    if (jdbcType==Types.TINYINT||jdbcType==Types.SMALLINT)
      return (new Short((short)internalInt.intValue()));
    if (jdbcType==Types.BIGINT)
      return (new BigInteger(internalInt.toString()));
    if(jdbcType==Types.BINARY){
      byte bytes[]=new byte[byteCount];
      // Writes beyond byteCount throw and the partial array is returned. With byteCount 1 only
      // bytes[0] is filled.
      try{
        bytes[0]=(byte)byte1;
        bytes[1]=(byte)byte2;
        bytes[2]=(byte)byte3;
        bytes[3]=(byte)byte4;
      }
      catch(ArrayIndexOutOfBoundsException ae){
        return bytes;
      }
      return (bytes);
    }
    if(jdbcType==Types.CHAR)
      return (internalInt.toString());
    if (jdbcType==Types.DECIMAL||jdbcType==Types.NUMERIC)
      return (new BigDecimal(internalInt.toString()));
    if (jdbcType==Types.INTEGER)
      return (internalInt);
    if (jdbcType==Types.FLOAT)
      return (new Float(internalInt.intValue()));
    if (jdbcType==Types.DOUBLE)
      return (new Double(internalInt.intValue()));
    // null tells the caller to try its remaining conversions or report an error.
    return null;
  }

  /**
   * Move the cursor to before the first row.
   */
  public final void beforeFirst() throws JSQLException
  {
    if(serverCursor){
      // Fetching the first row and then one row back leaves the server cursor before the first
      // row. The local position is reset either way.
      fetchCursor(FETCH_FIRST,0,0);
      fetchCursor(FETCH_PREVIOUS,0,1);
    }
    currentRow=ROW_NONE;
    fetchState=ROW_BEFORE_FIRST;
  }

  /**
   * Move the cursor to after the last row
   */
  public final void afterLast()  throws JSQLException
  {
    if(serverCursor){
      fetchCursor(FETCH_LAST,0,0);
      fetchCursor(FETCH_NEXT,0,1);
    }
    currentRow=ROW_NONE;
    fetchState=ROW_AFTER_LAST;
  }

  /**
   * Return number of the current row
   */
  public final int currentRowNumber() throws JSQLException
  {
    if(!serverCursor){
       // fetchState<0 covers both ROW_BEFORE_FIRST and ROW_AFTER_LAST.
       if (currentRow==ROW_NONE||fetchState<0)
        return 0;
      return currentRow+1;
    }
    if(countRows()==0)
      return 0;
    if(currentRow==ROW_NONE)
       return 0;
    if(fetchState<0)
       return 0;
     // Absolute one based row = first row of the buffer + offset in the buffer + 1. For example
     // fetchState 40 and currentRow 2 give 43.
     return fetchState+currentRow+1;
  }
  
  /**
   * Move the cursor to the given absolute position
   * @param row position where 1 means first row
   * @return false when row out of range
   */
  public final boolean absolute(int row)throws JSQLException
  { 
    if(row==0)
      throw new JSQLException(connection,this,"Invalid absolute position",false);
    if(!serverCursor){
      // Negative rows count back from the end. With 10 rows, -1 gives 10 and -10 gives 1. -11
      // gives 0, which fails and leaves the cursor before the first row.
      if(row<0)
        row=countRows()+row+1;
      if(row>0&&seekRow(row-1)){
        // Without a server cursor all rows sit in one buffer, so the buffer always starts at row
        // 0.
        fetchState=0;
        currentRow=row-1;
        return true;    
      }
    }
    else{
      // Server cursors take the signed row as is. The fetched block starts at the target, so the
      // target is local row 0.
      fetchServerRows(FETCH_ABSOLUTE,row,fetchSize);    
      if(seekRow(0)){
        currentRow=0;
        return true;
      }
    }
    currentRow=ROW_NONE;
    if(row > 0)
       fetchState=ROW_AFTER_LAST;
    else
       fetchState=ROW_BEFORE_FIRST;
    return false;
  }

  /**
   * Move the cursor to the last row
   * @return true when at least one row
   */
  public final boolean moveLast() throws JSQLException
  {   
    // Only one row is fetched. fetchServerRows throws unless this statement uses a server cursor.
    fetchServerRows(FETCH_LAST,-1,1);
    if(seekRow(0)){
      currentRow=0;
      return true;
    }
    currentRow=ROW_NONE;
    fetchState=ROW_AFTER_LAST;
    return false;
  }
  
  /**
   * Relative move (Move by size).
   * Use with cached result set to skip, with +ve or -ve values etc
   */
  public final boolean relative(int newRow) throws JSQLException
  {
    if(!serverCursor){
      int realRow=-1;
      if(currentRow==ROW_NONE){
        ((QueryResultSet)resultSet).checkOpen();
        // From after the last row only a backward move can succeed.
        if(fetchState==ROW_AFTER_LAST&&newRow>=0)
          return false;
        if(newRow>0)
          realRow=newRow-1;
        // A negative move from no current row counts from the end. With 10 rows, -2 gives zero
        // based row 8.
        if(newRow<0)
           realRow=countRows()+newRow;
      }
      else
        realRow=currentRow+newRow;
      if(realRow>=0&&seekRow(realRow)){
        fetchState=0;
        currentRow=realRow;
        return true;
      }
      else{
        if(newRow>=0)
          fetchState=ROW_AFTER_LAST;
        else
          fetchState=ROW_BEFORE_FIRST;
        currentRow=ROW_NONE;
      }
    }
    else{
       int localRow=-1;
       scanCount=0;
       // Try the rows already in the fetch buffer first, so no server round trip is needed.
       if(fetchState>=0){ 
         // try the rows already in the fetch buffer
         int reqRow=newRow+currentRow;
         if(reqRow>=0&&seekRow(reqRow)){ 
           currentRow=reqRow;
           return true;
         }   
       }
       // Only non-negative moves shorter than one fetch block use FETCH_NEXT. Every other move
       // becomes an absolute fetch.
       if(newRow>=0&&newRow<fetchSize){
         // small forward move: fetch the next block
         fetchServerRows(FETCH_NEXT,0,fetchSize);   
         // scanCount still holds the rows stepped over by the seekRow attempt above, or 0 when
         // that attempt was not made. Those rows are taken off the move inside the newly fetched
         // block.
         localRow=newRow-scanCount-1;
       }
       else{
         int idealFetch=-1;
         if(fetchState>=0)
           idealFetch=fetchState+currentRow+newRow+1;
         else{
           if(fetchState==ROW_BEFORE_FIRST&&newRow>0)
             idealFetch=newRow;
           // From after the last row a negative move counts back from the end. With 10 rows, -1
           // gives 10.
           if(fetchState==ROW_AFTER_LAST&&newRow<0)
             idealFetch=countRows()+newRow+1;
         }
         if(idealFetch>0){
           fetchServerRows(FETCH_ABSOLUTE,idealFetch,fetchSize);
           localRow=0;           
         }
       }     
       if(localRow>=0&&seekRow(localRow)){
         currentRow=localRow;
         return true;
       }
       currentRow=ROW_NONE;
       if(newRow>=0)
         fetchState=ROW_AFTER_LAST;
       else
         fetchState=ROW_BEFORE_FIRST;
       return false;
      }
      // Reached only by the non-cursor path after a failed move.
      return false;
    }

  /**
   * Read the column descriptions of the current result set
   */
  protected final void readColumnNames()  throws JSQLException
  {
    int ptr=0;
    if(unicode)
      packetBuffers[ptr++].setToken((byte)-127);
    else{
        packetBuffers[ptr++].setToken((byte)-95);
        packetBuffers[ptr++].setToken((byte)-96);
      }
    Result res=processPackets(connection,packetBuffers,ptr,serverCursor,"GetColumnNames",false);
    if(res instanceof ColumnInfo2)
      columnInfo=(((ColumnInfo2)res).columnArray);
    else
      throw new JSQLException(connection,this,"Cannot process column descriptions for result set",true);
  }

  /**
   * Read up to the rows of the new result set and set up the row arrays
   */
  protected final void readNextRowset() throws JSQLException
  {
    int ptr=0;
    TokenSpec nextSpecPtr=null;
    clearWarnings();
    packetBuffers[ptr++].setToken((byte)-47,false);
    packetBuffers[ptr++].setToken((byte)-3);
    packetBuffers[ptr++].setToken((byte)-2);
    nextSpecPtr=packetBuffers[ptr++];
    nextSpecPtr.setToken((byte)-1);
    // The -1 token is read in raw mode only for this call and reset right after.
    nextSpecPtr.rawMode=true;
	processPackets(connection,packetBuffers,ptr,false,"buildNextRowset",false);
    nextSpecPtr.rawMode=false;
    // moreRows is read from the row token spec, which is the first entry.
    setupRowset(packetBuffers[0].moreRows);
  }

  /**
   * Allocate enough space to hold information about the columns in each rowset
   * @param size positive number of columns in the rowset
   */
  protected final void allocateRowArrays(int size)
  {
    columnValueLengths=new int[size];
    columnOffsets=new int[size];
    columnNulls=new boolean[size];
  }

  /**
   * Set up meta data and various arrays to decode data in the packet arrays for the
   * current rowset
   */
  private final void setupRowset(boolean moreRows) throws JSQLException
  {
    int colCount=columnInfo.columns.length;

    // The arrays are reallocated only when too small for this column count.
    if(columnValueLengths==null||columnValueLengths.length<colCount){
      allocateRowArrays(colCount);
      lengthBytes=new int[colCount];
      columnSizes=new int[colCount];
    }
    int colNo;
    ColumnInfo3 colInfo;
    for(colNo=0;colNo<colCount;colNo++){
      colInfo=columnInfo.columns[colNo];
      lengthBytes[colNo]=TypeMap.lengthBytesFor(colInfo.nativeType,unicode);
      if(TypeMap.hasSizePrefix(connection,colInfo.nativeType,unicode))
        // fixed size column, no length is read from the row
        columnSizes[colNo]=TypeMap.getColumnSize(colInfo.nativeType);
      else
        // has a zero size so that the leading byte(s) will be considered
        columnSizes[colNo]=0;
    }
    // Row parsing starts at the current read position in the packet buffer.
    rowStart=readPos; // set start of row
    rowEnd=0;
    // Server cursor position fields are set by fetchServerRows after this call, so they are reset
    // only for client side rows.
    if(!serverCursor){
      cachedRowCount=-1;
      currentRow=ROW_NONE;
      fetchState=ROW_BEFORE_FIRST;
      hasMoreRows=moreRows;
    }
  }

  /**
   * Throw error for unsupported operation
   */
  protected final void notSupported() throws JSQLException
  {
    throw new JSQLException(connection, this, "Not Supported", false);
  }

  /**
   * Closes this Statement object, closing any server side cursor.
   */
  public void close()  throws JSQLException
  {
    // The cursor is closed first, because closeCursor needs cursorId and the connection.
    if(cursorId > 0)
        closeCursor();

    resultSetMetaData=null;
    resultSet=null;
    columnInfo=null;
    closed=true;
    // With parameters cleared, bindParameter reports the statement as closed.
    parameters=null;
    updateParameters=null;
  }


  public final ResultSet executeQuery(String sqlText)   throws JSQLException
  {
    this.sqlText=sqlText;
    // With a server cursor the text is not written to the net buffer, because sp_cursoropen
    // carries it.
    if(serverCursor){
      closeCursor();
      openServerCursor(sqlText);
      return resultSet;
    }
    writeChars(sqlText);
    return executeQueryInternal((byte)1);
  }

  /**
   * Execute a query which will return a resultSet
   * @param handlingDirective passed on to dispatchPacket
   * @return value of resultSet.
   */
  protected final ResultSet executeQueryInternal(byte handlingDirective) throws JSQLException
  {
    isQuery=true;
    executeStatement(handlingDirective);
    if(resultSet==null)
      throw new JSQLException(connection,this,"Statement::executeQuery This statement did not return a result set",true);
    return resultSet;
  }

  /**
   * Execute an update no result set will be generated
   * @returns Number of rows update or inserted accordingly
   */
  public final int executeUpdate(String sqlText)   throws JSQLException
  {
    // With null text, whatever is already in the net buffer is sent.
    if(sqlText!=null)
      writeChars(sqlText);
    return executeUpdateInternal((byte)1);
  }

  /**
   * Assumes all the sqltext has been written to the net buffer
   * @param handlingDirective passed on to dispatchPacket
   */
  public final int executeUpdateInternal(byte handlingDirective)   throws JSQLException
  {
    isQuery=false;
    // Keys are cleared first, so a failed execute leaves none from an earlier call.
    generatedKeys=null;
    executeStatement(handlingDirective);
    if(resultSet!=null)
        throw new JSQLException(connection,this,"Statement::executeUpdate result set generated",false);
    int rc = getUpdateCount();
    if(!returnGeneratedKeys)
      return rc;
    Statement statement = connection.createStatement();
    try {
    // The identity is read on a separate statement from the same connection.
    generatedKeys=statement.executeQuery("SELECT @@IDENTITY");
    return rc;
    }
    catch(SQLException sex) {
        throw new JSQLException(connection,this,sex.toString(),true);
    }
  }

  public final boolean execute(String sqlText)  throws JSQLException
  {
    // An opening brace triggers call escape translation. Only selects are routed through the
    // server cursor.
    if(sqlText.indexOf((int)OPEN_BRACE)>=0)
      sqlText=translateCallEscape(sqlText);
    this.sqlText=sqlText;
    if(serverCursor&&isSelectStatement(sqlText)){
      executeQuery(sqlText);
      return true;
    }
    writeChars(sqlText);
    return executeInternal((byte)1);
  }
  
  /**
   * Determine whether a statement is a select or not
   */
  public final boolean isSelectStatement(String sqlText) throws JSQLException 
  {
    int length=sqlText.length();
    int i;
    char aChar;
    // Only the first character after leading spaces is checked. Text starting with "set" or "sp_"
    // also returns true, and a leading tab or newline returns false.
    for(i=0;i<length;i++){
      aChar=sqlText.charAt(i);
      if(aChar==' ')
        continue;
      if(aChar=='s'||aChar=='S')
        return true;
      else
        return false;
    }
    return false;
  }

  /** Translate the stored proc escape
   * {call <name> (param[,param]...]}
   * into an EXEC statement.
   */
  protected final String translateCallEscape(String attempt) throws JSQLException
  {
    int bracePos;
    // no braces then return unaltered
    bracePos=attempt.indexOf(OPEN_BRACE);
    if(bracePos<0)
      return attempt;
    // Only "CALL", "call" and "Call" followed by one space are recognised.
    int procPos=attempt.indexOf("{CALL ");
    if(procPos<0)
    {
      procPos=attempt.indexOf("{call ");
      if(procPos<0)
        procPos=attempt.indexOf("{Call ");
    }
    if(procPos<0)
      return attempt;
      // if a brace precedes the call escape then we dont do anything
    if(bracePos>procPos)
      return attempt;
    int replacePos;
    char chars[]=new char[attempt.length()];
    attempt.getChars(0,attempt.length(),chars,0);
    // Text length is kept. "{call p(1,2)}" becomes "EXEC  p 1,2  ". Only the first '}', '(' and
    // ')' in the text are blanked.
    chars[procPos]='E';
    chars[procPos+1]='X';
    chars[procPos+2]='E';
    chars[procPos+3]='C';
    chars[procPos+4]=' ';
    // replace } with space
    replacePos=attempt.indexOf(CLOSE_BRACE);
    if(replacePos>=0)
      chars[replacePos]=' ';
    // replace (  with space if it exists
    replacePos=attempt.indexOf('(');
    if(replacePos>=0)
      chars[replacePos]=' ';
    // replace ) with space if it exists
    replacePos=attempt.indexOf(')');
    if(replacePos>=0)
      chars[replacePos]=' ';
    return new String(chars);
  }

  /**
   * Execute SQL. Use this method when you dont care whether the result is
   * an update count or result set.
   * @return true when the first result is a result set.
   */
  public final boolean executeInternal(byte handlingDirective) throws JSQLException
  {
    isQuery=false;
    return executeStatement(handlingDirective);
  }

  /**
   * Send the sql text in the net buffer and read the first result.
   * @return true when the first result is a result set.
   */
  protected final boolean executeStatement(byte handlingDirective) throws JSQLException
  {
    if(closed)
      throw new JSQLException(connection,this,"Execute::Statement is closed",false);
    if(!connection.bIsOpen)
      throw new JSQLException(connection,this,"Execute::Connection is closed",false);
    columnInfo=null;
    rowsetComplete=false;
    // An open cursor is closed before new results replace it.
    if (cursorId!=0)
      closeCursor();
    updateParameters=null;
    resultSet=null;
    // The row limit wraps this batch only. maxRows 50 sends "SET ROWCOUNT 50\n<sql>\nSET ROWCOUNT
    // 0". Server cursors apply the limit in openServerCursor.
    if (maxRows>0&&!serverCursor){
      prependChars("SET ROWCOUNT "+maxRows+"\n");
      writeChars("\nSET ROWCOUNT 0");
    }
    dispatchPacket(handlingDirective,queryTimeout,false);
    return fetchNextResults();
  }

  public final int getMaxFieldSize()throws JSQLException
  {
    return maxFieldSize;
  }

  public final void setMaxFieldSize(int max)throws JSQLException
  {
    if(max<0)
      throw new JSQLException(connection,this,"Invalid size:"+max,true);
    maxFieldSize=max;
  }

  public final int getMaxRows()throws JSQLException
  {
    return maxRows;
  }

  public final void setMaxRows(int max)throws JSQLException
  {
    if(max<0)
      throw new JSQLException(connection,this,"Invalid rowcount:"+max,true);
    maxRows=max;
  }

  /**
   * Set escape processing on or off
   */
  public final void setEscapeProcessing(boolean enable)throws JSQLException
  {
    escapeProcessing=enable;
  }

  public final int getQueryTimeout()throws JSQLException
  {
    return queryTimeout;
  }

  /**
   * Set query timeout in seconds
   */
  public final void setQueryTimeout(int seconds)throws JSQLException
  {
    if(seconds<0)
      throw new JSQLException(connection,this,"Invalid value:"+seconds,true);
    queryTimeout=seconds;
  }

  /**
   * Send the attention message to the server if a query is slow.
   */
  public final void cancel() throws JSQLException
  {
    handler.transmit((byte)6,this,0,0,false);
  }

  /**
   * Return first warning or null
   */
  public final SQLWarning getWarnings() throws JSQLException
  {
    if(warnings==null)
          return null;
    return (SQLWarning)warnings.elementAt(0);
  }

  /**
   * Remove warnings
   */
  public final void clearWarnings() throws JSQLException
  {
    warnings=null;
  }

  public final void setCursorName(String name) throws JSQLException
  {
    notSupported();
  }

  public final ResultSet getResultSet()  throws JSQLException
  {
    // A statement with a parent reports the parent's result set.
    if(parentStatement==null)
      return resultSet;
    return parentStatement.resultSet;
  }

  /**
   * @returns updateCounts when the statement did not return a resultset
   */
  public final int getUpdateCount()  throws JSQLException
  {
    return updateCount;
  }

  /**
   * Move to the end of the current result set
   */
  public final void moveToEnd() throws JSQLException
  {
    if (resultSet==null)
      return;
    if(countRows()>0){
      try{
        resultSet.last();
      }catch(SQLException sex){
        throw new JSQLException(connection,this,"Failed to move to end of current result set:"+sex,true);
      }
      // Moves the read position past the last row, so parsing continues with the tokens after this
      // result.
      readPos=rowEnd+1;
    }
  }

  /**
   * Results may be USED after this operation - see getResultSet
   */
  public final boolean getMoreResults() throws JSQLException
  {
    if(hasNoMoreData())
      return false;
    return fetchNextResults();
  }

  /**
   * Move to end of any current open result set then see what is coming next
   * or what update count has been published by the server
   * @return true when the next result is a result set
   */
  protected final boolean fetchNextResults() throws JSQLException
  {
    if (resultSet!=null)
      moveToEnd();
    Result result;
    int ptr=0;
    // The tokens expected depend on whether a query or an update is running and on the scroll
    // mode.
    if(!isQuery){
      if(scrollMode!=MODE_NONE)
        packetBuffers[ptr++].setToken((byte)-1);
      packetBuffers[ptr++].setToken((byte)-3);
    }
    // Write mode also expects a -2 token and resets retStatIndex.
    if(scrollMode==MODE_WRITE){
        retStatIndex=-1;
        packetBuffers[ptr++].setToken((byte)-2,false);
    }
    if(unicode)
      packetBuffers[ptr++].setToken((byte)-127,false);
    else
      packetBuffers[ptr++].setToken((byte)-96,false);
    result=processPackets(connection,packetBuffers,ptr,serverCursor,"GetNextResults",true);
    if(result==null&&hasNoMoreData()){
      updateCount=-1;
      return false;
    }
    resultSet=null;
    // A ColumnInfo result carries an update count, not rows. updateCount is -1 when it does not
    // report one.
    if(result instanceof ColumnInfo){
      ColumnInfo info=(ColumnInfo)result;
      if(info.isWritable())
       updateCount=info.getLength();
      else
       updateCount=-1;
      return false;
    }
    updateCount=-1;
    // Column names must be read before readNextRowset, because setupRowset needs columnInfo.
    readColumnNames();
    resultSet=new QueryResultSet(this);
    readNextRowset();
    return true;
  }

/**
 * Only validates the direction - it is not used
 */
  public final void setFetchDirection(int direction) throws JSQLException
  {
    if(direction==ResultSet.FETCH_FORWARD||direction==ResultSet.FETCH_REVERSE||direction==ResultSet.FETCH_UNKNOWN)
      return ;
    else
      throw new JSQLException(connection,this,"Invalid fetch direction:"+direction,false);
  }
  /**
   * Always reports FETCH_UNKNOWN.
   */
  public final int getFetchDirection() throws JSQLException
  {
    return ResultSet.FETCH_UNKNOWN;
  }
  /**
   * Set the suggested fetch size for result set
   */
  public final void setFetchSize(int size) throws JSQLException
  {
    if(size < 0)
      throw new JSQLException(connection,this,"Fetch size cannot be negative",false);
    // A size of 0 keeps the current fetch size.
    if(size > 0)
       fetchSize=size;
  }

  public final int getFetchSize() throws JSQLException
  {
    return fetchSize;
  }

  /**
   * If the concurrency is unset return read only
   */
  public final int getResultSetConcurrency() throws JSQLException
  {
    if(resultSetConcurrency==-1)
      return ResultSet.CONCUR_READ_ONLY;
    return resultSetConcurrency;
  }

  /**
   * If the type is unset return Type Forward only.
   */
  public final int getResultSetType() throws JSQLException
  {
    if(resultSetType== -1)
      return ResultSet.TYPE_FORWARD_ONLY;
    return resultSetType;
  }

  /**
   * Add an sql expression the the current batch
   */
  public final void addBatch(String sqlText) throws JSQLException
  {
    if(batch==null)
      batch=new ArrayList(1000);
    batch.add(sqlText);
  }

  /**
   * Clear out batch so that executeBatch executes nothing
   */
  public final void clearBatch() throws JSQLException
  {
    batch=null;
  }

  /**
   * Execute the batch. Execution stops at the first failure, and the
   * BatchUpdateException holds the update counts of the commands already executed.
   */
  public final int[] executeBatch() throws JSQLException, BatchUpdateException
  {
    int batchSize;
    boolean result;
    if(batch==null){ // no batch so clear and return
      clearBatch();
      return new int[0];
    }
    batchSize=batch.size();
    int updateCounts[]=new int[batchSize];
    int i;
    for(i=0;i<batchSize;i++)
      updateCounts[i]=SUCCESS_NO_INFO;
    PreparedStatementImpl pstmt=null;
    JSQLCallableStatement jcallable=null;

    if(this instanceof PreparedStatementImpl){
      if(this instanceof JSQLCallableStatement)
        jcallable=(JSQLCallableStatement)this;
      else
        pstmt=(PreparedStatementImpl)this;
    }

    for(i=0;i<batchSize;i++){
      try{
        if(jcallable!=null){
          // For prepared and callable statements each batch entry is a parameter array swapped in
          // before execution. The last one stays bound afterwards.
          parameters=(ColumnValue[])batch.get(i);
          result=jcallable.execute();
        }
        else if(pstmt!=null){
          parameters=(ColumnValue[])batch.get(i);
          result=pstmt.execute();
        }
        else
          result=execute((String)batch.get(i));
        // A command that returns a result set aborts the batch. Only the i counts already run are
        // reported.
        if(result==true){
          int processed[]=new int[i];
          for(int j=0;j<i;j++)
            processed[j]=updateCounts[j];
          clearBatch();
          throw new BatchUpdateException("SELECT not permitted in batch",processed);
        }
        updateCounts[i]=getUpdateCount();
      }catch(JSQLException tre){
        int processed[]=new int[i];
        for(int j=0;j<i;j++)
          processed[j]=updateCounts[j];
        clearBatch();
        throw new BatchUpdateException(tre.toString(),tre.getSQLState(),tre.getErrorCode(),processed);
      }
    }
    clearBatch();
    return updateCounts;
  }

  /**
   * @return Value of connection.
   */
  public final Connection getConnection()throws JSQLException
  {
    return connection;
  }

  /**
   * Increase row arrays
   */
  private final void growRowArrays()
  {
    if(columnValueLengths==null){
      columnValueLengths=new int[ROW_ARRAY_GROWTH];
      columnOffsets=new int[ROW_ARRAY_GROWTH];
      columnNulls=new boolean[ROW_ARRAY_GROWTH];
      return;
    }
    int oldSize=columnValueLengths.length;
    int oldArray[]=columnValueLengths;
    // Growth is by 4096 entries, for example 4096 to 8192. Existing entries are copied over.
    columnValueLengths=new int[oldSize+ROW_ARRAY_GROWTH];
    int i;
    for(i=0;i<oldSize;i++)
      columnValueLengths[i]=oldArray[i];
    oldArray=columnOffsets;
    columnOffsets=new int[oldSize+ROW_ARRAY_GROWTH];
    for(i=0;i<oldSize;i++)
      columnOffsets[i]=oldArray[i];
    boolean oldBool[]=columnNulls;
    columnNulls=new boolean[oldSize+ROW_ARRAY_GROWTH];
    for(i=0;i<oldSize;i++)
      columnNulls[i]=oldBool[i];
  }

  /**
   * Build arrays containing index info for each column in each row,
   * growing the arrays as needed.
   * @param dataTerminated when true, the 4 bytes following each row are
   * indexed as an extra entry
   */
  public final void indexRowset(boolean dataTerminated) throws JSQLException
  {
    int column;
    int colSize;
    int columns;
    int entry=0;
    int sizePrefix;
    byte token;
    // Used in unicode mode to determine whether numbers of
    // leading length bytes were all 0xFF, in which case the column is null
    boolean allMaxBits;
    int offset;
    int currentColumn=0;
    if(columnInfo==null)
       throw new JSQLException(connection, this, "Statement::indexRowset no columns to index", true);
    if(columnValueLengths==null)
         this.growRowArrays();
    columns=columnInfo.columns.length;
    if((columnSizes==null)||(columnSizes.length<columns)){
      columnSizes=new int[columns];
      lengthBytes=new int[columns];
    }
    for(column=0;column<columns;column++){
      lengthBytes[column]=TypeMap.lengthBytesFor(columnInfo.columns[column].nativeType,unicode);
      if(TypeMap.hasSizePrefix(connection,columnInfo.columns[column].nativeType,unicode))
        columnSizes[column] = TypeMap.getColumnSize(columnInfo.columns[column].nativeType);
      else
        columnSizes[column] = 0;
    }

    // Entries run row after row: entry = row * columns + column, plus one extra entry per row when
    // dataTerminated. With 3 columns and dataTerminated, row 1 column 0 is entry 4.
    while(true){
        token=byteBuffer[this.readPos++];
        // stop at the first token that is not a row
        if(token!=-47){
          // The token that ends the rows is left unread for the next parser.
          this.readPos--;
          return;
        }
        for(currentColumn=0;currentColumn<columns;currentColumn++){
          int nativeType=columnInfo.columns[currentColumn].nativeType;
          if((nativeType==35)||(nativeType==34)||(nativeType==99)){
              if(byteBuffer[readPos++]==0){
                if(entry>=columnValueLengths.length)
                  this.growRowArrays();
                columnValueLengths[entry]=0;
                columnNulls[entry]=true;
                columnOffsets[entry++]=this.readPos;
                continue;
              }
              else{
                // skip the 24 byte blob prefix but dont advance column number
                this.readPos+=24;
              }
          }
          colSize=columnSizes[currentColumn];
          allMaxBits=true;
          sizePrefix=0;
          if(colSize==0){
            sizePrefix=lengthBytes[currentColumn];
            if(sizePrefix==1)
              colSize=byteBuffer[this.readPos++]&0xff;
            else{
              for(offset=0;offset<sizePrefix;offset++){
                if (byteBuffer[this.readPos]!=(byte)0xff){
                  allMaxBits=false;
                }
                colSize+=((byteBuffer[this.readPos++]&0xff)<<(offset*8));
              }
            }
          }
          if(entry>=columnValueLengths.length)
            this.growRowArrays();
          columnValueLengths[entry]=colSize;
          columnOffsets[entry]=this.readPos;
          columnNulls[entry]=false;
          if(!unicode)
            columnNulls[entry]=(colSize==0);
          else {
            if(sizePrefix==2){
              if(allMaxBits){
                columnNulls[entry]=true;
                colSize=0;
              }
            }
            else
              columnNulls[entry]=(colSize==0);
          }
          entry++;
          this.readPos+=colSize;
        }
        if(dataTerminated){
          if(entry>=columnValueLengths.length)
            this.growRowArrays();
          columnValueLengths[entry]=4;
          columnOffsets[entry++]=this.readPos;
          this.readPos+=4;
        }
    }
  }

  /**
   * Open a server side cursor and create the resultset.
   * The cursor is initially positioned before first row
   */
  protected final void openServerCursor(String sqlText) throws JSQLException
  {
    int opCode,transactType;
    cursorSql=sqlText;
    fromTable=null;
    // Each supported type and concurrency maps to the scroll and concurrency values passed to
    // sp_cursoropen. Anything else is rejected before anything is sent.
    switch(resultSetType){
      case ResultSet.TYPE_FORWARD_ONLY:
        transactType=4;
        break;
      case ResultSet.TYPE_SCROLL_INSENSITIVE:
        transactType=8;
        break;
      case ResultSet.TYPE_SCROLL_SENSITIVE:
        transactType=1;
        break;
      case 1006:
        transactType=2;
        break;
      default:
        throw new JSQLException(connection,this,"Invalid result set type specified:"+resultSetType,false);
    }

    switch(resultSetConcurrency){
      case ResultSet.CONCUR_READ_ONLY:
        opCode=1;
        break;
      case ResultSet.CONCUR_UPDATABLE:
        opCode=4;
        break;
      case 1009:
        opCode=2;
        break;
      case 1010:
        opCode=8;
        break;
      default:
        throw new JSQLException(connection,this,"Invalid result set concurrency specified:"+resultSetConcurrency,false);
    }
    
    
    // The row limit is set before the cursor opens and reset after, so only this cursor is
    // limited.
    if (maxRows>0) {
        setRowCount(maxRows);
    }

   JSQLCallableStatement jcs=(JSQLCallableStatement)connection.prepareCall("{call sp_cursoropen (?,?,?,?,?)}");
   jcs.registerOutParameter(1,Types.INTEGER);
   jcs.setString(2,sqlText);
   jcs.setInt(3,transactType);
   jcs.setInt(4,opCode);
   jcs.registerOutParameter(5,Types.INTEGER);
   jcs.execute();
   // output parameter 1 is the cursor handle, 5 the row count
   columnInfo=jcs.columnInfo;
   cursorId=jcs.getInt(1);
   cachedRowCount=jcs.getInt(5);
   resultSet=new QueryResultSet(this);
   currentRow=ROW_NONE;
   fetchState=ROW_BEFORE_FIRST;
    if (maxRows>0) {
        setRowCount(0);
    }
  }

  /**
   * Wrapper to build correct sp_cursorfetch
   * statement and to update the fetchstate
   */
  protected final void fetchServerRows(int fetchType,int row, int numRows)throws JSQLException
  {
    if(!serverCursor)
      throw new JSQLException(connection, this, "Not a server side cursor", false);
    if(cursorId==0)
        throw new JSQLException(connection, this, "Statement nas no cursor name FetchType:"+fetchType, true);
    int have=countRows();
    // The block size is limited to the known row count when there is one. With 30 rows, a request
    // for 100 asks for 30.
    if(numRows>have&&have>0)
        numRows=have;
    JSQLCallableStatement cursorfetch;
    cursorfetch=(JSQLCallableStatement)connection.prepareCall("{call sp_cursorfetch (?,?,?,?)}",resultSetType,resultSetConcurrency);
    cursorfetch.setInt(1,cursorId);
    cursorfetch.setInt(2,fetchType);
    cursorfetch.setInt(3,row);
    cursorfetch.setInt(4,numRows);
    if(queryTimeout>0)
      cursorfetch.setQueryTimeout(queryTimeout);
    if(!cursorfetch.execute())
      throw new JSQLException(connection,this,"ServerSide cursor: sp_cursorfetch - did not return a result set",true);
    // The rows are parsed directly from the helper statement's buffer, so its buffer, position and
    // length are adopted.
    byteBuffer=cursorfetch.byteBuffer;
    readPos=cursorfetch.readPos;
    dataLength=cursorfetch.dataLength;
    columnInfo=cursorfetch.columnInfo;
    currentRow=ROW_NONE;
    setupRowset(false);
    // fetch type 256 returns the cursor position and row count
    cursorfetch=(JSQLCallableStatement)connection.prepareCall("{call sp_cursorfetch (?,?,?,?)}");
    cursorfetch.setInt(1,cursorId);
    cursorfetch.setInt(2,256);
    cursorfetch.registerOutParameter(3,Types.INTEGER);
    cursorfetch.registerOutParameter(4,Types.INTEGER);
    cursorfetch.execute();
    int rowsReturned=cursorfetch.getInt(3);
    // The reported position is one based. It becomes the zero based first row of the buffer, or an
    // end marker when no row was returned.
    if(rowsReturned>=1)
      fetchState=rowsReturned-1;
    else if(row>=0)
      fetchState=ROW_AFTER_LAST;
    else
      fetchState=ROW_BEFORE_FIRST;
    cachedRowCount=cursorfetch.getInt(4);
    }

  /**
   * Compatibility code
   */
  protected final void fetchCursor(int fetchType,int row,int numrows)throws JSQLException
  {
    fetchServerRows(fetchType,row,numrows);
  }

  /**
   * Write the current parameter as text in the net buffer
   *@param param - the parameter to write.
   *@param paramIndex - the parameter number 0 based.
   */
  public void expandParameter(ColumnValue param,int paramIndex ) throws JSQLException
  {
    int ct=param.type;	  
    switch(ct){
      case Types.BIT:
        // For these scalar types valid set to true means null. BIT takes its value from eof.
        if(param.valid){
          writeChars(NULL_TEXT);
          return;
        }
        if(param.eof)
          writeChar('1');
        else
          writeChar('0');
        return;
      case Types.TINYINT:
      case Types.INTEGER:
        if(param.valid){
          writeChars(NULL_TEXT);
          return;
        }
        writeChars(new Integer(param.count).toString());
        return;
      case Types.BIGINT:
        if(param.valid){
          writeChars(NULL_TEXT);
          return;
        }
        writeChars(new Long(param.longValue).toString());
        return;
      // binary values leave the switch and are written as hex below
      case Types.LONGVARBINARY:
      {
        if(param.stream==null){
          writeChars(NULL_TEXT);
          return;
        }
        int byteCount=param.index;
        param.bytes=new byte[byteCount];
        int bytesRead=0;
        // Reads until exactly index bytes are in hand. An early end of stream is an error.
        while(bytesRead<byteCount)
        try{
          int count=param.stream.read(param.bytes,bytesRead,byteCount-bytesRead);
          if(count<0)
            throw new JSQLException(connection, this, "Premature end of binary stream, specified length was:"+byteCount,false);
          bytesRead+=count;
        }catch(IOException ix){
          throw new JSQLException(connection, this, ix.toString(),false);
        }
        // Leaves the switch so the bytes are written as hex below. BINARY uses param.bytes as set.
        // With no bytes, NULL_TEXT is written.
        break;
      }
      case Types.BINARY:
        break;
      case Types.LONGVARCHAR:
      {
        if(param.reader==null&&param.stream==null){
          writeChars(NULL_TEXT);
          return;
        }
        char chars[];
        chars=new char[param.index];
        int charsRead=0;
        if(param.reader!=null){
          int charCount=param.index;
          while(charsRead<charCount)
            try{
              int count=param.reader.read(chars,charsRead,param.index-charsRead);
              if(count<0){
                throw new JSQLException(connection, this, "Premature end of character stream, specified length was:"+param.index, false);
              }
              charsRead+=count;
            }catch(IOException ix){
              throw new JSQLException(connection, this, ix.toString(),false);
            }
        }
        else{
          int charCount=param.index;
          while(charsRead<charCount)
            try{
              // Without a reader, each stream byte becomes one character.
              chars[charsRead]=(char)param.stream.read();
              charsRead++;
            }catch(IOException ix){
              throw new JSQLException(connection, this, ix.toString(),false);
            }
        }
        // Falls through to the CHAR case, which writes the text read from the stream.
        param.stringValue=new String(chars);
      }
      // the text read from the stream is written like a string
      case Types.CHAR:
      case Types.VARCHAR:
      {
        if(param.stringValue==null){
          writeChars(NULL_TEXT);
          return;
        }
        // In unicode mode string literals get the N prefix.
        if(unicode) writeChar('N');
        String aStr=param.stringValue;
        writeChar('\'');
        if(aStr.indexOf('\'')<0 )
          writeChars(aStr);
        else
          writeChars(HexUtil.escapeQuotes(aStr));
        writeChar('\'');
        return;
      }
      case Types.DECIMAL:
        if(param.decimalValue==null){
          writeChars(NULL_TEXT);
          return;
        }
        writeChars(param.decimalValue.toString());
        return;
      case Types.FLOAT:
        if(param.valid){
          writeChars(NULL_TEXT);
          return;
        }
        writeChars(new Float(param.floatValue).toString());
        return;
      case Types.DOUBLE:
        if(param.valid){
          writeChars(NULL_TEXT);
          return;
        }
        writeChars(new Double(param.doubleValue).toString());
        return;
      case Types.DATE:
      {
        if(param.valid){
          writeChars(NULL_TEXT);
          return;
        }
        writeChar('\'');
        String sss=new Timestamp(param.bits).toString();
        // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.f. DATE writes 'yyyymmdd', TIME writes '
        // hh:mm:ss.f' and TIMESTAMP writes 'yyyymmdd hh:mm:ss.f'.
        writeChars(sss.substring(0,4));
        writeChars(sss.substring(5,7));
        writeChars(sss.substring(8,10));
        writeChar('\'');
        return;
      }
      case Types.TIME:
      {
        if(param.valid){
          writeChars(NULL_TEXT);
          return;
        }
        String sss=new Timestamp(param.bits).toString();
        writeChar('\'');
        writeChar(' ');
        writeChars(sss.substring(11,sss.length()));
        writeChar('\'');
        return;
      }
      case Types.TIMESTAMP:
      {
        if(param.valid){
          writeChars(NULL_TEXT);
          return;
        }
        String sss=new Timestamp(param.bits).toString();
        writeChar('\'');
        writeChars(sss.substring(0,4));
        writeChars(sss.substring(5,7));
        writeChars(sss.substring(8,10));
        writeChar(' ');
        writeChars(sss.substring(11,sss.length()));
        writeChar('\'');
        return;
      }
      default:
      {
        String Message="Cannot expand parameter to text, parameter type:"+ct+", 0 based param num:"+paramIndex;
        throw new JSQLException(connection,this,Message,true);
      }
    }
    // write the bytes of a binary parameter as hex
    if(param.bytes!=null){
      byte chunk[]=param.bytes;
      int clen=chunk.length;
      // Characters go straight into charBuffer past writeChars, so room is reserved first: two per
      // byte plus some for "0x". Bytes 12 34 give 0x1234.
      ensureCharCapacity((2*clen)+16);
      writeChars("0x");
      char hexChars[]=HexUtil.HEX_CHARS;
      for(int j=0;j<clen;j++){
        byte tmp=chunk[j];
        charBuffer[charWritePos++]=hexChars[(tmp&0xF0)>>4];
        charBuffer[charWritePos++]=hexChars[tmp&0xF];
      }
      return;
    }
    writeChars(NULL_TEXT);
  }
  
  
  /**
   * Write an sp_cursor call that updates, deletes or inserts the current row
   * with the update parameters as text, then send it
   */
  public final void sendCursorSetRow(boolean optimistic,boolean delete) throws JSQLException
  {
  	int rowNum;
  String cursorCall = "sp_cursor "+cursorId+", ";
  int optype;
  if(optimistic)
    optype=4;
  else if (delete)
    optype=34;
  else
    optype=33;
  cursorCall=cursorCall+optype;
  if (currentRow==ROW_NONE)
    rowNum=0;
  else
    rowNum=currentRow;
  // The cursor row is one based within the fetch buffer. With no current row, row 1 is sent.
  cursorCall=cursorCall+", "+(rowNum+1)+", ''";
  writeChars(cursorCall);
  // In cursor update mode we send a reference to the parameters of interest
  if (!delete){
    if (updateParameters==null)
      throw new JSQLException(connection,this,"no update parameters",false);
    int paramCount= updateParameters.length;
    for (int  jj=0;jj<paramCount;jj++){
      if (updateParameters[jj]==null)
        continue;
      // Columns with no parameter or with type 999 are left out. Each other column adds ", @name=
      // value".
      if (updateParameters [jj].type==999)
        continue;
        String SybString="";
        String columnName=this.columnInfo.columns[jj].name;
        this.writeChars(", @"+columnName+"= ");
        ColumnValue param=updateParameters[jj];
        switch (param.type) {
        case Types.BIT:
          if(param.eof)
            SybString="1";
          else
            SybString="0";
          break;
        case Types.TINYINT:
        case Types.INTEGER:
         SybString=""+param.count;
         break;
        case Types.BIGINT:
         SybString=""+param.longValue;
         break;
       case Types.BINARY:
         if(param.bytes==null){
           SybString="null";
           break;
         }
         SybString="0x";
         int i=0;
         int arrayLen=param.bytes.length;
         for(i=0;i<arrayLen;i++){
            byte currentByte=param.bytes[i];
            SybString+=HexUtil.HEX_CHARS[(currentByte&0xF0)>>4];
            SybString+=HexUtil.HEX_CHARS[currentByte&0xF];
         }
         break;
        case Types.NULL:
          SybString="null";
          break;
        case Types.CHAR:
          String text=param.stringValue;
          if(text!=null&&text.indexOf('\'')>=0)
            text=HexUtil.escapeQuotes(text);
          if(text==null)
            SybString="null";
          else
            SybString="'"+text+"'";
          break;
        case Types.DECIMAL:
          SybString=""+param.decimalValue;
          break;
        case Types.FLOAT:
          SybString+=param.floatValue;
          break;
        case Types.DOUBLE:
          SybString+=param.doubleValue;
          break;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
          String dd=new Timestamp(param.bits).toString();
          SybString="'"+dd.substring(0,4);
          SybString+=dd.substring(5,7);
          SybString+=dd.substring(8,10);
          if (dd.length()>10){
            SybString+=' ';
            SybString+=dd.substring (11,dd.length());
          }
          SybString+="'";
          break;
      default:
         throw new JSQLException(connection,this,"No mapping for type:"+param.type+" column:"+(jj+1),true);
        }
        this.writeChars(SybString);
    }
  }
  dispatchPacket((byte)1,queryTimeout,false);
  // Cleared after sending, so the next row update starts empty.
  this.updateParameters=null;
  packetBuffers[0].setToken((byte)-2);
  processPackets(connection,packetBuffers,1,serverCursor,"putRow",false);
  }
  
  /*
  ** Alternative to sendCursorSetRow. This sends sp_cursor as an RPC call
  ** with typed parameters.
  */
  public final void sendCursorCopyRow(StatementBase userStatement,boolean optimistic,boolean delete) throws JSQLException
  {
  int optype;
  // 9 is the length of "sp_cursor". It is written as a short in unicode mode and as a byte
  // otherwise.
  if(unicode)
    writeShort((short)9);
  else
    writeByte((byte)9);
  this.writeString("sp_cursor");
  writeByte((byte)0);
  writeByte((byte)0);
  // The cursor, position and values come from userStatement. This statement only carries the
  // request.
  this.writeIntParam(null,userStatement.cursorId,false,false);
  if(optimistic)
    optype=4;
  else if (delete)
    optype=34;
  else
    optype=33;
  this.writeIntParam(null,optype,false,false);
  int rowNum;
  if (userStatement.currentRow==ROW_NONE)
  rowNum=0;
  else
    rowNum=userStatement.currentRow;
  this.writeIntParam(null,rowNum+1,false,false);
  // The fourth argument is an empty nvarchar in unicode mode and a single space varchar otherwise.
  if(unicode) {
      writeNVarcharParam(null,"",false);
  }
  else{
      writeVarcharParam(null," ",false);
  }
  if (!delete){
    if (userStatement.updateParameters==null){
        // without parameters insert default values into the table named after FROM
        if (optimistic && userStatement.cursorSql!=null && userStatement.fromTable==null ) {
            // The table name is the word after an upper case "FROM ": "SELECT a FROM t1 WHERE x"
            // gives "t1". It is cached on userStatement.
            int aa = userStatement.cursorSql.indexOf("FROM ");
            if (aa>=0) {
               int bb = userStatement.cursorSql.indexOf(' ',aa+"FROM ".length());
               if (bb<0)
                bb=userStatement.cursorSql.length();
               userStatement.fromTable=userStatement.cursorSql.substring(aa+"FROM ".length(),bb);
            }
        }
        if (userStatement.fromTable==null)
          throw new JSQLException(connection,this,"No column parameter values to update row",true);
        else
            this.writeNVarcharParam(null,"INSERT "+userStatement.fromTable+" DEFAULT VALUES",false);
    }
    else{
      sendParams(userStatement.updateParameters,userStatement.columnInfo);
    }
  } 
  dispatchPacket((byte)3,queryTimeout,false);
  packetBuffers[0].setToken((byte)-2);
  processPackets(connection,packetBuffers,1,serverCursor,"putRow",false);
  }
  
  public final void sendParams(ColumnValue params[],ColumnArray columnArray) throws JSQLException
  {
  int paramCount=params.length;
  int column=0;
  String fullName;
  boolean dealtWithLongString=false;
  // Parameter index matches column index in columnArray, which supplies the name.
  for(column=0;column<paramCount;column++){
    if(params[column]==null)
          continue;
    fullName=null;
    if(columnArray!=null){
        fullName=columnArray.columns[column].name;
    }
      ColumnValue param=params[column];
  		switch(param.type){
  			case -96:
  			case Types.CHAR:
        case Types.VARCHAR:
          if(unicode){
            // Strings over 4000 characters are written with writeNCharParam.
            if(param.stringValue!=null&&param.stringValue.length()>4000){
              this.writeNCharParam(fullName,param.stringValue,param.isNull);
              break;
            }
           this.writeNVarcharParam(fullName,param.stringValue,param.isNull);
            break;
          }
    		  this.writeVarcharParam(fullName,param.stringValue,param.isNull);
    	    break;
  			case Types.BIT:
          case Types.BOOLEAN:
    			if(param.eof)
            this.writeIntParam(fullName,1,param.valid,param.isNull);
    			else
            this.writeIntParam(fullName,0,param.valid,param.isNull);
    			break;
          case Types.TINYINT:
  			case Types.INTEGER:
  			  this.writeIntParam(fullName,param.count,param.valid,param.isNull);
  			  break;
  			case Types.BIGINT:
          // A non-null BIGINT is sent as nvarchar text.
          if(param.valid)
            this.writeIntParam(fullName,0,true,param.isNull);
          else
    		   this.writeNVarcharParam(fullName,""+param.longValue,param.isNull);
    		   break;
          case Types.LONGVARBINARY:
            this.writeBinaryParam(fullName,param.stream,param.index,34,param.isNull);
            break;
          case Types.VARBINARY:
          case Types.BINARY:
            this.writeBytesParam(fullName,param.bytes,param.isNull,unicode);
            break;
          case Types.LONGVARCHAR:
          if(param.stream!=null){
            int writeType=99;
            if(param.hasStream)
              writeType=35;
            this.writeBinaryParam(fullName,param.stream,param.index,writeType,param.isNull);
            break;
          }
          this.writeCharStreamParam(fullName,param.reader,param.index,99,param.isNull,dealtWithLongString);
          // Every char stream after the first is written with dealtWithLongString true.
          dealtWithLongString=true;
    		  break;
				case Types.NULL:
          this.writeNVarcharParam(fullName,null,param.isNull);
          break;
  			case Types.DECIMAL:
  		    this.writeDecimalParam(fullName,param.decimalValue,param.scale,param.isNull);
  		    break;
  			case Types.FLOAT:
  			  // The float goes through its decimal text, so 0.1f is sent as 0.1 rather than
  			  // 0.10000000149011612.
  			  Float flo=new Float(param.floatValue);
          Double dbl=new Double(flo.toString());
  			  this.writeFloatParam(fullName,dbl.doubleValue(),param.valid,param.isNull);
  			  break;
  			case Types.DOUBLE:
            this.writeFloatParam(fullName,param.doubleValue,param.valid,param.isNull);
            break;
  			case Types.DATE:
  			case Types.TIME:
  			case Types.TIMESTAMP:
  			  this.writeDateTimeParam(fullName,param.bits,param.calendar,param.valid,param.isNull);
  			  break;
  			case 999:
				  break;
        default:
				 String emsg="SendParams::No RPC mapping for type:"+param.type+" column:"+(column+1);
				 throw new JSQLException(connection,this,emsg,true);
			}
	} //for
  }

  /**
   * Close cursor and reset to zero
   */
   protected final void closeCursor() throws JSQLException
  {
	  if(cursorId==0)
	    return;
	  // With the connection closed nothing is sent, and cursorId is left as is.
	  if(connection.isClosed())
	    return;
      this.writeChars("sp_cursorclose "+cursorId);
      dispatchPacket((byte)1,queryTimeout,false);
      packetBuffers[0].setToken((byte)-2);
      processPackets(connection,packetBuffers,1,serverCursor,"closeCursor",false);
      // cursorId is reset only after the server reply has been processed.
      cursorId=0;
      return;
  }
   protected final void setRowCount(int numRows) throws JSQLException
   {
       this.writeChars("SET ROWCOUNT "+numRows);
       // Sent with no timeout.
       dispatchPacket((byte)1,0,false);
       packetBuffers[0].setToken((byte)-3);
       processPackets(connection,packetBuffers,1,false,"SET ROWCOUNT",false);
   }
}
