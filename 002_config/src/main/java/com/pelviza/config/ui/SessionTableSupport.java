/*
 * Keeps a set of SessionTableListener objects for one SessionTable and passes each
 * session-selection event to every listener, stamping the event with that table first; adding,
 * removing and firing are all synchronized on this object.
 */
package com.pelviza.config.ui;

import java.util.HashSet;
import java.util.Iterator;

class SessionTableSupport
{
  private SessionTable sessionTable;
  private HashSet listeners;
  
  public SessionTableSupport(SessionTable sessionTable)
  {
    this.sessionTable = sessionTable;
    this.listeners = new HashSet();
  }

  public synchronized void addListener(SessionTableListener l)
  {
    listeners.add(l);
  }
  
  public synchronized void removeListener(SessionTableListener l)
  {
    listeners.remove(l);
  }

  public synchronized void fireSessionSelected(SessionTableEvent evt)
  {
    evt.setSessionTable(sessionTable);
    Iterator iter = listeners.iterator();
    while (iter.hasNext())
    {
      ((SessionTableListener)iter.next()).sessionSelected(evt);
    }
  }

}
