/*
 * Builds the SQL for a join between the caller's class hierarchy and a second persistent class. A
 * nested condition can filter the second class; it is evaluated against that class's own
 * hierarchy. The first call to getSQLQuery or getSQLQueryTables runs genQueryInfo, which resolves
 * the second hierarchy, its identifier column and the tables that hold the two elements, then
 * keeps them in fields. Later calls reuse those fields and ignore the hierarchy passed in. Values
 * and join items come from the nested condition, and this join's own element pair is added at the
 * end.
 */
package net.syralia.util.db;

import java.util.ArrayList;

/**
 * Implementation of a QueryCondition.
 * This object represents a Join condition as used in SQL statements.
 */
public class JoinInt  implements IQueryCondition {
    /**
     * Optional filter on the joined class; it is given hierarchy2, not the caller's hierarchy.
     */
    private IQueryCondition qc;
    private String elem1;
    private String elem2;
    /**
     * These stay unset until genQueryInfo runs; a null hierarchy2 means nothing has been resolved
     * yet.
     */
    private Class pcClass2;
    private ArrayList hierarchy2;
    private String table1;
    private String table2;
    private String id2;

    /**
     * Creates a Join condition between two tables.
     *
     * @param elem1  Name of the first element to compare.
     * @param pcClass2 Persistent class for the table to join.
     * @param elem2 Name of the second element to compare.
     * @param qc A QueryCondition object to filter the rows of the second table.
     *
     */
    public JoinInt(String elem1,Class pcClass2, String elem2, IQueryCondition qc){
        this.qc = qc;
        this.elem1 = elem1;
        this.pcClass2 = pcClass2;
        this.elem2 = elem2;
        this.hierarchy2 = null;
    }

    public String getSQLQuery( ArrayList hierarchy1, PCDescriptorTable pcTable){
        // Must run before table1, table2 and id2 are read below.
        genQueryInfo(hierarchy1, pcTable);
        String sql = "";
        // The nested filter is wrapped in parentheses and ANDed ahead of the join equality.
        if(qc != null) sql += " ("+qc.getSQLQuery(hierarchy2,pcTable)+") AND ";
        sql += " " + table1 + "." + PMUtils.quoteColumn(elem1)+ " = "+table2+"."+PMUtils.quoteColumn(elem2);
        // The table list includes the nested filter's tables plus table1 and table2. Only the
        // tables of hierarchy2 other than table2 are linked by the identifier. For example, if
        // hierarchy2 maps to A and B and elem2 lives in B, this appends " AND B.id = A.id".
        ArrayList tables1 = getSQLQueryTables(hierarchy2,pcTable);
        for(int i=0; i<tables1.size(); i++) {
            String tab1 = (String)tables1.get(i);
            if(tab1.equals(table2)) continue;
            boolean found = false;
            for(int j=0; j<hierarchy2.size(); j++) {
                PCDescriptor pcd = (PCDescriptor)hierarchy2.get(j);
                if(pcd.getTable().equals(tab1)){
                    found = true;
                    break;
                }
            }
            if(! found) continue;
            sql += " AND "+table2+"."+id2+" = "+tab1+"."+id2;
        }
        return sql;
    }
    /**
     * The join equality binds no parameters, so only the nested filter contributes values.
     */
    public ArrayList getSQLQueryValues(){
        if ( qc != null ) {
           return qc.getSQLQueryValues();
        } else {
            return new ArrayList();
        }
    }
    public ArrayList getSQLQueryTables( ArrayList hierarchy1, PCDescriptorTable pcTable){
         genQueryInfo(hierarchy1, pcTable);
        ArrayList ret;

        if(qc != null) ret = qc.getSQLQueryTables(hierarchy2,pcTable);
        else ret = new ArrayList();

        // Each table is added only if it is not already listed, so a table used by the filter
        // appears once.
        if(! ret.contains(table1) ) ret.add(table1);
        if(! ret.contains(table2) ) ret.add(table2);
        return ret;
    }

    public ArrayList getJoins(){

        ArrayList ret;
        if(qc != null){
           ret =  qc.getJoins();
        } else {
            ret = new ArrayList();
        }
        // This join's pair goes after any pairs from the nested filter.
        ret.add(new JoinItem(this.elem1,this.elem2));
        return ret;
    }

    /**
     * Auxiliary JoinItem class.
     */
    public class JoinItem {
       private String elem1;
       private String elem2;

        public JoinItem(String elem1, String elem2){
            this.elem1 = elem1;
            this.elem2 = elem2;
        }
        public String getElem1() {
            return this.elem1;
        }
        public String getElem2(){
            return this.elem2;
        }
    }

    private void genQueryInfo(ArrayList hierarchy1, PCDescriptorTable pcTable){
        // Resolution happens once per instance.
        if(hierarchy2 == null) {
            PCDescriptor pcdBase = pcTable.getDescriptor( pcClass2.getName() );
            if(pcdBase == null)
                throw new IllegalArgumentException("Class " + pcClass2.getName() + " is not a persistent class.");
            hierarchy2 = PMUtils.getHierarchy(pcdBase,pcTable);
            // The first descriptor in the hierarchy is treated as the root, and its identifier
            // names the column shared by every table of the hierarchy.
            PCDescriptor pcdRoot = (PCDescriptor) hierarchy2.get(0);
            id2 = pcdRoot.getIdentifier().getName();
            
            // An element that cannot be found throws, and the message names the last class in that
            // hierarchy.
            table1 = PMUtils.getTableName(elem1, hierarchy1);
            if(table1 == null)
                 throw new IllegalArgumentException("Element " + elem1 + " is not a persistent element of class " +
                     ((PCDescriptor)hierarchy1.get(hierarchy1.size()-1)).getClassName());
             
            table2 = PMUtils.getTableName(elem2, hierarchy2);
            if(table2 == null)
                throw new IllegalArgumentException("Element " + elem2 + " is not a persistent element of class " +
                     ((PCDescriptor)hierarchy2.get(hierarchy2.size()-1)).getClassName());
           
        }
    }
}
