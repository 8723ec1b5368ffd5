/*
 * Reflection and SQL helpers for mapping bean-style objects to database columns. An element name
 * becomes a getter and setter name, and the getter's return type fixes the element's Java type.
 * Values read from JDBC are converted to that type before the setter is invoked. Type names given
 * as strings such as "int" or "java.lang.String" map to column DDL for the DBMS reported by
 * DB.getDBMSType and to java.sql.Types codes. Descriptor helpers find the table that owns an
 * element and follow parent-class links to build a class hierarchy. All methods are static and
 * share no state.
 */
package net.syralia.util.db;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;

public class PMUtils
{
	
	/**
	 * Capitalizes only the first character: 'name' gives 'getName' and 'x' gives 'getX'. An empty
	 * name throws from charAt(0), and a null name throws NullPointerException.
	 */
	public static String getGetter( String elementName )
	{
	  String gettername = "get" + Character.toUpperCase(elementName.charAt(0));
	  if( elementName.length() > 1 )
	  {
		gettername += elementName.substring(1);
	  }
	  
	  return gettername;
	}
	
	public static  String getSetter( String elementName )
	{
	  // Same rule with the set prefix, e.g. 'id' gives 'setId'.
	  String setterName = "set" + Character.toUpperCase(elementName.charAt(0));
	  if( elementName.length() > 1 )
	  {
		setterName += elementName.substring(1);
	  }  
	  
	  return setterName;
	}
	
