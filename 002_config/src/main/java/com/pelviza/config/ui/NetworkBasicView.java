/*
 * Shows and edits a target's basic network boot settings in Swing: the choice between DHCP and
 * manual address assignment, and the manual IP address, subnet mask and gateway. refreshViewData
 * merges "boot" and "network" keys from the target's internal setting tree into viewSettingTree
 * and keeps a KvpField handle for each. refreshViewContent builds the radio buttons and text
 * fields, and refreshViewControls copies the handles' values into them. refreshViewControls must
 * run after refreshViewContent, because it dereferences the controls that method creates. One
 * shared listener writes user edits back to the handles, and validateChanges checks the entered
 * text.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.KvpField;
import com.pelviza.config.core.RciProtocol;
import com.pelviza.config.core.ValidationError;
import com.pelviza.config.core.ValidationHelper;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.net.InetAddress;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class NetworkBasicView extends RciConfigView
{

//== Private Member Variables ====================================================
	
private ControlChangeAdapter fieldListener;

/**
 * Root panel returned by getViewContent; refreshViewContent empties and refills it.
 */
private GridContentPanel  content;

/**
 * Holds only the three address fields, so they can be enabled or greyed out together when the
 * assignment mode changes.
 */
private GridContentPanel manualContent;

/**
 * Handles set by refreshViewData; refreshViewControls and the listener treat a null handle as a
 * setting that cannot be edited.
 */
private KvpField ipAssignStaticKvpField;
private KvpField ipAssignDhcpKvpField;
private KvpField ipAssignAutoipKvpField;
private KvpField ipAddressKvpField;
private KvpField subnetMaskKvpField;
private KvpField gatewayKvpField;
private KvpField nameServerKvpField;
private KvpField domainKvpField;
private KvpField hostNameKvpField;

/**
 * Recreated on every refreshViewContent; the listener identifies the edited control by comparing
 * references against these fields.
 */
private JRadioButton ipAssignDhcp_UIC;
private JRadioButton ipAssignManual_UIC;
private JTextField   ipAddress_UIC;
private JTextField   subnetMask_UIC;
private JTextField   gateway_UIC;
private JTextField   nameServer_UIC;
private JTextField   domain_UIC;
private JTextField   hostName_UIC;


//== Public Constructors =========================================================

public NetworkBasicView() throws Exception
{
	super( true );
	
	setIncludeSettingsFields( true );
	
	// Runs in the constructor so content and fieldListener exist before any refresh or
	// getViewContent call.
	setupLayout();
}


//== Public =======================================================================

public String getName()
{
	return "NetworkBasicView";
}

public Component getViewContent()
{
	return content;
}


/**
 * Adds a ValidationError to the given collection for each invalid
 * setting in the view
 */
public void validateChanges( Collection validationErrors )
{
	// An exception from an address lookup is printed and ends validation; errors already added
	// stay in the collection.
	try
	{
		// A single target has every manual field checked, while several targets have only edited
		// fields checked.
		if ( isSingleTarget() )
			validateSingleDeviceChanges( validationErrors );
		else
			validateMultipleDeviceChanges( validationErrors );
	}
	catch ( Exception e )
	{
		System.out.println( "Caught Exception in NetworkBasicView::validationChanges()" );
		e.printStackTrace();
	}
}


public void validateSingleDeviceChanges( Collection validationErrors ) throws Exception
{
	// With DHCP selected the address fields are not used, so nothing is checked.
	if ( ipAssignDhcp_UIC.isSelected() )
		return;
	
	if ( ipAssignManual_UIC.isSelected() )
	{
		if ( !ValidationHelper.isValidIPAddress( ipAddress_UIC.getText() ) ||	InetAddress.getByName( ipAddress_UIC.getText() ).equals( InetAddress.getByName( "0.0.0.0" ) ) )
			validationErrors.add( new ValidationError( "IpAddressValidationError" ) );
		
		if ( !ValidationHelper.isValidNetworkAddress( subnetMask_UIC.getText() ) ||
				InetAddress.getByName( subnetMask_UIC.getText() ).equals( InetAddress.getByName( "0.0.0.0" ) ) || 
				InetAddress.getByName( subnetMask_UIC.getText() ).equals( InetAddress.getByName( "255.255.255.255" ) ))
			validationErrors.add( new ValidationError( "SubnetMaskValidationError" ) );

		if ( !ValidationHelper.isValidIPAddress( gateway_UIC.getText() ) )
			validationErrors.add( new ValidationError( "GatewayValidationError" ) );
		
	}
	else
	{
		// Reached when neither button is selected, as happens when the stored dhcp value is empty.
		validationErrors.add( new ValidationError( "NetworkAssignValidationError" ) );
	}
}

