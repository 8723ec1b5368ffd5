package net.syralia.util.db;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Manages persistent class definitions and their instances.
 */
public class PersistencyManagerInt
{

	// The cache name of the PCDescriptorTable.
	private static final String PCTID =
			"net.syralia.util.db.PCDescriptorTable";

	private static final int IDENTIFIER = 3;
	private static final int SIMPLE = 1;

	// The data base connection that this persistency manager uses.
	private DB theDb;

	// The table containing the persistent class definitions.
	private PCDescriptorTable pcTable;

	// The cache manager associated with this persistency manager.
	private CacheManager cacheManager;

	// The persistent classes manager.
	private PersistentClassesMgr pcMgr;

	// User controlled transaction.
	private boolean userTransaction;


	protected PersistencyManagerInt(DB theDb, PCDescriptorTable pcTable,
			CacheManager cacheManager) {
		this.theDb = theDb;
		this.pcTable = pcTable;
		pcMgr = new PersistentClassesMgr(theDb);
		this.cacheManager = cacheManager;
		userTransaction = false;
	}


	public boolean addPersistentClass(
		PersistentClassInt pci) throws SQLException {

		// The local cache is marked invalid before use, so the duplicate check reads the current
		// descriptors.
		cacheManager.setInvalidLocalCache(PCTID);
		cacheManager.useCache(PCTID);
		try {
			// First check if the definition already exists.
			PCDescriptor pcd = pcTable.getDescriptor(pci.getPersistent().getName());
			// An existing definition returns false without validating or storing anything.
			if(pcd != null) {
				// Already defined.
				// We just ignore since the information is internal.
				return false;
			}

			// Validate the class definition.
			validatePCD(pci, null);
			// Get the class Id.
			int classId = pcMgr.getNextClassId();
			// Generate the associated table name.
			String table = pcMgr.genDbTableName(pci.getPersistent().getName());

			// Create the persistent class definition.
			pcd = new PCDescriptor(pci, classId, table);

			// Here we generate a list that will contain the elements of the class.
			// For now we do a conversion since we already have a PCDescriptor
			// method that uses them.
			ArrayList elements = getDbElements(pcd);

			// Start a data base transaction.
			if(!userTransaction) {
				theDb.startTransaction();
			}

			// Enter the information into the data base.
			pcMgr.storePcDescriptor(pcd, elements, false);
			// Do some db stuff to create the table.
			pcMgr.createDbTable(pcd, elements);

			// Try to commit.
			if(!userTransaction) {
				// A failed commit throws. The transaction is then still open, so the finally block
				// rolls it back.
				if(!theDb.commitTransaction()) {
					throw new PersistencyManagerIntCommitException();
				}
			}

			// Notify the cache manager that the table has changed.
			cacheManager.invalidate(PCTID);

			return true;
		}
		finally {
			// The rollback is skipped while a user transaction is active, leaving the outcome to
			// the caller's commit or rollback.
			if(!userTransaction) {
				if(theDb.inTransaction()) {
					theDb.rollbackTransaction();
				}
			}
			/* If the result of the above call is false, there is no harm since
			 * no transaction was started by this object.
			 */
			cacheManager.doneCache(PCTID);
		}

	}


	public void updatePersistentClass(
		PersistentClassInt pci) throws SQLException {

		cacheManager.setInvalidLocalCache(PCTID);
		cacheManager.useCache(PCTID);
		try {

			// First check if the definition already exists.
			String cName = pci.getPersistent().getName();
			PCDescriptor pcdOld = pcTable.getDescriptor(cName);
			if(pcdOld == null) {
				throw new IllegalArgumentException("Class " + cName +
						" is not persistent.");
			}

			// Validate the class definition.
			validatePCD(pci, pcdOld);

			// Get all the fields from the existing definitions.
			int classId = pcdOld.getClassId();
			String table = pcdOld.getTable();

			// Create the persistent class definition.
			PCDescriptor pcdNew = new PCDescriptor(pci, classId, table);

			// Here we generate a list that will contain the elements of the class.
			// For now we do a conversion since we already have a PCDescriptor
			// method that uses them.
			ArrayList newElements = getDbElements(pcdNew);
			// Also get the old elements.
			ArrayList oldElements = getDbElements(pcdOld);

			// Start a data base transaction.
			if(!userTransaction) {
				theDb.startTransaction();
			}

			// Create the new persistent class.
			pcMgr.updatePcDescriptor(pcdOld, oldElements, pcdNew, newElements);

			// Try to commit.
			if(!userTransaction) {
				if(!theDb.commitTransaction()) {
					throw new PersistencyManagerIntCommitException();
				}
			}

			// Notify the cache manager that the table has changed.
			cacheManager.invalidate(PCTID);
		}
		finally {
			if(!userTransaction) {
				if(theDb.inTransaction()) {
					theDb.rollbackTransaction();
				}
			}
			/* If the result of the above call is false, there is no harm since
			 * no transaction was started by this object.
			 */
			cacheManager.doneCache(PCTID);
		}
	}


	public boolean isDefined(
		Class pcClass) {

		cacheManager.useCache(PCTID);
		try {
			String name = pcClass.getName();

			// Look into the table.
			Object desc = pcTable.getDescriptor(name);
			return desc != null;
		}
		finally {
			cacheManager.doneCache(PCTID);
		}
	}


	public int getVersion(
		Class pcClass) {

		cacheManager.useCache(PCTID);
		try {
			// Lookup the class definition.
			PCDescriptor pcd = pcTable.getDescriptor(pcClass.getName());
			if(pcd == null) {
				throw new IllegalArgumentException("Class " +
						pcClass.getName() + " is not persistent.");
			}

			return pcd.getVersion();
		}
		finally {
			cacheManager.doneCache(PCTID);
		}
	}


	public PCDescriptor getPersClassDef(
		Class pcClass) {

		cacheManager.useCache(PCTID);
		try {
			// Lookup in the table.
			return pcTable.getDescriptor(pcClass.getName());
		}
		finally {
			cacheManager.doneCache(PCTID);
		}
	}


