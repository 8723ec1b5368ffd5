package com.pelviza.config.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model sorted on one or more of
 * its columns. A click on a column header cycles that column through
 * ascending, descending and unsorted; with Ctrl held the column is added to the
 * columns already sorted on, otherwise it replaces them.
 *
 * Sorting status: 1 ascending, -1 descending, 0 not sorted. The sorting index
 * of a column is its rank among the sorted columns (0 sorts first), -1 when it
 * is not sorted.
 */
public class TableSorter extends AbstractTableModel
{
    public static final int DESCENDING = -1;
    public static final int NOT_SORTED = 0;
    public static final int ASCENDING = 1;

    private TableModel tableModel;
    private JTableHeader tableHeader;
    private MouseAdapter headerListener;

    /** The sorted columns, each an int[] {column, status}, in sorting order. */
    private List sortingColumns = new ArrayList();
    /** viewToModel[viewRow] = modelRow; null until needed. */
    private Integer[] viewToModel;
    /** modelToView[modelRow] = viewRow; null until needed. */
    private int[] modelToView;

    public TableSorter(TableModel tableModel)
    {
        this.tableModel = tableModel;
        // Any model change discards both row mappings, since rows may have been added, removed or
        // changed.
        tableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                clearSortingState();
                // A HEADER_ROW event means the columns changed, so the table must rebuild them.
                if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
                    fireTableStructureChanged();
                else
                    fireTableDataChanged();
            }
        });
        headerListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Only the left button sorts.
                if (e.getButton() != MouseEvent.BUTTON1)
                    return;
                TableColumnModel columnModel = tableHeader.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                // A click to the right of the last column hits no column.
                if (viewColumn < 0)
                    return;
                // The model index keeps the sorting with the column after the user moves columns.
                int column = columnModel.getColumn(viewColumn).getModelIndex();
                // Read before the list is cleared, so the cycle continues from the column's
                // previous status even when other columns are dropped.
                int status = getSortingStatus(column);
                if (!e.isControlDown())
                    sortingColumns.clear();
                // ascending -> descending -> not sorted -> ascending
                status = (status == ASCENDING) ? DESCENDING : (status == DESCENDING) ? NOT_SORTED : ASCENDING;
                setSortingStatus(column, status);
            }
        };
    }

    public TableModel getTableModel()
    {
        return tableModel;
    }

    /**
     * Sorts on clicks in the header.
     */
    public void setTableHeader(JTableHeader tableHeader)
    {
        if (this.tableHeader != null)
            this.tableHeader.removeMouseListener(headerListener);
        this.tableHeader = tableHeader;
        if (tableHeader != null)
            tableHeader.addMouseListener(headerListener);
    }

    public int getSortingStatus(int column)
    {
        int[] entry = getSortingEntry(column);
        return (entry != null) ? entry[1] : NOT_SORTED;
    }

    /**
     * Sets the sorting status of the column; a column not sorted on yet is sorted
     * on after the columns already sorted on, and keeps its place when changed.
     */
    public void setSortingStatus(int column, int status)
    {
        int[] entry = getSortingEntry(column);
        // indexOf matches by identity, which works because entry is the stored array. It is -1 for
        // a null entry, and that case is replaced below.
        int index = sortingColumns.indexOf(entry);
        if (entry != null)
            sortingColumns.remove(index);
        else
            index = sortingColumns.size();
        // NOT_SORTED just drops the entry. Later columns move up one rank.
        if (status != NOT_SORTED)
            sortingColumns.add(index, new int[] {column, status});
        sortingStatusChanged();
    }

    public int getSortingIndex(int column)
    {
        // -1 for an unsorted column, since the list holds no null.
        return sortingColumns.indexOf(getSortingEntry(column));
    }

    /**
     * Returns the model row shown in the view row.
     */
    public int modelIndex(int viewIndex)
    {
        // viewIndex must be within 0..getRowCount()-1.
        return getViewToModel()[viewIndex].intValue();
    }

    /**
     * Returns the view row of the model row, or -1.
     */
    public int viewIndex(int modelIndex)
    {
        int[] m = getModelToView();
        // A model row outside the mapping gives -1 instead of an exception.
        return (modelIndex >= 0 && modelIndex < m.length) ? m[modelIndex] : -1;
    }

    public int getRowCount()
    {
        return tableModel.getRowCount();
    }

    public int getColumnCount()
    {
        return tableModel.getColumnCount();
    }

    public String getColumnName(int column)
    {
        return tableModel.getColumnName(column);
    }

    public Class getColumnClass(int column)
    {
        return tableModel.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column)
    {
        // Only rows are reordered, so the column index passes through unchanged.
        return tableModel.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column)
    {
        return tableModel.getValueAt(modelIndex(row), column);
    }

    public void setValueAt(Object value, int row, int column)
    {
        tableModel.setValueAt(value, modelIndex(row), column);
    }

    private int[] getSortingEntry(int column)
    {
        for (int i = 0; i < sortingColumns.size(); i++) {
            int[] entry = (int[]) sortingColumns.get(i);
            if (entry[0] == column)
                return entry;
        }
        return null;
    }

    private void sortingStatusChanged()
    {
        clearSortingState();
        // Data changed, so the JTable rereads every row. The header is repainted so it shows the
        // new order.
        fireTableDataChanged();
        if (tableHeader != null)
            tableHeader.repaint();
    }

    private void clearSortingState()
    {
        viewToModel = null;
        modelToView = null;
    }

    private Integer[] getViewToModel()
    {
        // rows may come or go before the model's change event arrives
        if (viewToModel != null && viewToModel.length != tableModel.getRowCount())
            clearSortingState();
        if (viewToModel == null) {
            int rows = tableModel.getRowCount();
            Integer[] order = new Integer[rows];
            for (int row = 0; row < rows; row++)
                order[row] = new Integer(row);
            if (!sortingColumns.isEmpty()) {
                Arrays.sort(order, new java.util.Comparator() {
                    public int compare(Object o1, Object o2) {
                        int row1 = ((Integer) o1).intValue();
                        int row2 = ((Integer) o2).intValue();
                        for (int i = 0; i < sortingColumns.size(); i++) {
                            int[] entry = (int[]) sortingColumns.get(i);
                            int c = compareValues(tableModel.getValueAt(row1, entry[0]), tableModel.getValueAt(row2, entry[0]));
                            if (c != 0)
                                return (entry[1] == DESCENDING) ? -c : c;
                        }
                        // Ties keep model order, so the result is the same on every sort. Both
                        // rows are non-negative, so the subtraction cannot overflow.
                        return row1 - row2;
                    }
                });
            }
            viewToModel = order;
        }
        return viewToModel;
    }

    private int[] getModelToView()
    {
        if (modelToView == null) {
            // Built from the current view order, so both mappings always agree.
            Integer[] v2m = getViewToModel();
            modelToView = new int[v2m.length];
            for (int i = 0; i < v2m.length; i++)
                modelToView[v2m[i].intValue()] = i;
        }
        return modelToView;
    }

    /**
     * Comparable values compare by their order, others by their text; nulls sort first.
     */
    private static int compareValues(Object a, Object b)
    {
        if (a == null)
            return (b == null) ? 0 : -1;
        if (b == null)
            return 1;
        // Requiring the same class avoids ClassCastException on mixed types.
        if (a instanceof Comparable && a.getClass() == b.getClass())
            return ((Comparable) a).compareTo(b);
        // Text order: Integer 10 against Long 9 compares "10" with "9", so 10 sorts first.
        return a.toString().compareTo(b.toString());
    }
}
