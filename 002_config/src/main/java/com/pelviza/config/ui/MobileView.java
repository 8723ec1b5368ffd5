/*
 * Builds and runs a Swing settings page for a cellular connection. It lists the mobile carriers
 * that the target's device registry enables, reads the provider name and a set of PPP fields from
 * the target's internal setting tree, and shows them in combo boxes, text fields and an inactivity
 * checkbox. The controls depend on two sources: the carrier index and mask fields set by
 * refreshViewContent, and the KvpFields set by refreshViewData. refreshViewControls loads values
 * into the controls while change events are ignored, then calls refreshViewStates to enable, fill
 * and hide controls. The anonymous listener writes each user edit back into the KvpFields, placing
 * an APN between the preInitString and postInitString taken from the init script. getChanges adds
 * fixed PPP values for the chosen carrier before the superclass collects the changes.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.KvpField;
import com.pelviza.config.core.KvpNode;
import com.pelviza.config.core.ValidationError;
import com.pelviza.config.core.ValidationHelper;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Top level class to handle the details of Mobile
 */
public class MobileView extends RciConfigView
{

    // Constants.

    private static final int MOBILE_FIELD_NONE           = 0x0000;
    /**
     * Single-bit tags for the provider rows. refreshCarrierView ANDs a row's tag with the selected
     * carrier's mask, and shows the row only when the result is non-zero.
     */
    private static final int MOBILE_FIELD_SERVICE_PLAN  = 0x0001;
    private static final int MOBILE_FIELD_PLAN_NAME      = 0x0002;
    private static final int MOBILE_FIELD_USERNAME       = 0x0004;
    private static final int MOBILE_FIELD_PASSWORD       = 0x0008;
    private static final int MOBILE_FIELD_AUTHENTICATION = 0x0010;
    private static final int MOBILE_FIELD_INIT_STRING   = 0x0020;
    private static final int MOBILE_FIELD_DIAL_STRING   = 0x0040;

    /**
     * Index of the "ppp" child node. Every PPP field on this page is read from this node and
     * merged at it.
     */
    private static final int CELLULAR_PPP_INDEX          = 130;

    /**
     * 2*60*60 = 7200. This number is put in the timeout box when the stored value is 0, so ticking
     * the checkbox again writes 7200 rather than 0.
     */
    private static final int DEFAULT_INACTIVITY_TIMEOUT  = 2*60*60;


    // Variables. Carriers
    private int MOBILE_CARRIER_MAX    = 0;
    /**
     * Holds one mask per carrier combo entry, indexed by combo position. refreshViewContent sizes
     * it to MOBILE_CARRIER_MAX and rebuilds it on every refresh.
     */
    private int[] MOBILE_CARRIER_LIST = null;

    /**
     * Each MOBILE_CARRIER_* field holds a carrier's position in the carrier combo, or -1 when the
     * registry does not enable that carrier. Comparing a selection with a disabled carrier's field
     * therefore never matches a real entry.
     */
    private int MOBILE_CARRIER_VARIES       = -1;
    private int MOBILE_MASK_VARIES          = 0x0000;

    private int MOBILE_CARRIER_ATTWS        = -1;
    /**
     * The masks are unions of MOBILE_FIELD_* bits. For example, 0x0003 = 0x0001 | 0x0002, so only
     * rows tagged with service plan or plan name stay visible.
     */
    private int MOBILE_MASK_ATTWS           = 0x0003;

    private int MOBILE_CARRIER_CINGULAR_BLUE = -1;
    private int MOBILE_MASK_CINGULAR_BLUE    = 0x0003;

    private int MOBILE_CARRIER_CINGULAR_ORANGE = -1;
    private int MOBILE_MASK_CINGULAR_ORANGE    = 0x000e;

    private int MOBILE_CARRIER_SPRINT_PCS   = -1;
    private int MOBILE_MASK_SPRINT_PCS      = 0x0000;

    private int MOBILE_CARRIER_VERIZON      = -1;
    private int MOBILE_MASK_VERIZON         = 0x000c;

    private int MOBILE_CARRIER_ROGERS       = -1;
    private int MOBILE_MASK_ROGERS          = 0x0003;

    private int MOBILE_CARRIER_SUNCOM       = -1;
    private int MOBILE_MASK_SUNCOM          = 0x0003;

    private int MOBILE_CARRIER_TMOBILE      = -1;
    private int MOBILE_MASK_TMOBILE         = 0x0001;

    private int MOBILE_CARRIER_TELSTRA      = -1;
    private int MOBILE_MASK_TELSTRA         = 0x0000;

    private int MOBILE_CARRIER_PETROCOM  = -1;
    private int MOBILE_MASK_PETROCOM     = 0x0003;

    private int MOBILE_CARRIER_CUSTOM       = -1;
    /**
     * 0x007c = 0x04 | 0x08 | 0x10 | 0x20 | 0x40, which is the username, password, authentication,
     * init string and dial string bits. A mask of 0x0000, as used for Varies, Sprint and Telstra,
     * hides every tagged row.
     */
    private int MOBILE_MASK_CUSTOM          = 0x007c;

    
    // Variables.

    /** Whether to ignore changes sent by the UI components */
    private boolean ignoreChanges;
    
    /** Field listener logic from Change Controls */
    private ControlChangeAdapter fieldListener;

    // tree
    private KvpNode mobileSettingTree;
    /**
     * The stored provider name, such as "rogers". It is null when refreshViewData finds no such
     * field, and control states treat that as "not editable".
     */
    private KvpField mobileProviderKvpField;

    /**
     * Read only as a presence check: refreshViewStates disables the whole page when this node is
     * null.
     */
    private KvpNode pppSettingTree;                 // Cellular PPP settings
    /**
     * pppEnabledKvpField and defaultGatewayKvpField have no control of their own; only getChanges
     * writes them.
     */
    private KvpField pppEnabledKvpField;
    private KvpField initStringKvpField;
    private KvpField dialStringKvpField;
    private KvpField defaultGatewayKvpField;

    /**
     * The single username box feeds both the PAP id and the CHAP id, and the password box feeds
     * both the PAP password and the CHAP key.
     */
    private KvpField authenticationKvpField;
    private KvpField papIdKvpField;
    private KvpField papPasswordKvpField;
    private KvpField chapIdKvpField;
    private KvpField chapKeyKvpField;
	/**
	 * Holds the receive idle timer as text. "0" means the checkbox is off.
	 */
	private KvpField rxInactivityKvpField;
	private KvpField txInactivityKvpField;

    /**
     * The parts of the init script before and after the APN. refreshViewControls sets them when it
     * parses the script for a carrier with plans. The listener joins them around a new APN, so
     * they must be set before a plan or plan-name edit is handled.
     */
    private String preInitString;
    private String postInitString;


    //------------------------------------------------
    // Variables - User interface components
    //------------------------------------------------
    
    private GridContentPanel content;

    /**
     * Provider controls. They are recreated on every refreshViewContent, so any references to them
     * held elsewhere go stale after a refresh.
     */
    private GridContentPanel providerContent;
    private JComboBox providerCarriers_UIC;
    private JComboBox providerPlan_UIC;
    private JTextField providerPlanName_UIC;
    private JComboBox providerAuthentication_UIC;
    private JTextField providerUsername_UIC;
    private JPasswordField providerPassword_UIC;
    private JTextField initString_UIC;
    private JTextField dialString_UIC;

