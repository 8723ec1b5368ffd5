/*
 * Keeps a metadata table (PCTABLE) describing persistent classes and their elements, and issues
 * the DDL that creates, alters and drops each class's data table. Every row carries an rtype code:
 * class rows and element rows are loaded by getData into two maps of PCDescriptor, one keyed by
 * class name and one by class id. Store and update calls first delete a class's metadata rows,
 * then insert fresh ones. An update also diffs the old and new element lists and changes the
 * physical table to match. All methods share the single DB handle passed to the constructor.
 */
package net.syralia.util.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import net.syralia.util.log.Log;

public class PersistentClassesMgr 
{	protected static final String PCTABLE = "PersistentClasses";
	protected static final String PCPREFIX = "PC";
	/**
	 * Upper bound on generated table-name length; genTableName cuts the base name so that the base
	 * plus any numeric suffix fits.
	 */
	protected static final int PCTABLEMAX = 30;

	// record type codes in PCTABLE
	protected static final int CLASS_CODE = 1;		// contains list of registered classes (PCDescriptor)
	protected static final int ELEMENT_CODE = 2;	// contains entries for one class (PCElement)
	protected static final int LOCK_CODE = 3;		// synchronization entry
	protected static final int CLID_CODE = 4;		// used to retrieve unique class ids

	//-------------------------------------------------------------------------
	// locking intervals
	// wait interval is in milliseconds (1 second)
	protected static final int WAITLOCK_INTV = 1000;
	// lock duration - how long lock lasts before it expires
	protected static final int LOCK_DURATION = 10000;  // 10 sec
	//-------------------------------------------------------------------------
	public static final String TYPE_ELEMENT = "PC_Type";  // element for finding class type

	/**
	 * Shared by every method here; getData calls close() on it when it finishes, whether it
	 * succeeds or fails.
	 */
	private DB theDb = null;
	
	//-------------------------------------------------------------------------
	public PersistentClassesMgr (DB theDb)
	//-------------------------------------------------------------------------
	{	this.theDb = theDb;
	}

	//=========================================================================
	public void getData (HashMap pcTableType, HashMap pcTableId) throws SQLException
	//=========================================================================
	// fills pcTableType with PCDescriptors (containing PCElements) keyed by class name
	// and pcTableId with the same descriptors keyed by Integer(classId)
	{
		// Both maps are emptied first, so after the call they reflect only what the table holds.
		pcTableType.clear();
		pcTableId.clear();
		
		// ORDER BY rtype puts all class rows (code 1) before element rows (code 2), so the classId
		// lookup for an element always runs after its descriptor is stored; elemOrd keeps each
		// class's elements in their stored order.
		String sql = "SELECT rtype, classId, class, parent, version, tableName, elemType, elemOrd, properties, expiration"
				+ " FROM " + PCTABLE + " ORDER BY rtype, elemOrd";
		
		try
		{	ResultSet result = theDb.executeQuery(sql);
			while (result.next())
			{	int rtype = result.getInt(1);
				int classId = result.getInt(2);
				// For element rows this column holds the element's own name, because the classId
				// overload of addElement writes pce.getName() into "class".
				String className = DB.getString(result, 3);
				String parent = DB.getString(result, 4);
				int version = result.getInt(5);
				String table = DB.getString(result, 6);
				String elemType = DB.getString(result, 7);
				int elemOrd = result.getInt(8);
				int properties = result.getInt(9);
				
				switch (rtype)
				{	case CLASS_CODE:
					{	PCDescriptor pcd = 
								new PCDescriptor (classId, className, parent, version, table, properties);
						pcTableType.put (className, pcd);
						// The id map is what element rows use to find their owning descriptor.
						pcTableId.put (new Integer (classId), pcd);
						break;
					}
					case ELEMENT_CODE:
					{	PCElement pce = new PCElement (className, elemType, properties, elemOrd);
						PCDescriptor cd = (PCDescriptor)  pcTableId.get (new Integer (classId));
						// An element whose class row is absent aborts the whole load with a
						// RuntimeException, leaving the maps partly filled.
						if (cd == null)
						{	String msg = "Missing class entry for " + classId + " in table " + PCTABLE;
							Log.log (this, msg, Log.SEV_MAJOR, Log.KYW_DATABASE);
							throw new RuntimeException (msg);
						}
						// The element is appended to the descriptor's list, and the list is set
						// back on the descriptor.
						ArrayList elements = cd.getElements();
						elements.add (pce);
						cd.setElements(elements);
						break;
					}
					// Lock and id-counter rows are bookkeeping and produce no descriptor.
					case LOCK_CODE:
					case CLID_CODE:
						break;
					// Unknown codes are only logged, unlike orphan elements, so the load carries
					// on.
					default:
					{	Log.log (this, "Unknown entry of type " + rtype + " in table " + 
								PCTABLE, Log.SEV_MAJOR, Log.KYW_DATABASE);
						break;
					}
				}
			}
		}
		finally
		{	this.theDb.close();
		}
	}
	//=========================================================================
	public void storePcDescriptor (PCDescriptor pcd, ArrayList dbElements, boolean update) throws SQLException
	//=========================================================================
	{	// when updating, the existing descriptor entries and table are removed first
		//-------------------------------------------------------------------------
		// REMOVE pc descriptor and related parts if update

		if (update)
		{	removePcDescriptor (pcd);
			// On update the data table is dropped as well, and this method does not recreate it;
			// createDbTable is separate.
			removePcTable (pcd);
		}

		// The class row goes in first, then one element row per element through the classId
		// overload of addElement, which writes metadata only and no DDL.
		addClass (pcd);
		
		ArrayList elements = pcd.getElements();
		for (int i = 0; i < elements.size(); i++)
			addElement (pcd.getClassId(), (PCElement) elements.get(i));
	}

