package com.pelviza.config.core;

/**
 * Leaves out the nodes whose attribute attrName holds attrValue. The attribute is looked up among
 * the hidden attributes (those never written to XML) or among the regular ones; inverse turns the
 * match around, leaving out every node that does not hold the value.
 */
public class KvpNodeAttributeFilter implements KvpNodeFilter
{
    private String attrName;
    private String attrValue;
    private boolean inverse;
    private boolean hidden;

    public KvpNodeAttributeFilter(String attrName, String attrValue, boolean inverse, boolean hidden)
    {
        this.attrName = attrName;
        this.attrValue = attrValue;
        this.inverse = inverse;
        this.hidden = hidden;
    }

    public boolean evaluate(KvpNode node)
    {
        String value = hidden ? node.getHiddenAttribute(attrName) : node.getAttribute(attrName);
        // A null attrValue matches no node, so the filter then leaves out nothing, or every node
        // when inverse is set.
        boolean match = (attrValue != null) && attrValue.equals(value);
        return inverse ? !match : match;
    }
}
