package net.syralia.util;

/**
 *  Holds the property names to be used in the properties file(s) for the server 
 */
public interface PropertyConstants
{
    /*********************************************************************************
     ** properties file names
     *********************************************************************************/
    /**
     * name of the XML properties file for the server.
     */
    public static final String SERVER_XML_PROPERTIES = "server-config.xml";
    /**
     * name of the (non-XML) properties file for the server.
     */
    public static final String SERVER_PROPERTIES = "server.properties";

    /*****************************************************************************
     ** properties for DeviceProtocol 
     *****************************************************************************/
    public static final String PROP_DEVPROTO_SECURITY_ID = "devproto.security.authentication";
    public static final String PROP_DEVPROTO_SECURITY_NONMP = "devproto.security.discovery";
    public static final String PROP_DEVPROTO_SECURITY_MP = "devproto.security.messagepassing";

    // the default device protocol to be used
    public static final String PROP_DEVPROTO_DEFAULT = "default.device.protocol";

    // the flag indicating if the message transport (TCP server) module is to be 
    // started or not. if 'true' this module is started, else it isn't started.
    public static final String PROP_DEVPROTO_MT_ENABLED = "devproto.mt.enabled";
    // a (positive integer) property to indicate the port on which the message transport module 
    // shall run.
    public static final String PROP_DEVPROTO_MT_PORT = "devproto.mt.port";
    /**
     * The message transport listens on this port when the devproto.mt.port property is not set.
     */
    public static final int    PROP_DEVPROTO_MT_PORT_DEF = 3197;
    // a (String) property to indicate the IP address to bind the server socket to. Its value should
    //  be a valid IP address (ddd.ddd.ddd.ddd) if the server has to be bound to a particular address or
    //  left empty for the server to bind to all network interfaces on the server.
    public static final String PROP_DEVPROTO_MT_BIND_IP_ADDRESS = "devproto.mt.bindIPaddr";

    // the flag indicating if the message dispatcher is to be started or not.
    // if this property is 'false', the message dispatcher is not started and so any messages 
    // received by the server do not get dispatched to the devices.
    public static final String PROP_DEVPROTO_MDH_ENABLED = "devproto.mdh.enabled";

    // the name of the XML file that configures the JMX MBean for the device protocol(s)
    public static final String PROP_JMX_DEVPROTO_MBEAN_XML = "jmx.devproto.mbean.xml";
    // the name of the JMX ObjectName to be registered in the platform MBeanServer 
    // for the device protocol MBean
    public static final String PROP_JMX_DEVPROTO_OBJECT_NAME = "jmx.devproto.object.name";

    /*****************************************************************************
     ** database related properties
     *****************************************************************************/
    // the property indicating the JDBC driver to be used
    public static final String PROP_DB_JDBC_TYPE = "server.jdbc.type";
    // the type (e.g. embedded or otherwise) of the database
    public static final String PROP_DB_TYPE = "server.dbmgr.type";
    // the username and password to be used when connecting to the database
    public static final String PROP_DB_USERNAME = "server.dbmgr.username";
    public static final String PROP_DB_PASSWORD = "server.dbmgr.password";
    // the host and the port on which the database server is listening for connections
    public static final String PROP_DB_HOST = "server.dbmgr.host";
    public static final String PROP_DB_PORT = "server.dbmgr.port";
    // the name of the database to be used
    public static final String PROP_DB_NAME = "server.dbmgr.db";
    // the number of database connections to be used for executing queries
    public static final String PROP_DB_CONNECTIONS = "server.dbmgr.connections";
    // the flag enabling verbose output of the database queries 
    public static final String PROP_DB_DEBUG = "server.dbmgr.debug";

    // the property indicating the max number of active connections that can be allocated by the database
    // connection manager
    public static final String PROP_DB_MAX_CONNECTIONS = "server.dbmgr.maxconn";

