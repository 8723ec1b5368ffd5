/*
 * Static helpers for the persistence layer that map element names to JavaBean accessors and call
 * them by reflection, translate Java type names into column definitions and JDBC type codes, quote
 * column names, and walk a class's descriptor hierarchy. getElement and setElement build on
 * getGetter, getSetter and getMethod. setElement also coerces values read from the database into
 * the wrapper type the setter takes. The static Class fields are shared lazy caches filled on
 * first use through loadClass. dbType and quoteColumn read the DBMS type from DB on every call, so
 * their results follow whatever DB reports at that moment.
 */
package net.syralia.util.db;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;

public class PMUtils {
	
	/**
	 * Filled lazily by the ternaries in isSupported and setElement; each stays null until first
	 * needed.
	 */
	static Class byteArrayClass, blobClass, dateClass, stringClass;
	
	/**
	 * Upper-cases the first character, so "name" gives "getName" and "x" gives "getX"; an empty
	 * name throws StringIndexOutOfBoundsException from charAt(0).
	 */
	public static String getGetter (String name) {
		String ret = "get";
		ret = ret + Character.toUpperCase(name.charAt(0));
		if (name.length() > 1) {
			ret = ret + name.substring(1);
		}
		return ret;
	}
	
	/**
	 * Same rule as getGetter with a "set" prefix: "name" gives "setName".
	 */
	public static String getSetter (String name) {
		String ret = "set";
		ret = ret + Character.toUpperCase(name.charAt(0));
		if (name.length() > 1) {
			ret = ret + name.substring(1);
		}
		return ret;
	}
	
	/**
	 * Matches on name only, ignoring parameter types, and returns the first public method,
	 * inherited ones included, in the order getMethods yields them; any exception is swallowed and
	 * reported as null, the same as a miss.
	 */
	public static Method getMethod (Class objClass, String methodName) {
		try{
			Method methods[] = objClass.getMethods();
			for (int j=0; j<methods.length; j++) {
				if (methods[j].getName().equals(methodName)) {
					return methods[j];
				}
			}
		} catch (Exception e) {}
		return null;
	}
	
	/**
	 * An element's Java type is its getter's return type, so an element with no public getter
	 * yields null.
	 */
	public static Class getElementClass (Class objClass, String element) {
		Method m = getMethod (objClass, getGetter(element));
		if (m != null) {
			return m.getReturnType();
		}
		return null;
	}
	
	/**
	 * Uses exact equals, not isAssignableFrom, so a subclass such as java.sql.Timestamp returns
	 * false even though Date passes.
	 */
	public static boolean isSupported(Class objClass) {
		
		if (objClass.isPrimitive()) {
			return true;
		}
		if (objClass.equals(stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass)) {
			return true;
		}
		if (objClass.equals(dateClass == null ? dateClass = loadClass("java.util.Date") : dateClass)) {
			return true;
		}
		if (objClass.equals(blobClass == null ? blobClass = loadClass("java.sql.Blob") : blobClass)) {
			return true;
		}
		return false;
	}
	
	public static PCElement getPCE (ArrayList elements, String name) {
		for (int i=0; i<elements.size(); i++) {
			PCElement pce = (PCElement) elements.get(i);
			if (pce.getName().equals(name)) {
				return pce;
			}
		}
		return null;
	}
	
	/**
	 * Identical names are valid; otherwise any change to or from String or Date is refused and
	 * every other change is allowed, so "int" to "long" gives true while "int" to
	 * "java.lang.String" gives false.
	 */
	public static boolean validTypeConversion (String oldType, String newType) {
		if (oldType.equals(newType)) {
			return true;
		}
		else if (!oldType.equals(newType) && (oldType.equals("java.lang.String") || newType.equals("java.lang.String") ||
				oldType.equals("java.util.Date") || newType.equals("java.util.Date"))) {
			return false;
		}
		else {
			return true;
		}

	}
	
	public static Object getElement (Object obj, String name) {
		try {
			// A missing getter leaves method null, and the resulting NullPointerException is
			// caught and rethrown as the same RuntimeException as a failed invoke.
			Method method = getMethod(obj.getClass(), getGetter(name));
			return method.invoke(obj, (Object[])null);
		} catch (Exception e) {
			throw new RuntimeException ("Unable to get value for element " + name + " from an instance of class " + obj.getClass().getName());
		}
	}
	