	public void removePersistentClass(
		Class pcClass) throws SQLException {

		cacheManager.setInvalidLocalCache(PCTID);
		cacheManager.useCache(PCTID);
		try {

			// Look for the requested class.
			PCDescriptor pcd = pcTable.getDescriptor(pcClass.getName());
			if(pcd == null) {
				throw new IllegalArgumentException("Class " +
						pcClass.getName() + " is not persistent.");
			}
			if(pcd.getDerived().size() > 0) {
				throw new IllegalArgumentException("Class " +
						pcClass.getName() + " is the parent of other " +
						"persistent classes, it cannot be removed.");
			}
			// A properties value of 2 marks a core class, both here and in the loop below.
			if(pcd.getProperties() == PCDescriptor.CORE) {
				throw new IllegalArgumentException("Class " +
						pcClass.getName() + " is a core class, " +
						"it cannot be removed.");
			}

			// First build the hierarchy for the class.
			ArrayList hier = getHierarchy(pcd);
			// Let's get the key element id.
			String id = PMUtils.quoteColumn(
					((PCDescriptor)hier.get(0)).getIdentifier().getName());

			// Start a data base transaction.
			if(!userTransaction) {
				theDb.startTransaction();
			}

			// The loop stops before the last entry, which is pcd itself. Its table is dropped
			// afterwards by removePcTable, so the DELETE subqueries can still read its ids while
			// this loop runs.
			for(int i=0; i<hier.size()-1; i++) {
				PCDescriptor pcdh = (PCDescriptor)hier.get(i);
				String sql = null;
				// At i == 0 this tests the root, not pcd. Core root rows are kept, and only those
				// tagged with this class id are reset to type 0.
				if(i == 0 && pcdh.getProperties() == PCDescriptor.CORE) {
					/* The root is a core class: its rows are kept and only
					 * their PC_Type is reset to zero.
					 */
					String pcType = PMUtils.quoteColumn("PC_Type");
					sql = "UPDATE " + pcdh.getTable() + " SET " + pcType +
							" =  0 WHERE " + pcType + " = " + pcd.getClassId();
				}
				else {
					// For each parent class in the hierarchy,
					// remove the rows with the instance key.
					sql = "DELETE FROM " + pcdh.getTable() +
							" WHERE " + id + " IN (SELECT " + id + " FROM " +
							pcd.getTable() + ")";
				}
				theDb.executeUpdate(sql);
			}

			// Remove the entry form the table descriptor.
			pcMgr.removePcDescriptor(pcd);
			pcMgr.removePcTable(pcd);

			// Try to commit.
			if(!userTransaction) {
				if(!theDb.commitTransaction()) {
					throw new PersistencyManagerIntCommitException();
				}
			}

			// Notify the cache manager that the table has changed.
			cacheManager.invalidate(PCTID);

		}
		finally {
			if(!userTransaction) {
				if(theDb.inTransaction()) {
					theDb.rollbackTransaction();
				}
			}
			/* If the result of the above call is false, there is no harm since
			 * no transaction was started by this object.
			 */
			cacheManager.doneCache(PCTID);
		}
	}


	public void addInstance(
		Object pc) throws SQLException {

		cacheManager.useCache(PCTID);
		try {

			// Lookup the descriptor.
			PCDescriptor pcd = pcTable.getDescriptor(pc.getClass().getName());
			if(pcd == null) {
				throw new IllegalArgumentException("Class " +
						pc.getClass().getName() + " is not persistent.");
			}

			// We will generate three arrays:
			// sqls[] contains the sql statetement to be executed.
			// values[] contains the values that should be used when doing an update.
			// type[] contains the data type of the values of the update.
			ArrayList sqls = new ArrayList();
			ArrayList values = new ArrayList();
			ArrayList types = new ArrayList();

			// Generate the hierarchy.
			ArrayList pcds = getHierarchy(pcd);
			// For now we will simply perform the sql in the definition order.
			for(int i=0; i<pcds.size(); i++) {
				PCDescriptor pcdItem = (PCDescriptor)pcds.get(i);
				sqls.add(genSqlInsert(pcdItem));
				values.add(getDbElementsValues(pcdItem, pc));
				types.add(getSQLTypes(pcdItem));
			}

			/* Now that we have all the sql statements, we perform the operation.
			 * First we start a data base transaction.
			 */
			if(!userTransaction) {
				theDb.startTransaction();
			}

			for(int i=0; i<pcds.size(); i++) {
				String sql = (String)sqls.get(i);
				Object[] value = (Object[])values.get(i);
				int[] type = (int[])types.get(i);
				theDb.executeUpdate(sql, value, type);
			}

			// Try to commit.
			if(!userTransaction) {
				if(!theDb.commitTransaction()) {
					throw new PersistencyManagerIntCommitException();
				}
			}
		}
		finally {
			if(!userTransaction) {
				if(theDb.inTransaction()) {
					theDb.rollbackTransaction();
				}
			}
			/* If the result of the above call is false, there is no harm since
			 * no transaction was started by this object.
			 */
			cacheManager.doneCache(PCTID);
		}
	}


	public void extendInstance(
		Object pc) throws SQLException {

		cacheManager.useCache(PCTID);
		try {

			// Lookup the descriptor.
			PCDescriptor pcd = pcTable.getDescriptor(pc.getClass().getName());
			if(pcd == null) {
				throw new IllegalArgumentException("Class " +
						pc.getClass().getName() + " is not persistent.");
			}
			if(pcd.getParentClass() == null) {
				throw new IllegalArgumentException("Class " +
						pc.getClass().getName() + " has no parent."); 
			}

			// We will generate three arrays:
			// sqls[] contains the sql statetement to be executed.
			// values[] contains the values that should be used when doing an update.
			// type[] contains the data type of the values of the update.
			ArrayList sqls = new ArrayList();
			ArrayList values = new ArrayList();
			ArrayList types = new ArrayList();

			// Generate the hierarchy.
			ArrayList pcds = getHierarchy(pcd);
			// Get the root that will have the primary key.
			PCDescriptor root = getRoot(pcd);
			PCElement id = root.getIdentifier();
			// For now we will simply perform the sql in the definition order.
			// All but the last one require an 'UPDATE' operation.
			for(int i=0; i<pcds.size()-1; i++) {
				PCDescriptor pcdItem = (PCDescriptor)pcds.get(i);
				sqls.add(genSqlUpdate(pcdItem, id));
				values.add(getUpdateElementsValues(pcdItem, id, pc));
				types.add(getUpdateSQLTypes(pcdItem, id));
				// The first one must also update the type id.
				if(i == 0) {
					sqls.add(genSqlUpdateType(pcdItem, id));
					Object[] typeValue = {
							new Integer(pcd.getClassId()),
							PMUtils.getElement(pc, id.getName())
					};
					values.add(typeValue);
					// These types are positional and match the typeValue order: PC_Type first,
					// then the id used in the WHERE clause.
					int typeType[] = {PMUtils.getSqlType("int"),
							PMUtils.getSqlType(id.getType())};
					types.add(typeType);
				}
			}
			// And the last one is an 'INSERT' operation.
			PCDescriptor pcdItem = (PCDescriptor)pcds.get(pcds.size()-1);
			sqls.add(genSqlInsert(pcdItem));
			values.add(getDbElementsValues(pcdItem, pc));
			types.add(getSQLTypes(pcdItem));

			/* Now that we have all the sql statements, we perform the operation.
			 * First we start a data base transaction.
			 */
			if(!userTransaction) {
				theDb.startTransaction();
			}

			for(int i=0; i<sqls.size(); i++) {
				String sql = (String)sqls.get(i);
				Object[] value = (Object[])values.get(i);
				int[] type = (int[])types.get(i);
				// A statement that affects no rows aborts the operation, and the finally block
				// rolls it back.
				if(theDb.executeUpdate(sql, value, type) == 0) {
					throw new SQLException("No Matching DB Records");
				}
			}

			// Try to commit.
			if(!userTransaction) {
				if(!theDb.commitTransaction()) {
					throw new PersistencyManagerIntCommitException();
				}
			}
		}
		finally {
			if(!userTransaction) {
				if(theDb.inTransaction()) {
					theDb.rollbackTransaction();
				}
			}
			/* If the result of the above call is false, there is no harm since
			 * no transaction was started by this object.
			 */
			cacheManager.doneCache(PCTID);
		}
	}