public void validateMultipleDeviceChanges( Collection validationErrors ) throws Exception
{
	if ( ipAssignDhcp_UIC.isSelected() )
		return;
	
	// An unchanged field keeps each device's own value, so it is not checked.
	if ( this.ipAddressKvpField.hasChanged() )
		if ( !ValidationHelper.isValidIPAddress( ipAddress_UIC.getText() ) || InetAddress.getByName( ipAddress_UIC.getText() ).equals( InetAddress.getByName( "0.0.0.0" ) ) )
			validationErrors.add( new ValidationError( "IpAddressValidationError" ) );
	
	if ( this.subnetMaskKvpField.hasChanged() )
		if ( !ValidationHelper.isValidNetworkAddress( subnetMask_UIC.getText() ) ||
				InetAddress.getByName( subnetMask_UIC.getText() ).equals( InetAddress.getByName( "0.0.0.0" ) )   ||
				InetAddress.getByName( subnetMask_UIC.getText() ).equals( InetAddress.getByName( "255.255.255.255" ) ) )
			validationErrors.add( new ValidationError( "SubnetMaskValidationError" ) );

	if ( this.gatewayKvpField.hasChanged() )
		if ( !ValidationHelper.isValidIPAddress( gateway_UIC.getText() ) )
			validationErrors.add( new ValidationError( "GatewayValidationError" ) );
}


//== Protected ===================================================================

/**
 * UI Components
 * 
 * This method (re-)populates the view (JComponents).  Any prior
 * existing UI components are discarded.
 */
protected void refreshViewContent()
{
	// Old controls are discarded first; with no target the panel stays empty.
	content.removeAll();
	
	if ( getTarget() == null )
		return;
	
	/* Assign Boot Method */
	content.addTextLine( "IPAssignMethod" );
	
	// The group makes DHCP and Manual mutually exclusive.
	ButtonGroup bootg = new ButtonGroup();
	
	this.ipAssignDhcp_UIC  = content.addJRadioButton( "IPAssignDhcp", fieldListener );
	bootg.add( this.ipAssignDhcp_UIC );
	
	this.ipAssignManual_UIC = content.addJRadioButton( "IPAssignManual", fieldListener );
	bootg.add( this.ipAssignManual_UIC );
	
	manualContent = new GridContentPanel( 1 );
	
	this.ipAddress_UIC  = manualContent.addJTextField( "IPAddress",  "IPAddressDesc",  100, fieldListener );
	this.subnetMask_UIC = manualContent.addJTextField( "SubnetMask", "SubnetMaskDesc", 100, fieldListener );
	this.gateway_UIC    = manualContent.addJTextField( "Gateway",    "GatewayDesc",    100, fieldListener );
	
	// Replacing the document clears the field; its text is filled later by refreshViewControls.
	this.ipAddress_UIC.setDocument( new NetworkAddressDocument() );
	this.subnetMask_UIC.setDocument(new NetworkAddressDocument() );
	this.gateway_UIC.setDocument(   new NetworkAddressDocument() );
	
	content.addSubPanel( manualContent );
	
	content.addTextLine( "IPAssignManualCaveat" );
	
	content.addVGlue();
}


protected void refreshViewData()
{
	// Clearing first drops keys merged for a previous target before the handles are reassigned.
	viewSettingTree.clear();
	
	// All three boot flags are merged, but only dhcp drives the radio buttons; static and autoip
	// are only written by the listener.
	this.ipAssignStaticKvpField  = viewSettingTree.mergeFrom( getTarget().getInternalSettingTree(), "boot", "static" );
	this.ipAssignDhcpKvpField    = viewSettingTree.mergeFrom( getTarget().getInternalSettingTree(), "boot", "dhcp" );
	this.ipAssignAutoipKvpField  = viewSettingTree.mergeFrom( getTarget().getInternalSettingTree(), "boot", "autoip" );
	this.ipAddressKvpField       = viewSettingTree.mergeFrom( getTarget().getInternalSettingTree(), "boot", "ip" );
	this.subnetMaskKvpField      = viewSettingTree.mergeFrom( getTarget().getInternalSettingTree(), "boot", "subnet" );
	this.gatewayKvpField         = viewSettingTree.mergeFrom( getTarget().getInternalSettingTree(), "boot", "gateway" );
	this.nameServerKvpField      = viewSettingTree.mergeFrom( getTarget().getInternalSettingTree(), "boot", "dns" );
	// Domain and hostname come from the "network" section rather than "boot".
	this.domainKvpField          = viewSettingTree.mergeFrom( getTarget().getInternalSettingTree(), "network", "domain" );
	this.hostNameKvpField        = viewSettingTree.mergeFrom( getTarget().getInternalSettingTree(), "network", "hostname" );
}


