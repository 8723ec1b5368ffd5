/*
 * Answers device commands with fixed replies. The single method, executeCommand, first counts the
 * call in a static counter shared by every instance, then logs the device ID and command text to
 * standard output, then picks a reply by plain substring matching on the command. A command
 * containing query_state gets an XML state snapshot in which two numeric fields carry the current
 * count. A command containing query_setting gets a settings document that is fully literal and
 * identical on every call. Any other command gets the short text ack!. The device ID is only
 * logged and never changes the reply, and the counter is the only state carried between calls.
 */
package com.pelviza.dms;

/**
 * Declares no instance fields, so every instance behaves identically and all of them read and bump
 * the same static counter. Building a second service therefore does not give it a fresh count: its
 * first query_state reply carries on from the total reached by earlier instances. The method is an
 * instance method, so callers still need an object even though nothing per-instance is used.
 */
public class DeviceService {

	/**
	 * Number of executeCommand calls made so far across all instances, counting every command,
	 * including ones answered with ack! and ones that throw after the increment. It starts at 0
	 * when the class loads and no shown code resets or lowers it. It has package access, so any
	 * class in com.pelviza.dms can read or overwrite it, and that changes the next query_state
	 * reply. Being an int, it wraps after 2147483647 calls to -2147483648, and that negative value
	 * would then appear in the reply text.
	 */
	static int counter = 0;
	
	/**
	 * Sets no state and leaves the static counter untouched, so constructing a new service does
	 * not restart the numbers echoed in state replies. The service needs no setup before
	 * executeCommand can be called.
	 */
	public DeviceService() {
		// Prints the same fixed line on each construction. Because instances are not tracked
		// anywhere else, counting these lines in the output is the only way to see how many
		// services were created.
		System.out.println("DeviceService CTOR");
	}
	
