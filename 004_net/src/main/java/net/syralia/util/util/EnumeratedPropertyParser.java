package net.syralia.util.util;

import java.util.HashMap;
import java.util.Map;

/**
* A class to help map enumerated property names to integers. Names are matched
* case-insensitively unless case sensitivity is set. A null or unknown name
* yields the Not Found number.
*/
public class EnumeratedPropertyParser{


    private Map valueMap;
    private int notFoundNumber;
    private boolean caseSensitive;

    public EnumeratedPropertyParser(){
        valueMap = new HashMap();
        notFoundNumber = -1;
        caseSensitive = false;
    }

    /**
     * Set this before adding values. Names added while case-insensitive stay lower-cased, so
     * mixed-case lookups miss them after switching.
     */
    public void setCaseSensitive(boolean b){
        caseSensitive = b;
    }

    public void setNotFoundNumber(int number){
        notFoundNumber = number;
    }

    /**
    * The name is lower-cased unless case sensitivity is set.
    */
    public void addValue(String valueName, int valueNumber){
        if(!caseSensitive){
            // When not case sensitive, a null name throws NullPointerException here.
            valueName = valueName.toLowerCase();
        }
        // A repeated name replaces the earlier number.
        valueMap.put(valueName, new Integer(valueNumber));
    }

    /**
    * The name is lower-cased unless case sensitivity is set.
    */
    public int getValue(String valueName){
        if(valueName == null){
            // A null name is reported as not found rather than failing. The not-found number is -1
            // unless changed.
            return notFoundNumber;
        }
        if(!caseSensitive){
            valueName = valueName.toLowerCase();
        }
        Integer valueInteger = (Integer)valueMap.get(valueName);
        if(valueInteger == null)
            return notFoundNumber;
        else
            return valueInteger.intValue();
    }

}
