package com.pelviza.config.core;

import java.util.Vector;

/**
 * Represents a device registry.
 */
public class DeviceRegistry {

	//----------------------------------------------------------------------
	// Variables
	//----------------------------------------------------------------------
	
	private static DeviceRegistry default_registry = null;
	/**
	 * A plain list searched by name. Adding a feature whose name already exists updates that item
	 * instead of adding another.
	 */
	private Vector registry_items = null;
	
	
	
	//----------------------------------------------------------------------
	// Static Methods
	//----------------------------------------------------------------------
	
	/**
	 * Returns the default device registry.
	 * 
	 * @return A device registry.
	 */
	public static DeviceRegistry getDefaultRegistry(){
		// Created lazily on first use. Nothing synchronizes this check, so two threads arriving at
		// once could each build a registry.
		if(default_registry == null){
			default_registry = createDefaultRegistry();
		}
		return default_registry;
	}

	
	/**
	 * Creates the default device registry
	 * 
	 * @return The default device registry.
	 */
	public static DeviceRegistry createDefaultRegistry(){
		// The default set of features. Any feature not added here reads as disabled, and its count
		// reads as -1.
		DeviceRegistry registry = new DeviceRegistry();

		registry.addFeature("ethernet", true);
		registry.addFeature("dhcp", true);
		registry.addFeature("ssl", true);

		registry.addFeature("realport", true);
		registry.addFeature("telnet", true);
		registry.addFeature("rsh", true);
		registry.addFeature("rlogin", true);

		// Count features have no enabled flag of their own. isEnabled on them returns false unless
		// the same name is also added as a boolean.
		registry.addFeature("alarm_count", 32);
		
		// serial settings
		registry.addFeature("serial_ports", 1);
		// serial destination
		registry.addFeature("udp_serial", true);
		// udp_serial and udp_serial_count are separate items. One is a flag and the other is a
		// limit.
		registry.addFeature("udp_serial_count", 64);
		
		return registry;
	}
	
	
	
	//----------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------
	
	/**
	 * Constructor.
	 *
	 */
	public DeviceRegistry(){
		registry_items = new Vector();		
	}
		
	
	
	//----------------------------------------------------------------------
	// Public Routines
	//----------------------------------------------------------------------
	
	/**
	 * Adds a boolean feature to the registry
	 * 
	 * @param name The feature name
	 * @param enabled Whether it is enabled or not
	 */
	public void addFeature(String name, boolean enabled){
		// A name holds both a flag and a count. Calling addFeature with a boolean changes only the
		// flag and leaves any count already stored.
		DeviceRegistryItem item = getRegistryItem(name);
		if(item == null){
			item = new DeviceRegistryItem(name);
			registry_items.add(item);
		}
		item.setEnabled(enabled);
	}
	
	/**
	 * Adds an integer feature to the registry
	 * @param name The feature name
	 * @param count The feature count
	 */
	public void addFeature(String name, int count){
		// Calling addFeature with a number changes only the count and leaves any flag already
		// stored.
		DeviceRegistryItem item = getRegistryItem(name);
		if(item == null){
			item = new DeviceRegistryItem(name);
			registry_items.add(item);
		}
		item.setCount(count);
	}
	
	/**
	 * Returns a registry item by name.
	 * @param name The name of the registry item to be returned.
	 * @return A DeviceRegistryItem which matches the name or
	 * null if is not found.
	 */
	public DeviceRegistryItem getRegistryItem(String name){
		DeviceRegistryItem item;
		// A linear scan with case-sensitive exact matching. A null name matches nothing, since
		// equals(null) is false.
		for(int i=0; i<registry_items.size(); i++){
			item = (DeviceRegistryItem)registry_items.get(i);
			if(item.getName().equals(name) == true){
				return item;
			}
		}
		return null;
	}

	/**
	 * Checks if a boolean feature is enabled.
	 * @param name The name of the feature.
	 * @return True if the feature is enabled.
	 */
	public boolean isEnabled(String name){
		DeviceRegistryItem item = getRegistryItem(name);
		if(item == null){
			// An unknown feature is reported as disabled rather than raising an error.
			return false;
		}
		return item.isEnabled();
	}
	
