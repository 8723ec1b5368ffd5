/*
 * Keeps a set of FilterTableListener objects for one FilterTable and delivers filter-selected
 * events to them, setting that table on each event first. All three methods synchronize on this
 * object, so adding or removing a listener cannot interleave with a delivery that is in progress.
 */
package com.pelviza.config.ui;

import java.util.HashSet;
import java.util.Iterator;

/////////////////////////////////////////////////////////////////////////////
//
// FilterTableListener support implementation.
//
/////////////////////////////////////////////////////////////////////////////

class FilterTableSupport
{
  private FilterTable filterTable;

  /**
   * A HashSet, so adding a listener twice registers it once, and listeners are called in no fixed
   * order.
   */
  private HashSet listeners;

  public FilterTableSupport( FilterTable filterTable )
  {
    this.filterTable = filterTable;
    listeners = new HashSet();
  }

  public synchronized void addListener( FilterTableListener listener )
  {
    listeners.add( listener );
  }

  public synchronized void removeListener( FilterTableListener listener )
  {
    listeners.remove( listener );
  }

  public synchronized void fireFilterSelected( FilterTableEvent event )
  {
    event.setFilterTable( filterTable );
    for( Iterator iter = listeners.iterator();
         iter.hasNext(); )
      ((FilterTableListener)iter.next()).filterSelected( event );
  }

}