	public void updateInstance(
		Object pc) throws SQLException {

		cacheManager.useCache(PCTID);
		try {

			// Lookup the descriptor.
			PCDescriptor pcd = pcTable.getDescriptor(pc.getClass().getName());
			if(pcd == null) {
				throw new IllegalArgumentException("Class " +
						pc.getClass().getName() + " is not persistent.");
			}

			// We will generate three arrays:
			// sqls[] contains the sql statetement to be executed.
			// values[] contains the values that should be used when doing an update.
			// type[] contains the data type of the values of the update.
			ArrayList sqls = new ArrayList();
			ArrayList values = new ArrayList();
			ArrayList types = new ArrayList();

			// Generate the hierarchy.
			ArrayList pcds = getHierarchy(pcd);
			// Get the root that will have the primary key.
			PCDescriptor root = getRoot(pcd);
			PCElement id = root.getIdentifier();
			// For now we will simply perform the sql in the definition order.
			for(int i=0; i<pcds.size(); i++) {
				PCDescriptor pcdItem = (PCDescriptor)pcds.get(i);
				sqls.add(genSqlUpdate(pcdItem, id));
				values.add(getUpdateElementsValues(pcdItem, id, pc));
				types.add(getUpdateSQLTypes(pcdItem, id));
			}

			/* Now that we have all the sql statements, we perform the operation.
			 * First we start a data base transaction.
			 */
			if(!userTransaction) {
				theDb.startTransaction();
			}

			for(int i=0; i<pcds.size(); i++) {
				String sql = (String)sqls.get(i);
				Object[] value = (Object[])values.get(i);
				int[] type = (int[])types.get(i);
				if(theDb.executeUpdate(sql, value, type) == 0) {
					throw new SQLException("No Matching DB Records");
				}
			}

			// Try to commit.
			if(!userTransaction) {
				if(!theDb.commitTransaction()) {
					throw new PersistencyManagerIntCommitException();
				}
			}
		}
		finally {
			if(!userTransaction) {
				if(theDb.inTransaction()) {
					theDb.rollbackTransaction();
				}
			}
			/* If the result of the above call is false, there is no harm since
			 * no transaction was started by this object.
			 */
			cacheManager.doneCache(PCTID);
		}

	}


	public void deleteInstance(
		Object pc) throws SQLException {

		cacheManager.useCache(PCTID);
		try {

			// Lookup the principal descriptor.
			PCDescriptor pcd = pcTable.getDescriptor(pc.getClass().getName());
			if(pcd == null) {
				throw new IllegalArgumentException("Class " +
						pc.getClass().getName() + " is not persistent.");
			}

			// We only need one array to generate the sql statements.
			ArrayList sqls = new ArrayList();

			// Generate the hierarchy.
			ArrayList pcds = getHierarchy(pcd);
			// Get the root that will have the primary key.
			PCDescriptor root = getRoot(pcd);
			PCElement id = root.getIdentifier();
			// Get the identity.
			Object value = PMUtils.getElement(pc, id.getName());

			// We will simply perform the sql in the definition order.
			for(int i=0; i<pcds.size(); i++) {
				PCDescriptor pcdItem = (PCDescriptor)pcds.get(i);
				sqls.add(genSqlDelete(pcdItem, id));
			}

			/* Now that we have all the sql statements, we perform the operation.
			 * First we start a data base transaction.
			 */
			if(!userTransaction) {
				theDb.startTransaction();
			}

			for(int i=0; i<sqls.size(); i++) {
				String sql = (String)sqls.get(i);
				// Every table in the hierarchy must hold a row for this id. Otherwise the delete
				// fails and is rolled back.
				if(theDb.executeUpdate(sql, value) == 0) {
					throw new SQLException("No Matching DB Records");
				}
			}

			// Try to commit.
			if(!userTransaction) {
				if(!theDb.commitTransaction()) {
					throw new PersistencyManagerIntCommitException();
				}
			}
		}
		finally {
			if(!userTransaction) {
				if(theDb.inTransaction()) {
					theDb.rollbackTransaction();
				}
			}
			/* If the result of the above call is false, there is no harm since
			 * no transaction was started by this object.
			 */
			cacheManager.doneCache(PCTID);
		}

	}


