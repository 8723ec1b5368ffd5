/*
 * Draws the cells of a session log table in plain 12-point text, with unselected rows shaded
 * alternately white and pale yellow. It expects the table to be a SessionLogTable whose model is a
 * TableSorter. It maps the view row through the sorter to a model row and fetches that row's
 * DeviceSessionLog from the underlying log model.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.DeviceSessionLog;
import com.pelviza.config.util.TableSorter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class SessionLogTableRenderer extends DefaultTableCellRenderer {

   public SessionLogTableRenderer() {
   }

   /****************************************************************************
    * TableCellRenderer Methods
    ****************************************************************************/

   /* (non-Javadoc)
    * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
    */
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // One renderer instance paints every cell, so colors and font are reset first; otherwise
      // settings left from the previous cell would carry over. They are set before super so that
      // super's selection handling can override them for selected cells.
      setForeground(Color.black);
      setBackground(Color.white);
      setFont(new Font(getFont().getFamily(),Font.PLAIN,12));

      super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);

      SessionLogTable sessionLogTable = (SessionLogTable)table;
      SessionLogTableModel sessionLogTableModel = sessionLogTable.getLogTableModel();
      // row is a view index, so the sorter maps it to the model row. For example, after sorting,
      // view row 0 may hold model row 5; using row directly would fetch the wrong log.
      int modelRow = ((TableSorter)sessionLogTable.getModel()).modelIndex(row);
      DeviceSessionLog log = sessionLogTableModel.getLog(modelRow);
      if (!isSelected) {
         // Alternate row shading by view row.
         setBackground((row%2 == 0)?Color.white:new Color(255,255,235));
      }

      if (log == null) {
         return this;
      }

      return this;
   }
}