	// JMX MBean properties
    // the name of the XML file that configures the JMX MBean for the DB MBean
    public static final String PROP_JMX_DB_MBEAN_XML = "jmx.db.mbean.xml";
    // the name of the JMX ObjectName to be registered in the platform MBeanServer 
    // for the DB MBean
    public static final String PROP_JMX_DB_OBJECT_NAME = "jmx.db.object.name";
    
	// properties connected to the replication of database
    // the targets which the database will be replicated to
    public static final String PROP_DBREPL_TARGETS = "server.dbrep.targets";
    // the property indicating the max queue of the database replication
    public static final String PROP_DBREPL_QUEUE = "server.dbrep.queue";
    // the property indicating the number of database replication requests
    public static final String PROP_DBREPL_NBREQS = "server.dbrep.nbreqs";
    // the property indicating the queue for failed replication requests
    public static final String PROP_DBREPL_ERROR_QUEUE = "server.dbrep.errqueue";
    // the flag enabling verbose output of the replication requests 
    public static final String PROP_DEREPL_DEBUG = "server.dbrep.debug";

	// the publisher associated with the server
	public static final String PROP_REPL_PUBLISHER = "server.dbrep.publisher";
	
	public static final String SERVER_UPDATE_DBPROP = "server.update.dbprop";
	
    /*********************************************************************************
     ** Logging related properties 
     *********************************************************************************/
    // the names associated with the various (core) servers' log categories
    public static final String LOG_CONSOLE = "console";
    /**
     * Each log category name below is also a key prefix. The *_SUFFIX constants are appended to
     * it, so "core" + SEVERITY_SUFFIX gives the key "core.severity".
     */
    public static final String LOG_CORE = "core";
    public static final String LOG_DATABASE = "db";
    public static final String LOG_CMC = "cmc";
    public static final String LOG_EMAIL = "email";

    /**
     * These suffixes start with their own dot, so the category name must be given without a
     * trailing dot.
     */
    public static final String SEVERITY_SUFFIX = ".severity";
    public static final String KEYWORDS_SUFFIX = ".keywords";
    public static final String THREAD_SUFFIX = ".thread";
    public static final String CLASS_SUFFIX = ".classname";
    public static final String MESSAGE_SUFFIX = ".msg";

    // maximum number of messages allowed in each generic log file produced by the
    // log manager 
    public static final String LOG_TRIM_NUMBER = "log.trim.number";
    // the interval at which log messages are verified against the maximum 
    // number of messages above and are deleted if the count is exceeded
    public static final String LOG_TRIM_INTERVAL = "log.trim.interval";

    // the severity group names for the email log
    public static final String ELOG_GROUPS = "log.email.groups";
    /**
     * This default is an int while the key names severity group names, so callers have to convert
     * between the two forms.
     */
    public static final int    ELOG_GROUPS_DEF = 0; 

    // SMTP server to be used to send email 
    public static final String ELOG_SMTP_HOST = "log.email.smtphost";
    // senders email address and name 
    public static final String ELOG_SENDERADDR = "log.email.senderAddr";
    public static final String ELOG_SENDERNAME = "log.email.senderName";
    // subject of email 
    public static final String ELOG_SUBJECT = "log.email.subject";

    // prefix and suffix of the per-group email address properties
    public static final String ELOG_N = "log.email";
    /**
     * Per-group address keys start with ELOG_N and end with this suffix, with the group between
     * them. The key names an array of addresses, not a single one.
     */
    public static final String ELOG_ADDRS = ".addrs"; // array of addresses
	
    // property for setting max size of core log file
    public static final String CLOG_SIZE = "log.core.size";

    /*********************************************************************************
     ** Cluster related properties 
     *********************************************************************************/
    public static final String CLUSTER_ID_PROP = "server.cluster.id";
    public static final String CLUSTER_URL_PROP = "server.cluster.url";
    public static final String CLUSTER_STATE_PROP = "server.cluster.state";

