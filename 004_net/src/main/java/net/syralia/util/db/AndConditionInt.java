package net.syralia.util.db;

import java.util.ArrayList;

/**
 * This class represents an AND condition that requires the two 
 * conditions in its constructor to be met to return TRUE.
 * A null condition is ignored.
 */
public class AndConditionInt implements IQueryCondition {

    private IQueryCondition c1;
    private IQueryCondition c2;

    /**
     * Create a new AndConditionInt
     *
     * @param queryCond1 IQueryCondition
     * @param queryCond2 IQueryCondition
     */
    public AndConditionInt(IQueryCondition queryCond1,IQueryCondition queryCond2) {
	this.c1 = queryCond1;
	this.c2 = queryCond2;
    }

    /**
     * Builds the SQL fragment joining both conditions with AND.
     *
     * @return String
     * @param hierarchy ArrayList
     * @param pcTable PCDescriptorTable
     */
    public String getSQLQuery(ArrayList hierarchy, PCDescriptorTable pcTable) {
	// Either side may be null; one present gives a single bracketed term, both null give a single
	// space.
	if(c1 != null) {
	    if(c2 != null) {
		return "( " + c1.getSQLQuery(hierarchy, pcTable) + " AND " + c2.getSQLQuery(hierarchy, pcTable) + ")";
	    }
	    return "( " + c1.getSQLQuery(hierarchy, pcTable) + ")";
	}
	if(c2 != null) {
	    return "( " + c2.getSQLQuery(hierarchy, pcTable) + ")";
	}
	return " ";
    }

    /**
     * This method is used to get the query values of the conditions in this AndCondition
     *
     * @return ArrayList
     */
    public ArrayList getSQLQueryValues() {
	// Values are appended c1 first, then c2, matching the order of the placeholders in
	// getSQLQuery.
	ArrayList ret = new ArrayList();
	if(c1 != null) {
	    ret.addAll(c1.getSQLQueryValues());
	}
	if(c2 != null) {
	    ret.addAll(c2.getSQLQueryValues());
	}
	return ret;
    }

    /**
     * Returns the tables used by both conditions, without duplicates.
     *
     * @return ArrayList
     * @param hierarchy ArrayList
     * @param pcTable PCDescriptorTable
     */
    public ArrayList getSQLQueryTables(ArrayList hierarchy, PCDescriptorTable pcTable) {
	// Duplicates from c2 are dropped by equals; duplicates already inside c1's list are kept.
	ArrayList ret = new ArrayList();
	if(c1 != null) {
	    ret.addAll(c1.getSQLQueryTables(hierarchy, pcTable));
	}
	if(c2 != null) {
	    ArrayList otherTables = c2.getSQLQueryTables(hierarchy, pcTable);
	    for(int i=0; i<otherTables.size(); i++) {
		Object table = otherTables.get(i);
		if(!ret.contains(table)) {
		    ret.add(table);
		}
	    }
	}
	return ret;
    }

    /**
     * Returns the joins of both conditions.
     *
     * @return ArrayList
     */
    public ArrayList getJoins() {
	// Joins are concatenated without removing duplicates.
	ArrayList ret = new ArrayList();
	if(c1 != null) {
	    ret.addAll(c1.getJoins());
	}
	if(c2 != null) {
	    ret.addAll(c2.getJoins());
	}
	return ret;
    }
}