	/**
	 * Matches by name alone among public methods, inherited ones included. With overloads,
	 * whichever comes first in the getMethods array is returned; null when nothing matches.
	 */
	public static  Method getMethod( Class baseClass, String methodName )
	{
	  
	  try
	  {
		Method[] methods = baseClass.getMethods();
		for( int i = 0; i < methods.length; i++)
		{
		  if( methods[i].getName().equals(methodName) )
		  {
			return methods[i];
		  }
		}
	  }
	  catch( Exception e)
	  {
		/** ok */
	  }
	  
	  return null;
	}
	
	
	/**
	 * The element type comes from the getter's return type, so an element that has only a setter
	 * yields null.
	 */
	public static Class getElementClass( Class baseClass, String elementName )
	{
	  Method method = getMethod(baseClass, getGetter(elementName) );
	
	  if( method != null )
	  {
		return method.getReturnType();
	  }
	  
	  return null;
	}
	
	
	/**
	 * Accepts primitives and exactly String, java.util.Date and Blob; subclasses such as
	 * java.sql.Timestamp fail the equals checks.
	 */
	public static boolean isSupported( Class elementClass )
	{
	  if( elementClass.isPrimitive() )
	  {
		return true;
	  }
	  
	  
	  if( elementClass.equals( String.class ) )
	  {
	    return true;
	  }
	  
	  if( elementClass.equals( Date.class ) )
	  {
	    return true;
	  }
	  
	  if( elementClass.equals( Blob.class ) )
	  {
		return true;
	  }
		
	  
	  return false;
	}
	
	
	/**
	 * Linear search returning the first element with that name, or null; every entry must be a
	 * PCElement or the cast throws.
	 */
	public static PCElement getPCE( ArrayList pcElements, String elementName )
	{
	  for( int i = 0; i < pcElements.size(); i++ )
	  {
		PCElement pce = (PCElement) pcElements.get(i);
		if( pce.getName().equals(elementName) )
		{
		  return pce;
		}
	  }
	  
	  return null;	
	}
	
	
	/**
	 * Compares class names as strings. Identical names pass, a mismatch involving String or
	 * java.util.Date fails, and any other mismatch passes: ('int','long') gives true, while
	 * ('int','java.lang.String') gives false.
	 */
	public static boolean validTypeConversion( String class1, String class2 )
	{
	
	  if( class1.equals(class2) )
	  {
		return true;
	  }
	  
	  if( (class1.equals(class2) == false) &&
		  ( class1.equals("java.lang.String") || 
			class2.equals("java.lang.String") ||
			class1.equals("java.util.Date") ||
			class2.equals("java.util.Date") ) )
	  {
		return false;
	  }
	  
	  return true;
	}
	
	
	public static Object getElement( Object object, String elementName )
	{
	  try
	  {
		// A missing getter makes getMethod return null, so invoke fails. That failure, like any
		// thrown by the getter, is rethrown as a RuntimeException naming the element and class but
		// carrying no cause.
		return getMethod( object.getClass(),
					  getGetter( elementName ) ).invoke( object,
														 (Object[]) null   );
	  }
	  catch( Exception e )
	  {
		throw new RuntimeException( "Unable to get value for element "
									+ elementName
									+ " from an instance of class "
									+ object.getClass().getName() );
	  }
	
	}
	
	
	public static void setElement( Object object, String elementName, Object value )
	{
	  try
	  {
	    // The setter is looked up with the getter's return type as its parameter, so the two must
	    // agree or getMethod throws NoSuchMethodException, which is wrapped below.
	    Class[] args = { getElementClass( object.getClass(), elementName ) };
	    Method method = object.getClass().getMethod( getSetter(elementName),
	    											 args               );
	    Object[] params = { value };
	    
	    // A BigDecimal or Integer is narrowed to its low 8 bits, so Integer 300 becomes 44. Any
	    // other value is cast to Short, and non-Short values fail with ClassCastException.
	    if( args[0] == byte.class )
	    {
	      if( params[0] instanceof BigDecimal )
	      {
	    	params[0] = new Byte( ((BigDecimal)value).byteValue() );
	      }
	      else if( params[0] instanceof Integer )
	      {
	    	params[0] = new Byte( ((Integer)value).byteValue() );
	      }
	      else
	      {
	    	params[0] = new Byte( ((Short)value).byteValue() );
	      }
	    }
	    
	    if( args[0] == long.class )
	    {
	      // Any Number is accepted here, e.g. a BigDecimal 12 becomes 12L.
	      params[0] = new Long( ((Number)value).longValue() );
	    }
	    
	    if( args[0] == float.class )
	    {
	      // Only a Double is accepted for float; any other value fails the cast.
	      params[0] = new Float( ((Double)value).floatValue() );
	    }
	    
	    // Blob values are copied into a ByteArrayBlob whether they arrive as byte[] or as a driver
	    // Blob, so all bytes are read into memory at this point.
	    if( args[0] == Blob.class )
	    {
	      if( value instanceof byte[] )
	      {
	    	params[0] = new ByteArrayBlob((byte[]) value);
	      }
	      else if( value instanceof Blob )
	      {
		    params[0] = new ByteArrayBlob((Blob) value);  
	      }
	    }
	    
	    // Values of other types, e.g. an Integer for an int setter, are passed unchanged and
	    // unboxed by reflection.
	    method.invoke( object, params );
	  }
	  catch( Exception e )
	  {
	  	throw new RuntimeException( "Unable to set value for element "
						  			+ elementName
						  			+ " to an instance of class "
						  			+ object.getClass().getName() ); 
	  }	  
	}
	
	
	/**
	 * Maps a Java type name to column DDL for the current DBMS. For example, "long" gives NUMBER
	 * (38) on Oracle and BIGINT on the others, and float and double share one column type per
	 * DBMS. An unknown name, or a DBMS type that matches no branch, throws
	 * IllegalArgumentException.
	 */
	public static String dbType( String type )
	{
	  // MS SQL Server
	  if( DB.getDBMSType() == DB.MS_SQL   )
	  {
	    if( type.equals("java.lang.String")  ) return "VARCHAR (512) COLLATE SQL_Latin1_General_CP1_CS_AS";
	    if( type.equals("java.util.Date")    ) return "DATETIME";
		if( type.equals("java.sql.Blob")     ) return "IMAGE";
	    if( type.equals("byte")    ) return "TINYINT";
	    if( type.equals("short")    ) return "SMALLINT";
	    if( type.equals("int")      ) return "INT";
	    if( type.equals("long")     ) return "BIGINT";
	    if( type.equals("boolean")  ) return "BIT";
	    if( type.equals("float")    ) return "FLOAT(53)";
		if( type.equals("double")   ) return "FLOAT(53)";
	  }
	  
	  // Oracle
	  if( DB.getDBMSType() == DB.ORACLE    )
	  {
	    if( type.equals("java.lang.String")  ) return "VARCHAR (512)";
	    if( type.equals("java.util.Date")    ) return "DATE";
		if( type.equals("java.sql.Blob")     ) return "BLOB";
	    if( type.equals("byte")    ) return "SMALLINT";
	    if( type.equals("short")    ) return "SMALLINT";
	    if( type.equals("int")      ) return "INT";
	    if( type.equals("long")     ) return "NUMBER (38)";
	    if( type.equals("boolean")  ) return "SMALLINT";
	    if( type.equals("float")    ) return "FLOAT";
		if( type.equals("double")   ) return "FLOAT";
	  }
	  
	  // PostgreSQL
	  if( DB.getDBMSType() == DB.POSTGRESQL  )
	  {
	    if( type.equals("java.lang.String")  ) return "VARCHAR (512)";
	    if( type.equals("java.util.Date")    ) return "TIMESTAMP";
		if( type.equals("java.sql.Blob")     ) return "BYTEA";
		if( type.equals("byte")    ) return "SMALLINT";
	    if( type.equals("short")    ) return "SMALLINT";
	    if( type.equals("int")      ) return "INT";
	    if( type.equals("long")     ) return "BIGINT";
	    if( type.equals("boolean")  ) return "SMALLINT";
	    if( type.equals("float")    ) return "DOUBLE PRECISION";
		if( type.equals("double")   ) return "DOUBLE PRECISION";
	  }
	  
	  // embedded database
	  if( DB.getDBMSType() == 4  )
	  {
	    if( type.equals("java.lang.String")  ) return "VARCHAR (512)";
	    if( type.equals("java.util.Date")    ) return "TIMESTAMP";
	    if( type.equals("java.sql.Blob")     ) return "BLOB";
	    if( type.equals("byte")    ) return "SMALLINT";
	    if( type.equals("short")    ) return "SMALLINT";
	    if( type.equals("int")      ) return "INT";
	    if( type.equals("long")     ) return "BIGINT";
	    if( type.equals("boolean")  ) return "SMALLINT";
	    if( type.equals("float")    ) return "DOUBLE PRECISION";
		if( type.equals("double")   ) return "DOUBLE PRECISION";
	  }
	  
	  throw new IllegalArgumentException("Illegal type "+ type );
	}
	
	
	/**
	 * Independent of the DBMS; float maps to Types.DOUBLE, the same code as double.
	 */
	public static int getSqlType( String type )
	{
	  if( type.equals("java.lang.String")  ) return Types.VARCHAR;
	  if( type.equals("java.util.Date")    ) return Types.TIMESTAMP;
	  if( type.equals("java.sql.Blob")     ) return Types.BLOB;
	  if( type.equals("int")      ) return Types.INTEGER;
	  if( type.equals("byte")     ) return Types.TINYINT;
	  if( type.equals("short")    ) return Types.SMALLINT;
	  if( type.equals("long")     ) return Types.BIGINT;
	  if( type.equals("boolean")  ) return Types.BIT;
	  if( type.equals("float")    ) return Types.DOUBLE;
	  if( type.equals("double")   ) return Types.DOUBLE; 
	  
	  throw new IllegalArgumentException( "Illegal type code " + type );
	}
	
	
	public static String genQuotedElements( ArrayList pcElements )
	{
  	  // Elements a and b give "a", "b" on PostgreSQL or [a], [b] on MS SQL Server; an empty list
  	  // gives an empty string.
  	  String retval = "";
  	  
  	  for( int i = 0; i < pcElements.size(); i++ )
  	  {
  		if( i > 0 )
  		{
  		  retval += ", ";
  		}
  		
  	    PCElement pce = (PCElement) pcElements.get(i);
  	    retval +=  quoteColumn(pce.getName());
  	  }
  	  
  	  return retval;
	}
	
	
	/**
	 * Brackets for MS SQL Server, double quotes for the other three branches, so 'id' gives [id]
	 * or "id"; the name is inserted as given.
	 */
	public static String quoteColumn( String columnName )
	{
	  // MS SQL Server
	  if( DB.getDBMSType() == DB.MS_SQL )
	  {
	    return "[" + columnName + "]";
	  }
	  
	  // Oracle, PostgreSQL, embedded database
	  if( (DB.getDBMSType() == DB.ORACLE)     ||
		  (DB.getDBMSType() == DB.POSTGRESQL) ||
		  (DB.getDBMSType() == 4) )
	  {
		return "\"" + columnName + "\"";
	  }
	 
	  throw new IllegalArgumentException("Illegal DB type ");
	}
	
	
	/**
	 * Returns the table of the first descriptor whose elements include the name, or null.
	 */
	public static String getTableName( String element, ArrayList descriptors )
	{
	  
	  for( int i = 0; i < descriptors.size(); i++ )
	  {
	  	PCDescriptor descriptor = (PCDescriptor) descriptors.get(i); 
		ArrayList elements = descriptor.getElements();
		for( int e = 0; e < elements.size(); e++ )
		{
		  PCElement pce = (PCElement) elements.get(e);
		  if( element.equals( pce.getName() ) )
		  {
			return descriptor.getTable(); 
		  }
		}
	  }
	  
	  return null;
	}
	
	
	/**
	 * Like getTableName, but returns table.column with only the column quoted: table T and element
	 * id give T.[id] on MS SQL Server. The outer loop stops at the first match.
	 */
	public static String getFullElementName( String element, ArrayList descriptors )
	{
	  String retval = null;
	  
	  for( int i = 0; (i < descriptors.size()) && (retval == null); i++ )
	  {
	  	PCDescriptor descriptor = (PCDescriptor) descriptors.get(i); 
		ArrayList elements = descriptor.getElements();
		for( int e = 0; e < elements.size(); e++ )
		{
		  PCElement pce = (PCElement) elements.get(e);
		  if( element.equals( pce.getName() ) )
		  {
			retval = descriptor.getTable() + "." + quoteColumn( element ); 
			break;
		  }
		}
	  }
	  
	  return retval;
	}
	
	
	public static PCDescriptor getParent( PCDescriptor descriptor, 
										  PCDescriptorTable descriptors )
	{
	  
	  // A root descriptor has no parent class. Otherwise the result is whatever the table holds
	  // for that class, which may itself be null.
	  if( descriptor.getParentClass() == null )
	  {
	  	return null;
	  }
	  
	  PCDescriptor parent = descriptors.getDescriptor( descriptor.getParentClass());
	  
	  return parent;
	}
	

	/**
	 * Recurses up to the topmost ancestor first, so the list runs from the root down to the given
	 * descriptor: for C whose parent is B whose parent is A, the result is [A, B, C].
	 */
	public static ArrayList getHierarchy( PCDescriptor descriptor, 
										  PCDescriptorTable descriptors )
	{
	  ArrayList retval = new ArrayList();
	  PCDescriptor parent = PMUtils.getParent( descriptor, descriptors );
	  if( parent != null )
	  {
		retval = PMUtils.getHierarchy( parent, descriptors );  
	  }
	  
	  retval.add( descriptor );
	  return retval;
	  
	}
}
