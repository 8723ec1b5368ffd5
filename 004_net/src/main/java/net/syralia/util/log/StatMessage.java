/*
 * Holds one statistics event as typed slots (nine strings, nine ints, one float, one long, one
 * date) plus ids, and can be built in two ways: from an event id and a loosely typed value list,
 * or from every field at once. In the list path, format reads the type, subtype and class factory
 * from the first three entries, sorts the rest into slots by runtime type, and then takes the
 * cluster and server ids from PropertiesManager. toString returns only the text set through
 * setText, which starts empty. getName exposes the numeric database id as a string.
 */
package net.syralia.util.log;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.syralia.util.PropertiesManager;
import net.syralia.util.db.IdbObj;

public class StatMessage implements LogMessage, IdbObj
{
	/**
	 * These caps limit how many values of each type format keeps; once a cap is reached, further
	 * values of that type in the list are silently dropped. The arrays in format are sized to
	 * match these caps.
	 */
	public static final int MAXINTVALUES = 9;
	public static final int MAXSTRINGVALUES = 9;
	public static final int MAXFLOATVALUES = 1;
	public static final int MAXLONGVALUES = 1;
	public static final int MAXDATEVALUES = 1;

    // Fields
    protected int dbId = 0;
	/**
	 * The list constructor never sets time, so it stays null unless it is passed to the full
	 * constructor or set with setTime.
	 */
	protected Date	time = null;
	protected int  type = 0;
	protected String evtId = null;
	protected int     subType = 0;
	protected String valueStr = null;
	protected String    valueStr2 = null;
	protected String    valueStr3 = null;
	protected String    valueStr4 = null;
	protected String    valueStr5 = null;
	protected String    valueStr6 = null;
	protected String    valueStr7 = null;
	protected String    valueStr8 = null;
	protected String    valueStr9 = null;
	protected int     valueInt = 0;
	protected int     valueInt2 = 0;
	protected int     valueInt3 = 0;
	protected int     valueInt4 = 0;
    protected int     valueInt5 = 0;
	protected int     valueInt6 = 0;
	protected int     valueInt7 = 0;
	protected int     valueInt8 = 0;
	protected int     valueInt9 = 0;
	protected float   valueFloat = 0;
	protected long  valueLong = 0;
	protected Date	    valueDate = null;
	/**
	 * The full constructor turns null into "" and trims the value, while setClassFactory and
	 * format store the value as given.
	 */
	protected String  classFactory = null;
	protected String clusterId = null;
	protected String  serverId = null;

    // Initialization. 
    /**
     * Builds the message from an event id and a list of values.
     */
	public StatMessage(String id, List m) 
 	{
        // dbId stays 0 on this path, so getName returns "0".
        setEvtId(id);
        // Format the message info
		format(m);  
	}
	
	/**
	 * Copies each argument straight into its field, except classFactory, and does no range checks.
	 * The parameters run float, then Date, then long, which differs from the field order.
	 */
	public StatMessage( int dbId, Date time, String evtId, 
                        int type, int subtype, 
                        String valueStr, 
                        String valueStr2, String valueStr3, 
                        String valueStr4, String valueStr5, String valueStr6,
						String valueStr7, String valueStr8, String valueStr9,   						
                        int valueInt, int valueInt2, int valueInt3, 
                        int valueInt4, int valueInt5, int valueInt6, 
                        int valueInt7, int valueInt8, int valueInt9, 
                        float valueFloat , Date valueDate, long valueLong,
                        String classFactory,String clusterId,String serverId)
    { 
    	this.dbId = dbId;
        this.time = time;
        this.evtId = evtId;
		this.type = type;
        this.subType = subtype;
		
		this.valueStr = valueStr;
		this.valueStr2 = valueStr2;
		this.valueStr3 = valueStr3;
		this.valueStr4 = valueStr4;
		this.valueStr5 = valueStr5;
		this.valueStr6 = valueStr6;
		this.valueStr7 = valueStr7;
		this.valueStr8 = valueStr8;
		this.valueStr9 = valueStr9;
		
		this.valueInt = valueInt;
		this.valueInt2 = valueInt2;
		this.valueInt3 = valueInt3;
		this.valueInt4 = valueInt4;
		this.valueInt5 = valueInt5;
		this.valueInt6 = valueInt6;
		this.valueInt7 = valueInt7;
		this.valueInt8 = valueInt8;
		this.valueInt9 = valueInt9;
		
		this.valueFloat = valueFloat;
		this.valueLong = valueLong;
		this.valueDate = valueDate;
		// Example: "  ABC " becomes "ABC" and null becomes "", so getClassFactory returns no null
		// after this constructor unless setClassFactory is called later.
		this.classFactory = (classFactory == null) ? "" : classFactory.trim();
		this.clusterId = clusterId;
		this.serverId = serverId;
    }

