package net.syralia.util.util;

import java.util.Collection;
import java.util.StringTokenizer;

public class CollectionUtil
{

    private CollectionUtil()
    {
    }

    /**
    * Add to the given Collection the (String) elements separated by commas from
    * the given {@link String}.
    */
    public static void addCommaSeparatedList(Collection c, String s)
    {
        // StringTokenizer skips empty tokens, so "a,,b" adds two items. A blank token such as the
        // middle of "a, ,b" adds "" after trimming.
        for(StringTokenizer st = new StringTokenizer(s, ","); st.hasMoreTokens();)
        {
            String itemRaw = st.nextToken();
            String item = itemRaw.trim();
            c.add(item);
        }

    }

}