	//=========================================================================
	public void updatePcDescriptor (PCDescriptor pcdOld, ArrayList oldElements, 
		PCDescriptor pcdNew, ArrayList newElements) throws SQLException
	//=========================================================================
	{
	//-------------------------------------------------------------------------
	// REMOVE old pc descriptor entries
		removePcDescriptor (pcdOld);

		// The old rows are removed by pcdOld's classId, and the new rows are written under
		// pcdNew's classId before the schema is touched.
		addClass (pcdNew);
		
		// After the rows are rewritten, alterTable changes the physical table named by pcdOld,
		// using the two element lists passed in.
		ArrayList elements = pcdNew.getElements();
		for (int i = 0; i < elements.size(); i++)
			addElement (pcdNew.getClassId(), (PCElement) elements.get(i));
		
		// check for changes
		alterTable (pcdOld, oldElements, newElements);
	}

	//=========================================================================
	private void alterTable (PCDescriptor pcd, ArrayList oldElements, 
			ArrayList newElements) throws SQLException
	//=========================================================================
	{	
		// Three diff lists keyed by element name. For example, old {a:int, b:str} and new {b:int,
		// c:str} give newEl=[c], delEl=[a] and toEl=[b]. The lists are applied as drops, then
		// adds, then alters.
		ArrayList newEl = new ArrayList();
		ArrayList delEl = new ArrayList();
		ArrayList toEl = new ArrayList();
		//
		// generate lists ...
		//
		//-------------------------------------------------------------------------
		// NEW elements
		
		for (int i = 0; i < newElements.size(); i++)
		{	PCElement pceNew = (PCElement) newElements.get(i);
			// A null result is treated as the name being absent from the old list. A match is
			// queued for alteration only if its type or its properties differ.
			PCElement pceOld = PMUtils.getPCE(oldElements, pceNew.getName());
			if (pceOld == null)
				newEl.add (pceNew);  // new element
			else
			{	if (!pceOld.getType().equals(pceNew.getType()) || 
						pceOld.getProperties() != pceNew.getProperties())
					toEl.add (pceNew);  // different type or properties
			}
		}
		//-------------------------------------------------------------------------
		// DELETE elements
		
		for (int i = 0; i < oldElements.size(); i++)
		{	PCElement pceOld = (PCElement) oldElements.get(i);
			// Old names with no counterpart in the new list become column drops.
			PCElement pceNew = PMUtils.getPCE(newElements, pceOld.getName());
			if (pceNew == null)
				delEl.add (pceOld);
		}

		// delete, then update schema 
		
		for (int i = 0; i < delEl.size(); i++)
		{	dropElement (pcd, (PCElement) delEl.get(i));
		}
		//-------------------------------------------------------------------------
		// NEW elements for alter DDL
		
		for (int i = 0; i < newEl.size(); i++)
		{	addElement (pcd, (PCElement) newEl.get(i));
		}
		//-------------------------------------------------------------------------
		// UPDATE elements for alter DDL
		
		for (int i = 0; i < toEl.size(); i++)
		{	alterElement (pcd, (PCElement) toEl.get(i));
		}
	}

