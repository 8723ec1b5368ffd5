/*
 * Renders each cell of a SessionTable in plain 12-point text on alternating white and pale-yellow
 * rows, and looks up the DeviceSession behind each view row through the TableSorter's modelIndex
 * mapping.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.DeviceSession;
import com.pelviza.config.util.TableSorter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class SessionTableRenderer extends DefaultTableCellRenderer
{
  public SessionTableRenderer()
  {
  }

  public Component getTableCellRendererComponent(
      JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column)
  {
    // These are set before the superclass call, so unselected cells are painted with these
    // defaults; selected cells still take the table's selection colors.
    setForeground(Color.black);
    setBackground(Color.white);
    setFont(new Font(getFont().getFamily(), Font.PLAIN, 12));
    
    super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
    
    SessionTable sessionTable = (SessionTable)table;
    
    // Sorting reorders the rows, so the view row is turned into a model index first; the cast
    // requires the table's model to be a TableSorter.
    DeviceSession session = sessionTable.getSessionTableModel().getSession(
        ((TableSorter)sessionTable.getModel()).modelIndex(row));
    
    if (!isSelected)
    {
      // print alternating bands of color:
      setBackground((row%2 == 0) ? Color.white : new Color(255,255,235));
    }
    
    if (session == null)
    {
      return this;
    }
    
    return this;
  }

}