	/**
	 * Returns the count of an integer feature.
	 * @param name The name of the feature.
	 * @return The feature count or -1 if not found.
	 */
	public int getCount(String name){
		DeviceRegistryItem item = getRegistryItem(name);
		if(item == null){
			// -1 is what an unknown feature returns, so callers cannot tell an unknown feature
			// apart from one whose count is explicitly set to -1.
			return -1;
		}
		return item.getCount();
	}

	
	
	//----------------------------------------------------------------------
	// Feature Methods
	//----------------------------------------------------------------------
	
	
	// Public Interfaces 
	
	/**
	 * Checks whether ethernet is enabled.
	 * @return True is ethernet is enabled.
	 */
	public boolean isEthernetEnabled(){
		return isEnabled("ethernet");
	}

	/**
	 * Checks whether wireless is enabled.
	 * @return True is wireless is enabled.
	 */
	public boolean isWirelessEnabled(){
		return isEnabled("wireless");
	}
	
	/**
	 * Checks whether cellular is enabled.
	 * @return True is cellular is enabled.
	 */
	public boolean isCellularEnabled(){
		return isEnabled("cellular");
	}

	/**
	 * Checks whether DHCP is enabled.
	 * @return True is DHCP is enabled.
	 */
	public boolean isDHCPEnabled(){
		return isEnabled("dhcp");
	}

	/**
	 * Checks whether SSL is enabled.
	 * @return True is SSL is enabled.
	 */
	public boolean isSSLEnabled(){
		return isEnabled("ssl");
	}
	
	/**
	 * Checks whether ADDP is enabled.
	 * @return True is ADDP is enabled.
	 */
	public boolean isADDPEnabled(){
		return isEnabled("addp");
	}
	
	/**
	 * Checks whether PModem is enabled.
	 * @return True is PModem is enabled.
	 */
	public boolean isPModemEnabled(){
		return isEnabled("pmodem");
	}

	/**
	 * Checks whether RealPort is enabled.
	 * @return True is RealPort is enabled.
	 */
	public boolean isRealPortEnabled(){
		return isEnabled("realport");
	}

	/**
	 * Checks whether SecureRealPort is enabled.
	 * @return True is SecureRealPort is enabled.
	 */
	public boolean isSecureRealPortEnabled(){
		return isEnabled("secure_realport");
	}
	
	/**
	 * Checks whether Telnet is enabled.
	 * @return True is Telnet is enabled.
	 */
	public boolean isTelnetEnabled(){
		return isEnabled("telnet");
	}
	
	/**
	 * Checks whether RSH is enabled.
	 * @return True is RSH is enabled.
	 */
	public boolean isRSHEnabled(){
		return isEnabled("rsh");
	}

	/**
	 * Checks whether RLogin is enabled.
	 * @return True is RLogin is enabled.
	 */
	public boolean isRLoginEnabled(){
		return isEnabled("rlogin");
	}

	/**
	 * Checks whether SSH is enabled.
	 * @return True is SSH is enabled.
	 */
	public boolean isSSHEnabled(){
		return isEnabled("ssh");
	}
	
	/**
	 * Checks whether Reverse SSH is enabled.
	 * @return True is Reverse SSH is enabled.
	 */
	public boolean isReverseSSHEnabled(){
		return isEnabled("reverse_ssh");
	}
	
	/**
	 * Checks whether SNMP is enabled.
	 * @return True is SNMP is enabled.
	 */
	public boolean isSNMPEnabled(){
		return isEnabled("snmp");
	}
	
	/**
	 * Checks whether LPD is enabled.
	 * @return True is LPD is enabled.
	 */
	public boolean isLPDEnabled(){
		return isEnabled("lpd");
	}
	
	/**
	 * Checks whether WebServer is enabled.
	 * @return True is WebServer is enabled.
	 */
	public boolean isWebServerEnabled(){
		// The web server flag is stored under the key "http".
		return isEnabled("http");
	}
	
	/**
	 * Checks whether SecureWebServer is enabled.
	 * @return True is SecureWebServer is enabled.
	 */
	public boolean isSecureWebServerEnabled(){
		// The secure web server flag is stored under the key "https".
		return isEnabled("https");
	}
	
