/*
 * Edits the target's alarm settings through one AlarmData: refreshViewData loads it from the
 * setting tree, refreshViewControls copies it into the controls for the alarm picked by number,
 * and one shared listener writes each edited control back into it and sets the changed flag. The
 * loading flag keeps that listener from reacting while controls are being filled. Before settings
 * are collected, getChanges has AlarmData rebuild the alarm groups in the setting tree, and
 * commitChanges clears the changed flag.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.KvpNode;
import com.pelviza.config.core.ValidationError;
import com.pelviza.config.core.ValidationHelper;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.io.Serializable;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Represents the alarm settings, kept in an AlarmData: alarms on or off, the
 * mail server and sender, and, for the alarm chosen in the alarm selector, its
 * state, type, recipients, subject, priority and the condition of its type
 * (pattern and port, GPIO masks, or the time a device may stay disconnected).
 */
public class AlarmGpioView extends RciConfigView
{
  private ControlChangeAdapter fieldListener;
  private GridContentPanel content;

  private AlarmData alarmData = new AlarmData();
  /**
   * Set by any edit passed to AlarmData; cleared when data is reloaded and after a commit, and
   * reported by hasChanges.
   */
  private boolean changed;
  /**
   * True while refreshViewControls fills the controls, so any change events its setText and
   * setSelected calls raise are ignored by the listener.
   */
  private boolean loading;
  /**
   * Zero-based index of the alarm shown; the number combo labels entries from 1, so index 0
   * appears as "1".
   */
  private int alarmSelected;

  private JCheckBox alarmsEnabled_UIC;
  private JCheckBox cwmAlarmsEnabled_UIC;
  private JTextField smtpServer_UIC;
  private JTextField emailFrom_UIC;
  private JComboBox alarm_UIC;
  private JCheckBox alarmEnabled_UIC;
  private JComboBox alarmType_UIC;
  private JTextField to_UIC;
  private JTextField cc_UIC;
  private JTextField subject_UIC;
  private JComboBox priority_UIC;
  private JTextField pattern_UIC;
  private JTextField patternPort_UIC;
  private JTextField gpioMonitorMask_UIC;
  private JTextField gpioStateMask_UIC;
  private JTextField disconnectedTimeout_UIC;

  public AlarmGpioView() throws Exception
  {
    super( true );
    setIncludeSettingsFields( true );
    setupLayout();
  }

  public String getName()
  {
    return "AlarmGpioView";
  }

  public Component getViewContent()
  {
    return content;
  }

  /**
   * An enabled alarm needs the address it mails to.
   */
  public void validateChanges( Collection errors )
  {
    // Alarm i is reported by its one-based number, e.g. index 2 as alarm 3; a blank or badly
    // formed address counts only when that alarm is enabled.
    for( int i = 0; i < getTarget().getAlarmCount(); i++ )
    {
      String to = alarmData.getAlarmTo( i );
      if( alarmData.isAlarmEnabled( i ) &&
          (to.trim().length() == 0 || !ValidationHelper.isValidEmailAddress( to, true )) )
        errors.add( new ValidationError( "AlarmToValidationError", new Serializable[] { new Integer( i + 1 ) } ) );
    }
  }

  public boolean hasChanges()
  {
    return changed;
  }

  /**
   * The alarm data builds the alarm groups anew, all marked changed.
   */
  public void getChanges( KvpNode settingChanges, KvpNode stateChanges )
  {
    // Done before super.getChanges, so the base class reads the tree after the alarm groups have
    // been rebuilt.
    alarmData.prepareToSave( viewSettingTree );
    super.getChanges( settingChanges, stateChanges );
  }

  public void commitChanges()
  {
    super.commitChanges();
    // Cleared after the base commit, so hasChanges is false until the next edit.
    changed = false;
  }

