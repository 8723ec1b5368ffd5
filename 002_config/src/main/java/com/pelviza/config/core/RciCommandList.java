package com.pelviza.config.core;

import java.util.ArrayList;

/**
 * An array list of RciCommand objects, sent together to the devices of a
 * do_commands request.
 */
public class RciCommandList
{
    /**
     * Holds only RciCommand objects, since add accepts nothing else; get relies on this for its
     * cast.
     */
    private ArrayList commandList;

    public RciCommandList(int initialCapacity) {
        commandList = new ArrayList(initialCapacity);
    }

    public int size() {
        return commandList.size();
    }

    /**
     * Throws IndexOutOfBoundsException unless 0 <= index < size().
     */
    public RciCommand get(int index) {
        return (RciCommand)commandList.get(index);
    }

    public void add(RciCommand command) {
        commandList.add(command);
    }
}