	//=========================================================================
	private void dropElement (PCDescriptor pcd, PCElement pce) throws SQLException
	//=========================================================================
	{	// need to handle key changes here (PK)
		// The column name is quoted through PMUtils; the table name is used as stored.
		String sql = "ALTER TABLE " + pcd.getTable() + " DROP COLUMN "
				+ PMUtils.quoteColumn(pce.getName());
		theDb.executeUpdate(sql);
	}
	//=========================================================================
	private void addElement (PCDescriptor pcd, PCElement pce) throws SQLException
	//=========================================================================
	{	// need to handle key changes here (PK)
		// Adds the column with the SQL type that PMUtils maps from the element type. This overload
		// runs DDL, unlike the classId overload that inserts a metadata row.
		String sql = "ALTER TABLE " + pcd.getTable() + " ADD " 
			+ PMUtils.quoteColumn(pce.getName())
			+ " " + PMUtils.dbType(pce.getType());
		theDb.executeUpdate(sql);
		// When a default value exists, every existing row is set to it in a single parameterised
		// UPDATE.
		if (pce.getDefValue() != null)
		{	sql = "UPDATE " + pcd.getTable() + " SET " + PMUtils.quoteColumn(pce.getName())
				+ " = ?";
			Object value = pce.getDefValue();
			theDb.executeUpdate(sql, value);
		}
	}
	//=========================================================================
	private void alterElement (PCDescriptor pcd, PCElement pce) throws SQLException
	//=========================================================================
	{	
		// The old properties come from the descriptor's own element list, matched by name; the
		// element must be present there, or the property checks that follow fail on null.
		PCElement pceOld = PMUtils.getPCE(pcd.getElements(), pce.getName());

		//DROP INDEX indexname ON table_or_view_name

		if (pceOld.getProperties() == PersistentElementInt.INDEXED)
		{	String sql = "DROP INDEX " + pcd.getTable() + ".IX_" 
			     + pcd.getTable() + "_" + pce.getName();
			theDb.executeUpdate(sql);
		}
		// The names IX_<table>_<element> and PK_<table>_<element> must match those createDbTable
		// builds, or these drops find nothing. An existing index or constraint is removed before
		// the type change and rebuilt afterwards from the new properties.
		if (pceOld.getProperties() == PersistentElementInt.IDENTIFIER)
		{	String sql = "ALTER TABLE " + pcd.getTable()
        	     + " DROP CONSTRAINT PK_" + pcd.getTable() + "_" + pce.getName();
			theDb.executeUpdate(sql);
		}


		// CONVERT type 
		// ALTER COLUMN HumanName char(64)

		String sql = "ALTER TABLE " + pcd.getTable() + " ALTER COLUMN " 
			+ PMUtils.quoteColumn(pce.getName())
			+ " " + PMUtils.dbType(pce.getType());
		// The column's type is always reissued, even when only the properties changed.
		theDb.executeUpdate(sql);

		//CREATE INDEX index_name ON table_or_view_name (column1, column2, ...)
		//CREATE INDEX 	IX_Person_dob ON Person (dob)

		if (pce.getProperties() == PersistentElementInt.INDEXED)
		{	sql = "CREATE INDEX IX_" + pcd.getTable() + "_" + pce.getName()
			     + " ON " + pcd.getTable()
			     + " (" + PMUtils.quoteColumn(pce.getName()) + ")";
			// Recreates the non-unique index when the new properties say INDEXED.
			theDb.executeUpdate(sql);
		}

		//ALTER TABLE table-name ADD CONSTRAINT constraint-name UNIQUE (column-list)
		// ALTER TABLE Person ADD CONSTRAINT PK_Person_name PRIMARY KEY(name)

		if (pce.getProperties() == PersistentElementInt.IDENTIFIER)
		{	sql = "ALTER TABLE " + pcd.getTable()
      	     + " ADD CONSTRAINT PK_" + pcd.getTable() + "_" + pce.getName()
      	     + " UNIQUE (" + PMUtils.quoteColumn(pce.getName())  + ")";
			// IDENTIFIER gets a UNIQUE constraint under the PK_ name, which is the same form
			// createDbTable uses.
			theDb.executeUpdate(sql);
		}
	}