	public void reduceInstance(
		Object pc) throws SQLException {

		cacheManager.useCache(PCTID);
		try {

			// Lookup the descriptor.
			PCDescriptor pcd = pcTable.getDescriptor(pc.getClass().getName());
			if(pcd == null) {
				throw new IllegalArgumentException("Class " +
						pc.getClass().getName() + " is not persistent.");
			}

			// We will generate three arrays:
			// sqls[] contains the sql statetement to be executed.
			// values[] contains the values that should be used when doing an update.
			// type[] contains the data type of the values of the update.
			ArrayList sqls = new ArrayList();
			ArrayList values = new ArrayList();
			ArrayList types = new ArrayList();

			// Generate the hierarchy.
			ArrayList pcds = getHierarchy(pcd);
			// Get the root that will have the primary key.
			PCDescriptor root = getRoot(pcd);
			PCElement id = root.getIdentifier();
			// Get the id of the current instance.
			Object value = PMUtils.getElement(pc, id.getName());

			/* This operation differs from the others since we have to discover
			 * the old type of the instance prior to update the metadata.
			 * First we start a data base transaction.
			 */
			if(!userTransaction) {
				theDb.startTransaction();
			}

			// Lookup the Persistent class type.
			String getSQL = "SELECT PC_Type FROM " + root.getTable() + " WHERE " +
					PMUtils.quoteColumn(id.getName()) + " = ?"; 

			ResultSet rs = theDb.executeQuery(getSQL, value);
			int pcType = 0;
			if(rs.next()) {
				pcType = rs.getInt(1);
			}

			// When no row matched, pcType stays 0, and the lookup is made with class id 0.
			PCDescriptor oldPcd = pcTable.getDescriptor(pcType, null);
			ArrayList oldPCDs = getHierarchy(oldPcd);
			/* Now we find the elements that should be deleted.
			 * We remove an entry from the hieararchy until we reach the new PCD
			 */
			for(int i=oldPCDs.size()-1; i>=0; i--) {
				PCDescriptor pcdItem = (PCDescriptor)oldPCDs.get(i);
				if(pcdItem.getClassId() == pcd.getClassId()) {
					// We reached the new class
					break;
				}
				/* So this class is no more in the hierarchy for the new class
				 * we will delete them from the tables.
				 */
				String delSql = genSqlDelete(pcdItem, id);
				if(theDb.executeUpdate(delSql, value) == 0) {
					throw new SQLException("No Matching DB Records");
				}
			}

			// Now we must update the PC_Type of the root element.
			String sql = genSqlUpdateType(root, id);
			Object[] typeValue = {
					new Integer(pcd.getClassId()),
					value
			};
			if(theDb.executeUpdate(sql, typeValue) == 0) {
				throw new SQLException("No Matching DB Records");
			}

			// The rest is just like an update operation in the definition order.
			for(int i=0; i<pcds.size(); i++) {
				PCDescriptor pcdItem = (PCDescriptor)pcds.get(i);
				sqls.add(genSqlUpdate(pcdItem, id));
				values.add(getUpdateElementsValues(pcdItem, id, pc));
				types.add(getUpdateSQLTypes(pcdItem, id));
			}

			for(int i=0; i<pcds.size(); i++) {
				sql = (String)sqls.get(i);
				Object[] valueArgs = (Object[])values.get(i);
				int[] type = (int[])types.get(i);
				if(theDb.executeUpdate(sql, valueArgs, type) == 0) {
					throw new SQLException("No Matching DB Records");
				}
			}

			// Try to commit.
			if(!userTransaction) {
				if(!theDb.commitTransaction()) {
					throw new PersistencyManagerIntCommitException();
				}
			}
		}
		finally {
			if(!userTransaction) {
				if(theDb.inTransaction()) {
					theDb.rollbackTransaction();
				}
			}
			/* If the result of the above call is false, there is no harm since
			 * no transaction was started by this object.
			 */
			cacheManager.doneCache(PCTID);
		}
	}

	public Object getInstance(
		Class pcClass,
		boolean strict,
		Object id) throws SQLException {

		cacheManager.useCache(PCTID);
		try {
			PCDescriptor pcd = pcTable.getDescriptor(pcClass.getName());
			if(pcd == null) {
				throw new IllegalArgumentException("Class " +
						pcClass.getName() + " is not persistent.");
			}
			Object ret = null;
			QueryElements qe = genQueryElements(pcd, strict);
			// No additional join tables are needed here.
			String sql = getQuery(qe, strict, new ArrayList());

			PCDescriptor root = getRoot(pcd);
			String idCondition = root.getTable() + "." +
					PMUtils.quoteColumn(root.getIdentifier().getName()) + " = ? ";
			sql = appendCondition(sql, idCondition);

			Object[] values = getValuesId(pcd, strict, id);

			// We only need the first record.
			theDb.setMaxRows(1);
			ResultSet rs = theDb.executeQuery(sql, values);

			if(rs.next()) {
				ret = buildObject(qe, pcd, rs);
			}
			rs.close();
			return ret;
		}
		finally {
			// Important! Reset Max Rows.
			theDb.setMaxRows(0);
			// The connection is closed on every path, including errors.
			theDb.close();
			cacheManager.doneCache(PCTID);
		}
	}


	public Object getInstance(
		Class pcClass,
		boolean strict,
		IQueryCondition qc) throws SQLException {

		cacheManager.useCache(PCTID);
		try {
			PCDescriptor pcd = pcTable.getDescriptor(pcClass.getName());
			if(pcd == null) {
				throw new IllegalArgumentException("Class " +
						pcClass.getName() + " is not persistent.");
			}
			Object ret = null;
			QueryElements qe = genQueryElements(pcd, strict);
			ArrayList hierarchy = getHierarchy(pcd);
			ArrayList jTables;
			if(qc != null) {
				jTables = qc.getSQLQueryTables(hierarchy, pcTable);
			}
			else {
				jTables = new ArrayList();
			}
			String sql = getQuery(qe, strict, jTables);
			if(qc != null) {
				sql = appendCondition(sql, qc.getSQLQuery(hierarchy, pcTable));
			}

			Object[] values = getWhereValues(pcd, strict, qc);

			// We only need the first record.
			theDb.setMaxRows(1);
			ResultSet rs = theDb.executeQuery(sql, values);

			if(rs.next()) {
				ret = buildObject(qe, pcd, rs);
			}
			rs.close();
			return ret;
		}
		finally {
			// Important! Reset Max Rows.
			theDb.setMaxRows(0);
			theDb.close();
			cacheManager.doneCache(PCTID);
		}

	}


	public ArrayList getInstances(
		Class pcClass,
		boolean strict,
		IQueryCondition qc,
		QueryOrderInt order,
		int max) throws SQLException {

		cacheManager.useCache(PCTID);
		try {
			PCDescriptor pcd = pcTable.getDescriptor(pcClass.getName());
			if(pcd == null) {
				throw new IllegalArgumentException("Class " +
						pcClass.getName() + " is not persistent.");
			}
			ArrayList ret = new ArrayList();
			QueryElements qe = genQueryElements(pcd, strict);
			ArrayList hierarchy = getHierarchy(pcd);
			ArrayList jTables;
			if(qc != null) {
				jTables = qc.getSQLQueryTables(hierarchy, pcTable);
			}
			else {
				jTables = new ArrayList();
			}
			String sql = getQuery(qe, strict, jTables);
			if(qc != null) {
				sql = appendCondition(sql, qc.getSQLQuery(hierarchy, pcTable));
			}
			if(order != null) {
				sql += order.getSQLOrder(hierarchy);
			}

			Object[] values = getWhereValues(pcd, strict, qc);

			// We only need the first max records.
			theDb.setMaxRows(max);
			ResultSet rs = theDb.executeQuery(sql, values);

			while(rs.next()) {
				ret.add(buildObject(qe, pcd, rs));
			}
			rs.close();
			return ret;
		}
		finally {
			// Important! Reset Max Rows.
			theDb.setMaxRows(0);
			theDb.close();
			cacheManager.doneCache(PCTID);
		}

	}


