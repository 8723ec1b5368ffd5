/*
 * Holds an ordered list of states and steps through them with one iterator. Callers add states,
 * call start, then pull states with hasNext and next. Freezing stops the stepping, and nothing
 * here clears the flag again.
 */
package net.syralia.edp.common.security;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StateMachine
{
    private String name;
    private boolean frozen;
    private List states;
    private Iterator stepper;
    private Security security;
    
    public StateMachine(String name, Security security)
    {
        this.name = name;
        this.security = security;
        frozen = false;
        states = new ArrayList();
    }

    public void freeze()
    {
        frozen = true;
    }

    public void add(State state)
    {
        states.add(state);
    }

    /**
     * start must run before hasNext or next, because stepper stays null until then. Calling it
     * again restarts from the first state.
     */
    public void start()
    {
        stepper = states.iterator();
    }

    public boolean hasNext()
    {
        // A frozen machine reports no further states, even if some remain in the list.
        return stepper.hasNext() && !frozen;
    }

    public State next()
    {
        // At the end of the list, or once frozen, this returns null instead of throwing.
        if (hasNext())
            return (State) stepper.next();
        else 
            return null;
    }

    public String toString()
    {
        Iterator i = this.states.iterator();
        StringBuffer buffer = new StringBuffer();
        buffer.append(name + "\n\t");
        while (i.hasNext())
        {
            buffer.append(i.next().toString() + "\n\t");
        }
        return buffer.toString();
    }
}