    /**
     * Inactivity controls. rxInactivityContent wraps the timeout box so that the checkbox can
     * disable it as a group.
     */
    private GridContentPanel connectionContent;
    private JCheckBox rxInactivityEnabled_UIC;
    private GridContentPanel rxInactivityContent;
    private JTextField rxInactivity_UIC;



    //--------------------------------------------------
    // Constructors
    //--------------------------------------------------
    
    /**
     * Creates a new instance of MobileView
     */
    public MobileView() throws Exception
    {
        // Only the outer panel and the listener exist after construction; the controls themselves
        // are created in refreshViewContent.
        super(true);
        setIncludeSettingsFields(true);
        setupLayout();
    }
    

    //--------------------------------------------------
    // Methods
    //--------------------------------------------------

    public String getName()
    {
        // This name is also used as the name of the content panel in setupLayout.
        return "MobileView";
    }
    
    public Component getViewContent()
    {
        // Returns the same panel across refreshes; refreshViewContent empties and refills it
        // rather than replacing it.
        return content;
    }


    /**
     * Adds a ValidationError for a missing custom plan name or an out-of-range timeout. Any
     * exception is caught and printed, so the errors added up to that point remain and the method
     * returns normally.
     */
    public void validateChanges(Collection errors)
    {
        try
        {
            int selectedCarrier = providerCarriers_UIC.getSelectedIndex();
            // && binds tighter than ||, so the carrier test reads: AT&T, Cingular Blue or SunCom
            // with plan index 3; or Cingular Orange with any plan; or Rogers with plan index 2; or
            // Petrocom with plan index 3. Each of these is the custom-APN position in that
            // carrier's plan list, and Orange has no fixed plans.
            if (    (   getTarget().getDeviceRegistry().isMobileATTWSEnabled()
                        || getTarget().getDeviceRegistry().isMobileCingularEnabled()
                        || getTarget().getDeviceRegistry().isMobileRogersEnabled()
                        || getTarget().getDeviceRegistry().isMobileSunComEnabled()
                        || getTarget().getDeviceRegistry().isMobilePetrocomEnabled()
                    ) 
                    && (    (      selectedCarrier == MOBILE_CARRIER_ATTWS
                                || selectedCarrier == MOBILE_CARRIER_CINGULAR_BLUE 
                                || selectedCarrier == MOBILE_CARRIER_SUNCOM )
                            && providerPlan_UIC.getSelectedIndex() == 3
                        || selectedCarrier == MOBILE_CARRIER_CINGULAR_ORANGE
                        || selectedCarrier == MOBILE_CARRIER_ROGERS
                            && providerPlan_UIC.getSelectedIndex() == 2
                        || selectedCarrier == MOBILE_CARRIER_PETROCOM
                            && providerPlan_UIC.getSelectedIndex() == 3 ) )
            {
                // An empty custom name would produce an init script with nothing between the APN
                // quotes.
                if ( providerPlanName_UIC.getText().length() == 0 )
                    errors.add( new ValidationError( "MobileCustomPlanValidationError" ) );
            }   

            // The timeout text must parse into the range 1 to 86400. An empty box, which
            // refreshViewControls sets for several targets with no stored value, is judged by
            // ValidationHelper alone.
            if( !ValidationHelper.isValidRange( rxInactivity_UIC.getText(), 1L, 86400L ) )
            {
                errors.add( new ValidationError( "MobileRxInactivityValidationError" ) );
            }

        }
        catch ( Exception e )
        {
            // Logs the exception and keeps going, so validation never blocks on an exception here.
            System.out.println("Caught Exception in MobileView::validationChanges()");
            e.printStackTrace();
        }

    }


