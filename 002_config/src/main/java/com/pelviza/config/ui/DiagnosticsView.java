package com.pelviza.config.ui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Implementation of a <code>View</code> that displays state data from a
 * selected <code>ConfiguredDevice</code>.
 *
 */
public class DiagnosticsView extends RciConfigView {

  private CustomPanel content;
  private JTable table;
  private KvpTableModel tableModel;
  
  /**
   * Create a new DiagnosticsView with state data.
   *
   * @throws Exception if any error occurs while assembling the
   *   View components.
   */
  public DiagnosticsView() throws Exception {
    super(false);
    setIncludeStateFields(true);
    setupLayout();
  }

  /**
   * Get the name of this View.
   *
   * @return the View's class name.
   */
  public String getName() {
    return "DiagnosticsView";
  }

  /**
   * The main View content to be presented in the tab.
   *
   * @return the View description panel.
   */
  public Component getViewContent() {
    return content;
  }
  
  /**
   * Rebuild the table that shows the target's state data.
   * Does nothing more than clear the content when there is no target.
   */
  protected void refreshViewContent() {
    // Clearing first keeps an earlier table from staying on screen once the target goes away.
    content.removeAll();
    if(getTarget() == null)
      return;
    tableModel = new KvpTableModel();
    table = new JTable(tableModel);
    table.setTableHeader(null);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    // The Object.class lookup is cached in a static field, so every rebuild after the first reuses
    // it; the renderer then applies to every cell whose column class has no closer match.
    table.setDefaultRenderer(objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass, new KvpTableCellRenderer());
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    content.add(table, BorderLayout.CENTER);
  }  

  /**
   * Fetch the current state tree from the target.
   */
  protected void refreshViewData() {
    viewStateTree = getTarget().getStateTree();
  }

  /**
   * Load the state tree into the table, keeping the selected row.
   */
  protected void refreshViewControls() {
    // save previous selection
    int selectedRow = table.getSelectedRow();

    // Replacing the model's node clears the JTable selection, so the row saved above is the only
    // way to restore it.
    tableModel.setKvpNode(viewStateTree);

    // The saved index is reapplied without a bounds check, so it must still exist in the new state
    // tree.
    if( selectedRow >= 0 )
      table.setRowSelectionInterval( selectedRow, selectedRow );
  }

  /* Internal Methods */

  private void setupLayout() {
    content = new CustomPanel(getName());
    content.setLayout(new BorderLayout());
    content.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
  }
  
  /*-----------------------------------------------------------
   * Cached class lookup used for the table's default renderer.
   *---------------------------------------------------------*/
  static Class objectClass;

  /**
   * A missing class becomes an Error rather than a checked exception, so callers never have to
   * declare it.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
