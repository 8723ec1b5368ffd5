/*
 * Shows read-only information and statistics for a single device, a device list or a group: the
 * product model, MAC address and firmware, boot and post versions, then CPU use, uptime and memory
 * figures. refreshViewContent rebuilds the label grid, refreshViewData clears viewStateTree, and
 * refreshViewControls fills the labels. Each label is filled through refreshViewField, which looks
 * up one state field through viewStateTree.mergeFrom. Statistic values become display text through
 * the format helpers, which take their patterns from the UI resource bundle through
 * ConfigResource. refreshViewControls writes to the labels made by refreshViewContent, so a
 * rebuild with a non-null target has to come first.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandImpl;
import com.pelviza.config.core.Device;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.DeviceType;
import com.pelviza.config.core.Group;
import com.pelviza.config.core.KvpField;
import com.pelviza.config.util.ConfigResource;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JLabel;

/////////////////////////////////////////////////////////////////////////////
//
// The General View is for viewing general information about a device or a
// group of devices.
//
/////////////////////////////////////////////////////////////////////////////

public class GeneralInfoView extends RciConfigView
{
  /**
   * These are the divisors for splitting an uptime given in seconds: 60, 3600 and 86400.
   */
  private static final int SECONDS_PER_MINUTE = 60;
  private static final int SECONDS_PER_HOUR = SECONDS_PER_MINUTE * 60;
  private static final int SECONDS_PER_DAY = SECONDS_PER_HOUR * 24;

  private GridContentPanel content;

  private JLabel productName_UIC;
  private JLabel macAddr_UIC;
  private JLabel firmwareVersion_UIC;
  private JLabel bootVersion_UIC;
  private JLabel postVersion_UIC;
  private JLabel cpuUtil_UIC;
  private JLabel upTime_UIC;
  private JLabel totalMem_UIC;
  private JLabel usedMem_UIC;
  private JLabel freeMem_UIC;

  public GeneralInfoView() throws Exception
  {
    super( false );
    setIncludeStateFields( true );
    setupLayout();
  }

  public String getName()
  {
    return "GeneralInfoView";
  }

  public Component getViewContent()
  {
    return content;
  }

  protected void refreshViewContent()
  {
    content.removeAll();

    // With no target the panel stays empty, and the label fields keep the labels from the previous
    // build.
    if( getTarget() == null )
      return;

    // Each rebuild creates new labels and replaces these fields, so later text updates go to the
    // labels that are currently shown.
    productName_UIC = content.addJLabel( "ProductNameLbl", null );
    macAddr_UIC = content.addJLabel( "MacAddressLbl", null );
    firmwareVersion_UIC = content.addJLabel( "FirmwareVersionLbl", null );
    bootVersion_UIC = content.addJLabel( "BootVersionLbl", null );
    postVersion_UIC = content.addJLabel( "PostVersionLbl", null );
    content.addBlankLine();
    cpuUtil_UIC = content.addJLabel( "CpuUtilLbl", null );
    upTime_UIC = content.addJLabel( "UpTimeLbl", null );
    totalMem_UIC = content.addJLabel( "TotalMemoryLbl", null );
    usedMem_UIC = content.addJLabel( "UsedMemoryLbl", null );
    freeMem_UIC = content.addJLabel( "FreeMemoryLbl", null );
    content.addVGlue();
  }

  protected void refreshViewData()
  {
    viewStateTree.clear();
  }

  protected void refreshViewControls()
  {
    DeviceList deviceList = null;
    ActionCommandImpl target;
    DeviceType deviceType;
    ArrayList deviceTypes;
    int i;

    target = getTarget();
    if( target instanceof Device )
    {
      // A single device shows the name of its own device type.
      productName_UIC.setText( ((Device)target).getDeviceType().getDeviceType() );
    }
    else if( (target instanceof DeviceList) || (target instanceof Group) )
    {
      // Collects the distinct device types, compared with equals through contains. For example,
      // three devices of two models give "Varies (2 different models)".
      deviceTypes = new ArrayList();
      deviceList = (target instanceof DeviceList)
        ? (DeviceList)target : ((Group)target).getDeviceList();

      for( i = 0; i < deviceList.size(); i++ )
      {
        deviceType = deviceList.get( i ).getDeviceType();
        if( !deviceTypes.contains( deviceType ) )
          deviceTypes.add( deviceType );
      }

      // An empty list or group has no type, so the label reads Not Available. A target of any
      // other kind leaves the label text unchanged.
      if( deviceTypes.size() == 0 )
        productName_UIC.setText( "Not Available" );
      else if( deviceTypes.size() == 1 )
        productName_UIC.setText( ((DeviceType)deviceTypes.get( 0 )).getDeviceType() );
      else
        productName_UIC.setText( "Varies (" + deviceTypes.size() + " different models)" );
    }

    // Identity fields pass false and are shown as received. Statistics pass true and go through
    // the matching formatter.
    refreshViewField( macAddr_UIC, "device_info", "mac", false );
    refreshViewField( firmwareVersion_UIC, "device_info", "firmware", false );
    refreshViewField( bootVersion_UIC, "device_info", "boot", false );
    refreshViewField( postVersion_UIC, "device_info", "post", false );
    refreshViewField( cpuUtil_UIC, "device_stats", "cpu", true );
    refreshViewField( upTime_UIC, "device_stats", "uptime", true );
    refreshViewField( totalMem_UIC, "device_stats", "totalmem", true );
    refreshViewField( usedMem_UIC, "device_stats", "usedmem", true );
    refreshViewField( freeMem_UIC, "device_stats", "freemem", true );
  }

  protected void refreshViewField( JLabel label, String groupName,
                                   String fieldName, boolean applyFormat )
  {
    // The field comes from the target's internal state tree through viewStateTree.mergeFrom. A
    // null result disables the label and keeps its old text.
    KvpField field = viewStateTree.mergeFrom( getTarget().getInternalStateTree(),
                                              groupName, fieldName );
    label.setEnabled( field != null );
    if( field != null )
    {
      String value = field.getStringValue();
      // With several targets an empty value means the values differ, so Varies is shown before any
      // formatting is tried.
      if( isMultipleTarget() &&
          value.length() == 0 )
      {
        label.setText( "Varies" );
        return;
      }

      // The formatter is chosen by field name, and any field name not listed here passes through
      // unformatted.
      if( applyFormat )
      {
        if( field.getName().equals( "cpu" ) )
          value = formatCpuUtilizationValue( value );
        else if( field.getName().equals( "uptime" ) )
          value = formatUpTimeValue( value );
        else if( field.getName().equals( "totalmem" ) ||
                 field.getName().equals( "usedmem" ) ||
                 field.getName().equals( "freemem" ) )
          value = formatByteSizeValue( value );
      }
      label.setText( value );
    }
  }

  protected String formatCpuUtilizationValue( String cpuVal )
  {
    String format;

    // An empty value is shown as 0. This happens, for example, when a single device reports no CPU
    // value.
    if( cpuVal.length() == 0 )
      cpuVal = "0";

    format = ConfigResource.getUiRbString(
      "CpuUtilFormat", new Object []
      {
        cpuVal
      } );

    return format;
  }

  protected String formatUpTimeValue( String upTimeVal )
  {
    int seconds = 0;
    int days = 0;
    int hours = 0;
    int minutes = 0;
    String format;

    // Empty, non-numeric or out-of-int-range text leaves seconds at 0, which gives the
    // seconds-only format with 0.
    try {
      seconds = Integer.parseInt( upTimeVal );
    } catch( NumberFormatException nfe ) {
    }
    // Example: 93784 gives 1 day (86400), leaving 7384, then 2 hours (7200), leaving 184, then 3
    // minutes and 4 seconds.
    days = seconds / SECONDS_PER_DAY;
    seconds = seconds % SECONDS_PER_DAY;
    hours = seconds / SECONDS_PER_HOUR;
    seconds = seconds % SECONDS_PER_HOUR;
    minutes = seconds / SECONDS_PER_MINUTE;
    seconds = seconds % SECONDS_PER_MINUTE;

    // Uses the format of the largest nonzero unit, with every smaller unit included. For example,
    // 3600 gives the hours format with 1, 0 and 0.
    if( days > 0 )
    {
      format = ConfigResource.getUiRbString(
        "UpTimeFormatDays", new Object []
        {
          new Integer( days ), new Integer( hours ),
          new Integer( minutes ), new Integer( seconds )
        } );
    }
    else
    {
      if( hours > 0 )
        format = ConfigResource.getUiRbString(
          "UpTimeFormatHours", new Object []
          {
            new Integer( hours ), new Integer( minutes ),
            new Integer( seconds )
          } );
      else if( minutes > 0 )
        format = ConfigResource.getUiRbString(
          "UpTimeFormatMinutes", new Object []
          {
            new Integer( minutes ), new Integer( seconds )
          } );
      else
        format = ConfigResource.getUiRbString(
          "UpTimeFormatSeconds", new Object []
          {
            new Integer( seconds )
          } );
    }

    return format;
  }

  protected String formatByteSizeValue( String sizeVal )
  {
    int size = 0;
    int kbSize;
    String format;

    try {
      size = Integer.parseInt( sizeVal );
    } catch( NumberFormatException nfe ) {
    }

    // Integer division truncates, so 1536 shows as 1 KB, while 1023 or less falls to the bytes
    // format. Unparsable text shows 0 bytes.
    kbSize = size / 1024;
    if( kbSize > 0 )
      format = ConfigResource.getUiRbString(
        "MemorySizeFormatKB", new Object []
        {
          new Integer( kbSize )
        } );
    else
      format = ConfigResource.getUiRbString(
        "MemorySizeFormatBytes", new Object []
        {
          new Integer( size )
        } );

    return format;
  }

  private void setupLayout()
  {
    // The panel is created once, and each refreshViewContent empties and refills it.
    content = new GridContentPanel( getName(), 1 );
  }

}