	public int getCount(
		Class pcClass,
		boolean strict,
		IQueryCondition qc) throws SQLException {

		cacheManager.useCache(PCTID);
		try {
			PCDescriptor pcd = pcTable.getDescriptor(pcClass.getName());
			if(pcd == null) {
				throw new IllegalArgumentException("Class " +
						pcClass.getName() + " is not persistent.");
			}
			QueryElements qe = genQueryElements(pcd, strict);
			ArrayList hierarchy = getHierarchy(pcd);
			ArrayList jTables;
			if(qc != null) {
				jTables = qc.getSQLQueryTables(hierarchy, pcTable);
			}
			else {
				jTables = new ArrayList();
			}
			String sql = getCount(qe, strict, jTables);
			if(qc != null) {
				sql = appendCondition(sql, qc.getSQLQuery(hierarchy, pcTable));
			}

			Object[] values = getWhereValues(pcd, strict, qc);

			ResultSet rs = theDb.executeQuery(sql, values);
			int ret = 0;
			if(rs.next()) {
				ret = rs.getInt(1);
			}
			rs.close();
			return ret;
		}
		finally {
			theDb.close();
			cacheManager.doneCache(PCTID);
		}

	}


	public boolean inTransaction() {
		return userTransaction;
	}


	public boolean startTransaction() {
		if(userTransaction) {
			return false;
		}
		// The flag is set only if the database reports that the transaction started.
		userTransaction = theDb.startTransaction();

		return userTransaction;
	}


	public boolean commitTransaction() {
		if(!userTransaction) {
			return false;
		}

		// The flag is cleared even when the commit fails, so the next call returns false.
		userTransaction = false;
		return theDb.commitTransaction();
	}


	public boolean rollbackTransaction() {
		if(!userTransaction) {
			return false;
		}

		userTransaction = false;
		return theDb.rollbackTransaction();
	}


	public boolean addCorePersistentClass(
		CoreClassInt cci) throws SQLException {

		cacheManager.setInvalidLocalCache(PCTID);
		cacheManager.useCache(PCTID);
		try {
			// First check if the definition already exists.
			PCDescriptor pcd = pcTable.getDescriptor(cci.getPersistent().getName());
			if(pcd != null) {
				// Already defined.
				// We just ignore since the information is internal.
				return false;
			}

			// Validate the class definition.
			validatePCD(cci, null);

			// Start a data base transaction.
			if(!userTransaction) {
				theDb.startTransaction();
			}

			// Get the class Id.
			int classId = pcMgr.getNextClassId();
			// Take the associated table name from the core class.
			String table = cci.getTable();

			// Create the persistent class definition.
			pcd = new PCDescriptor(cci, classId, table);

			// Here we generate a list that will contain the elements of the class.
			// For now we do a conversion since we already have a PCDescriptor
			// method that uses them.
			ArrayList elements = getDbElements(pcd);

			// Enter the information into the data base.
			pcMgr.storePcDescriptor(pcd, elements, false);

			// Try to commit.
			if(!userTransaction) {
				// The commit result is ignored here. If the commit fails and leaves the
				// transaction open, the finally block rolls it back while true is still returned.
				theDb.commitTransaction();
			}

			// Notify the cache manager that the table has changed.
			cacheManager.invalidate(PCTID);

			return true;
		}
		finally {
			if(!userTransaction) {
				if(theDb.inTransaction()) {
					theDb.rollbackTransaction();
				}
			}
			/* If the result of the above call is false, there is no harm since
			 * no transaction was started by this object.
			 */
			cacheManager.doneCache(PCTID);
		}
	}


	private Object[] getWhereValues(
		PCDescriptor pcd,
		boolean strict,
		IQueryCondition qc) {

		ArrayList valuesQ;
		int j = 0;

		if(qc != null) {
			valuesQ = qc.getSQLQueryValues();
		}
		else {
			valuesQ = new ArrayList();
		}
		// Fill an array with the 'Where' values.
		Object[] values = new Object[strict ? valuesQ.size() + 1 : valuesQ.size()];
		/* Special case for ManagedDevice: its type value is always zero. */
		if(strict) {
			// A ManagedDevice table binds type 0 instead of the class id.
			if(pcd.getTable().equals("ManagedDevice")) {
				values[j++] = new Integer(0);
			}
			else {
				values[j++] = new Integer(pcd.getClassId());
			}
		}
		for(int i=0; i<valuesQ.size(); i++) {
			values[j++] = valuesQ.get(i);
		}
		return values;
	}


	private Object[] getValuesId(
		PCDescriptor pcd,
		boolean strict,
		Object id) {

		int j = 0;

		// Fill an array with the 'Where' values.
		Object[] values = new Object[strict ? 2 : 1];
		/* Special case for ManagedDevice: its type value is always zero. */
		if(strict) {
			if(pcd.getTable().equals("ManagedDevice")) {
				values[j++] = new Integer(0);
			}
			else {
				values[j++] = new Integer(pcd.getClassId());
			}
		}
		values[j++] = id;
		return values;
	}


	private String getQuery(
		QueryElements qe,
		boolean strict,
		ArrayList jTables) {

		String sql = getSqlSELECT(qe) + getSqlFROM(qe, jTables) + getSqlWHERE(qe);

		/* Restrict to the exact class type. */
		if(strict) {
			String typeCond = PMUtils.quoteColumn("PC_Type") + " = ? ";
			sql = appendCondition(sql, typeCond);
		}

		return sql;
	}


	private String getCount(
		QueryElements qe,
		boolean strict,
		ArrayList jTables) {

		String sql = "SELECT COUNT(*)" + getSqlFROM(qe, jTables) + getSqlWHERE(qe);

		/* Restrict to the exact class type. */
		if(strict) {
			String typeCond = PMUtils.quoteColumn("PC_Type") + " = ? ";
			sql = appendCondition(sql, typeCond);
		}

		return sql;
	}


	private String getSqlSELECT(
		QueryElements qe) {

		String sql = null;
		Iterator elems = qe.getElements();
		while(elems.hasNext()) {
			QueryElements.QueryElement qel =
					(QueryElements.QueryElement)elems.next();
			// PC_Type is qualified with the first element's table. This assumes the first element
			// belongs to the root, which holds that column. When there are no elements, the method
			// returns null.
			if(sql == null) {
				sql = "SELECT " + qel.pcd.getTable() + "." +
						PMUtils.quoteColumn("PC_Type");
			}
			sql += ", " + qel.pcd.getTable() + "." +
					PMUtils.quoteColumn(qel.pce.getName());
		}
		return sql;
	}