	// Returns canned RCI replies; the call counter is echoed in some of the stats fields.
	public String executeCommand( String deviceID, String command ) {
		
		// Runs before the logging and before the command is examined, so every call is counted,
		// even one whose null command throws further down. The value after the increment is what
		// the state reply shows. The very first call in the process therefore reports 1, and a
		// query_state sent after two earlier calls of any kind reports 3.
		counter++;
		
		// Java string concatenation turns a null argument into the text null, so this log line
		// never throws, even when deviceID or command is null. The whole command text is printed
		// on one line, however long it is, and every call produces exactly one such line in
		// standard output.
		System.out.println( "com.pelviza.dms.DeviceService.executeCommand: deviceID=" + deviceID + " command=" + command );
		
		// Fallback reply for any command that contains neither marker, including an empty string
		// or one that differs only in letter case. It is plain text rather than an rci_reply
		// document, so a caller that always parses the reply as XML has to handle this case
		// separately.
		String response = "ack!";
		
		// The match is case-sensitive and finds the text anywhere in the command, so both
		// surrounding markup and longer words still match. For example,
		// <rci_request><query_state/></rci_request> matches, while Query_State falls through to
		// ack!. This test comes before the query_setting test, so a command that contains both
		// markers always gets the state reply. A null command throws NullPointerException here,
		// after the counter has already been bumped and the log line written.
		if ( command.indexOf( "query_state" ) >= 0 ) {
			// Built anew at run time on each call because the counter is spliced in twice, once as
			// overrun_err in serial_stats index 1 and once as ipinreceives in net_stats. Both
			// always show the same post-increment value. After one ack! call and one query_setting
			// call, a third call with query_state gives 3 in both places. Every other value is
			// literal and never changes. The literals are self-consistent: usedmem 4994628 plus
			// freemem 3393980 equals totalmem 8388608, so changing one of them calls for checking
			// the other two. The root element and version attribute match those of the settings
			// reply.
			response = 
				"<rci_reply version=\"1.1\">" +
					"<query_state>" +
						"<gpio><pin1>asserted</pin1><pin2>asserted</pin2><pin3>asserted</pin3><pin4>asserted</pin4><pin5>asserted</pin5></gpio>" +
						"<device_info><mac>00:40:9D:23:17:D9</mac><product>Digi Connect ME</product>" +
							"<company>Digi International Inc.</company><vendorid>44494749</vendorid><boot>release_82000869_A</boot>" +
							"<post>release_82000867_A</post><firmware>Version 82000856_E_SA1 05/17/2004</firmware></device_info>" +
						"<serial_stats index=\"1\"><overrun_err>" + counter + "</overrun_err><overflow_err>0</overflow_err>" +
							"<frame_err>0</frame_err><parity_err>0</parity_err><breaks>0</breaks><rx>0</rx><tx>0</tx>" +
							"<dtr>off</dtr><rts>off</rts><cts>off</cts><dsr>off</dsr><dcd>off</dcd></serial_stats>" +
						"<net_stats><ifmtu>1500</ifmtu><ifspeed>100000000</ifspeed><ifstatus>on</ifstatus><ifinoctets>35011266</ifinoctets>" +
							"<ifinucastpkts>1803</ifinucastpkts><ifinnucastpkts>356859</ifinnucastpkts><ifindiscards>0</ifindiscards>" +
							"<ifinerrors>290</ifinerrors><ifinunknownprotos>0</ifinunknownprotos><ifoutoctets>1394790</ifoutoctets>" +
							"<ifoutucastpkts>1846</ifoutucastpkts><ifoutnucastpkts>22</ifoutnucastpkts><ifoutdiscards>0</ifoutdiscards>" +
							"<ifouterrors>0</ifouterrors><ifoutqlen>0</ifoutqlen><ipforwarding>1</ipforwarding>" +
							"<ipdefaultttl>60</ipdefaultttl><ipinreceives>" + counter + "</ipinreceives><ipinhdrerrors>0</ipinhdrerrors>" +
							"<ipinaddrerrors>14</ipinaddrerrors><ipforwdatagrams>0</ipforwdatagrams><ipinunknownprotos>0</ipinunknownprotos>" +
							"<ipindiscards>0</ipindiscards><ipoutdiscards>0</ipoutdiscards><ipoutnoroutes>0</ipoutnoroutes>" +
							"<ipreasmtimeout>60</ipreasmtimeout><ipreasmreqds>0</ipreasmreqds><ipreasmoks>0</ipreasmoks>" +
							"<ipreasmfails>0</ipreasmfails><ipfragoks>0</ipfragoks><ipfragfails>0</ipfragfails>" +
							"<ipfragcreates>0</ipfragcreates><iproutingdiscards>0</iproutingdiscards><icmpinmsgs>0</icmpinmsgs>" +
							"<icmpinerrors>0</icmpinerrors><icmpindestunreachs>0</icmpindestunreachs><tcprtoalgorithm>1</tcprtoalgorithm>" +
							"<tcprtomin>1000</tcprtomin><tcprtomax>10000</tcprtomax><tcpmaxconn>4294967295</tcpmaxconn><tcpactiveopens>2</tcpactiveopens>" +
							"<tcppassiveopens>105</tcppassiveopens><tcpattemptfails>0</tcpattemptfails><tcpestabresets>5</tcpestabresets><tcpcurrestab>3</tcpcurrestab>" +
							"<tcpinsegs>1813</tcpinsegs><tcpoutsegs>1845</tcpoutsegs><tcpretranssegs>0</tcpretranssegs><tcpinerrs>0</tcpinerrs>" +
							"<tcpoutrsts>1</tcpoutrsts><udpindatagrams>339445</udpindatagrams><udpnoports>339435</udpnoports>" +
							"<udpinerrors>0</udpinerrors><udpoutdatagrams>10</udpoutdatagrams></net_stats>" +
						"<device_stats><cpu>15</cpu><uptime>963847</uptime><totalmem>8388608</totalmem>" +
							"<usedmem>4994628</usedmem><freemem>3393980</freemem></device_stats>" +
						"<boot_stats><dhcp>off</dhcp><autoip>off</autoip><static>on</static><ip>10.20.1.50</ip>" +
							"<subnet>255.255.255.0</subnet><gateway>10.20.1.1</gateway><eth_speed>100</eth_speed>" +
							"<eth_duplex>half</eth_duplex></boot_stats>" +
					"</query_state>" +
				"</rci_reply>";
		} else if ( command.indexOf( "query_setting" ) >= 0) {
			
			// Every operand here is a string literal, so Java folds the whole expression into one
			// compile-time constant. That makes the reply identical on every call, with the
			// counter never appearing, and the same interned String object is returned each time.
			// A string constant in a class file is limited to 65535 bytes in its encoded form, so
			// growing this document far enough stops the class from compiling. It lists 32 alarm
			// entries with identical values, 64 UDP destination entries all set to off, four
			// portbuffer entries without index attributes, and two separate snmp elements. The
			// boot values here are separate literals from the boot_stats in the state reply, so
			// editing one does not update the other.
			response = "<rci_reply version=\"1.1\">" +
			"<query_setting>" +
				"<boot>" +
					"<static>on</static>" +
					"<dhcp>off</dhcp>" +
					"<autoip>off</autoip>" +
					"<ip>10.20.1.50</ip>" +
					"<subnet>255.255.255.0</subnet>" +
					"<gateway>10.20.1.1</gateway>" +
					"<eth_speed>auto</eth_speed>" +
					"<eth_duplex>half</eth_duplex>" +
				"</boot>" +
				"<serial>" +
					"<baud>9600</baud>" +
					"<databits>8</databits>" +
					"<stopbits>1</stopbits>" +
					"<parity>none</parity>" +
					"<flowcontrol>software</flowcontrol>" +
					"<desc></desc>" +
					"<rtsflow>off</rtsflow>" +
					"<predelay>0</predelay>" +
					"<postdelay>0</postdelay>" +
					"<rciserial>off</rciserial>" +
					"<bitgap>10</bitgap>" +
				"</serial>" +
				"<gpio_mode>" +
					"<pin1>serial</pin1>" +
					"<pin2>serial</pin2>" +
					"<pin3>serial</pin3>" +
					"<pin4>serial</pin4>" +
					"<pin5>serial</pin5>" +
				"</gpio_mode>" +
				"<gpio_alarm>" +
					"<state>off</state>" +
					"<smtp_server>0.0.0.0</smtp_server>" +
					"<from></from>" +
					"<alarm index=\"1\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"2\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"3\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"4\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"5\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"6\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"7\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"8\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"9\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"10\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"11\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"12\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"13\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"14\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"15\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"16\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"17\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"18\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"19\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"20\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"21\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"22\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"23\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"24\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"25\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"26\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"27\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"28\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"29\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"30\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"31\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
					"<alarm index=\"32\">" +
						"<trigger_on_state>off</trigger_on_state>" +
						"<alarm_interval>10</alarm_interval>" +
						"<alarm_throttle>10</alarm_throttle>" +
						"<monitor_mask>0x00000000</monitor_mask>" +
						"<state_mask>0x00000000</state_mask>" +
						"<priority>normal</priority>" +
						"<subject></subject>" +
						"<state>off</state>" +
						"<to></to>" +
						"<cc></cc>" +
						"<match_string>default</match_string>" +
						"<port>1</port>" +
						"<trigger_mode>gpio</trigger_mode>" +
						"<alarm_type>snmptrap</alarm_type>" +
					"</alarm>" +
				"</gpio_alarm>" +
				"<autoconnect>" +
					"<state>off</state>" +
					"<trigger>always</trigger>" +
					"<service>raw</service>" +
					"<desc></desc>" +
					"<address>0.0.0.0</address>" +
					"<port>0</port>" +
					"<pattern></pattern>" +
					"<strip_pattern>on</strip_pattern>" +
				"</autoconnect>" +
				"<udp_serial>" +
					"<state>off</state>" +
					"<trigger_on_pattern>off</trigger_on_pattern>" +
					"<pattern></pattern>" +
					"<strip_pattern>off</strip_pattern>" +
					"<trigger_on_timeout>off</trigger_on_timeout>" +
					"<timeout>1000</timeout>" +
					"<count>1024</count>" +
					"<socketid_state>off</socketid_state>" +
					"<socketid_string></socketid_string>" +
					"<closetime>0</closetime>" +
					"<dest index=\"1\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"2\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"3\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"4\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"5\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"6\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"7\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"8\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"9\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"10\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"11\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"12\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"13\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"14\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"15\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"16\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"17\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"18\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"19\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"20\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"21\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"22\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"23\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"24\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"25\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"26\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"27\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"28\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"29\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"30\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"31\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"32\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"33\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"34\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"35\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"36\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"37\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"38\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"39\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"40\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"41\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"42\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"43\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"44\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"45\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"46\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"47\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"48\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"49\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"50\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"51\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"52\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"53\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"54\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"55\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"56\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"57\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"58\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"59\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"60\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"61\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"62\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"63\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
					"<dest index=\"64\">" +
						"<state>off</state>" +
						"<desc></desc>" +
						"<address>0.0.0.0</address>" +
						"<port>0</port>" +
					"</dest>" +
				"</udp_serial>" +
				"<telnet>" +
					"<state>on</state>" +
					"<port>23</port>" +
					"<desc>Telnet Service</desc>" +
				"</telnet>" +
				"<https>" +
					"<state>on</state>" +
					"<port>443</port>" +
					"<desc>HTTPS Service</desc>" +
				"</https>" +
				"<secure_realport>" +
					"<state>on</state>" +
					"<port>1027</port>" +
					"<desc>Encrypted RealPort Service</desc>" +
				"</secure_realport>" +
				"<telnet_server>" +
					"<state>on</state>" +
					"<port>2001</port>" +
					"<desc>Telnet Server (Port 1)</desc>" +
				"</telnet_server>" +
				"<tcp_server>" +
					"<state>on</state>" +
					"<port>2101</port>" +
					"<desc>TCP Server (Port 1)</desc>" +
				"</tcp_server>" +
				"<udp_server>" +
					"<state>on</state>" +
					"<port>2101</port>" +
					"<desc>Serial/UDP Server (Port 1)</desc>" +
				"</udp_server>" +
				"<securesocket>" +
					"<state>on</state>" +
					"<port>2601</port>" +
					"<desc>Secure Socket Service (Port 1)</desc>" +
				"</securesocket>" +
				"<realport>" +
					"<state>on</state>" +
					"<port>771</port>" +
					"<desc>RealPort Service</desc>" +
				"</realport>" +
				"<lpd>" +
					"<state>on</state>" +
					"<port>515</port>" +
					"<desc>Line Printer Daemon</desc>" +
				"</lpd>" +
				"<pmodem_pool>" +
					"<state>on</state>" +
					"<port>50000</port>" +
					"<desc>Modem Emulation (Pool)</desc>" +
				"</pmodem_pool>" +
				"<pmodem_service>" +
					"<state>on</state>" +
					"<port>50001</port>" +
					"<desc>Modem Emulation (Port 1)</desc>" +
				"</pmodem_service>" +
				"<http>" +
					"<state>on</state>" +
					"<port>80</port>" +
					"<desc>HTTP Service</desc>" +
				"</http>" +
				"<snmp>" +
					"<state>on</state>" +
					"<port>161</port>" +
					"<desc>SNMP Service</desc>" +
				"</snmp>" +
				"<addp>" +
					"<state>on</state>" +
					"<port>2362</port>" +
					"<desc>ADDP Service</desc>" +
				"</addp>" +
				"<rlogin>" +
					"<state>on</state>" +
					"<port>513</port>" +
					"<desc>Rlogin Service</desc>" +
				"</rlogin>" +
				"<rsh>" +
					"<state>on</state>" +
					"<port>514</port>" +
					"<desc>Rsh Service</desc>" +
				"</rsh>" +
				"<simple_password>" +
					"<username>root</username>" +
					"<password_mode>always_accept</password_mode>" +
					"<public_comm>public</public_comm>" +
					"<private_comm>private</private_comm>" +
				"</simple_password>" +
				"<tcp_serial>" +
					"<socketid_state>off</socketid_state>" +
					"<socketid_string></socketid_string>" +
					"<hangup_dcd>off</hangup_dcd>" +
					"<hangup_dsr>off</hangup_dsr>" +
					"<idle_timeout>0</idle_timeout>" +
					"<fwd_buffered>off</fwd_buffered>" +
					"<fwd_count>1024</fwd_count>" +
					"<fwd_trigger_on_timeout>off</fwd_trigger_on_timeout>" +
					"<fwd_timeout>1000</fwd_timeout>" +
					"<fwd_trigger_on_pattern>off</fwd_trigger_on_pattern>" +
					"<fwd_pattern></fwd_pattern>" +
					"<fwd_strip_pattern>off</fwd_strip_pattern>" +
				"</tcp_serial>" +
				"<pmodem>" +
					"<state>off</state>" +
					"<telnet_state>off</telnet_state>" +
				"</pmodem>" +
				"<profile>" +
					"<profile_type>unassigned</profile_type>" +
				"</profile>" +
				"<system>" +
					"<contact></contact>" +
					"<location></location>" +
					"<description></description>" +
				"</system>" +
				"<snmp>" +
					"<trap_dest>0.0.0.0</trap_dest>" +
					"<public_community>public</public_community>" +
					"<private_community>private</private_community>" +
					"<snmp_sets_enabled>off</snmp_sets_enabled>" +
					"<cold_start_trap>off</cold_start_trap>" +
					"<link_up_trap>off</link_up_trap>" +
					"<auth_trap>off</auth_trap>" +
					"<login_trap>off</login_trap>" +
				"</snmp>" +
				"<portbuffer>" +
					"<size>32</size>" +
					"<state>0</state>" +
				"</portbuffer>" +
				"<portbuffer>" +
					"<size>32</size>" +
					"<state>0</state>" +
				"</portbuffer>" +
				"<portbuffer>" +
					"<size>32</size>" +
					"<state>0</state>" +
				"</portbuffer>" +
				"<portbuffer>" +
					"<size>32</size>" +
					"<state>0</state>" +
				"</portbuffer>" +
			"</query_setting>" +
		"</rci_reply>";
		}
		
		// Returns one of three things: the fixed ack! text, a state document newly built on this
		// call, or the single shared settings constant. A null reply is impossible, because a null
		// command throws before this point. Callers can freely keep or share the result, since
		// Java strings are immutable.
		return response;
	}

	
}