	public  int        getId()    { return dbId; }
	/**
	 * This is the only writer of text, so toString returns "" until it is called; neither
	 * constructor sets it.
	 */
	public  void       setText(String m) { this.text = m; }
	public  Date       getTime()         { return time; }
	public  String     getEvtId()        { return evtId; }
	public  int        getType()         { return type; }
	public  int        getSubType()      { return subType; }
	public  String     getValueStr()     { return valueStr; }
	public  int        getValueInt()     { return valueInt; }
	public  String     getValueStr2()    { return valueStr2; }
	public  String     getValueStr3()    { return valueStr3; }
	public  String     getValueStr4()    { return valueStr4; }
	public  int        getValueInt2()    { return valueInt2; }
	public  int        getValueInt3()    { return valueInt3; }
	public  float      getValueFloat()   { return valueFloat; }
	public  long       getValueLong()    { return valueLong; }
	public  String     getClassFactory() { return classFactory; }
	public  String     getClusterId()    { return clusterId; }
	public  String     getServerId()     { return serverId; }

	public  void       setTime(Date m)             { this.time = m; }
	public  void       setEvtId(String m)        { this.evtId = m; }
	public  void       setType(int m)         { this.type = m; }
	public  void       setSubType(int m)      { this.subType = m; }
	public  void       setValueStr(String m)     { this.valueStr = m; }
	public  void       setValueInt(int m)     { this.valueInt = m; }
	public  void       setValueStr2(String m)    { this.valueStr2 = m; }
	public  void       setValueStr3(String m)    { this.valueStr3 = m; }
	public  void       setValueInt2(int m)    { this.valueInt2 = m; }
	public  void       setValueInt3(int m)    { this.valueInt3 = m; }
	public  void       setValueFloat(float m)   { this.valueFloat = m; }
	public  void       setValueLong(long m)    { this.valueLong = m; }
	public  void       setClassFactory(String m) { this.classFactory = m; }
	public  void       setClusterId(String m)    { this.clusterId = m; }
	public  void       setServerId(String m)     { this.serverId = m; }


	/*
	 * Overrides methods in the super-class.
	 */
	public String toString() { return text; }
	