    /**
     * Rebuilds every control from scratch and recomputes which carriers appear and at which combo
     * positions. It returns with an empty panel when there is no target.
     */
    protected void refreshViewContent()
    {
        // clear content
        content.removeAll();
        
        // make sure a target exists
        if (getTarget() == null)
            return;
        
        // Layout the Cellular Content

        content.addTextLine( "MobileInformation" );
        content.addBlankLine();

        // Layout the Provider Settings
        content.addTextLine( "MobileProviderSettings" );
        providerContent = new GridContentPanel( 1 );
        {
            // All carrier positions are reset first, so that a carrier disabled since the last
            // refresh drops back to -1 instead of keeping an old position.
            MOBILE_CARRIER_MAX = 0;
            MOBILE_CARRIER_VARIES = MOBILE_CARRIER_ATTWS = MOBILE_CARRIER_CINGULAR_BLUE = MOBILE_CARRIER_CINGULAR_ORANGE = -1;
            MOBILE_CARRIER_SPRINT_PCS = MOBILE_CARRIER_VERIZON = MOBILE_CARRIER_ROGERS = MOBILE_CARRIER_SUNCOM = -1;
            MOBILE_CARRIER_TMOBILE = MOBILE_CARRIER_TELSTRA = MOBILE_CARRIER_PETROCOM = MOBILE_CARRIER_CUSTOM = -1;
            // This first pass only counts entries to size the arrays. Cingular adds two, one for
            // Blue and one for Orange, and a multiple target adds a leading "Varies" entry.
            if ( isMultipleTarget())
                MOBILE_CARRIER_MAX++;
            if ( getTarget().getDeviceRegistry().isMobileATTWSEnabled() )
                MOBILE_CARRIER_MAX++;
            if ( getTarget().getDeviceRegistry().isMobileCingularEnabled() )
                MOBILE_CARRIER_MAX += 2;
            if ( getTarget().getDeviceRegistry().isMobileSprintEnabled() )
                MOBILE_CARRIER_MAX++;
            if ( getTarget().getDeviceRegistry().isMobileVerizonEnabled() )
                MOBILE_CARRIER_MAX++;
            if ( getTarget().getDeviceRegistry().isMobileRogersEnabled() )
                MOBILE_CARRIER_MAX++;
            if ( getTarget().getDeviceRegistry().isMobileSunComEnabled() )
                MOBILE_CARRIER_MAX++;
            if ( getTarget().getDeviceRegistry().isMobileTMobileEnabled() )
                MOBILE_CARRIER_MAX++;
            if ( getTarget().getDeviceRegistry().isMobileTelstraEnabled() )
                MOBILE_CARRIER_MAX++;
            if ( getTarget().getDeviceRegistry().isMobilePetrocomEnabled() )
                MOBILE_CARRIER_MAX++;
            if ( getTarget().getDeviceRegistry().isMobileCustomEnabled() )
                MOBILE_CARRIER_MAX++;

            // The second pass hands out positions in display order, which puts T-Mobile right
            // after Cingular, unlike the counting pass. Only the totals need to match. Example: a
            // multiple target with AT&T and Cingular enabled gives MAX 4, Varies 0, AT&T 1, Blue
            // 2, Orange 3.
            int cur_index = 0;
            MOBILE_CARRIER_LIST = new int[MOBILE_CARRIER_MAX];
            String[] carriers = new String[MOBILE_CARRIER_MAX];
            if ( isMultipleTarget())
            {
                // "Varies" is always position 0 when present, and its mask hides every tagged row.
                MOBILE_CARRIER_VARIES = cur_index++;
                MOBILE_CARRIER_LIST[MOBILE_CARRIER_VARIES] = MOBILE_MASK_VARIES;
                carriers[MOBILE_CARRIER_VARIES] = "Varies";
            }
            if ( getTarget().getDeviceRegistry().isMobileATTWSEnabled() )
            {
                MOBILE_CARRIER_ATTWS = cur_index++;
                MOBILE_CARRIER_LIST[MOBILE_CARRIER_ATTWS] = MOBILE_MASK_ATTWS;
                carriers[MOBILE_CARRIER_ATTWS] = "AT&T Wireless";
            }
            if ( getTarget().getDeviceRegistry().isMobileCingularEnabled() )
            {
                MOBILE_CARRIER_CINGULAR_BLUE = cur_index++;
                MOBILE_CARRIER_LIST[MOBILE_CARRIER_CINGULAR_BLUE] = MOBILE_MASK_CINGULAR_BLUE;
                carriers[MOBILE_CARRIER_CINGULAR_BLUE] = "Cingular Wireless (Blue Network)";

                MOBILE_CARRIER_CINGULAR_ORANGE = cur_index++;
                MOBILE_CARRIER_LIST[MOBILE_CARRIER_CINGULAR_ORANGE] = MOBILE_MASK_CINGULAR_ORANGE;
                carriers[MOBILE_CARRIER_CINGULAR_ORANGE] = "Cingular Wireless (Orange Network)";
            }
            if ( getTarget().getDeviceRegistry().isMobileTMobileEnabled() )
            {
                MOBILE_CARRIER_TMOBILE = cur_index++;
                MOBILE_CARRIER_LIST[MOBILE_CARRIER_TMOBILE] = MOBILE_MASK_TMOBILE;
                carriers[MOBILE_CARRIER_TMOBILE] = "T-Mobile";
            }
            if ( getTarget().getDeviceRegistry().isMobileSprintEnabled() )
            {
                MOBILE_CARRIER_SPRINT_PCS = cur_index++;
                MOBILE_CARRIER_LIST[MOBILE_CARRIER_SPRINT_PCS] = MOBILE_MASK_SPRINT_PCS;
                carriers[MOBILE_CARRIER_SPRINT_PCS] = "Sprint PCS";
            }
            if ( getTarget().getDeviceRegistry().isMobileVerizonEnabled() )
            {
                MOBILE_CARRIER_VERIZON = cur_index++;
                MOBILE_CARRIER_LIST[MOBILE_CARRIER_VERIZON] = MOBILE_MASK_VERIZON;
                carriers[MOBILE_CARRIER_VERIZON] = "Verizon Wireless";
            }
            if ( getTarget().getDeviceRegistry().isMobileRogersEnabled() )
            {
                MOBILE_CARRIER_ROGERS = cur_index++;
                MOBILE_CARRIER_LIST[MOBILE_CARRIER_ROGERS] = MOBILE_MASK_ROGERS;
                carriers[MOBILE_CARRIER_ROGERS] = "Rogers";
            }
            if ( getTarget().getDeviceRegistry().isMobileSunComEnabled() )
            {
                MOBILE_CARRIER_SUNCOM = cur_index++;
                MOBILE_CARRIER_LIST[MOBILE_CARRIER_SUNCOM] = MOBILE_MASK_SUNCOM;
                carriers[MOBILE_CARRIER_SUNCOM] = "SunCom";
            }
            if ( getTarget().getDeviceRegistry().isMobileTelstraEnabled() )
            {
                MOBILE_CARRIER_TELSTRA = cur_index++;
                MOBILE_CARRIER_LIST[MOBILE_CARRIER_TELSTRA] = MOBILE_MASK_TELSTRA;
                carriers[MOBILE_CARRIER_TELSTRA] = "Telstra";
            }
            if ( getTarget().getDeviceRegistry().isMobilePetrocomEnabled() )
            {
                MOBILE_CARRIER_PETROCOM = cur_index++;
                MOBILE_CARRIER_LIST[MOBILE_CARRIER_PETROCOM] = MOBILE_MASK_PETROCOM;
                carriers[MOBILE_CARRIER_PETROCOM] = "Petrocom";
            }
            if ( getTarget().getDeviceRegistry().isMobileCustomEnabled() )
            {
                MOBILE_CARRIER_CUSTOM = cur_index++;
                MOBILE_CARRIER_LIST[MOBILE_CARRIER_CUSTOM] = MOBILE_MASK_CUSTOM;
                carriers[MOBILE_CARRIER_CUSTOM] = "Custom Provider";
            }
            
            // The carrier combo's positions are exactly the MOBILE_CARRIER_* values assigned
            // above, which is what lets the rest of the code compare getSelectedIndex() with them.
            providerCarriers_UIC = providerContent.addJComboBox( "MobileProviderName", "MobileProviderNameDesc", carriers, fieldListener, 0, true );
            // Each setClientProperty call follows the control just added, and the last one sets
            // null. refreshCarrierView later reads this key from every JComponent inside the
            // panel.
            providerContent.setClientProperty( "MobileCarrierField", new Integer( MOBILE_FIELD_SERVICE_PLAN ) );

            // A placeholder plan list. refreshViewControls replaces it with the chosen carrier's
            // plans when the init script is parsed.
            String[] apns = new String[] { "Custom APN" };
            providerPlan_UIC = providerContent.addJComboBox( "MobileProviderPlan", "MobileProviderPlanDesc", apns, fieldListener, 0, true );
            providerContent.setClientProperty( "MobileCarrierField", new Integer( MOBILE_FIELD_PLAN_NAME ) );

            providerPlanName_UIC = providerContent.addJTextField( "MobileProviderCustom", "MobileProviderCustomDesc", 150, fieldListener, 0, true );
            providerContent.setClientProperty( "MobileCarrierField", new Integer( MOBILE_FIELD_USERNAME ) );

            providerUsername_UIC = providerContent.addJTextField( "MobileProviderUsername", "MobileProviderUsernameDesc", 150, fieldListener, 0, true );
            providerContent.setClientProperty( "MobileCarrierField", new Integer( MOBILE_FIELD_PASSWORD ) );

            providerPassword_UIC = providerContent.addJPasswordField( "MobileProviderPassword", "MobileProviderPasswordDesc", 150, fieldListener, 0, true );
            providerContent.setClientProperty( "MobileCarrierField", new Integer( MOBILE_FIELD_AUTHENTICATION ) );

            // The order here must match both maps: the listener writes PAPCHAP, CHAP, PAP and none
            // for positions 0 to 3, and refreshViewControls reads them back the same way.
            String[] authentications = new String[] { "PAP/CHAP", "CHAP", "PAP", "Cleartext" };
            providerAuthentication_UIC = providerContent.addJComboBox( "MobileProviderAuthentication", "MobileProviderAuthenticationDesc", authentications, fieldListener, 0, true );
            providerContent.setClientProperty( "MobileCarrierField", new Integer( MOBILE_FIELD_INIT_STRING ) );

            initString_UIC = providerContent.addJTextField( "MobileProviderInitString", "MobileProviderInitStringDesc", 150, fieldListener, 0, true );
            providerContent.setClientProperty( "MobileCarrierField", new Integer( MOBILE_FIELD_DIAL_STRING ) );

            dialString_UIC = providerContent.addJTextField( "MobileProviderDialString", "MobileProviderDialStringDesc", 150, fieldListener, 0, true );
            // Clears the key so that nothing added to this panel later carries the last tag.
            providerContent.setClientProperty( "MobileCarrierField", null );
        }
        content.addSubPanel( providerContent );
        content.addBlankLine();

        // Layout the Connection Settings
        content.addTextLine( "MobileConnectionSettings" );
        connectionContent = new GridContentPanel( 1 );
        {
            // Toggling this box writes either the timeout text or "0" to the idle timer field.
            rxInactivityEnabled_UIC = connectionContent.addJCheckBox( "MobileRxInactivityEnabled", fieldListener );

            rxInactivityContent = new GridContentPanel( 1 );
            {
                rxInactivity_UIC = rxInactivityContent.addJTextField( "MobileRxInactivity", "MobileRxInactivityDesc", 75, fieldListener, 0, true );
                // Swaps in an IntegerDocument, which replaces the default text document of the
                // timeout box.
                rxInactivity_UIC.setDocument( new IntegerDocument(0xFFFF) );
            }
            connectionContent.addSubPanel( rxInactivityContent );
        }
        content.addSubPanel( connectionContent );

        content.addVGlue();
    }
    
    
    /**
     * Clears the view tree and merges each field this page edits from the target's internal tree.
     * A returned field is null when it is missing, and the later refresh steps check for that.
     */
    protected void refreshViewData()
    {
        // Clearing first keeps fields from a previous target out of the view tree.
        viewSettingTree.clear();
        mobileSettingTree   = getTarget().getInternalSettingTree().getChild( "mobile", 1 );
        // The provider name comes from the "mobile" child; every other field on this page comes
        // from the cellular "ppp" child.
        mobileProviderKvpField = viewSettingTree.mergeFrom( getTarget().getInternalSettingTree(), "mobile", 1, "mobile_provider", 1 );

        // Kept so that refreshViewStates can tell whether the target has this PPP node at all.
        pppSettingTree   = getTarget().getInternalSettingTree().getChild( "ppp", CELLULAR_PPP_INDEX );
        initStringKvpField = viewSettingTree.mergeFrom( getTarget().getInternalSettingTree(), "ppp", CELLULAR_PPP_INDEX, "init_script", 1 );
        pppEnabledKvpField = viewSettingTree.mergeFrom( getTarget().getInternalSettingTree(), "ppp", CELLULAR_PPP_INDEX, "enabled", 1 );
        dialStringKvpField = viewSettingTree.mergeFrom( getTarget().getInternalSettingTree(), "ppp", CELLULAR_PPP_INDEX, "n1", 1 );
        defaultGatewayKvpField =  viewSettingTree.mergeFrom( getTarget().getInternalSettingTree(), "ppp", CELLULAR_PPP_INDEX, "default_gateway", 1 );       

        authenticationKvpField = viewSettingTree.mergeFrom( getTarget().getInternalSettingTree(), "ppp", CELLULAR_PPP_INDEX, "auth_method_local", 1 );
        papIdKvpField = viewSettingTree.mergeFrom( getTarget().getInternalSettingTree(), "ppp", CELLULAR_PPP_INDEX, "pap_id", 1 );
        papPasswordKvpField = viewSettingTree.mergeFrom( getTarget().getInternalSettingTree(), "ppp", CELLULAR_PPP_INDEX, "pap_password", 1 );
        chapIdKvpField = viewSettingTree.mergeFrom( getTarget().getInternalSettingTree(), "ppp", CELLULAR_PPP_INDEX, "chap_id", 1 );
        chapKeyKvpField = viewSettingTree.mergeFrom( getTarget().getInternalSettingTree(), "ppp", CELLULAR_PPP_INDEX, "chap_key", 1 );
        // Only the receive idle timer is merged; the transmit field is never read here.
        rxInactivityKvpField = viewSettingTree.mergeFrom( getTarget().getInternalSettingTree(  ), "ppp", CELLULAR_PPP_INDEX, "idle_timer_rx", 1 );
    }
    
    
    /**
     * Copies field values into the controls, parsing the init script into pre-APN text, APN and
     * post-APN text for carriers with plans. It ends by updating control states.
     */
    protected void refreshViewControls()
    {
        // Setting selections and text fires the listener. This flag makes it return at once, so
        // loading values does not write them back as edits.
        ignoreChanges = true;

        if ( mobileProviderKvpField != null )
        {
            String providerConfig = mobileProviderKvpField.getStringValue();
            // An empty provider value on a multiple target means the targets differ, so "Varies"
            // is shown.
            if ( isMultipleTarget() && providerConfig.length() == 0 )
                providerCarriers_UIC.setSelectedIndex( MOBILE_CARRIER_VARIES );
            else
            {
                // A value not listed here leaves the carrier selection as it was. There is no AT&T
                // string, so AT&T is chosen only in the branch below, when no provider field
                // exists.
                if ( providerConfig.equals( "cingular_blue" ) )
                    providerCarriers_UIC.setSelectedIndex( MOBILE_CARRIER_CINGULAR_BLUE );
                else if ( providerConfig.equals( "cingular_orange" ) )
                    providerCarriers_UIC.setSelectedIndex( MOBILE_CARRIER_CINGULAR_ORANGE );
                else if ( providerConfig.equals( "sprint_pcs" ) )
                    providerCarriers_UIC.setSelectedIndex( MOBILE_CARRIER_SPRINT_PCS );
                else if ( providerConfig.equals( "verizon" ) )
                    providerCarriers_UIC.setSelectedIndex( MOBILE_CARRIER_VERIZON );
                else if ( providerConfig.equals( "rogers" ) )
                    providerCarriers_UIC.setSelectedIndex( MOBILE_CARRIER_ROGERS );
                else if ( providerConfig.equals( "suncom" ) )
                    providerCarriers_UIC.setSelectedIndex( MOBILE_CARRIER_SUNCOM );
                else if ( providerConfig.equals( "t_mobile" ) )
                    providerCarriers_UIC.setSelectedIndex( MOBILE_CARRIER_TMOBILE );
                else if ( providerConfig.equals( "telstra" ) )
                    providerCarriers_UIC.setSelectedIndex( MOBILE_CARRIER_TELSTRA );
                else if ( providerConfig.equals( "petrocom" ) )
                    providerCarriers_UIC.setSelectedIndex( MOBILE_CARRIER_PETROCOM );
                else if ( providerConfig.equals( "custom" ) )
                    providerCarriers_UIC.setSelectedIndex( MOBILE_CARRIER_CUSTOM );
            }
        }
        else if ( getTarget().getDeviceRegistry().isMobileATTWSEnabled() )
        {
            // With no provider field, AT&T is the assumed carrier when the registry enables it.
            providerCarriers_UIC.setSelectedIndex( MOBILE_CARRIER_ATTWS );
        }

        // The plan parsing below runs only when the init script field exists and the selected
        // carrier is one with APN plans. For any other carrier, preInitString and postInitString
        // keep their earlier values.
        if ( initStringKvpField != null )
        {
            initString_UIC.setText( initStringKvpField.getStringValue() );
            int selectedCarrier = providerCarriers_UIC.getSelectedIndex();
            
            // see if we can parse the service plan info
            if (    (   getTarget().getDeviceRegistry().isMobileATTWSEnabled() 
                        && selectedCarrier == MOBILE_CARRIER_ATTWS )
                    || (   getTarget().getDeviceRegistry().isMobileCingularEnabled()
                        && (    selectedCarrier == MOBILE_CARRIER_CINGULAR_BLUE
                             || selectedCarrier == MOBILE_CARRIER_CINGULAR_ORANGE) )
                    || (   getTarget().getDeviceRegistry().isMobileRogersEnabled()
                        && selectedCarrier == MOBILE_CARRIER_ROGERS) 
                    || (   getTarget().getDeviceRegistry().isMobileSunComEnabled()
                        && selectedCarrier == MOBILE_CARRIER_SUNCOM) 
                    || (   getTarget().getDeviceRegistry().isMobileTMobileEnabled()
                        && selectedCarrier == MOBILE_CARRIER_TMOBILE) 
                    || (   getTarget().getDeviceRegistry().isMobilePetrocomEnabled()
                        && selectedCarrier == MOBILE_CARRIER_PETROCOM) )
            {
                int providerIndex = -1;
                int plan = -1;
                // The marker that precedes the APN in the init script.
                String cgdcontString = "cgdcont=1,\"IP\",\"";
                // Stored scripts escape a quote as \042, a backslash as \134 and a caret as \136.
                // These are turned back into plain characters before the marker is searched for.
                String initString = initStringKvpField.getStringValue().replaceAll( "\\\\042", "\"" ).replaceAll( "\\\\134", "\\\\" ).replaceAll( "\\\\136", "^" );
                int index = initString.indexOf( cgdcontString );
                String apn = "";
                // With no marker in the script, default pre- and post-APN text is chosen by the
                // modem type in the registry, and the APN stays empty, which selects the custom
                // plan with an empty name.
                if ( index < 0 )
                {
                    if ( getTarget().getDeviceRegistry().isMobileNokia12Enabled() )
                    {
                        preInitString = "'' AT&FE1&K3Q0&C1+cgdcont=1,\"IP\",\"";
                        postInitString = "\" OK \\c";
                    }
                    else if (   getTarget().getDeviceRegistry().isMobileSiemensMC55Enabled()
                            ||  getTarget().getDeviceRegistry().isMobileSiemensMC75Enabled() )
                    {
                        // Siemens modems also get a ^sgauth value in the post-APN text, chosen by
                        // whether Cingular Orange is selected.
                        preInitString = "'' AT&F\\Q3+cgdcont=1,\"IP\",\"";
                        if ( selectedCarrier == MOBILE_CARRIER_CINGULAR_ORANGE )
                            postInitString = "\";^sgauth=3 OK \\c";
                        else
                            postInitString = "\";^sgauth=0 OK \\c";
                    }
                    else
                    {
                        preInitString = "'' AT&FE1&K3Q0&C1+cgdcont=1,\"IP\",\"";
                        postInitString = "\" OK \\c";
                    }
                }
                else
                {
                    // Splits at the marker. Example: '' AT+cgdcont=1,"IP","proxy" OK \c gives pre
                    // = '' AT+cgdcont=1,"IP"," and apn = proxy, and post = " OK \c keeps the
                    // closing quote.
                    index = index + cgdcontString.length();
                    preInitString = initString.substring( 0, index );

                    // Without a closing quote, the rest of the script is taken as the APN and a
                    // lone quote becomes the post-APN text.
                    int nextQuote = initString.indexOf( "\"", index );
                    if ( nextQuote < 0 )
                    {
                        postInitString = "\"";
                        apn = initString.substring( index );
                    }
                    else
                    {
                        postInitString = initString.substring( nextQuote );
                        apn = initString.substring( index, nextQuote );
                    }
                }

                // The name box is cleared first and refilled only for a custom APN or for Orange.
                providerPlanName_UIC.setText( "" );
                // These three carriers share one plan list. A known APN selects its fixed entry,
                // and any other APN, including an empty one, selects "Custom APN" at index 3 and
                // shows the APN in the name box.
                if (    selectedCarrier == MOBILE_CARRIER_ATTWS
                        || selectedCarrier == MOBILE_CARRIER_CINGULAR_BLUE 
                        || selectedCarrier == MOBILE_CARRIER_SUNCOM)
                {
                    providerPlan_UIC.removeAllItems();
                    providerPlan_UIC.addItem( "Proxy APN" );
                    providerPlan_UIC.addItem( "Public APN" );
                    providerPlan_UIC.addItem( "Internet APN" );
                    providerPlan_UIC.addItem( "Custom APN" );
                    if( apn.equals( "proxy" ) )
                        providerPlan_UIC.setSelectedIndex( 0 );
                    else if ( apn.equals( "public" ) )
                        providerPlan_UIC.setSelectedIndex( 1 );
                    else if ( apn.equals( "internet" ) )
                        providerPlan_UIC.setSelectedIndex( 2 );
                    else
                    {
                        // Index 3 is the custom position that validateChanges and
                        // refreshViewStates test for these carriers.
                        providerPlan_UIC.setSelectedIndex( 3 );
                        providerPlanName_UIC.setText( apn );
                    }
                }
                else if ( selectedCarrier == MOBILE_CARRIER_CINGULAR_ORANGE )
                {
                    // Orange keeps the placeholder plan list, so its APN always lives in the name
                    // box.
                    providerPlanName_UIC.setText( apn );
                }
                else if ( selectedCarrier == MOBILE_CARRIER_ROGERS )
                {
                    // Rogers puts "Custom APN" at index 2, which matches the index 2 tests
                    // elsewhere.
                    providerPlan_UIC.removeAllItems();
                    providerPlan_UIC.addItem( "internet.com" );
                    providerPlan_UIC.addItem( "vpn.com" );
                    providerPlan_UIC.addItem( "Custom APN" );
                    if ( apn.equals( "internet.com" ) )
                        providerPlan_UIC.setSelectedIndex( 0 );
                    else if ( apn.equals( "vpn.com" ) )
                        providerPlan_UIC.setSelectedIndex( 1 );
                    else
                    {
                        providerPlan_UIC.setSelectedIndex( 2 );
                        providerPlanName_UIC.setText( apn );
                    }
                }
                else if ( selectedCarrier == MOBILE_CARRIER_TMOBILE )
                {
                    // T-Mobile has no custom entry, so an unlisted APN leaves whatever selection
                    // the refilled combo has.
                    providerPlan_UIC.removeAllItems();
                    providerPlan_UIC.addItem( "internet2.voicestream.com" );
                    providerPlan_UIC.addItem( "internet3.voicestream.com" );
                    providerPlan_UIC.addItem( "wap.voicestream.com" );
                    if ( apn.equals( "internet2.voicestream.com" ) )
                        providerPlan_UIC.setSelectedIndex( 0 );
                    else if ( apn.equals( "internet3.voicestream.com" ) )
                        providerPlan_UIC.setSelectedIndex( 1 );
                    else if ( apn.equals( "wap.voicestream.com" ) )
                        providerPlan_UIC.setSelectedIndex( 2 );
                }
                else if ( selectedCarrier == MOBILE_CARRIER_PETROCOM )
                {
                    // Petrocom puts "Custom APN" at index 3.
                    providerPlan_UIC.removeAllItems();
                    providerPlan_UIC.addItem( "isp.petrocom" );
                    providerPlan_UIC.addItem( "ispstat.petrocom" );
                    providerPlan_UIC.addItem( "isppriv.petrocom" );
                    providerPlan_UIC.addItem( "Custom APN" );
                    if((apn.equals("isp.petrocom")))
                        providerPlan_UIC.setSelectedIndex(0);
                    else if((apn.equals("ispstat.petrocom")))
                        providerPlan_UIC.setSelectedIndex( 1 );
                    else if((apn.equals("isppriv.petrocom")))
                        providerPlan_UIC.setSelectedIndex( 2 );
                    else
                    {
                        providerPlan_UIC.setSelectedIndex( 3 );
                        providerPlanName_UIC.setText( apn );
                    }
                }
            }
        }

        // The dial string is shown as stored, with none of the escape decoding used for the init
        // script.
        if ( dialStringKvpField != null )
        {
            dialString_UIC.setText( dialStringKvpField.getStringValue() );
        }

        // The username and password boxes show the PAP values, although edits write both the PAP
        // and CHAP fields.
        if ( papIdKvpField != null )
        {
            providerUsername_UIC.setText( papIdKvpField.getStringValue() );
        }

        if ( papPasswordKvpField != null )
        {
            providerPassword_UIC.setText( papPasswordKvpField.getStringValue() );
        }

        // Any value other than the three listed, including "none", shows position 3.
        if ( authenticationKvpField != null )
        {
            String authType = authenticationKvpField.getStringValue();
            if ( authType.equals( "PAPCHAP" ) )
                providerAuthentication_UIC.setSelectedIndex( 0 );
            else if ( authType.equals( "CHAP" ) )
                providerAuthentication_UIC.setSelectedIndex( 1 );
            else if ( authType.equals( "PAP" ) )
                providerAuthentication_UIC.setSelectedIndex( 2 );
            else
                providerAuthentication_UIC.setSelectedIndex( 3 );
        }

        if ( rxInactivityKvpField != null )
		{
			// An empty value on a multiple target ticks the box and leaves the timeout blank, so
			// the targets' differing values are not overwritten with a number.
			if( isMultipleTarget() && rxInactivityKvpField.getStringValue().length() == 0 )
			{
				rxInactivityEnabled_UIC.setSelected( true );
				rxInactivity_UIC.setText( "" );
			}
			else
			{	
				// The stored value must parse as an int here. Example: "0" leaves the box unticked
				// and shows 7200, while "300" ticks it and shows 300.
				int rxInactivity = Integer.parseInt( rxInactivityKvpField.getStringValue() );
				rxInactivityEnabled_UIC.setSelected( rxInactivity != 0 );
				rxInactivity_UIC.setText( rxInactivity == 0 ? String.valueOf( DEFAULT_INACTIVITY_TIMEOUT ) : String.valueOf( rxInactivity ) );
			}	
		}	

        // Cleared before refreshViewStates, so the listener reacts to edits again.
        ignoreChanges = false;

        // Now handle any UI control states ...
        
        refreshViewStates();
    }