	private String getSqlFROM(
		QueryElements qe,
		/* This is used to pass join tables in the query. */
		ArrayList jTables) {

		String sql = " FROM ";
		Iterator elems = qe.getElements();

		String lastTable = null;
		String rootTable = null;
		String id = null;
		ArrayList used = new ArrayList();

		while(elems.hasNext()) {
			QueryElements.QueryElement qel =
					(QueryElements.QueryElement)elems.next();
			if(rootTable == null) {
				rootTable = qel.pcd.getTable();
				id = qel.pcd.getIdentifier().getName();
				lastTable = rootTable;
				sql += rootTable;
				used.add(rootTable);
			}
			// This compares only with the previous element's table. It avoids joining the same
			// table twice only because elements are added grouped by class.
			if(lastTable.equals(qel.pcd.getTable())) {
				// The table is already there.
				continue;
			}

			lastTable = qel.pcd.getTable();
			used.add(lastTable);

			// Manager type 3 joins in the WHERE clause.
			if(DB.getDbMgrType() == DB.ORACLE) {
				sql += ", " + lastTable;
			}
			else {
				// Classes in the requested hierarchy use an inner join. Derived-class tables use
				// LEFT JOIN, so rows of the base type still come back.
				if(!qel.inClass) {
					sql += " LEFT";
				}

				sql += " JOIN " + lastTable + " ON " + rootTable +
						"." + PMUtils.quoteColumn(id) + " = " +
						lastTable + "." + PMUtils.quoteColumn(id);
			}
		}

		// Add any join tables that were not already added.
		for(int i=0; i<jTables.size(); i++) {
			String table = (String)jTables.get(i);
			// Extra tables from the query condition are comma-joined. Their join conditions are
			// expected to come from the condition's SQL.
			if(!used.contains(table)) {
				// lets add!
				sql += ", " + table;
			}
		}

		return sql;
	}


	private String getSqlWHERE(
		QueryElements qe) {

		String sql = "";

		String lastTable = null;
		String rootTable = null;
		String id = null;
		boolean first = true;
		Iterator elems = qe.getElements();

		// Type 3 joins in the WHERE clause. " WHERE " is written only before the first join
		// condition, so a single table leaves the clause empty.
		if(DB.getDbMgrType() == DB.ORACLE) {
			while(elems.hasNext()) {
				QueryElements.QueryElement qel =
						(QueryElements.QueryElement)elems.next();
				if(rootTable == null) {
					rootTable = qel.pcd.getTable();
					id = qel.pcd.getIdentifier().getName();
					lastTable = rootTable;
				}
				if(lastTable.equals(qel.pcd.getTable())) {
					// The table is already there.
					continue;
				}

				sql += first ? " WHERE " : " AND ";
				first = false;

				lastTable = qel.pcd.getTable();
				sql += rootTable + "." + PMUtils.quoteColumn(id);
				if(!qel.inClass) {
					sql += " (+)";
				}
				sql += " = " + lastTable + "." + PMUtils.quoteColumn(id);
			}
		}

		// When the loop did not run, the root table is taken from the first element. If the query
		// has no elements at all, this throws.
		if(rootTable == null) {
			QueryElements.QueryElement qel =
					(QueryElements.QueryElement)elems.next();
			rootTable = qel.pcd.getTable();
		}
		/* Hack for supporting ManagedDevice. We must only retrieve
		 * the 'root' ManagedDevices e.g. those with the type = 0
		 */
		if(rootTable.equals("ManagedDevice")) {
			// An empty string means no WHERE clause has been written yet.
			if(sql.equals("")) {
				sql += " WHERE ManagedDevice.type = 0 ";
			}
			else {
				sql += " AND ManagedDevice.type = 0 ";
			}
		}

		return sql;
	}


	private String appendCondition(
		String query,
		String condition) {

		String ret = query;

		// This detects an existing clause by its text. A " WHERE " inside a subquery or a literal
		// would also count.
		if(query.indexOf(" WHERE ") == -1) {
			ret += " WHERE ";
		}
		else {
			ret += " AND ";
		}
		ret += condition;

		return ret;
	}


	private Object buildObject(
		QueryElements qe,
		PCDescriptor pcd,
		ResultSet rs) throws SQLException {

		int pcType = rs.getInt(1);
		// The descriptor is chosen from the row's PC_Type, so a non-strict query can return
		// instances of subclasses, not only of pcClass.
		PCDescriptor pcdRet =
				pcTable.getDescriptor(pcType, pcd.getTable());
		Object ret = createPC(pcdRet);

		ArrayList hierarchy = getHierarchy(pcdRet);
		qe.markElements(pcd, hierarchy);

		Iterator elems = qe.getElements();
		int i=0;
		while(elems.hasNext()) {
			QueryElements.QueryElement qel =
					(QueryElements.QueryElement)elems.next();
			// Column 1 of each row holds PC_Type, so element i is read from column 2 + i. This
			// follows the order getSqlSELECT produced and depends on qe.getElements() iterating in
			// the same order both times.
			Object value = rs.getObject(2 + i++);
			// Columns for subclasses that this row's real type lacks come back as LEFT JOIN nulls.
			// Only elements marked as belonging to the class or to the instance are set on the
			// object.
			if(qel.inClass || qel.inInstance) {
				PMUtils.setElement(ret, qel.pce.getName(), value);
			}
		}

		return ret;
	}