	// Format the type and the parameters
	private String text = "";
	/**
	 * Traced example: [3, 7, "F", "a", 5, 2.5f, "b", 10L, 6] gives type 3, subType 7, classFactory
	 * "F", valueStr "a", valueStr2 "b", valueInt 5, valueInt2 6, valueFloat 2.5 and valueLong 10.
	 * It leaves the other strings as "", the other ints as 0 and valueDate as null.
	 */
	private void format(List m)
	{
        int valiIx = 0;
        // This array must hold at least MAXINTVALUES entries, because the loop bounds use the
        // constant and the setters below read indices 0 to 8. The same holds for vals with
        // MAXSTRINGVALUES.
        int[] vali = new int[9];
        int valsIx = 0;
        String[] vals = new String[9];
        int valfIx = 0;
        float[] valf = new float[1];
        int vallIx = 0;
        long[] vall = new long[1];
		int valdIx = 0;
        // The date slot has no default loop, so valueDate ends up null when the list holds no
        // Date.
        Date[] vald = new Date[1];
        Object o = null;

        // Set defaults
        for (int i = 0; i < MAXINTVALUES; i++)
            vali[i] = 0;
        for (int i = 0; i < MAXSTRINGVALUES; i++)
            vals[i] = "";
        for (int i = 0; i < MAXFLOATVALUES; i++)
            valf[i] = 0;
        for (int i = 0; i < MAXLONGVALUES; i++)
            vall[i] = 0;
		
		// A null list throws NullPointerException here.
		Iterator iter = m.iterator();

		// Each of the first three entries is consumed whatever its type. An Integer in third place
		// is passed to getString, yields "", and is not added to the int slots. With fewer than
		// three entries, the remaining header fields keep their defaults (0, 0 and a null
		// classFactory).
		if ( iter.hasNext() )
            this.setType( getInt( iter.next() ) );
		if ( iter.hasNext() )
            this.setSubType( getInt( iter.next() ) );
		if ( iter.hasNext() )
			this.setClassFactory(getString( iter.next() ));

        // Get the values but partition them as we go
        while( iter.hasNext() ) {
            o = iter.next();
            // These are exact type checks: a Long is not counted as an Integer. Short, Double or
            // any other type, including null, falls through every branch and is ignored.
            if( o instanceof Integer ) {
                if( valiIx < MAXINTVALUES ) 
                    vali[valiIx++] = ((Integer)o).intValue();
            } else if( o instanceof String ) {
                if( valsIx < MAXSTRINGVALUES )
                    vals[valsIx++] = (String)o;
            } else if( o instanceof Float ) {
                if( valfIx < MAXFLOATVALUES )
                    valf[valfIx++] = ((Float)o).floatValue();
            } else if( o instanceof Long ) {
                if( vallIx < MAXLONGVALUES )
                    vall[vallIx++] = ((Long)o).longValue();
            } else if( o instanceof Date ) {
				if (valdIx < MAXDATEVALUES)
					vald[valdIx++] = (Date)o;            
			}
        }

		// Set all the values from the lists
		this.setValueInt(vali[0]);
		this.setValueInt2(vali[1]);
		this.setValueInt3(vali[2]);
		this.setValueInt4(vali[3]);
		this.setValueInt5(vali[4]);
		this.setValueInt6(vali[5]);
		this.setValueInt7(vali[6]);
		this.setValueInt8(vali[7]);
		this.setValueInt9(vali[8]);
		
		this.setValueStr(vals[0]);
		this.setValueStr2(vals[1]);
		this.setValueStr3(vals[2]);
		this.setValueStr4(vals[3]);
		this.setValueStr5(vals[4]);
		this.setValueStr6(vals[5]);
		this.setValueStr7(vals[6]);
		this.setValueStr8(vals[7]);
		this.setValueStr9(vals[8]);

		this.setValueFloat(valf[0]);
		this.setValueLong(vall[0]);
		this.setValueDate(vald[0]);
		
		// These ids are set on every list-built message from the process-wide properties; the full
		// constructor takes them from its arguments instead.
		this.clusterId = PropertiesManager.getInstance().getProperty("server.cluster.id");
		this.serverId = PropertiesManager.getInstance().getProperty("server.name");
	}
	
	/** Force the object to be an Integer and return the value. If it isn't then return 0. */
	private int getInt(Object i)
	{
		try {
		    // A non-Integer raises ClassCastException, which is caught, so the method returns 0;
		    // for example, the String "5" gives 0, not 5.
		    return ( (Integer) i ).intValue();		
		}
		catch ( ClassCastException e ) {
		}
		return 0;
	}

	/** Force the object to be a String and return the value. If it isn't then return "". */
	private String getString(Object s)
	{
		try {
		    // A null passes the cast and is returned as null; only a non-String object reaches the
		    // catch and gives "".
		    return (String) s;		
		}
		catch ( ClassCastException e ) {
		}
		return "";
	}
	/* (non-Javadoc)
	 * @see net.syralia.util.db.IdbObj#getName()
	 */
	public String getName() {
		// Example: dbId 42 gives "42".
		return "" + dbId;
	}

