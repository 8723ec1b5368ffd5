/*
 * Collects ProtocolEvents in arrival order. toString prints each event formatted against the event
 * before it, so the output shows the time between consecutive events. getEvents returns the live
 * list rather than a copy, and initQueue discards every collected event by replacing the list.
 */
package net.syralia.protocol.common;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is responsible for collecting protocol events
 * targeted at analyzing performance and profiling the protocol
 *
 */

public class EventTracker
{
  private List events;

  public EventTracker()
  {
    initQueue();
  }


  public void add(ProtocolEvent evt)
  {
    events.add(evt);
  }


  public List getEvents()
  {
    return events;
  }


  public void initQueue()
  {
    events = new LinkedList();
  }


  public int getSize()
  {
    return events.size();
  }


  public String toString()
  {
    StringBuffer buf = new StringBuffer("Protocol events:\n");
    ProtocolEvent last = null;

    for (Iterator i = events.iterator(); i.hasNext(); )
    {
      ProtocolEvent evt = (ProtocolEvent) i.next();
      // The first event is given a null predecessor, so it prints as a header line.
      buf.append(evt.toString(last)).append("\n");
      last = evt;
    }

    return buf.toString();
  }
}