	/**
	 * Checks whether ACL is enabled.
	 * @return True is ACL is enabled.
	 */
	public boolean isACLEnabled(){
		return isEnabled("acl");
	}
	
	/**
	 * Returns the ACL address limit.
	 * @return The ACL address limit.
	 */
	public int getACLAddressCount(){
		return getCount("acl_addresses");
	}
	
	/**
	 * Returns the ACL subnet limit.
	 * @return The ACL subnet limit.
	 */
	public int getACLSubnetCount(){
		return getCount("acl_subnets");
	}
	
	/**
	 * Checks whether Routing is enabled.
	 * @return True if Routing is enabled.
	 */
	public boolean isRouterEnabled(){
		return isEnabled("router");
	}
	
	/**
	 * Returns the NAT port forwarding limit.
	 * @return The NAT port forwarding limit.
	 */
	public int getNATPortForwardingCount(){
		// The NAT port forwarding limit is stored under "router_ports".
		return getCount("router_ports");
	}
	
	/**
	 * Returns the NAT protocol forwarding limit.
	 * @return The NAT protocol forwarding limit.
	 */
	public int getNATProtocolForwardingCount(){
		return getCount("router_protocols");
	}
	
	/**
	 * Checks whether DHCP Server is enabled.
	 * @return True if DHCP Server is enabled. 
	 */
	public boolean isDHCPServerEnabled(){
		return isEnabled("dhcp_server");
	}

	/**
	 * Returns the DHCP Server address reservation limit.
	 * @return The DHCP Server address reservation limit.
	 */
	public int getDHCPServerReservationCount(){ 
		return getCount("dhcp_server_reservations");
	}
	
	/**
	 * Returns the DHCP Server address exclusion limit.
	 * @return The DHCP Server address exclusion limit.
	 */
	public int getDHCPServerExclusionCount(){
		return getCount("dhcp_server_exclusions");
	}
	
	/**
	 * Checks whether AT&T WS is enabled.
	 * @return True if AT&T WS is enabled.
	 */
	public boolean isMobileATTWSEnabled(){
		// True when cellular is on and mobile_custom is off. It has no key of its own.
		return isEnabled("cellular") && !isEnabled("mobile_custom");
	}
	
	/**
	 * Checks whether Cingular is enabled.
	 * @return True if Cingular is enabled.
	 */
	public boolean isMobileCingularEnabled(){
		return isEnabled("mobile_cingular");
	}

	/**
	 * Checks whether mobile Sprint is enabled.
	 * @return True if mobile Sprint is enabled.
	 */
	public boolean isMobileSprintEnabled(){
		return isEnabled("mobile_sprint");
	}
	
	/**
	 * Checks whether mobile Verizon is enabled.
	 * @return True if mobile Verizon is enabled.
	 */
	public boolean isMobileVerizonEnabled(){ 
		return isEnabled("mobile_verizon");
	}
	
	/**
	 * Checks whether mobile Rogers is enabled.
	 * @return True if mobile Rogers is enabled.
	 */
	public boolean isMobileRogersEnabled(){ 
		return isEnabled("mobile_rogers");
	}
	
	/**
	 * Checks whether mobile SunCom is enabled.
	 * @return True if mobile SunCom is enabled.
	 */
	public boolean isMobileSunComEnabled(){
		return isEnabled("mobile_suncom");
	}
	
	/**
	 * Checks whether mobile TMobile is enabled.
	 * @return True if mobile TMobile is enabled.
	 */
	public boolean isMobileTMobileEnabled(){
		return isEnabled("mobile_tmobile");
	}
	
	/**
	 * Checks whether mobile Telstra is enabled.
	 * @return True if mobile Telstra is enabled.
	 */
	public boolean isMobileTelstraEnabled(){ 
		return isEnabled("mobile_telstra");
	}
	
	/**
	 * Checks whether mobile Petrocom is enabled.
	 * @return True if mobile Petrocom is enabled.
	 */
	public boolean isMobilePetrocomEnabled(){
		return isEnabled("mobile_petrocom");
	}
	
	/**
	 * Checks whether custom mobile network is enabled.
	 * @return True if custom mobile network is enabled.
	 */
	public boolean isMobileCustomEnabled(){
		return isEnabled("mobile_custom");
	}
	