    /*********************************************************************************
     ** Server monitoring related properties 
     *********************************************************************************/
    // connection interval
    public static final int CONNECTION_INTERVAL_DEFAULT = 3600;
    public static final String CONNECTION_INTERVAL_PROPERTY = "server.report.conninterval";
    public static final String PROP_SERVER_AIC = "server.aic.enable";
    // device cache properties
    public static final String CACHE_MAX_PROPERTY = "server.perf.cache.max";
    /**
     * This is the upper bound on entries in the device cache when server.perf.cache.max is absent.
     */
    public static final int    CACHE_MAX_DEFAULT = 1000;
    public static final String CACHE_EXPIRE_PROPERTY = "server.perf.cache.expire";
    public static final int    CACHE_EXPIRE_DEFAULT = 10;

    /************************************************************************************/
    /* Server report configuration properties 	                                	*/
    /************************************************************************************/
    // DEV_SUMM_TIME - Time to construct device summary (24 hr format, hh:mm)
    public static final String DEV_SUMM_TIME     =
        "server.report.devsumm";
    /**
     * Times use the 24-hour hh:mm form, so "23:00" is 11 pm. A value such as "11:00 PM" does not
     * match this format.
     */
    public static final String DEV_SUMM_TIME_DEF = "23:00";
    // SERV_SUMM_TIME - Time to construct CMC summary (24 hr format, hh:mm)
    public static final String SERV_SUMM_TIME    =
        "server.report.servsumm";
    /**
     * This has the same hh:mm form as DEV_SUMM_TIME_DEF. The two defaults place the device and
     * server summaries at different hours.
     */
    public static final String SERV_SUMM_TIME_DEF = "03:00";
    // SERVER_HEARTBEAT - CMC server heartbeat time
    public static final String SERVER_HEARTBEAT     =
        "server.cmc.heartbeat";
    public static final int    SERVER_HEARTBEAT_DEF = 120;
    // SERVER_CMC - URL for the Central Management Console (CMC) Server
    public static final String SERVER_CMC     =
        "server.cmc.url";
    // SERVER_CMC_ENABLED - whether connections to the Central Management Console (CMC) Server will be made
    public static final String SERVER_CMC_ENABLED     =
        "server.cmc.enabled";
    // SERV_CONN_RETENTION - Server connection log message retention time (in days)
    public static final String SERV_CONN_RETENTION     =
        "server.report.connretention";
    public static final int    SERV_CONN_RETENTION_DEF = 7;
    // LOG_HEARTBEAT - Log message heartbeat time
    public static final String LOG_HEARTBEAT     =
        "server.log.heartbeat";
    public static final int    LOG_HEARTBEAT_DEF = 5;

    /************************************************************************************/
    /* Server thread pool monitor properties 	                                        */
    /************************************************************************************/
    // SERVER_RUNNABLE_MAX- Maximum number of 'runnables' in thread pool before the server
    //   monitoring system is tripped
    public static final String SERVER_RUNNABLE_MAX     =
        "server.perf.threshold";
    /**
     * Zero is the default threshold. What zero means to the monitor is decided by the code that
     * reads it.
     */
    public static final int    SERVER_RUNNABLE_MAX_DEFAULT = 0;

   	// SERVER_DEVICES_MAX- Maximum number of managed devices before the server
    // monitoring system is tripped
    public static final String SERVER_DEVICES_MAX	  = 
        "server.perf.devmax";
    /**
     * As with SERVER_RUNNABLE_MAX_DEFAULT, the default device limit is zero.
     */
    public static final int    SERVER_DEVICES_MAX_DEFAULT = 0;


    // SERVER_REPORT - reporting method when server load becomes too high
    public static final String SERVER_REPORT     =
        "server.perf.report";
    public static final String SERVER_REPORT_DEF = "all";
    // SERVER_FREQ - frequency to output server report
    public static final String SERVER_FREQ     =
        "server.perf.freq";
    public static final int    SERVER_FREQ_DEF = 0;
    // SERVER_OUTPUT - how to output the server report (log or console)
    public static final String SERVER_OUTPUT     =
        "server.perf.output";
    /**
     * SERVER_OUTPUT_DEF repeats the text of SERVER_OUTPUT_LOG rather than referring to it. If this
     * value changes, the default must be changed to match.
     */
    public static final String SERVER_OUTPUT_LOG     = "log";
    public static final String SERVER_OUTPUT_CONSOLE = "console";
    public static final String SERVER_OUTPUT_DEF     = "log";