	//=========================================================================
	public void removePcDescriptor (PCDescriptor pcd) throws SQLException
	//=========================================================================
	{	String remove = "DELETE FROM " + PCTABLE + " WHERE classId = ?";
		// Deletes every row with this classId, which covers the class row and all of its element
		// rows.
		theDb.executeUpdate (remove, new Integer (pcd.getClassId()));
	}
	//=========================================================================
	// WARNING DOES NOT TEST THAT OTHER PC IS NOT USING THIS TABLE
	public void removePcTable (PCDescriptor pcd) throws SQLException
	//=========================================================================
	{	
		// The drop does not check whether another descriptor refers to the same table name.
		String removeTable = "DROP TABLE " + pcd.getTable();
		theDb.executeUpdate (removeTable);
	}

	//=========================================================================
	public String genDbTableName (String className) throws SQLException
	//=========================================================================
	{	// name is PCPREFIX + className (sans package), truncated to PCTABLEMAX;
		// on collision a counter is appended
		
		String ret = "";
		boolean success = false;
		int n = 0;
		ResultSet rs = null;
		
		// A candidate name is taken only if no class row already uses it as its tableName.
		String sql = "SELECT tableName FROM  " + PCTABLE + " WHERE rtype = ? AND tableName = ?";
		
		do
		{	ret = genTableName (className, n);
			Object [] values = { new Integer (CLASS_CODE), ret };
			rs = this.theDb.executeQuery (sql, values);
			n++;
		}
		while (rs != null && rs.next());
		return ret;
	}
	//=========================================================================
	public void createDbTable (PCDescriptor pcd, ArrayList elems) throws SQLException
	//=========================================================================
	{	
		 // Each element becomes a column, in list order, followed by a single UNIQUE constraint.
		 String sql = "CREATE TABLE " + pcd.getTable() + " (";
		 String idName = null;

         for (int i = 0; i < elems.size(); i++)
         {	PCElement element = (PCElement) elems.get (i);
	        // For a subclass the constraint covers the first element. For a root class (null
	        // parent), the descriptor's identifier element replaces it.
	        if (i == 0)
	        	idName = element.getName();
         	sql = sql + PMUtils.quoteColumn(element.getName()) + " ";
	        sql = sql + PMUtils.dbType(element.getType()) + ", ";
         }
	     //---------------------------------------------------------------
	     // root table: unique constraint on the class identifier

	     if (pcd.getParentClass() == null)
	    	 idName = pcd.getIdentifier().getName();
	     // For example, table PCPerson with identifier name gives "CONSTRAINT PK_PCPerson_name
	     // UNIQUE (name)", with name quoted as PMUtils.quoteColumn does it.
	     sql = sql + "CONSTRAINT PK_" + pcd.getTable()
	    	     + "_" + idName + " UNIQUE ("
	    	     + PMUtils.quoteColumn(idName) + ")";
	     sql = sql + ")";
	     theDb.executeUpdate (sql);

	     //CREATE INDEX IX_PC_Employee_PC_TYPE ON PC_Employee (PC_Type)
	     if (pcd.getParentClass() == null)
	     {	 sql = "CREATE INDEX IX_" + pcd.getTable()
	     	     + "_" + PersistentClassesMgr.TYPE_ELEMENT
	     	     + " ON " + pcd.getTable()
	     	     + " (" + PMUtils.quoteColumn(PersistentClassesMgr.TYPE_ELEMENT) + ")";
	     	 // Only root tables get an index on the PC_Type column, so that column must be among
	     	 // the root's elements.
	     	 theDb.executeUpdate (sql);
	     }
	     
         for (int i = 0; i < elems.size(); i++)
         {	PCElement element = (PCElement) elems.get (i);
	        // Only elements marked INDEXED get their own index here; IDENTIFIER is covered by the
	        // constraint above.
	        if (element.getProperties() == PersistentElementInt.INDEXED)
	        {	sql = "CREATE INDEX IX_" + pcd.getTable()
	        	     + "_" + element.getName()
	        	     + " ON " + pcd.getTable()
	        	     + " (" + PMUtils.quoteColumn(element.getName()) + ")";
	        	 theDb.executeUpdate (sql);
	        }
         }
	}

