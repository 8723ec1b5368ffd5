package net.syralia.util.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
* A class to help map comma-separated list properties to a bit mask. Names are
* matched case-insensitively unless case sensitivity is set. A null value or
* the default name yields the default number.
*/
public class ListPropertyParser{


    private Map valueMap;
    private String defaultName;
    private int defaultNumber;
    private boolean caseSensitive;

    public ListPropertyParser(){
        valueMap = new HashMap();
        defaultName = null;
        defaultNumber = 0;
        caseSensitive = false;
    }

    public void setCaseSensitive(boolean b){
        caseSensitive = b;
    }

    public void setDefaultNumber(int number){
        defaultNumber = number;
    }

    /**
     * Call setCaseSensitive first. When case-insensitive, a null name throws NullPointerException.
     */
    public void setDefaultName(String name){
        if(!caseSensitive){
            name = name.toLowerCase();
        }
        defaultName = name;
    }

    /**
    * The name is lower-cased unless case sensitivity is set.
    */
    public void addValue(String valueName, int valueNumber){
        if(!caseSensitive){
            valueName = valueName.toLowerCase();
        }
        // Numbers are used as bit positions, not masks. Only 0 to 31 give distinct bits, because
        // an int shift uses the low five bits, so 32 acts as 0.
        valueMap.put(valueName, new Integer(valueNumber));
    }

    /**
    * Return a bit mask with one bit set for each of the strings recognized in
    * the given comma-separated list of strings.
    */
    public int getValue(String valueNames) throws Exception {
        if(valueNames == null){
            return defaultNumber;
        }
        if(!caseSensitive){
            valueNames = valueNames.toLowerCase();
        }
        // The whole string is compared to the default name before splitting. "all" matches, but
        // "all, x" is parsed as a list.
        if(valueNames.equals(defaultName)){
            return defaultNumber;
        }
        List items = new LinkedList();
        // The string is lower-cased before it is split, and each item is trimmed. An empty string
        // gives no items and a result of 0.
        CollectionUtil.addCommaSeparatedList(items, valueNames);
        int value = 0;
        for(Iterator i = items.iterator(); i.hasNext();){
            String itemString = (String)i.next();
            Integer itemInteger = (Integer)valueMap.get(itemString);
            if(itemInteger == null){
                // A single unknown item fails the whole list, and no partial mask is returned.
                throw new Exception(
                    "Bad value " + valueNames +
                    ": list item \"" + itemString +
                    "\" is not in the list of options."
                );
            }else{
				int item = itemInteger.intValue();
				// Example: with a=0 and c=2, "a, c" gives 1 | 4 = 5. Duplicate items set the same
				// bit again without effect.
				value |= 1 << item;
			}
        }
        return value;
    }

}