    /**
     * Enables or disables controls by which fields exist, hides the provider rows the carrier's
     * mask leaves out, and locks the plan name box unless a custom APN is chosen.
     */
    protected void refreshViewStates()
    {
        // Without the cellular PPP node, the whole page is disabled and nothing else is updated.
        if ( pppSettingTree == null ) 
        {
            content.setContainerEnabled( false );
            return;
        }
        
        content.setContainerEnabled( true );

        // When AT&T is enabled, the carrier box stays usable even without a stored provider field,
        // which matches the AT&T default chosen in refreshViewControls.
        if ( getTarget().getDeviceRegistry().isMobileATTWSEnabled() )
            providerCarriers_UIC.setEnabled( true );
        else
            providerCarriers_UIC.setEnabled( mobileProviderKvpField != null );
        // Row visibility follows the carrier currently selected.
        refreshCarrierView( providerContent );

        // These enables are set before the carrier-specific rules below, which may then turn the
        // plan name box back off.
        providerPlan_UIC.setEnabled( initStringKvpField != null );
        providerPlanName_UIC.setEnabled( initStringKvpField != null );
        providerUsername_UIC.setEnabled( papIdKvpField != null );
        providerPassword_UIC.setEnabled( papPasswordKvpField != null );
        providerAuthentication_UIC.setEnabled( authenticationKvpField != null );
        initString_UIC.setEnabled( initStringKvpField != null );
        dialString_UIC.setEnabled( dialStringKvpField != null );

        int selectedCarrier = providerCarriers_UIC.getSelectedIndex();
        // For AT&T, Cingular Blue and SunCom, a fixed plan puts its APN in the name box. For
        // example, plan index 1 shows "public" and disables the box; index 3 leaves it editable.
        if (    (   getTarget().getDeviceRegistry().isMobileATTWSEnabled() 
                    && selectedCarrier == MOBILE_CARRIER_ATTWS )
                || (   getTarget().getDeviceRegistry().isMobileCingularEnabled()
                    && selectedCarrier == MOBILE_CARRIER_CINGULAR_BLUE )
                || (   getTarget().getDeviceRegistry().isMobileSunComEnabled()
                    && selectedCarrier == MOBILE_CARRIER_SUNCOM ) )
        {
            if ( providerPlan_UIC.getSelectedIndex() == 0 )
                providerPlanName_UIC.setText( "proxy" );
            else if ( providerPlan_UIC.getSelectedIndex() == 1 )
                providerPlanName_UIC.setText( "public" );
            else if ( providerPlan_UIC.getSelectedIndex() == 2 )
                providerPlanName_UIC.setText( "internet" );
                
            // if not custom APN, then entry closed
            if ( providerPlan_UIC.getSelectedIndex() != 3 )
                providerPlanName_UIC.setEnabled( false );
        }
        else if  (    getTarget().getDeviceRegistry().isMobileRogersEnabled()
                    && selectedCarrier == MOBILE_CARRIER_ROGERS )
        {
            // For Rogers, the plan's own label is the APN, so it is copied into the locked name
            // box unless "Custom APN" at index 2 is chosen.
            if ( providerPlan_UIC.getSelectedIndex() != 2 )
            {
                providerPlanName_UIC.setText( providerPlan_UIC.getSelectedItem().toString() );
                providerPlanName_UIC.setEnabled( false );
            }
        }
        else if  (    getTarget().getDeviceRegistry().isMobilePetrocomEnabled()
                    && selectedCarrier == MOBILE_CARRIER_PETROCOM)
        {
            // Petrocom follows the same rule as Rogers, with custom at index 3.
            if ( providerPlan_UIC.getSelectedIndex() != 3 )
            {
                providerPlanName_UIC.setText( providerPlan_UIC.getSelectedItem().toString() );
                providerPlanName_UIC.setEnabled( false );
            }
        }

        // Both inactivity controls depend on the field existing. An unticked box then disables the
        // timeout's panel after its own enable was set, so the panel's disabled state is what
        // remains.
        rxInactivityEnabled_UIC.setEnabled( rxInactivityKvpField != null );
        rxInactivity_UIC.setEnabled( rxInactivityKvpField != null );
        if ( ! rxInactivityEnabled_UIC.isSelected() )
            rxInactivityContent.setContainerEnabled( false );
    }