	/**
	 * Checks whether Nokia 12 mobile network is enabled.
	 * @return True if Nokia 12 is enabled.
	 */
	public boolean isMobileNokia12Enabled(){
		return isEnabled("mobile_nokia12");
	}
	
	/**
	 * Checks whether Siemens MC55 is enabled.
	 * @return True if Siemens MC55 is enabled.
	 */
	public boolean isMobileSiemensMC55Enabled(){
		return isEnabled("mobile_siemens_mc55");
	}
	
	/**
	 * Checks whether Siemens MC75 is enabled.
	 * @return True if Siemens MC75 is enabled.
	 */
	public boolean isMobileSiemensMC75Enabled(){
		return isEnabled("mobile_siemens_mc75");
	}
	
	/**
	 * Checks whether SNMP traps are enabled.
	 * @return True if SNMO traps are enabled.
	 */
	public boolean isSNMPTrapsEnabled(){
		return isEnabled("snmp_traps");
	}
	
	/**
	 * Checks whether local menu is enabled.
	 * @return True if menu is enabled.
	 */
	public boolean isMenuEnabled(){
		return isEnabled("menu");
	}
	
	/**
	 * Checks whether PPP is enabled.
	 * @return True if PPP is enabled.
	 */
	public boolean isPPPEnabled(){
		return isEnabled("ppp");
	}
	
	/**
	 * Checks whether user is enabled.
	 * @return True of user is enabled.
	 */
	public boolean isUserEnabled(){
		return isEnabled("user");
	}
	
	/**
	 * Checks wether port buffering is enabled.
	 * @return True if port buffering is enabled.
	 */
	public boolean isPortBufferingEnabled(){
		// The key is the single word "portbuffering", without an underscore.
		return isEnabled("portbuffering");
	}
	
	/**
	 * Checks whether power management is enabled.
	 * @return True if power management is enabled.
	 */
	public boolean isPowerManagementEnabled(){
		return isEnabled("power_management");
	}
	
	/**
	 * Checks whether Connectware is enabled.
	 * @return True if Connectware is enabled.
	 */
	public boolean isConnectwareEnabled(){
		return isEnabled("connectware");
	}
	
	/**
	 * Checks whether GPIO is enabled.
	 * @return True if GPIO is enabled.
	 */
	public boolean isGPIOEnabled(){
		return isEnabled("gpio");
	}
	
	/**
	 * Returns the GPIO pin limit.
	 * @return The GPIO pin limit.
	 */
	public int getGPIOPinCount(){
		return getCount("gpio_pins");
	}

	/**
	 * Returns the alarm limit.
	 * @return The alarm limit.
	 */
	public int getAlarmCount(){
		return getCount("alarm_count");
	}
	
	/**
	 * Returns the serial port limit.
	 * @return The serial port limit.
	 */
	public int getSerialPortCount(){
		return getCount("serial_ports");
	}
	
	/**
	 * Checks whether RTS Toggle is enabled.
	 * @return True if RTS Toggle is enabled.
	 */
	public boolean isRTSToggleEnabled(){
		return isEnabled("rts_toggle");
	}
	
	/**
	 * Checks whether socket ID is enabled.
	 * @return True if socket ID is enabled.
	 */
	public boolean isSocketIDEnabled(){
		// The key is the single word "socketid", without an underscore.
		return isEnabled("socketid");
	}
	
	/**
	 * Checks whether UDP Serial is enabled.
	 * @return True if UDP Serial is enabled.
	 */
	public boolean isUDPSerialEnabled(){
		return isEnabled("udp_serial");
	}
	
	/**
	 * Returns the number of UDP destinations supported. 
	 * @return THe number of UDP destinations supported.
	 */
	public int getUDPSerialDestinations(){
		return getCount("udp_serial_count");
	}
	
	/**
	 * Checks whether serial Terminal is enabled.
	 * @return True if serial Terminal is enabled.
	 * */
	public boolean isSerialTermEnabled(){
		return isEnabled("serial_term");
	}

	/**
	 * Checks whether AutoConnect is enabled.
	 * @return True if AutoConnect is enabled.
	 */
	public boolean isAutoConnectEnabled(){
		return isEnabled("autoconnect");
	}

}