  protected void refreshViewContent()
  {
    // The controls are rebuilt from scratch each time; with no target the panel stays empty and
    // the control fields keep their old values.
    content.removeAll();

    if( getTarget() == null )
      return;

    // One entry per alarm labelled from 1; with an alarm count of 3 the entries are "1", "2" and
    // "3".
    String [] alarms = new String[getTarget().getAlarmCount()];
    for( int i = 0; i < alarms.length; i++ )
      alarms[i] = String.valueOf( i + 1 );
    // The number list was just rebuilt, so the first alarm is shown again.
    alarmSelected = 0;

    content.addTextLine( "AlarmGpioViewDesc" );
    alarmsEnabled_UIC = content.addJCheckBox( "AlarmsEnabled", fieldListener );
    cwmAlarmsEnabled_UIC = content.addJCheckBox( "AlarmsServerEnabled", fieldListener );
    smtpServer_UIC = content.addJTextField( "AlarmSmtpServer", null, 200, fieldListener );
    emailFrom_UIC = content.addJTextField( "AlarmFrom", null, 200, fieldListener );
    content.addBlankLine();
    alarm_UIC = content.addJComboBox( "AlarmNumber", null, alarms, fieldListener );
    alarmEnabled_UIC = content.addJCheckBox( "AlarmEnabled", fieldListener );
    // Starts empty; refreshViewControls fills it with the types AlarmData supports.
    alarmType_UIC = content.addJComboBox( "AlarmType", null, new String[0], fieldListener );
    to_UIC = content.addJTextField( "AlarmTo", null, 300, fieldListener );
    cc_UIC = content.addJTextField( "AlarmCc", null, 300, fieldListener );
    subject_UIC = content.addJTextField( "AlarmSubject", null, 300, fieldListener );
    priority_UIC = content.addJComboBox( "AlarmPriority", null, new String[] { "normal", "high" }, fieldListener );
    pattern_UIC = content.addJTextField( "AlarmPattern", null, 200, fieldListener );
    patternPort_UIC = content.addJTextField( "AlarmPatternPort", null, 50, fieldListener );
    patternPort_UIC.setDocument( new IntegerDocument( 255 ) );
    gpioMonitorMask_UIC = content.addJTextField( "AlarmGpioMonitorMask", null, 100, fieldListener );
    gpioStateMask_UIC = content.addJTextField( "AlarmGpioStateMask", null, 100, fieldListener );
    disconnectedTimeout_UIC = content.addJTextField( "AlarmDisconnectedTimeout", null, 100, fieldListener );
    disconnectedTimeout_UIC.setDocument( new IntegerDocument( Integer.MAX_VALUE ) );
    content.addVGlue();
  }

  protected void refreshViewData()
  {
    // Reset to the current target before refresh reads the setting tree into it.
    alarmData.resetContent( getTarget() );
    alarmData.refresh( viewSettingTree );
    changed = false;
  }

  protected void refreshViewControls()
  {
    // Returns before touching any control: with no target they may never have been built, and with
    // no alarms setSelectedIndex(0) on the empty number combo would throw.
    if( getTarget() == null || getTarget().getAlarmCount() == 0 )
      return;

    loading = true;
    int i = alarmSelected;
    alarmsEnabled_UIC.setSelected( alarmData.isAlarmsEnabled() );
    cwmAlarmsEnabled_UIC.setEnabled( alarmData.isConnectwareAlarmsSupported() );
    cwmAlarmsEnabled_UIC.setSelected( alarmData.isConnectwareAlarmsEnabled() );
    smtpServer_UIC.setText( alarmData.getSmtpServer() );
    // While server alarms are on, the mail server field is read-only.
    smtpServer_UIC.setEnabled( !alarmData.isConnectwareAlarmsEnabled() );
    emailFrom_UIC.setText( alarmData.getEmailFrom() );
    alarm_UIC.setSelectedIndex( i );

    alarmEnabled_UIC.setSelected( alarmData.isAlarmEnabled( i ) );
    // The type list is rebuilt for each alarm shown, since the selection depends on that alarm's
    // type.
    alarmType_UIC.removeAllItems();
    String [] types = alarmData.getSupportedAlarmTypes();
    for( int t = 0; t < types.length; t++ )
      alarmType_UIC.addItem( types[t] );
    String type = alarmData.getAlarmType( i );
    // A type the alarm holds that is not among the supported ones is appended, so setSelectedItem
    // can still show it.
    if( ((javax.swing.DefaultComboBoxModel)alarmType_UIC.getModel()).getIndexOf( type ) < 0 )
      alarmType_UIC.addItem( type );
    alarmType_UIC.setSelectedItem( type );
    to_UIC.setText( alarmData.getAlarmTo( i ) );
    cc_UIC.setText( alarmData.getAlarmCc( i ) );
    subject_UIC.setText( alarmData.getAlarmSubject( i ) );
    priority_UIC.setSelectedItem( alarmData.getAlarmPriority( i ) );
    pattern_UIC.setText( alarmData.getAlarmPattern( i ) );
    patternPort_UIC.setText( alarmData.getAlarmPatternPort( i ) );
    gpioMonitorMask_UIC.setText( alarmData.getAlarmGpioMonitorMask( i ) );
    gpioStateMask_UIC.setText( alarmData.getAlarmGpioStateMask( i ) );
    disconnectedTimeout_UIC.setText( alarmData.getAlarmDisconnectedTimeout( i ) );

    // only the condition of the alarm's type can be edited
    pattern_UIC.setEnabled( type.equals( "pattern_match" ) );
    patternPort_UIC.setEnabled( type.equals( "pattern_match" ) );
    gpioMonitorMask_UIC.setEnabled( type.equals( "gpio" ) );
    gpioStateMask_UIC.setEnabled( type.equals( "gpio" ) );
    disconnectedTimeout_UIC.setEnabled( type.equals( "disconnected" ) );
    loading = false;
  }