    /**
     * Recursively walks the container. It shows or hides each tagged JComponent by the selected
     * carrier's mask, leaves untagged ones alone, and descends into every child container.
     */
    public void refreshCarrierView( Container container )
    {
        int selectedCarrier = providerCarriers_UIC.getSelectedIndex();
        // Requires a carrier selection that is a valid index into MOBILE_CARRIER_LIST.
        int layoutMask = MOBILE_CARRIER_LIST[selectedCarrier];
        Component[] components = container.getComponents();
        for ( int i = 0; i < components.length; i++ )
        {
            if ( components[i] instanceof JComponent )
            {
                // Untagged components are skipped for visibility, but the check below still
                // descends into them.
                Integer v = (Integer) ((JComponent)components[i]).getClientProperty( "MobileCarrierField" );
                if ( v == null )
                    continue;

                // Example: with mask 0x0003, a tag of 0x0004 gives 0x0004 & 0x0003 = 0 and is
                // hidden, while a tag of 0x0002 gives 0x0002 and is shown.
                boolean visible = ( v.intValue() & layoutMask ) != 0;
                components[i].setVisible( visible );
            }
            // Recursion reaches tagged rows held inside nested panels.
            if ( components[i] instanceof Container )
                refreshCarrierView( (Container) components[i] );
        }
    }


