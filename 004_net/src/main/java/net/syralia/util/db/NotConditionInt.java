/*
 * Wraps a nested condition as "NOT ( ... )" and passes its values, tables and joins through
 * unchanged. A null nested condition gives a blank string and empty lists.
 */
package net.syralia.util.db;

import java.util.ArrayList;

public class NotConditionInt implements IQueryCondition {
    private IQueryCondition c1;

    public NotConditionInt (IQueryCondition c1)
    {
        this.c1 = c1;
    }

    public String getSQLQuery(ArrayList hierarchy, PCDescriptorTable pcTable){
        if(c1 != null){ 
           return "NOT ( " + c1.getSQLQuery(hierarchy,pcTable) + ")";
        } else return " ";
    }
    public ArrayList getSQLQueryValues(){
        if(c1 != null) {
            return c1.getSQLQueryValues();
        } else {
            return new ArrayList();
        }
    }
    public ArrayList getSQLQueryTables(ArrayList hierarchy, PCDescriptorTable pcTable){
        if(c1 != null) {
            return c1.getSQLQueryTables(hierarchy,pcTable);
        } else {
            return new ArrayList();
        }
    }
    public ArrayList getJoins(){
      
       if(c1 == null) return new ArrayList();
       return c1.getJoins();
   }
}
