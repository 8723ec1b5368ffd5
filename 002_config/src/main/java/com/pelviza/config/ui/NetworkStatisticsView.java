/*
 * Shows the fields of the target's boot_stats and net_stats state groups as labels, each group
 * under its own heading. refreshViewContent builds one label per field that the target's internal
 * state tree has, and skips any group the tree lacks. refreshViewData empties the view state tree.
 * refreshViewControls then merges each listed field into that tree and writes its value into the
 * matching label, relying on the lists refreshViewContent filled.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.KvpField;
import com.pelviza.config.core.KvpNode;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;

/**
 * Shows the network statistics of the device's state: the IP settings in use
 * (boot_stats group) and the interface and protocol counters (net_stats
 * group), each field the device reports in a label.
 */
public class NetworkStatisticsView extends RciConfigView
{
  private static final String [] GROUPS = { "boot_stats", "net_stats" };
  /**
   * Parallel to GROUPS: entry i is the heading shown above group i.
   */
  private static final String [] HEADINGS = { "NetworkStatsAddressHeading", "NetworkStatsCountersHeading" };

  private GridContentPanel content;

  /**
   * Group and field name of each label, in the same order.
   */
  private ArrayList fieldPaths = new ArrayList();
  /**
   * Holds the label for each fieldPaths entry at the same index; both lists are cleared and
   * refilled together.
   */
  private ArrayList fields_UIC = new ArrayList();

  public NetworkStatisticsView() throws Exception
  {
    super( false );
    setIncludeStateFields( true );
    content = new GridContentPanel( getName(), 1 );
  }

  public String getName()
  {
    return "NetworkStatisticsView";
  }

  public Component getViewContent()
  {
    return content;
  }

  protected void refreshViewContent()
  {
    content.removeAll();
    fieldPaths.clear();
    fields_UIC.clear();

    if( getTarget() == null )
      return;

    for( int i = 0; i < GROUPS.length; i++ )
    {
      KvpNode group = getTarget().getInternalStateTree().getChild( GROUPS[i] );
      if( group == null )
        continue;
      content.addHeadingBar( HEADINGS[i] );
      Iterator fields = group.getAllFields().iterator();
      while( fields.hasNext() )
      {
        String field = ((KvpNode)fields.next()).getName();
        fieldPaths.add( new String[] { GROUPS[i], field } );
        fields_UIC.add( content.addJLabel( field, null ) );
      }
    }
    content.addVGlue();
  }

  protected void refreshViewData()
  {
    viewStateTree.clear();
  }

  protected void refreshViewControls()
  {
    for( int i = 0; i < fieldPaths.size(); i++ )
    {
      String [] path = (String [])fieldPaths.get( i );
      JLabel label = (JLabel)fields_UIC.get( i );
      // A null field disables the label and keeps its old text; with several targets, an empty
      // merged value shows as Varies.
      KvpField field = viewStateTree.mergeFrom( getTarget().getInternalStateTree(), path[0], path[1] );
      label.setEnabled( field != null );
      if( field != null )
        label.setText( (isMultipleTarget() && field.getStringValue().length() == 0) ? "Varies" : field.getStringValue() );
    }
  }

}