    // the property indicating what kind of server this server instance is
    //  the value of this property is String and indicates DMS or DAS
    public static final String SERVER_TYPE = "server.type.name";
    /**
     * The values are lowercase, so "DMS" is a different string from SERVER_TYPE_DMS.
     */
    public static final String SERVER_TYPE_DMS = "dms";
    public static final String SERVER_TYPE_DAS = "das";
    // the property indicating the "name" of this server instance
    //  the value of this property is String 
    public static final String SERVER_NAME = "server.name";
    
    /**
     * Dynamic DNS client properties
     */
	// DDNS_HOST_IPADDR - IP address of the host performing DDNS record updation
    public static final String DDNS_HOST_IPADDR = "ddns.host.ipaddr";
    /**
     * The default host address is the all-zero IPv4 address.
     */
    public static final String DDNS_HOST_IPADDR_DEF = "0.0.0.0";
    // DDNS_HOST_PORT - port of the host performing DDNS record updation
    public static final String DDNS_HOST_PORT = "ddns.host.port";
    /**
     * 53 is the standard DNS port, and DDNS updates go to the DNS server.
     */
    public static final int	   DDNS_HOST_PORT_DEF = 53;
    // DDNS_PROTOCOL - The DDNS update protocol used by the host
    public static final String DDNS_PROTOCOL = "ddns.protocol";
    /**
     * RFC 2136 is the DNS UPDATE standard. It is the only protocol code defined here, and the
     * default (0) selects it.
     */
    public static final int	   DDNS_PROTOCOL_RFC2136 = 0;
    public static final int    DDNS_PROTOCOL_DEF = 0;
    // DDNS_TRANSPORT - The DDNS transport protocol used by the host
    public static final String DDNS_TRANSPORT = "ddns.transport";
    /**
     * Transport codes are ints: UDP is 0 and TCP is 1. The default of 0 selects UDP.
     */
    public static final int	   DDNS_TRANSPORT_UDP = 0;
    public static final int    DDNS_TRANSPORT_TCP = 1;
    public static final int    DDNS_TRANSPORT_DEF = 0;
    // DDNS_SUFFIX - The DDNS domain name to be appended to the host name
    public static final String DDNS_SUFFIX = "ddns.suffix";
    public static final String DDNS_SUFFIX_DEF = "";
    // DDNS_REMOVE_ON_DISCONNECT - Flag to remove host DNS records from the DNS server when the device
    // disconnects from the host. 
    public static final String DDNS_REMOVE_ON_DISCONNECT = "ddns.remove.on.disconnect";
    public static final boolean DDNS_REMOVE_ON_DISCONNECT_DEF = true;
    // DDNS_TIME_TO_LIVE - The caching timeout for all records updated by the devices
    public static final String DDNS_TIME_TO_LIVE = "ddns.time.to.live";
    public static final int    DDNS_TIME_TO_LIVE_DEF = 3600;
    // DDNS_OPERATION_TIMEOUT - The timeout to use for DDNS registration messages
    public static final String DDNS_OPERATION_TIMEOUT = "ddns.op.timeout";
    public static final int    DDNS_OPERATION_TIMEOUT_DEF = 5;
    

