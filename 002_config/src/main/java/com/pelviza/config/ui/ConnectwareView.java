package com.pelviza.config.ui;

import com.pelviza.config.core.KvpField;
import com.pelviza.config.core.KvpNode;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JTextField;

/**
 * Represents the remote management settings: every field of the target's
 * remote management groups (the setting groups named mgmt..., without the
 * alarm groups mgmt_server_... that the server keeps and the Alarms view
 * edits), each in a text field under a heading naming its group.
 */
public class ConnectwareView extends RciConfigView
{
  private ControlChangeAdapter fieldListener;
  private GridContentPanel content;

  /**
   * Group name, group index and field name of each text field, in the same order.
   */
  private ArrayList fieldPaths = new ArrayList();
  /**
   * The text field of each entry of fieldPaths, at the same index.
   */
  private ArrayList fields_UIC = new ArrayList();
  /**
   * The setting behind each text field, taken into viewSettingTree by refreshViewData, at the same
   * index; a null entry ignores typing.
   */
  private KvpField [] kvpFields = new KvpField[0];

  public ConnectwareView() throws Exception
  {
    super( true );
    setIncludeSettingsFields( true );
    setupLayout();
  }

  public String getName()
  {
    return "ConnectwareView";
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

    // With no target the view stays empty and both lists stay cleared.
    if( getTarget() == null )
      return;

    content.addTextLine( "ConnectwareViewDesc" );
    Iterator groups = getTarget().getInternalSettingTree().getAllGroups().iterator();
    while( groups.hasNext() )
    {
      KvpNode group = (KvpNode)groups.next();
      // Only groups whose names start with mgmt are shown, minus the mgmt_server_ groups, which
      // the Alarms view edits.
      if( !group.getName().startsWith( "mgmt" ) || group.getName().startsWith( "mgmt_server_" ) )
        continue;
      content.addHeadingBar( group.getName() );
      Iterator fields = group.getAllFields().iterator();
      while( fields.hasNext() )
      {
        KvpNode field = (KvpNode)fields.next();
        // The index is kept because several groups may share a name; each text field then maps to
        // its own instance.
        fieldPaths.add( new Object[] { group.getName(), new Integer( group.getIndex() ), field.getName() } );
        fields_UIC.add( content.addJTextField( field.getName(), null, 300, fieldListener ) );
      }
    }
    content.addVGlue();
  }

  protected void refreshViewData()
  {
    // The view tree is emptied and refilled with only the listed fields, so it holds exactly the
    // settings that have a text field.
    viewSettingTree.clear();
    kvpFields = new KvpField[fieldPaths.size()];
    for( int i = 0; i < kvpFields.length; i++ )
    {
      Object [] path = (Object [])fieldPaths.get( i );
      kvpFields[i] = viewSettingTree.mergeFrom( getTarget().getInternalSettingTree(),
        (String)path[0], ((Integer)path[1]).intValue(), (String)path[2], 1 );
    }
  }

  protected void refreshViewControls()
  {
    for( int i = 0; i < kvpFields.length; i++ )
      SerialPortServicesView.showText( (JTextField)fields_UIC.get( i ), kvpFields[i] );
  }

  private void setupLayout()
  {
    content = new GridContentPanel( getName(), 1 );

    fieldListener =
      new ControlChangeAdapter()
      {
        public void changePerformed( Object source, ActionEvent e, FocusEvent fe )
        {
          // The source is found by its position in fields_UIC, so a text field maps to the setting
          // at the same index.
          int i = fields_UIC.indexOf( source );
          if( i >= 0 && kvpFields[i] != null )
            kvpFields[i].setStringValue( ((JTextField)source).getText() );
        }
      };
  }

}