    /**
     * When the page has changes, it sets the PPP fields that the selected carrier needs. These are
     * written before the superclass call, so they are in place when the superclass gathers the
     * changes.
     */
    public void getChanges(KvpNode masterNode,KvpNode viewNode)
    {
        // Add any extra changes associated with having a cellular connection
        if ( hasChanges() )
        {
            int selectedCarrier = providerCarriers_UIC.getSelectedIndex();
            if ( getTarget().getDeviceRegistry().isMobileATTWSEnabled() 
                   && selectedCarrier == MOBILE_CARRIER_ATTWS )
            {
                // AT&T always enables PPP with dial string *99# and makes the link the default
                // gateway.
                pppEnabledKvpField.setStringValue( "enabled" );
                dialStringKvpField.setStringValue( "*99#" );
                defaultGatewayKvpField.setStringValue( "yes" );
            }
            else if (   (  getTarget().getDeviceRegistry().isMobileCingularEnabled()
                           && (    selectedCarrier == MOBILE_CARRIER_CINGULAR_BLUE
                                || selectedCarrier == MOBILE_CARRIER_CINGULAR_ORANGE) )
                        || (  getTarget().getDeviceRegistry().isMobileRogersEnabled()
                            && selectedCarrier == MOBILE_CARRIER_ROGERS)
                        || (  getTarget().getDeviceRegistry().isMobileSunComEnabled()
                            && selectedCarrier == MOBILE_CARRIER_SUNCOM) 
                        || (  getTarget().getDeviceRegistry().isMobileTMobileEnabled()
                            && selectedCarrier == MOBILE_CARRIER_TMOBILE)
                        || (  getTarget().getDeviceRegistry().isMobilePetrocomEnabled()
                            && selectedCarrier == MOBILE_CARRIER_PETROCOM) )
            {
                // The other carriers with APN plans get the same enable and gateway settings, with
                // a dial string that depends on the modem type.
                pppEnabledKvpField.setStringValue( "enabled" );
                defaultGatewayKvpField.setStringValue( "yes" );

                // Siemens MC55 and MC75 modems dial *99***1#, and all others dial *99#.
                if ( getTarget().getDeviceRegistry().isMobileNokia12Enabled() )
                    dialStringKvpField.setStringValue( "*99#" );
                else if (   getTarget().getDeviceRegistry().isMobileSiemensMC55Enabled()
                        ||  getTarget().getDeviceRegistry().isMobileSiemensMC75Enabled() )
                    dialStringKvpField.setStringValue( "*99***1#" );
                else
                    dialStringKvpField.setStringValue( "*99#" );
            }
            // sprint has a different init_script need to be set.
            else if ( getTarget().getDeviceRegistry().isMobileSprintEnabled() 
                      && selectedCarrier == MOBILE_CARRIER_SPRINT_PCS )
            {
                // Sprint also gets a fixed init script that replaces any APN script. Verizon and
                // Telstra get no extra values.
                pppEnabledKvpField.setStringValue( "enabled" );
                dialStringKvpField.setStringValue( "#777" );
                defaultGatewayKvpField.setStringValue( "yes" );
                initStringKvpField.setStringValue( "'' ATE1V1&C1 OK \\c" );
            }
            else if ( getTarget().getDeviceRegistry().isMobileVerizonEnabled() 
                      && selectedCarrier == MOBILE_CARRIER_VERIZON )
            {
            }
            else if ( getTarget().getDeviceRegistry().isMobileTelstraEnabled() 
                      && selectedCarrier == MOBILE_CARRIER_TELSTRA )
            {
            }
        }

        // Now add any changes associated with entries belonging to the mobile_provider
        super.getChanges( masterNode, viewNode );
    }