    /**
     * Radius client properties
     */
    // RADIUS_HOST_NAME - Radius server host address
    public static final String RADIUS_HOST_NAME = "radius.host.name";
    public static final String RADIUS_HOST_NAME_DEF = "0.0.0.0";
    // RADIUS_AUTH_PORT - Radius server port for authentication
    public static final String RADIUS_AUTH_PORT = "radius.auth.port";
    /**
     * 1812 and 1813 are the standard RADIUS authentication and accounting ports.
     */
    public static final int	   RADIUS_AUTH_PORT_DEF = 1812;
    // RADIUS_ACCT_PORT - Radius server port for accounting
    public static final String RADIUS_ACCT_PORT = "radius.acct.port";
    public static final int    RADIUS_ACCT_PORT_DEF = 1813;
    // RADIUS_AUTH_PROTOCOL - The Radius authentication protocol used by the host
    public static final String RADIUS_AUTH_PROTOCOL  = "radius.auth.protocol";
    public static final String RADIUS_AUTH_PROTOCOL_PAP = "PAP";
    public static final String RADIUS_AUTH_PROTOCOL_CHAP = "CHAP";
    public static final String RADIUS_AUTH_PROTOCOL_MSCHAP = "MSCHAP";
    public static final String RADIUS_AUTH_PROTOCOL_MSCHAPv2 = "MSCHAPv2";
    /**
     * The default refers to the CHAP constant, so renaming that value also changes the default.
     */
    public static final String RADIUS_AUTH_PROTOCOL_DEF = RADIUS_AUTH_PROTOCOL_CHAP;
    // RADIUS_GLOBAL_SHARED_SECRET - The authentication shared secret used by the host
    public static final String RADIUS_GLOBAL_SHARED_SECRET = "radius.global.shared.secret";
    public static final String RADIUS_GLOBAL_SHARED_SECRET_DEF = "";
    // RADIUS_AUTH_TIMEOUT - The authentication timeout (seconds) used by the host
    public static final String RADIUS_AUTH_TIMEOUT = "radius.auth.timeout";
    /**
     * The timeout is in seconds. With one retry, an unanswered request can take about two timeouts
     * before it fails.
     */
    public static final int    RADIUS_AUTH_TIMEOUT_DEF = 10;
    // RADIUS_AUTH_RETRIES - The authentication retries used by the host
    public static final String RADIUS_AUTH_RETRIES = "radius.auth.retries";
    public static final int    RADIUS_AUTH_RETRIES_DEF = 1;

    /**
     * Authentication and Authorization strategies
     */
    // Local authentication only
    public static final String AUTH_LOCAL_ONLY = "Local Only";
    // Radius only
    public static final String AUTH_RADIUS_ONLY = "Radius Only";
    // Radius then Local strategy
    public static final String AUTH_RADIUS_THEN_LOCAL = "Radius then Local";
    // Local then Radius strategy
    public static final String AUTH_LOCAL_THEN_RADIUS = "Local then Radius";
    /**
     * AAA Configuration related properties
     */
    public static final String AUTH_STRATEGY  = "auth.strategy";
    /**
     * Strategy values are the exact display strings above, including spaces and case. The default
     * refers to AUTH_LOCAL_ONLY, so it follows that constant if it changes.
     */
    public static final String AUTH_STRATEGY_DEF = AUTH_LOCAL_ONLY;

    // Flag to automatically create a user account (local) if a Radius login was successfully authenticated
    public static final String AUTH_AUTO_USER_CREATE = "auth.auto.user.create";
    /**
     * Auto-creation of local accounts after a Radius login is off unless the property enables it.
     */
    public static final boolean AUTH_AUTO_USER_CREATE_DEF = false;

    // Space to assign to the auto user accounts created
    public static final String AUTH_AUTO_USER_SPACE = "auth.auto.user.space";
    public static final String AUTH_AUTO_USER_SPACE_DEF = "";