	/**
	 * @return Returns the valueInt4.
	 */
	public int getValueInt4() {
		return valueInt4;
	}
	
	/**
	 * @param valueInt4 The valueInt4 to set.
	 */
	public void setValueInt4(int valueInt4) {
		this.valueInt4 = valueInt4;
	}

	
	/**
	 * @param valueStr4 The valueStr4 to set.
	 */
	public void setValueStr4(String valueStr4) {
		this.valueStr4 = valueStr4;
	}

	
	/**
	 * @return Returns the valueInt5.
	 */
	public int getValueInt5() {
		return valueInt5;
	}
	/**
	 * @param valueInt5 The valueInt5 to set.
	 */
	public void setValueInt5(int valueInt5) {
		this.valueInt5 = valueInt5;
	}
	/**
	 * @return Returns the valueDate.
	 */
	public Date getValueDate() {
		return valueDate;
	}
	/**
	 * @param valueDate The valueDate to set.
	 */
	public void setValueDate(Date valueDate) {
		this.valueDate = valueDate;
	}
	/**
	 * @return Returns the valueInt6.
	 */
	public int getValueInt6() {
		return valueInt6;
	}
	/**
	 * @param valueInt6 The valueInt6 to set.
	 */
	public void setValueInt6(int valueInt6) {
		this.valueInt6 = valueInt6;
	}
	/**
	 * @return Returns the valueInt7.
	 */
	public int getValueInt7() {
		return valueInt7;
	}
	/**
	 * @param valueInt7 The valueInt7 to set.
	 */
	public void setValueInt7(int valueInt7) {
		this.valueInt7 = valueInt7;
	}
	/**
	 * @return Returns the valueStr5.
	 */
	public String getValueStr5() {
		return valueStr5;
	}
	/**
	 * @param valueStr5 The valueStr5 to set.
	 */
	public void setValueStr5(String valueStr5) {
		this.valueStr5 = valueStr5;
	}
	/**
	 * @return Returns the valueStr6.
	 */
	public String getValueStr6() {
		return valueStr6;
	}
	/**
	 * @param valueStr6 The valueStr6 to set.
	 */
	public void setValueStr6(String valueStr6) {
		this.valueStr6 = valueStr6;
	}
	/**
	 * @return Returns the valueStr7.
	 */
	public String getValueStr7() {
		return valueStr7;
	}
	/**
	 * @param valueStr7 The valueStr7 to set.
	 */
	public void setValueStr7(String valueStr7) {
		this.valueStr7 = valueStr7;
	}
	/**
	 * @return Returns the valueStr8.
	 */
	public String getValueStr8() {
		return valueStr8;
	}
	/**
	 * @param valueStr8 The valueStr8 to set.
	 */
	public void setValueStr8(String valueStr8) {
		this.valueStr8 = valueStr8;
	}
	/**
	 * @return Returns the valueStr9.
	 */
	public String getValueStr9() {
		return valueStr9;
	}
	/**
	 * @param valueStr9 The valueStr9 to set.
	 */
	public void setValueStr9(String valueStr9) {
		this.valueStr9 = valueStr9;
	}
	/**
	 * @return Returns the valueInt8.
	 */
	public int getValueInt8() {
		return valueInt8;
	}
	/**
	 * @param valueInt8 The valueInt8 to set.
	 */
	public void setValueInt8(int valueInt8) {
		this.valueInt8 = valueInt8;
	}
	/**
	 * @return Returns the valueInt9.
	 */
	public int getValueInt9() {
		return valueInt9;
	}
	/**
	 * @param valueInt9 The valueInt9 to set.
	 */
	public void setValueInt9(int valueInt9) {
		this.valueInt9 = valueInt9;
	}
}
