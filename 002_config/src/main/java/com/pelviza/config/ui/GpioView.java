/*
 * Lets the user choose a mode of in, out or serial for each GPIO pin, with one combo box per pin.
 * refreshViewData clears viewSettingTree, merges the target's gpio_mode node into it and takes
 * each pinN child. refreshViewControls shows each value, and the change listener writes the chosen
 * mode back into that child. With several targets an empty value means the targets differ, which
 * is shown as an extra varies item at the top of the list.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.KvpField;
import com.pelviza.config.core.KvpNode;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.swing.JComboBox;

/////////////////////////////////////////////////////////////////////////////
//
// The Edit GPIO View is for editing the GPIO pin modes of a device.
//
/////////////////////////////////////////////////////////////////////////////

public class GpioView extends RciConfigView
{
  ControlChangeAdapter fieldListener;
  GridContentPanel content;

  KvpField [] pinKvpField;
  JComboBox [] pin_UIC;

  public GpioView() throws Exception
  {
    super( true );
    setIncludeSettingsFields( true );
    setupLayout();
  }

  public String getName()
  {
    return "GpioView";
  }

  public Component getViewContent()
  {
    return content;
  }

  protected void refreshViewContent()
  {
    int i;
    // These are the only modes the boxes offer. A stored value that is not among them cannot be
    // selected.
    String [] choices = new String [] { "in", "out", "serial" };

    content.removeAll();

    if( getTarget() == null )
      return;

    pinKvpField = new KvpField[getTarget().getGpioCount()];
    pin_UIC = new JComboBox[getTarget().getGpioCount()];

    content.addTextLine( "GpioViewDesc" );
    for( i = 0; i < getTarget().getGpioCount(); i++ )
    {
      pin_UIC[i] = content.addJComboBox(
        "GpioPin" + (i + 1), "GpioPin" + (i + 1) + "Desc", choices, fieldListener );
    }
    content.addVGlue();
  }

  protected void refreshViewData()
  {
    KvpNode node;
    int gpioCount;
    int i;
    String pinName;

    viewSettingTree.clear();
    node = viewSettingTree.mergeChild(
      getTarget().getInternalSettingTree().getChild( "gpio_mode" ), true );
    // When no gpio_mode node results, the array entries keep their values. After a rebuild those
    // values are null, which disables the combo boxes.
    if( node != null )
    {
      gpioCount = getTarget().getGpioCount();
      for( i = 0; i < gpioCount; i++ )
      {
        pinName = "pin" + (i + 1);
        pinKvpField[i] = node.getChild( pinName );
      }
    }
  }

  protected void refreshViewControls()
  {
    if( getTarget() == null )
      return;

    for( int i = 0; i < getTarget().getGpioCount(); i++ )
    {
      pin_UIC[i].setEnabled( pinKvpField[i] != null );
      if( pinKvpField[i] != null )
      {
        if( isMultipleTarget()
            && (pinKvpField[i].getStringValue().length() == 0) )
        {
          // Inserted only when item 0 is not already varies, so repeated refreshes add it once.
          if( !pin_UIC[i].getItemAt(0).equals( "varies" ) )
            pin_UIC[i].insertItemAt( "varies", 0 );
          pin_UIC[i].setSelectedIndex( 0 );
        }
        else
        {
          // The selection stays as it was for a value not in the list, because a non-editable
          // JComboBox ignores unknown items.
          pin_UIC[i].setSelectedItem( pinKvpField[i].getStringValue() );
        }
      }
    }
  }

  private void setupLayout()
  {
    content = new GridContentPanel( getName(), 1 );

    fieldListener =
      new ControlChangeAdapter()
      {
        public void changePerformed( Object source, ActionEvent e, FocusEvent fe )
        {
          int i;
          for( i = 0; i < pin_UIC.length; i++ )
            if( source == pin_UIC[i] )
            {
              // Choosing varies puts back the empty value that marks differing targets and resets
              // the field's changed state. Any other choice, for example out, is stored as the
              // field value.
              if( pin_UIC[i].getSelectedItem().equals("varies") )
              {
                pinKvpField[i].setStringValue( "" );
                pinKvpField[i].resetChanged();
              }
              else
              {
                pinKvpField[i].setStringValue( pin_UIC[i].getSelectedItem().toString() );
              }
            }
        }
      };
  }

}