    /**
     * SNMP client properties
     */
    // SNMP_TARGET_HOST_IPADDR - IP address of the SNMP Monitoring Host
    public static final String SNMP_TARGET_HOST_IPADDR = "snmp.target.host.ipaddr";
    /**
     * The default SNMP target is the all-zero IPv4 address.
     */
    public static final String SNMP_TARGET_HOST_IPADDR_DEF = "0.0.0.0";
    // SNMP_TARGET_HOST_PORT - port of the SNMP Monitoring Host
    public static final String SNMP_TARGET_HOST_PORT = "snmp.target.host.port";
    public static final int    SNMP_TARGET_HOST_PORT_DEF = 162;
    // SNMP_TARGET_PROTOCOL - The SNMP version (protocol) to use
    public static final String SNMP_TARGET_PROTOCOL = "snmp.target.protocol";
    /**
     * Version codes are 0, 1 and 3, with no code 2. Code them by constant, not by version number
     * arithmetic.
     */
    public static final int    SNMP_TARGET_PROTOCOL_SNMPV1 = 0;
    public static final int	   SNMP_TARGET_PROTOCOL_SNMPV2C = 1;
    public static final int    SNMP_TARGET_PROTOCOL_SNMPV3 = 3;
    /**
     * The default refers to the SNMPv2c constant, which has the value 1.
     */
    public static final int    SNMP_TARGET_PROTOCOL_DEF = SNMP_TARGET_PROTOCOL_SNMPV2C;
    // SNMP_TARGET_TRANSPORT - The SNMP transport protocol to use
    public static final String SNMP_TARGET_TRANSPORT = "snmp.target.transport";
    public static final String SNMP_TARGET_TRANSPORT_UDP = "udp";
    public static final String SNMP_TARGET_TRANSPORT_TCP = "tcp";
    /**
     * Transport values are the lowercase strings "udp" and "tcp". The default refers to the UDP
     * constant.
     */
    public static final String SNMP_TARGET_TRANSPORT_DEF = SNMP_TARGET_TRANSPORT_UDP;
    // SNMP_TARGET_COMMUNITY - The SNMP community string to use
    public static final String SNMP_TARGET_COMMUNITY = "snmp.target.community";
    /**
     * This is the community string used when snmp.target.community is absent.
     */
    public static final String SNMP_TARGET_COMMUNITY_DEF = "public";


	/**
	 * Applications running on remote server properties
	 */
	// APP_PORT - Applications listening port on the remote server
	public static final String APP_PORT = "app.remote.port";
	/**
	 * Default port for reaching applications on the remote server.
	 */
	public static final int    APP_PORT_DEF = 9443;
	// APP_PROTO - Protocol (http or https) to get to the application
	public static final String APP_PROTO = "app.remote.protocol";
	/**
	 * The default protocol must agree with the scheme expected on APP_PORT.
	 */
	public static final String APP_PROTO_DEF = "https";
	// APP_SERVLET_PATH - Application servlet path
	public static final String APP_SERVLET_PATH = "/sda/servlet/ApiHandler";
	// APP_KEYSTORE_PATH - Application keystore path
	public static final String APP_KEYSTORE_PATH = "devproto.ssl.keystore";
	// APP_KEYSTORE_PATH_DEF - Application keystore default path
	public static final String APP_KEYSTORE_PATH_DEF = "conf//.keystore";
	// APP_KEYSTORE_PASSW - Application keystore password
	public static final String APP_KEYSTORE_PASSW = "devproto.ssl.keypass";
	// APP_KEYSTORE_PASSW_DEF - Application keystore default password
	public static final String APP_KEYSTORE_PASSW_DEF = "changeit";
	// APP_TRUSTSTORE_PATH - Application truststore path
	public static final String APP_TRUSTSTORE_PATH = "devproto.ssl.truststore";
	// APP_TRUSTSTORE_PATH_DEF - Application truststore default path
	public static final String APP_TRUSTSTORE_PATH_DEF = "conf//.keystore";

	// APP_BIND_IP_ADDR - the IP address for the app to connect
	public static final String APP_BIND_IP_ADDR = "app.remote.bindIPaddr"; 