protected void refreshViewControls()
{
	// Each address field is enabled only when its key exists, and only then gets that key's text.
	this.ipAddress_UIC.setEnabled( this.ipAddressKvpField != null );
	if ( this.ipAddressKvpField != null )
		this.ipAddress_UIC.setText( this.ipAddressKvpField.getStringValue() );
	
	this.subnetMask_UIC.setEnabled( this.subnetMaskKvpField != null );
	if ( this.subnetMaskKvpField != null )
		this.subnetMask_UIC.setText( this.subnetMaskKvpField.getStringValue() );
	
	this.gateway_UIC.setEnabled( this.gatewayKvpField != null );
	if ( this.gatewayKvpField != null )
		this.gateway_UIC.setText( this.gatewayKvpField.getStringValue() );
	
	// Both buttons depend on the dhcp key alone, which lets the listener write that handle without
	// a null check.
	this.ipAssignDhcp_UIC.setEnabled( this.ipAssignDhcpKvpField != null );
	this.ipAssignManual_UIC.setEnabled( this.ipAssignDhcpKvpField != null );
	
	// An empty dhcp value selects neither button and disables the address panel.
	if ( this.ipAssignDhcpKvpField != null &&
			 this.ipAssignDhcpKvpField.getStringValue().length() > 0 )
	{	
		// If the stored string converts to false, Manual is selected and the address panel
		// enabled.
		boolean useDhcp = RciProtocol.booleanValue( this.ipAssignDhcpKvpField.getStringValue() );
		
		this.ipAssignDhcp_UIC.setSelected( useDhcp );
		this.ipAssignManual_UIC.setSelected( !useDhcp );
		
		this.manualContent.setContainerEnabled( !useDhcp );
	}
	else
	{
		this.manualContent.setContainerEnabled( false );
	}
	
	// A missing ip key disables the whole view, even when the dhcp key exists.
	if ( this.ipAddressKvpField == null )
		content.setContainerEnabled( false );
}


private void setupLayout()
{
	content = new GridContentPanel( getName(), 1 );
	
	fieldListener = new ControlChangeAdapter()
	{
		// Called with the control that changed; the events themselves are not used.
		public void changePerformed( Object source, ActionEvent actionEvent, FocusEvent focusEvent )
		{
			// The boot flags the device has are written together so that exactly one mode is recorded.
			// Static is the inverse of DHCP, and autoip follows DHCP.
			if ( source == ipAssignDhcp_UIC || source == ipAssignManual_UIC )
			{
				// DHCP or Manual is selected - update all boot fields
				if ( ipAssignStaticKvpField != null )
					ipAssignStaticKvpField.setStringValue( RciProtocol.toString( !ipAssignDhcp_UIC.isSelected() ) );
				// Choosing Manual, for example, writes dhcp and autoip as
				// RciProtocol.toString(false), static as toString(true), and enables the address
				// panel.
				ipAssignDhcpKvpField.setStringValue( RciProtocol.toString( ipAssignDhcp_UIC.isSelected() ) );
				
				if ( ipAssignAutoipKvpField != null )
					ipAssignAutoipKvpField.setStringValue( RciProtocol.toString( ipAssignDhcp_UIC.isSelected() ) );
				
				// The address panel follows the radio choice immediately, without waiting for a
				// refresh.
				manualContent.setContainerEnabled( !ipAssignDhcp_UIC.isSelected() );
				
			} else
			{
				// Each edit copies the whole field text into the matching handle; only controls
				// whose handle exists are enabled to produce edits.
				if ( source == ipAddress_UIC )
				{
					ipAddressKvpField.setStringValue( ipAddress_UIC.getText() );
				}
				else if ( source == subnetMask_UIC )
				{
					subnetMaskKvpField.setStringValue( subnetMask_UIC.getText() );	
				}
				else if ( source == gateway_UIC )
				{
					gatewayKvpField.setStringValue( gateway_UIC.getText() );	
				}
				else if ( source == nameServer_UIC )
				{
					nameServerKvpField.setStringValue( nameServer_UIC.getText() );	
				}
				else if ( source == domain_UIC )
				{
					domainKvpField.setStringValue( domain_UIC.getText() );
				}
				else if ( source == hostName_UIC )
				{
					hostNameKvpField.setStringValue( hostName_UIC.getText() );	
				}
			}
		}
	};
}


}