	//-------------------------------------------------------------------------
	private String genTableName (String name, int n)
	//-------------------------------------------------------------------------
	{	int dot = name.lastIndexOf (".");
		String base = PCPREFIX;
		// The package prefix up to the last dot is dropped, and PCPREFIX is put in front.
		if (dot == -1)
			base += name;
		else
			base += name.substring (dot+1);
		// if just one, truncate at max length
		if (n == 0)
		{	if (base.length() <= PCTABLEMAX)
				return base;
			// With n 0 there is no suffix; a 35-character base is cut to its first 30 characters.
			return base.substring (0, PCTABLEMAX);
		}
		String ns = "" + n;
		// The suffix is kept whole and the base shortened instead. A 30-character base with n=12
		// becomes its first 28 characters plus "12".
		if ((base.length() + ns.length()) > PCTABLEMAX)
			return base.substring(0, PCTABLEMAX - ns.length()) + ns;
		return base + ns;
	}
	//=========================================================================
	public int getNextClassId () throws SQLException
	//=========================================================================
	{	int lastId = 0;
		
		String sql = "SELECT classId FROM " + PCTABLE + " WHERE rtype = ?";
		// The CLID_CODE row works as a counter: its classId column holds the next id to hand out.
		ResultSet rs = this.theDb.executeQuery (sql, new Integer (CLID_CODE));
		// existing first record
		if (rs != null && rs.next())
		{	lastId = rs.getInt (1);
			String sqlUpd = "UPDATE " + PersistentClassesMgr.PCTABLE
   				+ " SET classId = ? "
   				+ " WHERE rtype = ?";
			// If the stored value is 7, the row is set to 8 and 7 is returned. The read and the
			// write are two separate statements.
			Object[] values = { new Integer (lastId+1), new Integer (CLID_CODE) };
			this.theDb.executeUpdate (sqlUpd, values);
			return lastId;
		}
		else
		{	Log.log (this, "Unable to find CLID record", Log.SEV_MAJOR, Log.KYW_DATABASE);
			// Without the counter row no id can be produced, so the failure is logged and thrown.
			throw new RuntimeException ("Unable to find CLID record");
		}
	}
	//=========================================================================
	private void addClass (PCDescriptor pcd) throws SQLException
	//=========================================================================
	{	String psql = "INSERT INTO " + PCTABLE
		+ "(rtype, classId, class, parent, version, tableName, elemOrd, properties)"
	    +" VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
		
	    // A null parent is stored as an empty string, and class rows always use elemOrd 0.
	    Object[] values = { new Integer (CLASS_CODE), new Integer (pcd.getClassId()),
	    		pcd.getClassName(),(pcd.getParentClass() != null ? pcd.getParentClass() : ""),
	    		new Integer (pcd.getVersion()), pcd.getTable(), new Integer (0),
	    		new Integer (pcd.getProperties()) };

	    theDb.executeUpdate (psql, values);
	}
	//=========================================================================
	private void addElement (int classId, PCElement pce) throws SQLException
	//=========================================================================
	{	String psql = "INSERT INTO " + PersistentClassesMgr.PCTABLE +
				"(rtype, classId, class, version, elemType, elemOrd, properties)" +
				" VALUES (?, ?, ?, ?, ?, ?, ?)";
		
		// Element rows put the element name into the "class" column and the element type into
		// elemType, with version 0.
		Object[] values = { new Integer (ELEMENT_CODE), new Integer (classId),
				pce.getName(), new Integer(0), pce.getType(), new Integer (pce.getOrdinal()),
				new Integer (pce.getProperties()) };
		
		this.theDb.executeUpdate (psql, values);
	}
}