    //--------------------------------------------------
    // Implementation
    //--------------------------------------------------

    private void setupLayout()
    {
        // The content panel is built once here and reused, while refreshViewContent refills it.
        content = new GridContentPanel( getName(), 1 );
        
        ignoreChanges = false;
        // One listener serves every control and picks its action by comparing the event source
        // with each control field.
        fieldListener = new ControlChangeAdapter()
        {
            public void changePerformed( Object source, ActionEvent event, FocusEvent focusEvent )
            {
                // Stops writes while refreshViewControls is loading values.
                if ( ignoreChanges )
                    return;

                // A carrier change stores that carrier's provider string and then reloads the
                // controls, so the plan list and APN fields are rebuilt for the new carrier. AT&T
                // has no branch here, so choosing it leaves the stored provider unchanged.
                if ( source == providerCarriers_UIC )
                {
                    int selectedCarrier = providerCarriers_UIC.getSelectedIndex();
                    if ( selectedCarrier == MOBILE_CARRIER_CINGULAR_ORANGE )
                        mobileProviderKvpField.setStringValue( "cingular_orange" );
                    else if ( selectedCarrier == MOBILE_CARRIER_CINGULAR_BLUE )
                        mobileProviderKvpField.setStringValue( "cingular_blue" );
                    else if ( selectedCarrier == MOBILE_CARRIER_SPRINT_PCS )
                        mobileProviderKvpField.setStringValue( "sprint_pcs" );
                    else if ( selectedCarrier == MOBILE_CARRIER_VERIZON )
                        mobileProviderKvpField.setStringValue( "verizon" );
                    else if ( selectedCarrier == MOBILE_CARRIER_ROGERS )
                        mobileProviderKvpField.setStringValue( "rogers" );
                    else if ( selectedCarrier == MOBILE_CARRIER_SUNCOM )
                        mobileProviderKvpField.setStringValue( "suncom" );
                    else if ( selectedCarrier == MOBILE_CARRIER_TMOBILE )
                        mobileProviderKvpField.setStringValue( "t_mobile" );
                    else if ( selectedCarrier == MOBILE_CARRIER_TELSTRA )
                        mobileProviderKvpField.setStringValue( "telstra" );
                    else if ( selectedCarrier == MOBILE_CARRIER_PETROCOM )
                        mobileProviderKvpField.setStringValue( "petrocom" );
                    else if ( selectedCarrier == MOBILE_CARRIER_CUSTOM )
                        mobileProviderKvpField.setStringValue( "custom" );
                    else if ( selectedCarrier == MOBILE_CARRIER_VARIES )
                    {
                        // "Varies" stores an empty value and resets the changed flag, so choosing
                        // it does not count as an edit to send.
                        mobileProviderKvpField.setStringValue( "" );
                        mobileProviderKvpField.resetChanged();
                    }

                    refreshViewControls();
                }
                else if ( source == providerPlan_UIC )
                {
                    // serviceString stays null for carriers without plan handling, and nothing is
                    // written in that case.
                    String serviceString = null;
                    int selectedCarrier = providerCarriers_UIC.getSelectedIndex();
                    if (    selectedCarrier == MOBILE_CARRIER_ATTWS
                            || selectedCarrier == MOBILE_CARRIER_CINGULAR_BLUE 
                            || selectedCarrier == MOBILE_CARRIER_SUNCOM )
                    {
                        if ( providerPlan_UIC.getSelectedIndex() == 0 )
                            serviceString = "proxy";
                        else if ( providerPlan_UIC.getSelectedIndex() == 1 )
                            serviceString = "public";
                        else if ( providerPlan_UIC.getSelectedIndex() == 2 )
                            serviceString = "internet";
                        else if ( providerPlan_UIC.getSelectedIndex() == 3 )
                            serviceString = providerPlanName_UIC.getText();
                    }
                    else if ( selectedCarrier == MOBILE_CARRIER_ROGERS )
                    {
                        if ( providerPlan_UIC.getSelectedIndex() == 0 )
                            serviceString = "internet.com";
                        else if ( providerPlan_UIC.getSelectedIndex() == 1 )
                            serviceString = "vpn.com";
                        else if ( providerPlan_UIC.getSelectedIndex() == 2 )
                            serviceString = providerPlanName_UIC.getText();
                    }
                    else if ( selectedCarrier == MOBILE_CARRIER_TMOBILE )
                    {
                        // T-Mobile has no custom entry, so any other position writes an empty APN.
                        if ( providerPlan_UIC.getSelectedIndex() == 0 )
                            serviceString = "internet2.voicestream.com";
                        else if ( providerPlan_UIC.getSelectedIndex() == 1 )
                            serviceString = "internet3.voicestream.com";
                        else if ( providerPlan_UIC.getSelectedIndex() == 2 )
                            serviceString = "wap.voicestream.com";
                        else
                            serviceString = "";
                    }
                    else if ( selectedCarrier == MOBILE_CARRIER_PETROCOM )
                    {
                        if ( providerPlan_UIC.getSelectedIndex() == 0 )
                            serviceString = "isp.petrocom";
                        else if ( providerPlan_UIC.getSelectedIndex() == 1 )
                            serviceString = "ispstat.petrocom";
                        else if ( providerPlan_UIC.getSelectedIndex() == 2 )
                            serviceString = "isppriv.petrocom";
                        else if ( providerPlan_UIC.getSelectedIndex() == 3 )
                            serviceString = providerPlanName_UIC.getText();
                    }
                    if ( serviceString != null )
                    {
                        // Rebuilds the init script around the new APN. Example: pre ''
                        // AT&FE1&K3Q0&C1+cgdcont=1,"IP"," with "public" and post " OK \c gives ''
                        // AT&FE1&K3Q0&C1+cgdcont=1,"IP","public" OK \c before escaping.
                        String fullString = preInitString
                                +  serviceString
                                +  postInitString;

                        // Backslashes are escaped first, so the backslashes added by the caret and
                        // quote steps are not escaped again. The example ends as
                        // ...cgdcont=1,\042IP\042,\042public\042 OK \134c.
                        String replaceChars = fullString
                                        .replaceAll( "\\\\", "\\\\134" )
                                        .replaceAll( "\\^", "\\\\136" )
                                        .replaceAll( "\\\"", "\\\\042" );
                        initStringKvpField.setStringValue( replaceChars );
                        refreshViewStates();
                    }
                }
                else if ( source == providerPlanName_UIC )
                {
                    // Typing a name rebuilds the script for every carrier with a custom APN, plus
                    // Orange. It does not check which plan is selected, because refreshViewStates
                    // keeps this box disabled for fixed plans.
                    int selectedCarrier = providerCarriers_UIC.getSelectedIndex();
                    if (    selectedCarrier == MOBILE_CARRIER_ATTWS
                            || selectedCarrier == MOBILE_CARRIER_CINGULAR_BLUE
                            || selectedCarrier == MOBILE_CARRIER_CINGULAR_ORANGE
                            || selectedCarrier == MOBILE_CARRIER_ROGERS
                            || selectedCarrier == MOBILE_CARRIER_SUNCOM
                            || selectedCarrier == MOBILE_CARRIER_PETROCOM )
                    {
                        // Uses the same pre and post text and the same three escapes as a plan
                        // change.
                        String fullString = preInitString
                                +  providerPlanName_UIC.getText()
                                +  postInitString;

                        String replaceChars = fullString
                                        .replaceAll( "\\\\", "\\\\134" )
                                        .replaceAll( "\\^", "\\\\136" )
                                        .replaceAll( "\\\"", "\\\\042" );
                        initStringKvpField.setStringValue( replaceChars );
                    }
                }
                else if ( source == providerUsername_UIC )
                {
                    // A single username serves both PAP and CHAP.
                    papIdKvpField.setStringValue( providerUsername_UIC.getText() );
                    chapIdKvpField.setStringValue( providerUsername_UIC.getText() );
                }
                else if ( source == providerPassword_UIC )
                {
                    // A single password serves as both the PAP password and the CHAP key.
                    papPasswordKvpField.setStringValue( providerPassword_UIC.getText() );
                    chapKeyKvpField.setStringValue( providerPassword_UIC.getText() );
                }
                else if ( source == providerAuthentication_UIC )
                {
                    // Positions follow the order of the authentication combo's items.
                    String authType = null;
                    if ( providerAuthentication_UIC.getSelectedIndex() == 0 )
                        authType = "PAPCHAP";
                    else if ( providerAuthentication_UIC.getSelectedIndex() == 1 )
                        authType = "CHAP";
                    else if ( providerAuthentication_UIC.getSelectedIndex() == 2 )
                        authType = "PAP";
                    else if ( providerAuthentication_UIC.getSelectedIndex() == 3 )
                        authType = "none";
                    // An index outside 0 to 3 would leave authType null.
                    authenticationKvpField.setStringValue( authType );
                }
                else if ( source == initString_UIC )
                {
                    // Only quotes are escaped when the script is typed directly; backslashes and
                    // carets are stored as typed.
                    initStringKvpField.setStringValue( initString_UIC.getText().replaceAll( "\\\"", "\\\\042" ) );
                }
                else if ( source == dialString_UIC )
                {
                    dialStringKvpField.setStringValue( dialString_UIC.getText() );
                }
                else if (source == rxInactivityEnabled_UIC)
				{
					// An unticked box stores "0". A ticked box stores the current timeout text,
					// which is 7200 after a stored 0, and then refreshes the enable states of the
					// timeout box.
					rxInactivityKvpField.setStringValue(rxInactivityEnabled_UIC.isSelected() ? rxInactivity_UIC.getText() : "0");
					refreshViewStates();
				}
				else if (source == rxInactivity_UIC)
				{
					// Stores the text as typed; validateChanges checks its range.
					rxInactivityKvpField.setStringValue(rxInactivity_UIC.getText());
				}
            }
        };

    }

}