	public static void setElement (Object obj, String name, Object value) {
		try {
			// The setter is looked up with the getter's return type as its single parameter type,
			// so both accessors must agree on the type.
			Class types[] = { getElementClass(obj.getClass(), name) };
			Method method = obj.getClass().getMethod(getSetter(name), types);
			//values read from the db may come in a different wrapper type,
			//so convert them to what the setter expects
			Object values[] = { value };
			if (types[0] == byte.class) {
				// Drivers give the column as a BigDecimal, Integer or Short; any other wrapper makes
				// the cast fail and surfaces as the RuntimeException below.
				if (value instanceof BigDecimal) {
					values[0] = new Byte(((BigDecimal)value).byteValue());
				} else if (value instanceof Integer) {
					values[0] = new Byte(((Integer)value).byteValue());
				} else {
				values[0] = new Byte(((Short)value).byteValue());
				}
			}
			if (types[0] == long.class) {
				// Long values may arrive as any Number wrapper; a fraction is dropped, so 12.9
				// becomes 12.
				values[0] = new Long(((Number)value).longValue());
			}
			// A float setter expects the value as a Double: 1.5d becomes 1.5f, and any other
			// wrapper fails the cast and ends in the RuntimeException below.
			if (types[0] == float.class) {
				values[0] = new Float(((Double)value).floatValue());
			}
			// Evaluating this ternary also loads blobClass, which the else-if below compares
			// against directly.
			if (types[0] == (blobClass == null ? blobClass = loadClass("java.sql.Blob") : blobClass) && value != null &&
				value.getClass().equals(byteArrayClass == null ? byteArrayClass = loadClass("[B") : byteArrayClass))	{	//byte[]
				//wrap raw bytes for a Blob setter
				values[0] = new ByteArrayBlob((byte[])value);
			} else if (types[0] == blobClass && value instanceof java.sql.Blob) {
				// a driver Blob is copied into memory, so it can still be read after the
				// result set has closed
				values[0] = new ByteArrayBlob((java.sql.Blob)value);
			}
			// Values of types not converted above are passed as given, so a mismatched wrapper, or
			// a null for a primitive parameter, makes invoke throw here.
			method.invoke(obj, values);
		} catch (Exception e) {
			throw new RuntimeException ("Unable to set value for element " + name + " to an instance of class " + obj.getClass().getName());
		}
	}
	
	/**
	 * Type names follow Class.getName, so primitives appear as "int" and classes fully qualified.
	 * Each DBMS block is tried in turn; "long", for example, gives BIGINT on MS SQL and PostgreSQL
	 * but NUMBER (38) on Oracle. Strings get VARCHAR (512) everywhere, with a case- and
	 * accent-sensitive collation on MS SQL. An unknown type name, or a DBMS type matching no
	 * block, falls through to IllegalArgumentException.
	 */
	public static String dbType (String type) {
			//MSSQL
			if (DB.getDBMSType() == DB.MS_SQL) {
				if (type.equals("java.lang.String")) {
					return "VARCHAR (512) COLLATE SQL_Latin1_General_CP1_CS_AS";
				}
				if (type.equals("java.util.Date")) {
					return "DATETIME";
				}
				if (type.equals("java.sql.Blob")) {
					return "IMAGE";
				}
				if (type.equals("byte")) {
					return "TINYINT";
				}
				if (type.equals("short")) {
					return "SMALLINT";
				}
				if (type.equals("int")) {
					return "INT";
				}
				if (type.equals("long")) {
					return "BIGINT";
				}
				if (type.equals("boolean")) {
					return "BIT";
				}
				if (type.equals("float")) {
					return "FLOAT(53)";
				}
				if (type.equals("double")) {
					return "FLOAT(53)";
				}
			}
			//Oracle
			if (DB.getDBMSType() == DB.ORACLE) {
				if (type.equals("java.lang.String")) {
					return "VARCHAR (512)";
				}
				if (type.equals("java.util.Date")) {
					return "DATE";
				}
				if (type.equals("java.sql.Blob")) {
					return "BLOB";
				}
				if (type.equals("byte")) {
					return "SMALLINT";
				}
				if (type.equals("short")) {
					return "SMALLINT";
				}
				if (type.equals("int")) {
					return "INT";
				}
				if (type.equals("long")) {
					return "NUMBER (38)";
				}
				if (type.equals("boolean")) {
					return "SMALLINT";
				}
				if (type.equals("float")) {
					return "FLOAT";
				}
				if (type.equals("double")) {
					return "FLOAT";
				}
			}
			//PostgreSQL
			if (DB.getDBMSType() == DB.POSTGRESQL) {
				if (type.equals("java.lang.String")) {
					return "VARCHAR (512)";
				}
				if (type.equals("java.util.Date")) {
					return "TIMESTAMP";
				}
				if (type.equals("java.sql.Blob")) {
					return "BYTEA";
				}
				if (type.equals("byte")) {
					return "SMALLINT";
				}
				if (type.equals("short")) {
					return "SMALLINT";
				}
				if (type.equals("int")) {
					return "INT";
				}
				if (type.equals("long")) {
					return "BIGINT";
				}
				if (type.equals("boolean")) {
					return "SMALLINT";
				}
				if (type.equals("float")) {
					return "DOUBLE PRECISION";
				}
				if (type.equals("double")) {
					return "DOUBLE PRECISION";
				}
			}
			//embedded database
			if (DB.getDBMSType() == 4) {
				if (type.equals("java.lang.String")) {
					return "VARCHAR (512)";
				}
				if (type.equals("java.util.Date")) {
					return "TIMESTAMP";
				}
				if (type.equals("java.sql.Blob")) {
					return "BLOB";
				}
				if (type.equals("byte")) {
					return "SMALLINT";
				}
				if (type.equals("short")) {
					return "SMALLINT";
				}
				if (type.equals("int")) {
					return "INT";
				}
				if (type.equals("long")) {
					return "BIGINT";
				}
				if (type.equals("boolean")) {
					return "SMALLINT";
				}
				if (type.equals("float")) {
					return "DOUBLE PRECISION";
				}
				if (type.equals("double")) {
					return "DOUBLE PRECISION";
				}
			}
			throw new IllegalArgumentException ("Illegal type " + type);
	}
	
