/*
 * Combines two optional conditions with OR; a null side simply drops out. Values are collected
 * from c1 and then c2, the same left-to-right order the two appear in the SQL text. Tables are
 * merged without adding duplicates from c2, and join items are concatenated.
 */
package net.syralia.util.db;

import java.util.ArrayList;

/**
 * Implementation of a QueryCondition.
 * This object represents a OR condition as used in SQL statements.
 */
public class OrConditionInt implements IQueryCondition {
    private IQueryCondition c1;
    private IQueryCondition c2;

    public OrConditionInt (IQueryCondition c1, IQueryCondition c2)
    {
        this.c1 = c1;
        this.c2 = c2;
    }

    public String getSQLQuery(ArrayList hierarchy, PCDescriptorTable pcTable){
        // One present side is just parenthesized; with both null the result is a single space.
        if(c1 != null){
            if(c2 != null)
                return "( " + c1.getSQLQuery(hierarchy,pcTable)+ " OR " + c2.getSQLQuery(hierarchy,pcTable) + ")";
            else return "( " + c1.getSQLQuery(hierarchy,pcTable)+ ")";
        } else
            if(c2 != null)
                return "( " + c2.getSQLQuery(hierarchy,pcTable)+ ")";
            else return " ";
    }
    public ArrayList getSQLQueryValues(){
        ArrayList ret = new ArrayList();
        if(c1 != null)
            ret.addAll(c1.getSQLQueryValues());
        if(c2 != null)
            ret.addAll(c2.getSQLQueryValues());
        return ret;
    }
    public ArrayList getSQLQueryTables(ArrayList hierarchy, PCDescriptorTable pcTable){
        ArrayList ret = new ArrayList();
        
        if(c1 != null)
            ret.addAll(c1.getSQLQueryTables(hierarchy,pcTable));
        // c2's tables are checked against those already gathered, so only new ones are appended;
        // duplicates within c1's list are kept.
        if(c2 != null){
            ArrayList ret2 = c2.getSQLQueryTables(hierarchy,pcTable);
            for(int i=0; i<ret2.size();i++){
                Object oo = ret2.get(i);
                if(!ret.contains(oo)) ret.add(oo);
            }
        }
        return ret;
    }
    public ArrayList getJoins(){
      
       ArrayList ret = new ArrayList();
       if(c1 != null) ret.addAll(c1.getJoins());
        if(c2 != null) ret.addAll(c2.getJoins());
        return ret;
   }
}