	private void validatePCD(
		PersistentClassInt pcd,
		/* If this object is not null, we check for version number compliance
		 * with the old definition when the 'new' one is provided.
		 */
		PCDescriptor pcdOld) {

		/* We do perform first the validation of the parent,
		 * if present.
		 */
		if(pcd.getParent() != null) {
			// Retrieve the parent.
			PCDescriptor parent = pcTable.getDescriptor(
					pcd.getParent().getName());
			if(parent == null) {
				throw new IllegalArgumentException("The parent class " +
						pcd.getParent().getName() + " is not persistent."
						);			
			}

			/* Here we must do two things:
			 * 1) Build a list of all the elements that are defined or inherited
			 * by the parents.
			 * 2) Ensure that none of the elements in this definition is
			 * already present in the parent classes.
			 */
			ArrayList pElements = getAllElements(parent);
			for(int i=0; i<pcd.getElements().size(); i++) {
				String elemName = 
						((PersistentElementInt)pcd.getElements().get(i)).getName();
				for(int j=0; j<pElements.size(); j++) {
					if(elemName.equals((String)pElements.get(j))) {
						throw new IllegalArgumentException("Element " +
								elemName + " is already defined in the parent " +
								"class " + pcd.getParent().getName());
					}
				}
			}
		}

		// Validate the elements.
		ArrayList elements = pcd.getElements();
		for(int i=0; i<elements.size(); i++) {
			String elemName = ((PersistentElementInt)elements.get(i)).getName();
			String getter = PMUtils.getGetter(elemName);
			String setter = PMUtils.getSetter(elemName);
			Method getMethod = PMUtils.getMethod(pcd.getPersistent(), getter);
			Method setMethod = PMUtils.getMethod(pcd.getPersistent(), setter);
			if(getMethod == null || setMethod == null) {
				throw new IllegalArgumentException("Class " +
						pcd.getPersistent().getName() + " is missing the " +
						"accessors for element " + elemName);
			}
			Class type = getMethod.getReturnType();
			Class[] params = setMethod.getParameterTypes();
			// The getter return type must equal the setter parameter exactly. A subtype or a
			// boxed/primitive mismatch is rejected.
			if(params.length != 1 || !type.equals(params[0])) {
				throw new IllegalArgumentException("Class " +
						pcd.getPersistent().getName() + " has non-matching " +
						"accessors for element " + elemName);
			}

			// Lastly we must ensure that the type is supported.
			if(!PMUtils.isSupported(type)) {
				throw new IllegalArgumentException("Element " + elemName +
						" is of unsupported type: " + type.getName());
			}
		}

		/* Finally we ensure that the persistent class meets the requirements
		 * that:
		 * 1) If it is a root class, there must be an identifier
		 * 2) If it is a derived class, there must be no identifiers
		 */
		int i=0;
		if(pcd.getParent() == null) {
			// This must be the root class!
			for(i=0; i<elements.size(); i++) {
				PersistentElementInt pei = (PersistentElementInt)elements.get(i);
				if(pei.isIdentifier()) {
					// Ok we found it.
					break;
				}
			}
			// When the loop did not break, i equals the size, meaning no identifier was found.
			if(i >= elements.size()) {
				throw new IllegalArgumentException("Class " + 
						pcd.getPersistent().getName() + " is root an has no " +
						"identifier.");			
			}
		}
		else {
			// This must be a derived class.
			for(i=0; i<elements.size(); i++) {
				PersistentElementInt pei = (PersistentElementInt)elements.get(i);
				if(pei.isIdentifier()) {
					// A derived class with an identifier.
					throw new IllegalArgumentException("Class " + 
							pcd.getPersistent().getName() + " is derived but " +
							"has an identifier.");			
				}
			}
		}

		/* Check for compliance with the old definition, if applies. */
		if(pcdOld != null) {
			/* Check the version number. */
			if(pcdOld.getVersion() >= pcd.getVersion()) {
				throw new IllegalArgumentException(
						"The version number of the  new Persistent Class definition " +
						"must be greater than the previous one.");
			}

			/* Check the elements. */
			for(i=0; i<elements.size(); i++) {
				PersistentElementInt pei = (PersistentElementInt)elements.get(i);
				PCElement pcOld = getElementDef(pcdOld, pei.getName());
				if(pcOld != null) {
					// A previous definition exist, let's check the conversion
					// of the types.
					Class newType = PMUtils.getElementClass(
							pcd.getPersistent(), pei.getName());
					if(!PMUtils.validTypeConversion(pcOld.getType(),
							newType.getName())) {
						throw new IllegalArgumentException(
								"Conversion of element " + pei.getName() +
								" from type " + pcOld.getType() + " to " +
								newType.getName() + " is not supported.");
					}
					// Lastly we cannot change the identifier.
					if(((pcOld.getProperties() & IDENTIFIER) !=
							(pei.getProperties() & IDENTIFIER)) &&
							pcdOld.getDerived().size() > 0) {
						throw new IllegalArgumentException(
								"It is not possible to change the identifier of " +
								"a persistent class that has persistent subclasses."
								);
					}
				}
			}
		}
	}


	private PCElement getElementDef(
		PCDescriptor pcd,
		String name) {

		ArrayList elements = pcd.getElements();
		for(int i=0; i<elements.size(); i++) {
			PCElement pce = (PCElement)elements.get(i);
			if(name.equals(pce.getName())) {
				return pce;
			}
		}
		return null;
	}


	private ArrayList getAllElements(
		PCDescriptor pcd) {

		ArrayList ret = new ArrayList();
		PCDescriptor parent = pcd;
		// The loop collects the names of this class and of every ancestor up to the root. The
		// parent's own elements are included.
		do {
			ArrayList elements = parent.getElements();
			for(int i=0; i<elements.size(); i++) {
				PCElement pce = (PCElement)elements.get(i);
				ret.add(pce.getName());
			}
			if(parent.getParentClass() != null) {
				parent = pcTable.getDescriptor(parent.getParentClass());
			}
			else {
				parent = null;
			}
		}
		while(parent != null);

		return ret;
	}


	private PCDescriptor getRoot(
		PCDescriptor pcd) {

		PCDescriptor parent = getParent(pcd);
		if(parent == null) {
			return pcd;
		}
		return getRoot(parent);
	}


	private PCDescriptor getParent(
		PCDescriptor pcd) {

		if(pcd.getParentClass() == null) {
			return null;
		}
		return pcTable.getDescriptor(pcd.getParentClass());
	}


	private ArrayList getHierarchy(
		PCDescriptor pcd) {

		ArrayList ret = new ArrayList();
		PCDescriptor parent = getParent(pcd);
		if(parent != null) {
			ret = getHierarchy(parent);
		}
		ret.add(pcd);
		return ret;
	}


	private String genSqlInsert(
		PCDescriptor pcd) {

		ArrayList elems = getDbElements(pcd);
		return "INSERT INTO " + pcd.getTable() + " (" +
				PMUtils.genQuotedElements(elems) + ") VALUES (" +
				genQMs(elems.size()) + ")";
	}


	private String genSqlUpdate(
		PCDescriptor pcd,
		PCElement id) {

		boolean first = true;

		ArrayList elems = getDbElements(pcd);
		String sql = "UPDATE " + pcd.getTable() + " SET ";
		for(int i=0; i<elems.size(); i++) {
			String name = ((PCElement)elems.get(i)).getName();
			// The key is the WHERE column, so it is never set here.
			if(id.getName().equals(name)) {
				// Don't even try to do a set of the primary key.
				continue;
			}
			/* PCType cannot be changed for an 'UPDATE' operation because it is used
			 * in the sql for the  subsequent tables.
			 */
			if("PC_Type".equals(name)) {
				continue;
			}
			if(!first) {
				sql += ", ";
			}
			first = false;
			sql += PMUtils.quoteColumn(name) + " = ?";
		}
		sql += " WHERE " + PMUtils.quoteColumn(id.getName()) + " = ?";
		return sql;
	}


	private String genSqlUpdateType(
		PCDescriptor pcd,
		PCElement id) {

		String sql = "UPDATE " + pcd.getTable() + " SET " +
				PMUtils.quoteColumn("PC_Type") + " = ?" + 
				" WHERE " + PMUtils.quoteColumn(id.getName()) + " = ?";
		return sql;
	}


	private String genSqlDelete(
		PCDescriptor pcd,
		PCElement id) {

		return "DELETE FROM " + pcd.getTable() + " WHERE " +
				PMUtils.quoteColumn(id.getName()) + " = ?"; 
	}


