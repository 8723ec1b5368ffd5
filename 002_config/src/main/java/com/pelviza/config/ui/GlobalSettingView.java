/*
 * Shows the target's whole setting tree in a JTree and lets the user edit one leaf value at a time
 * in a text field below it. refreshViewContent builds a new tree, model and editor on each call.
 * refreshViewData takes viewSettingTree straight from the target's setting tree, and
 * refreshViewControls hands that tree to the model. Selecting a named leaf loads it into the
 * editor, and pressing Enter in the text field passes the typed text to the model's
 * valueForPathChanged for the path that is currently selected.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.KvpField;
import com.pelviza.config.core.KvpNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/////////////////////////////////////////////////////////////////////////////
//
// The Global Settings View is for viewing and editing the key/value pairs
// of the settings.
//
/////////////////////////////////////////////////////////////////////////////

public class GlobalSettingView extends RciConfigView
{
  private CustomPanel content;

  /**
   * Set each time an edit starts, but committing works from the tree's current selection path, not
   * from this field.
   */
  KvpField   selectedKvpField;
  JTree      globalKvpFieldTree;
  KvpNodeTreeModel kvpFieldTreeModel;
  JPanel     editKvpFieldPanel;
  JLabel     editKvpFieldName;
  JTextField editKvpFieldValue;

  public GlobalSettingView() throws Exception
  {
    super( true );
    setIncludeSettingsFields( true );
    setupLayout();
  }

  public String getName()
  {
    return "GlobalSettingView";
  }

  public Component getViewContent()
  {
    return content;
  }

  protected void refreshViewContent()
  {
    content.removeAll();

    if( getTarget() == null )
      return;

    // A new model is made on each rebuild, and refreshViewControls uses it, so it needs a rebuild
    // with a non-null target to have run first.
    kvpFieldTreeModel = new KvpNodeTreeModel();
    globalKvpFieldTree = new JTree( kvpFieldTreeModel );
    globalKvpFieldTree.setCellRenderer( new KvpFieldRenderer() );
    globalKvpFieldTree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
    globalKvpFieldTree.addTreeSelectionListener(
      new TreeSelectionListener()
      {
        public void valueChanged( TreeSelectionEvent e )
        {
          Object selNode;
          KvpNode field;

          selNode = e.getPath().getLastPathComponent();
          if( selNode == null )
            return;
          if( selNode instanceof KvpNode )
          {
            field = (KvpNode)selNode;
            // Only leaves with a nonempty name open the editor. Selecting a parent node or a
            // nameless node leaves the editor showing the previous field.
            if( (field.getName().length() > 0) &&
                (field.getChildCount() == 0) )
              doEditKvpField( field );
          }
        }
      } );
    editKvpFieldPanel = new JPanel( new BorderLayout() );
    editKvpFieldName = new JLabel();
    editKvpFieldValue = new JTextField();
    editKvpFieldPanel.add( editKvpFieldName, BorderLayout.WEST );
    editKvpFieldPanel.add( editKvpFieldValue, BorderLayout.CENTER );
    editKvpFieldPanel.setMinimumSize( new Dimension( 400, 100 ) );
    editKvpFieldValue.addActionListener(
      new ActionListener()
      {
        public void actionPerformed( ActionEvent e )
        {
          doEditKvpFieldComplete();
        }
      } );
    content.add( globalKvpFieldTree, BorderLayout.CENTER );
    content.add( editKvpFieldPanel, BorderLayout.SOUTH );
  }

  protected void refreshViewData()
  {
    // No copy is made here: the model is given the object that getSettingTree returned, so
    // committed edits act on that tree.
    viewSettingTree = getTarget().getSettingTree();
  }

  protected void refreshViewControls()
  {
    kvpFieldTreeModel.setKvpNode( viewSettingTree );
  }

  protected void doEditKvpField( KvpField field )
  {
    selectedKvpField = field;
    editKvpFieldName.setText( field.getName() + " = " );
    editKvpFieldValue.setText( field.getStringValue() );
    // Focus moves to the value field so the user can type at once and press Enter to commit.
    editKvpFieldValue.requestFocus();
  }

  protected void doEditKvpFieldComplete()
  {
    // With nothing selected, the typed text is dropped.
    TreePath path = globalKvpFieldTree.getSelectionPath();
    if( path == null )
      return;
    kvpFieldTreeModel.valueForPathChanged( path, editKvpFieldValue.getText() );
  }

  private void setupLayout()
  {
    content = new CustomPanel( getName() );
    content.setLayout( new BorderLayout() );
  }

}
