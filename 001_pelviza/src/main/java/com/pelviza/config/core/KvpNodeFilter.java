package com.pelviza.config.core;

/**
 * Decides which nodes are left out of a KvpNode's XML output.
 */
public interface KvpNodeFilter
{
    /**
     * @return true when the node, with all its children, is to be left out
     */
    public boolean evaluate(KvpNode node);
}