  private void setupLayout()
  {
    content = new GridContentPanel( getName(), 1 );

    fieldListener =
      new ControlChangeAdapter()
      {
        public void changePerformed( Object source, ActionEvent e, FocusEvent fe )
        {
          // Ignores events raised while refreshViewControls is filling the controls.
          if( loading )
            return;
          // Captured before a number change replaces alarmSelected, so edits go to the alarm that
          // was shown.
          int i = alarmSelected;
          if( source == alarm_UIC )
          {
            // Choosing another alarm changes only what is shown, not AlarmData, so changed is left
            // as it was.
            alarmSelected = alarm_UIC.getSelectedIndex();
            refreshViewControls();
            return;
          }
          // Global controls update AlarmData directly, per-alarm ones update alarm i; an event
          // from any other source returns without setting changed.
          if( source == alarmsEnabled_UIC )
            alarmData.setAlarmsEnabled( alarmsEnabled_UIC.isSelected() );
          else if( source == cwmAlarmsEnabled_UIC )
            alarmData.setConnectwareAlarmsEnabled( cwmAlarmsEnabled_UIC.isSelected() );
          else if( source == smtpServer_UIC )
            alarmData.setSmtpServer( smtpServer_UIC.getText() );
          else if( source == emailFrom_UIC )
            alarmData.setEmailFrom( emailFrom_UIC.getText() );
          else if( source == alarmEnabled_UIC )
            alarmData.setAlarmEnabled( i, alarmEnabled_UIC.isSelected() );
          else if( source == alarmType_UIC )
            alarmData.setAlarmType( i, (String)alarmType_UIC.getSelectedItem() );
          else if( source == to_UIC )
            alarmData.setAlarmTo( i, to_UIC.getText() );
          else if( source == cc_UIC )
            alarmData.setAlarmCc( i, cc_UIC.getText() );
          else if( source == subject_UIC )
            alarmData.setAlarmSubject( i, subject_UIC.getText() );
          else if( source == priority_UIC )
            alarmData.setAlarmPriority( i, (String)priority_UIC.getSelectedItem() );
          else if( source == pattern_UIC )
            alarmData.setAlarmPattern( i, pattern_UIC.getText() );
          else if( source == patternPort_UIC )
            alarmData.setAlarmPatternPort( i, patternPort_UIC.getText() );
          else if( source == gpioMonitorMask_UIC )
            alarmData.setAlarmGpioMonitorMask( i, gpioMonitorMask_UIC.getText() );
          else if( source == gpioStateMask_UIC )
            alarmData.setAlarmGpioStateMask( i, gpioStateMask_UIC.getText() );
          else if( source == disconnectedTimeout_UIC )
            alarmData.setAlarmDisconnectedTimeout( i, disconnectedTimeout_UIC.getText() );
          else
            return;
          changed = true;
          // A new type changes which condition fields are enabled, and toggling server alarms
          // enables or disables the mail server field, so the controls are refilled; loading keeps
          // that refill from calling back in here.
          if( source == alarmType_UIC || source == cwmAlarmsEnabled_UIC )
            refreshViewControls();
        }
      };
  }

}