	/**
	 * Unlike dbType this does not depend on the DBMS; float and double both report DOUBLE.
	 */
	public static int getSqlType (String type) {
		if (type.equals("java.lang.String")) {
			return java.sql.Types.VARCHAR;
		}
		if (type.equals("java.util.Date")) {
			return java.sql.Types.TIMESTAMP;
		}
		if (type.equals("java.sql.Blob")) {
			return java.sql.Types.BLOB;
		}
		if (type.equals("int")) {
			return java.sql.Types.INTEGER;
		}
		if (type.equals("byte")) {
			return java.sql.Types.TINYINT;
		}
		if (type.equals("short")) {
			return java.sql.Types.SMALLINT;
		}
		if (type.equals("long")) {
			return java.sql.Types.BIGINT;
		}
		if (type.equals("boolean")) {
			return java.sql.Types.BIT;
		}
		if (type.equals("float")) {	//8
			return java.sql.Types.DOUBLE;
		}
		if (type.equals("double")) {	//8
			return java.sql.Types.DOUBLE;
		}
		throw new IllegalArgumentException ("Illegal type code " + type);
	}
	
	/**
	 * Elements named a and b give [a], [b] on MS SQL and "a", "b" on the other types; an empty
	 * list gives an empty string.
	 */
	public static String genQuotedElements (ArrayList elements) {
		String ret = "";
		for (int i=0; i<elements.size(); i++) {
			if (i > 0) {
				ret = ret + ", ";
			}
			PCElement pcd = (PCElement) elements.get(i);
			ret = ret + PMUtils.quoteColumn(pcd.getName());
		}
		return ret;
	}
	
	/**
	 * Throws for any DBMS type other than 1, 2, 3 or 4 (embedded database).
	 */
	public static String quoteColumn (String name) {
		if (DB.getDBMSType() == DB.MS_SQL) {
			return "[" + name + "]";
		}
		else if (DB.getDBMSType() == DB.ORACLE || DB.getDBMSType() == DB.POSTGRESQL || DB.getDBMSType() == 4) {
			return "\"" + name + "\"";
		}
		else {
			throw new IllegalArgumentException ("Illegal DB type ");
		}
	}
	
	/**
	 * Searches descriptors in list order, so with a root-first list from getHierarchy the topmost
	 * class declaring the element supplies the table; null when none declares it.
	 */
	public static String getTableName (String name, ArrayList hierarchy) {
		for (int i=0; i< hierarchy.size(); i++) {
			PCDescriptor pcdh = (PCDescriptor) hierarchy.get(i);
			ArrayList elems = pcdh.getElements();
			for (int j=0; j<elems.size(); j++) {
				PCElement pce = (PCElement) elems.get(j);
				if (name.equals(pce.getName())) {
					return pcdh.getTable();
				}
			}
		}
		return null;
	}
	
	public static String getFullElementName (String name, ArrayList hierarchy) {
		//uses the first class in the hierarchy that declares the element
		String fullName = null;
		// The fullName == null test stops the outer loop once the inner break has found a match.
		for (int i=0; i< hierarchy.size() && fullName == null; i++) {
			PCDescriptor pcdh = (PCDescriptor) hierarchy.get(i);
			ArrayList elems = pcdh.getElements();
			for (int j=0; j<elems.size(); j++) {
				PCElement pce = (PCElement) elems.get(j);
				if (name.equals(pce.getName())) {
					// Only the column is quoted; the table name is used as stored, giving for
					// example T.[x] on MS SQL.
					fullName = pcdh.getTable() + "." + quoteColumn(name);
					break;
				}
			}
		}
		return fullName;
	}
	
	public static PCDescriptor getParent(PCDescriptor pcd, PCDescriptorTable pcTable) {
		if (pcd.getParentClass() == null) {
			return null;
		}
		return pcTable.getDescriptor(pcd.getParentClass());
	}
	
	/**
	 * Recurses up through getParent and appends on the way back, so C extending B extending A
	 * yields [A, B, C].
	 */
	public static ArrayList getHierarchy(PCDescriptor pcd, PCDescriptorTable pcTable) {
		//root class first, pcd last
		ArrayList ret = new ArrayList ();
		PCDescriptor parent = getParent(pcd, pcTable);	
		if (parent != null) {
			ret = getHierarchy(parent, pcTable);
		}
		ret.add(pcd);
		return ret;
	}
	
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so
	 * the lazy loads can sit inside expressions.
	 */
	static Class loadClass (String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError (e.getMessage());
		}
	}
	
}