    /**
	 * Mini-Http Server properties
	 */
	public static final String MINISERVER_ENABLED = "server.miniserver.enabled"; 
	/**
	 * The mini-server enable key uses the "server.miniserver" prefix, while its other keys use the
	 * "httpd" prefix.
	 */
	public static final String MINISERVER_PORT = "httpd.port"; 
	/**
	 * Port 80 is the standard HTTP port.
	 */
	public static final int    MINISERVER_PORT_DEF = 80; 
	public static final String MINISERVER_BIND_IP = "httpd.bindIPaddr"; 
	public static final String MINISERVER_READ_TIMEOUT = "httpd.read.timeout"; 
	/**
	 * The unit of this default is not stated here. Keep it consistent with whatever reads
	 * httpd.read.timeout.
	 */
	public static final int    MINISERVER_READ_TIMEOUT_DEF = 60; 
	public static final String MINISERVER_REDIRECT_PORT = "httpd.redirectport"; 
	/**
	 * The redirect port defaults to 8080, the same value as MC_ACCESS_NONSECURE_PORT_DEF.
	 */
	public static final int    MINISERVER_REDIRECT_PORT_DEF = 8080; 
	public static final String MINISERVER_NUM_HANDLERS = "httpd.max.threads"; 
	/**
	 * This is the number of handler threads for the mini-server, read from httpd.max.threads.
	 */
	public static final int    MINISERVER_NUM_HANDLERS_DEF = 10; 

	// MC_HTTP_SESSION_TIMEOUT - timeout after a HTTP session has been idle by the server
	public static final String MC_HTTP_SESSION_TIMEOUT = "webadmin.http.session.timeout";
	/**
	 * Default idle time before an MC HTTP session ends. The unit is set by the code that reads it.
	 */
	public static final int    MC_HTTP_SESSION_TIMEOUT_DEF = 30;
	// MC_LIST_PAGE_SIZE - max number of entries that can appear on a list dialog box
	public static final String MC_LIST_PAGE_SIZE = "webadmin.all.list.pagesize";
	/**
	 * This caps how many entries one list page shows.
	 */
	public static final int    MC_LIST_PAGE_SIZE_DEF = 100;
	// MC_ROWCOLOR_ALTERNATE - color for changing color of rows in list boxes
	public static final String MC_ROWCOLOR_ALTERNATE = "webadmin.all.list.rowcolor.alternate";
	/**
	 * The value is an HTML hex color string, including the leading '#'.
	 */
	public static final String MC_ROWCOLOR_ALTERNATE_DEF = "#EDEDED";

	// MC_DEVICEID_FORMAT - format (radix) for displaying device id's
	public static final String MC_DEVICEID_FORMAT = "webadmin.device.id.display.format";
	/**
	 * Device ids are displayed in this radix, so 16 means hexadecimal.
	 */
	public static final int    MC_DEVICEID_FORMAT_DEF = 16;

	// MC_MULTI_LOGIN - flag for indicating whether multiple logins to the Management Console (MC) from separate
	// browser sessions can be done by a single user.
	public static final String MC_MULTI_LOGIN = "webadmin.multiple.login.enabled";
	/**
	 * This default is the string "false", not a boolean, so readers must parse it.
	 */
	public static final String MC_MULTI_LOGIN_DEF = "false";

	// MC_ACCESS_PROTO_SCHEME - the default protocol (http or https) for remotely accessing
	// the MC interface.
	public static final String MC_ACCESS_PROTO_SCHEME = "webadmin.access.proto.scheme";
	/**
	 * Remote MC access defaults to https, which pairs with MC_ACCESS_SECURE_PORT.
	 */
	public static final String MC_ACCESS_PROTO_SCHEME_DEF = "https";
	// MC_ACCESS_SECURE_PORT - the default port for remotely accessing the
	// MC interface.
	public static final String MC_ACCESS_SECURE_PORT = "webadmin.access.secure.port";
	/**
	 * Ports for MC access are kept as strings, unlike the int defaults elsewhere, so callers parse
	 * them.
	 */
	public static final String MC_ACCESS_SECURE_PORT_DEF = "8443";
	
	// MC_ACCESS_NONSECURE_PORT - the default port for non-SSL communication with the MC
	public static final String MC_ACCESS_NONSECURE_PORT = "webadmin.access.nonsecure.port";
	public static final String MC_ACCESS_NONSECURE_PORT_DEF = "8080";

	// MC_ACCESS_BIND_IP_ADDR - the IP address for the MC to connect
	public static final String MC_ACCESS_BIND_IP_ADDR = "webadmin.access.bindIPaddr"; 
}
