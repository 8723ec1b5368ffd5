/*
 * Lets the user assert or unassert each GPIO pin of the target with a pair of radio buttons per
 * pin, then send the new states with a SetGpioPins button. refreshViewContent builds one row per
 * pin, sized by the target's GPIO count. refreshViewData merges each gpio/pinN state field into
 * viewStateTree, and refreshViewControls selects the button that matches each state. Only pins
 * whose gpio_mode setting is out are enabled. A click writes the new state into that pin's field,
 * the Set button is enabled whenever hasChanges reports a change, and the button runs
 * doSaveChanges through its ConfigAction.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.KvpField;
import com.pelviza.config.core.KvpNode;
import com.pelviza.config.core.RciProtocol;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JRadioButton;

/////////////////////////////////////////////////////////////////////////////
//
// The Edit GPIO View is for editing the GPIO pin state.
//
/////////////////////////////////////////////////////////////////////////////

public class GpioStateView extends RciConfigView
{
  private ControlChangeAdapter fieldListener;
  private GridContentPanel content;

  /**
   * These arrays run in parallel: index i is pin i+1, and each array has the GPIO count from the
   * last rebuild as its length.
   */
  private KvpField [] pinKvpField;
  private JButton setGpioPinsBtn;
  private JRadioButton [] pinAsserted_UIC;
  private JRadioButton [] pinUnasserted_UIC;

  private ConfigAction setGpioPinsAction;

  public GpioStateView() throws Exception
  {
    super( true );
    setIncludeStateFields( true );
    // the pin modes (gpio_mode settings) tell which pins may be set
    setIncludeSettingsFields( true );
    setupLayout();
  }

  public String getName()
  {
    return "GpioStateView";
  }

  public Component getViewContent()
  {
    return content;
  }

  protected void refreshViewContent()
  {
    GridContentPanel pinStatePanel;
    ButtonGroup pinButtonGroup;
    int i;

    content.removeAll();

    if( getTarget() == null )
      return;

    // The arrays are resized on each rebuild. refreshViewData and refreshViewControls loop over
    // getGpioCount again, so they rely on that count staying the same.
    pinKvpField = new KvpNode[getTarget().getGpioCount()];
    pinAsserted_UIC = new JRadioButton[getTarget().getGpioCount()];
    pinUnasserted_UIC = new JRadioButton[getTarget().getGpioCount()];

    content.addTextLine( "GpioStateViewDesc" );

    pinStatePanel = new GridContentPanel( 3 );
    pinStatePanel.addColumnHeading( "", fieldListener, 0, false );
    pinStatePanel.addColumnHeading( "PinAssertedHeading", fieldListener, 1, false );
    pinStatePanel.addColumnHeading( "PinUnassertedHeading", fieldListener, 2, true );
    for( i = 0; i < getTarget().getGpioCount(); i++ )
    {
      // A new ButtonGroup per pin makes that pin's two buttons exclude each other without
      // affecting other pins.
      pinButtonGroup = new ButtonGroup();
      pinStatePanel.addColumnHeading( "GpioPin" + (i + 1),
                                      fieldListener, 0, false );
      pinAsserted_UIC[i] = pinStatePanel.addJRadioButton(
        null, fieldListener, pinButtonGroup, 1, false );
      pinUnasserted_UIC[i] = pinStatePanel.addJRadioButton(
        null, fieldListener, pinButtonGroup, 2, true );
    }
    content.addSubPanel( pinStatePanel );

    setGpioPinsBtn = new JButton( setGpioPinsAction );
    // The button stays disabled until refreshViewControls or a click finds pending changes.
    setGpioPinsBtn.setEnabled( false );
    content.addField( null, setGpioPinsBtn, null );
    content.addVGlue();
  }

  protected void refreshViewData()
  {
    int gpioCount;
    int i;
    String pinName;

    viewStateTree.clear();

    gpioCount = getTarget().getGpioCount();
    for( i = 0; i < gpioCount; i++ )
    {
      // Pins are numbered from 1, so index 0 reads the field gpio/pin1.
      pinName = "pin" + (i + 1);
      pinKvpField[i] = viewStateTree.mergeFrom(
        getTarget().getInternalStateTree(),
        "gpio",
        pinName );
    }
  }

  protected void refreshViewControls()
  {
    int gpioCount;
    int i;
    gpioCount = getTarget().getGpioCount();
    for( i = 0; i < gpioCount; i++ )
    {
      // Example: a value of asserted selects the first button and deselects the second. Any other
      // value, such as empty, selects neither button.
      setPinState( pinKvpField[i],
                   pinAsserted_UIC[i],
                   "asserted" );
      setPinState( pinKvpField[i],
                   pinUnasserted_UIC[i],
                   "unasserted" );
    }
    setGpioPinsBtn.setEnabled( hasChanges() );
  }

  protected void setPinState( KvpField kvf, JRadioButton uic, String value )
  {
    KvpField setting;

    uic.setEnabled( kvf != null );
    if( kvf != null )
    {
      uic.setSelected( kvf.getStringValue().equals( value ) );
      setting = getTarget().getInternalSettingTree().getField(
        "gpio_mode", kvf.getName() );
      // Only a pin whose gpio_mode setting of the same name is out stays editable. Pins set to in
      // or serial, or with no setting, show their state read-only.
      uic.setEnabled( (setting != null) &&
                      setting.getStringValue().equals( "out" ) );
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
          // Finds the row whose button fired and stores the value from RciProtocol.assertedString
          // based on the asserted button, so a click on either button of the pair gives the same
          // result.
          for( i = 0; i < pinAsserted_UIC.length; i++ )
            if( (source == pinAsserted_UIC[i]) ||
                (source == pinUnasserted_UIC[i]) )
            pinKvpField[i].setStringValue(
              RciProtocol.assertedString( pinAsserted_UIC[i].isSelected() ) );
            // This runs once after the loop, on every change event, and also for events that match
            // no pin.
            setGpioPinsBtn.setEnabled( hasChanges() );
        }
      };

    try {
      setGpioPinsAction = new ConfigAction( "SetGpioPins", this, "doSaveChanges" );
    } catch( Exception e ) {
    }
  }

}