	/**
	 * Our goal is:
	 * n = 2: ?, ?
	 * n = 3: ?, ?, ?
	 */
	private String genQMs(
		int n) {

		String ret = "";

		// For n = 0 the result is an empty string.
		for(int i=0; i<n; i++) {
			if(i > 0) {
				ret += ", ";
			}
			ret += "?";
		}
		return ret;
	}


	private ArrayList getDbElements(
		PCDescriptor pcd) {

		ArrayList elems = pcd.getElements();
		ArrayList ret = new ArrayList();
		// The root table has the PC_Type field.
		if(pcd.getParentClass() == null) {
			// Create the table, this is the first instance.
			PCElement pce = new PCElement("PC_Type", "int",
					SIMPLE, PCElement.PCTYPE_ORD);
			ret.add(pce);
		}
		else {
			// Otherwise just add the id.
			PCDescriptor root = getRoot(pcd);
			// The return value is not used.
			root.getElements();
			ret.add(root.getIdentifier());
		}
		for(int i=0; i<elems.size(); i++) {
			PCElement element = (PCElement)elems.get(i);
			ret.add(element);
		}
		return ret;
	}


	private ArrayList getDbDerivedElements(
		PCDescriptor pcd,
		PCDescriptor base) {

		ArrayList ret = getDbElements(pcd);

		PCDescriptor parent = pcTable.getDescriptor(pcd.getParentClass());
		// This assumes base is an ancestor of pcd. Otherwise the walk reaches a null parent and
		// fails.
		while(parent.getClassId() != base.getClassId()) {
			ArrayList elems = parent.getElements();
			for(int i=0; i<elems.size(); i++) {
				PCElement pce = (PCElement)elems.get(i);
				// We will not consider the identifier.
				if(pce.getProperties() == IDENTIFIER) {
					continue;
				}
				ret.add(pce);
			}
			parent = pcTable.getDescriptor(parent.getParentClass());
		}

		return ret;
	}


	private Object[] getDbElementsValues(
		PCDescriptor pcd,
		Object pc) {

		ArrayList elems = pcd.getElements();
		ArrayList ret = new ArrayList();
		// The root table has the PC_Type field.
		if(pcd.getParentClass() == null) {
			// Create the table, this is the first instance.
			int id = pcTable.getDescriptor(
					pc.getClass().getName()).getClassId();
			ret.add(new Integer(id));
		}
		else {
			// Otherwise just add the id.
			PCDescriptor root = getRoot(pcd);
			ret.add(PMUtils.getElement(pc, root.getIdentifier().getName()));
		}
		for(int i=0; i<elems.size(); i++) {
			PCElement element = (PCElement)elems.get(i);
			ret.add(PMUtils.getElement(pc, element.getName()));
		}

		Object[] retArray = new Object[ret.size()];
		for(int i=0; i<ret.size(); i++) {
			retArray[i] = ret.get(i);
		}

		return retArray;
	}


	private Object[] getUpdateElementsValues(
		PCDescriptor pcd,
		PCElement id,
		Object pc) {

		ArrayList elems = pcd.getElements();
		ArrayList ret = new ArrayList();

		for(int i=0; i<elems.size(); i++) {
			PCElement element = (PCElement)elems.get(i);
			/* The primary key must be taken to the end. */
			if(id.getName().equals(element.getName())) {
				continue;
			}
			if("PC_Type".equals(element.getName())) {
				continue;
			}
			ret.add(PMUtils.getElement(pc, element.getName()));
		}
		ret.add(PMUtils.getElement(pc, id.getName()));

		Object[] retArray = new Object[ret.size()];
		for(int i=0; i<ret.size(); i++) {
			retArray[i] = ret.get(i);
		}

		return retArray;
	}


	private int[] getSQLTypes(
		PCDescriptor pcd) {

		ArrayList elems = getDbElements(pcd);
		int[] ret = new int[elems.size()];

		for(int i=0; i<elems.size(); i++) 
				ret[i] = PMUtils.getSqlType(((PCElement)elems.get(i)).getType());
		return ret;
	}


	private int[] getUpdateSQLTypes(
		PCDescriptor pcd,
		PCElement id) {

		ArrayList elems = pcd.getElements();
		ArrayList type = new ArrayList();

		for(int i=0; i<elems.size(); i++) {
			PCElement element = (PCElement)elems.get(i);
			if(id.getName().equals(element.getName())) {
				continue;
			}
			if("PC_Type".equals(element.getName())) {
				continue;
			}
			type.add(new Integer(PMUtils.getSqlType(element.getType())));
		}
		// The array has one extra slot for the WHERE id type, mirroring getUpdateElementsValues.
		// Both methods must skip the same names in the same order.
		int[] ret = new int[type.size() + 1];
		for(int i=0; i<type.size(); i++) {
			ret[i] = ((Integer)type.get(i)).intValue();
		}
		ret[type.size()] = PMUtils.getSqlType(id.getType());

		return ret;
	}


	private Object createPC(
		PCDescriptor pcd) {

		Object ret = null;

		/* This is an instance that we should create. */
		try {
			// The class needs a public no-argument constructor. Any failure is turned into an
			// unchecked exception.
			Class theClass = Class.forName(pcd.getClassName());
			ret = theClass.newInstance();
		}
		catch(Exception e) {
			throw new RuntimeException("Unable to create instance of " +
					pcd.getClassName() + " : " + e.toString());
		}

		return ret;
	}


	private QueryElements genQueryElements(
		PCDescriptor pcd,
		boolean strict) {

		QueryElements qe = new QueryElements();

		// Add first all elements from the hierarchy.
		ArrayList required = getHierarchy(pcd);
		for(int i=0; i<required.size(); i++) {
			PCDescriptor pcdr = (PCDescriptor)required.get(i);
			ArrayList elems = pcdr.getElements();
			for(int j=0; j<elems.size(); j++) {
				PCElement pce = (PCElement)elems.get(j);
				qe.addElement(pcdr, pce, true, false);
			}
		}

		/* Now add all the elements from the derived classes.
		 * Only if requested.
		 */
		ArrayList derived = null;
		// Non-strict queries also select the direct subclasses' columns, so instances of those
		// subclasses can be fully built.
		if(!strict) {
			derived = pcd.getDerived();
		}
		else {
			derived = new ArrayList();
		}
		for(int i=0; i<derived.size(); i++) {
			PCDescriptor pcdr = (PCDescriptor)derived.get(i);
			ArrayList elems = pcdr.getElements();
			for(int j=0; j<elems.size(); j++) {
				PCElement pce = (PCElement)elems.get(j);
				qe.addElement(pcdr, pce, false, false);
			}
		}
		return qe;
	}



}/* PersistencyManagerInt */
