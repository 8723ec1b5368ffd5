/*
 * Runs the server side of one device connection. The constructor chains a multiplexer, discovery,
 * security, version and traffic layer, and run later attaches the traffic end to the transport and
 * reads from it in a loop until the stream ends or fails. The layers call back into this object as
 * negotiation progresses: versionDone pushes the version to the control, security and discovery
 * layers, and securityDone records the device id. The discovery, connection report and redirect
 * report callbacks each re-check a combined notification filter; once it passes, the connection
 * state listeners are told and the connection is registered with the DeviceConnectionManager.
 * Facilities added by name sit above multiplexer subchannels behind an enforcer built from the
 * settings that the validation methods fill from the destination's scheme. setTransport must come
 * before run, and a facility named "Facility_CC" must be added before version negotiation
 * completes or disconnect or redirect is called.
 */
package net.syralia.edp.server;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.syralia.edp.common.ConnectionReportMessage;
import net.syralia.edp.common.MT;
import net.syralia.edp.common.Multiplexer;
import net.syralia.edp.common.OverloadException;
import net.syralia.edp.common.SecurityEnforcer;
import net.syralia.edp.common.SecurityEnforcerMP;
import net.syralia.edp.common.SecurityEnforcerNonMP;
import net.syralia.edp.common.SecurityListener;
import net.syralia.edp.common.SecuritySchemeSettings;
import net.syralia.edp.common.SecuritySchemeSource;
import net.syralia.edp.common.SecuritySettings;
import net.syralia.edp.common.Traffic;
import net.syralia.edp.common.Transport;
import net.syralia.edp.common.TransportWriteErrorListener;
import net.syralia.edp.common.message.IncomingMessageEnd;
import net.syralia.edp.common.message.MessageEndUtil;
import net.syralia.edp.common.security.Security;
import net.syralia.protocol.common.ConnectionStateListener;
import net.syralia.protocol.common.DeviceID;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.protocol.common.EventTracker;
import net.syralia.protocol.common.ProtocolContext;
import net.syralia.protocol.common.ProtocolEvent;
import net.syralia.protocol.common.ProtocolEventImpl;
import net.syralia.protocol.common.ProtocolTransport;
import net.syralia.protocol.server.ConnectionReport;
import net.syralia.protocol.server.DeviceConnectionManager;
import net.syralia.protocol.server.TrafficReport;
import net.syralia.util.PropertiesManager;
import net.syralia.util.lang.ThrowableUtil;
import net.syralia.util.log.Log;
import net.syralia.util.net.IPAddress;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * This class represents the Device Protocol layer.  Instances of it
 * should typically only be instantiated whenever a device connects
 * and has an instance of it live for the duration of that connection.
 */
public class DeviceProtocol implements Runnable,EDPDeviceConnection, DiscoveryListener, ConnectionReportListener, RedirectReportListener, VersionListener, SecurityListener, TransportWriteErrorListener {

    /**
     * Property keys read with System.getProperty in shutdownConnection and
     * startInactiveConnectionChecker, unlike the debug flags below, which come from
     * PropertiesManager.
     */
    private static final String STOP_INACTIVE_CONNECTIONS = "server.stop.inactive.connections";
    private static final String INACTIVE_WAIT_PERIOD = "server.inactive.wait";
    private static final int INACTIVE_WAIT_MSEC = 1000 * 10;
    /**
     * Default repeat interval as text, so it can be passed as the System.getProperty fallback;
     * 1000 * 10 gives 10000 ms.
     */
    private static final String INACTIVE_WAIT_PERIOD_DEF = new Integer(INACTIVE_WAIT_MSEC).toString();

    private static final String FORCE_CONNECTION_REMOVAL = "server.force.connection.removal";

    /**
     * Read once per instance; events are only recorded and debug lines only logged when the
     * property is exactly "true".
     */
    private boolean debugEnabled = "true".equals(PropertiesManager.getInstance().getProperty("server.debug.messages"));
    /**
     * Defaults to "true" when the property is absent, so writeError removes the connection unless
     * the property is set to some other value.
     */
    private boolean removeOnErrors = "true".equals(PropertiesManager.getInstance().getProperty("server.remove.on.errors","true"));
    
    public static final boolean DEBUG = false;

    public static final String PROT_GROUP = "Protocol";
    protected static final String JOB_PROT = "Protocol";
    protected static final String TRIGGER_PROT = "Protocol";
    protected static final String ACCKEY = "Key";

    protected static final String IN = "in";
    protected static final String OUT = "out";

    /**
     * Facilities by registration name; getFacility and getControl look them up here, and a second
     * add with the same name replaces the map entry.
     */
    private Map facilities;
    private Multiplexer multiplexer;
    private Security security;
    private Discovery discovery;
    private Version version;
    private Transport transport;
    private Traffic traffic;
    /**
     * Lowest layer of the chain built in the constructor; configureProtocol attaches it to the
     * transport when run starts.
     */
    private IncomingMessageEnd stackBottom;

    private int connVersion;
    private DeviceIdentifier id;
    private DiscoveryInformation di;
    /**
     * Set by redirectReportArrived and required by NotVersionOneFilter before listeners are
     * notified for versions other than 1.
     */
    private boolean redirectReportReceived = false;

    private ConnectionReport connectionReport;

    /**
     * Becomes true once the connection is registered with the DeviceConnectionManager; it blocks a
     * second registration through InDeviceConnectionManagerFilter and tells transportClosed
     * whether to deregister.
     */
    private boolean inDeviceConnectionManager = false;
    /**
     * Set by disconnect and redirect before the close message goes out, so the exception that ends
     * run is not reported as a failure and shutdownConnection stops the transport.
     */
    private boolean expectingRemoteClose = false;
    private boolean receivedDiscoveryDone = false;

    // used to determine when to notify connection state listeners
    private NotificationFilter filter;


    // for validating the security scheme used, if given
    private SecuritySettings settings = null;
    private SecuritySchemeSource securitySchemeSource = null;

    /**
     * Connection state listeners, told of completion once the filter passes and of failure on
     * version, security or unexpected transport errors.
     */
    private List stateListeners;

    private ProtocolContext context;
    private boolean connectionClosedByDevice = false;

    private Date startTime;

    private EventTracker eventTracker;
    
    public DeviceProtocol(ProtocolContext context) {
        facilities = new HashMap();
        multiplexer = new Multiplexer();
        security = new Security();
        discovery = new Discovery();
        version = new Version();
        traffic = new Traffic();
        this.context = context;
        this.stateListeners = new ArrayList();
        this.eventTracker = new EventTracker();
        this.settings = new SecuritySettings();

        // stack the layers
        version.setVersionListener(this);
        discovery.setDiscoveryListener(this);
        MessageEndUtil.attach(multiplexer,discovery);
        MessageEndUtil.attach(discovery,security);
        MessageEndUtil.attach(security,version);
        MessageEndUtil.attach(version,traffic);
        stackBottom = traffic;

        // notification filtering
        filter = new NotificationFilter();
        // All four filters must pass together (see NotificationFilter); the version-one and
        // not-version-one filters each constrain only their own case, so for a given connVersion
        // one of them always passes.
        addNotificationFilter( new InDeviceConnectionManagerFilter() );
        addNotificationFilter( new VersionOneFilter() );
        addNotificationFilter( new NotVersionOneFilter() );
        addNotificationFilter( new DiscoveryDoneFilter() );

        // we're interested in any alerts for security
        security.setContext(context);
        security.addSecurityListener(this);

        startTime = new Date();

        addEvent(new ProtocolConstructed());
    }

    /**
     * Events are only kept when debug messages are enabled, so otherwise the tracker stays empty.
     */
    public void addEvent(ProtocolEvent event) {
        if (debugEnabled) {
            eventTracker.add(event);
        }
    }

    public void dumpEventList() {
        if (debugEnabled) {
            Log.log(this,eventTracker.toString(),1,8196);
        }
    }

    public EventTracker getEventTracker() {
        return eventTracker;
    }

    public DeviceProtocol(ProtocolContext context, boolean aicFlag) {
        // Delegates all layer stacking to the one-argument constructor and only adds the flag to
        // the security layer.
        this(context);
        security.setAICFlag(aicFlag);
    }

    public void setTransport(ProtocolTransport transport) {
        // Only Transport implementations are accepted because run, closeTransport and the
        // write-error registration use Transport methods; any other ProtocolTransport fails here
        // with a RuntimeException.
        if ( !(transport instanceof Transport) ) {
            throw new RuntimeException("The ProtocolTransport must implement the 'Transport' interface to be part of the Embrace Device Protocol.");
        }

        this.transport = (Transport) transport;
    }


    public String getTransportName() {
        if (transport == null) {
            return "None";
        }
        else {
            return transport.toString();
        }
    }

    /**
     * @return the <code>ConnectionReport</code> received from the
     * device, or an empty one if none has arrived yet.
     */
    public ConnectionReport getConnectionReport() {
        // Creates an empty report on the first call when none has arrived; after that the field is
        // non-null, which NotVersionOneFilter also counts as a received report.
        if (connectionReport == null) {
            connectionReport = EDPConnectionReportMessage.create(new ConnectionReportMessage());
        }
        return connectionReport;
    }

    /**
     * @return the negotiated version, or 0 before the version
     * negotiation has completed.
     */
    public int getVersion() {
        return connVersion;
    }

    /**
     * @return the unique identifier associated with the device, or
     * <code>null</code> before the security layer has completed.
     */
    public DeviceIdentifier getDeviceID() {
        return id;
    }

    /**
     * @return a String representing the type of device as per the
     * device supplied type field.
     */
    public String getDeviceType() {
        // di is only set by a discovery callback, so calling this or getDestination before one
        // arrives throws NullPointerException.
        return di.getDeviceType();
    }

    /**
     * @return the URL where the device says it wants to go.
     */
    public URL getDestination() {
        return di.getDestination();
    }

    public Security getSecurityLayer() {
        return security;
    }

    public Multiplexer getMultiplexerLayer() {
        return multiplexer;
    }

    public Version getVersionLayer() {
        return version;
    }

    public Discovery getDiscoveryLayer() {
        return discovery;
    }

    /**
     * Gets the connection to the physical layer.  Higher level layers use
     * this to send send information over or receive information from the
     * low-layer connection.
     *
     * @return the connection between the physical and data layer.
     */
    public ProtocolTransport getTransportLayer() {
        return transport;
    }

    /**
     * Checks both sides to determine if the logical connection at the device
     * protocol layer has been closed.
     * 
     * @return true if the device disconnected or if the logical close
     *         was sent by this side.
     */
    public boolean closed() {
        return connectionClosedByDevice || expectingRemoteClose;
    }

    /**
     * True if the device disconnected.
     *
     * @return true if the logical connect was closed by the device.
     */
    public boolean closedByDevice() {
        return connectionClosedByDevice;
    }

    /**
     *
     * @return the date that this protocol instance was created.
     */
    public Date getStartTime() {
        return startTime;
    }

    /**
     * Add a <code>Facility</code> to the DeviceProtocol.  Anything above
     * the multiplexer layer should be added via this method.
     */
    public void add(int subchannelIndex, Facility facility, String name) {
        Object o = null;
        SecurityEnforcer enforcer;

        // Message-passing facilities get an MP enforcer and others a non-MP one; both are built
        // from the settings object that the validation methods later update.
        if ( facility.isMPschema() ) {
            enforcer = new SecurityEnforcerMP(settings);
        }
        else {
            enforcer = new SecurityEnforcerNonMP(settings);
        }

        // Places the enforcer between the facility and the chosen multiplexer subchannel, so
        // traffic on that subchannel passes through it.
        MessageEndUtil.attach( (IncomingMessageEnd) facility, enforcer );
        MessageEndUtil.attach( enforcer, multiplexer.getSubchannel(subchannelIndex));

        // Only the name is stored; the subchannel index is not kept, so facilities are found by
        // name alone.
        facilities.put( name, facility );
    }

    /**
     * Implementation of the DiscoveryListener interface.  The
     * destination is set to whatever the device says is its
     * destination and the security used is validated.
     */
    public void discoveryDestination(DiscoveryInformation di) {
        // Stores the discovery data first because validateUsedSecurity reads its destination.
        this.di = di;
        validateUsedSecurity();
    }


    /**
     * Implementation of the DiscoveryListener interface.  It validates
     * the security settings of the established encrypted connection.
     */
    public void destinationURLArrived(URL url) {
        // Creates the discovery record when the URL arrives before any discovery information, so
        // the destination has somewhere to be stored.
        if ( this.di == null ) {
            this.di = new DiscoveryInformation();
        }
        di.setDestination(url);

        // verify the security used against the settings for this destination
        validateUsedSecurityNew(url);

        addEvent(new DestinationProcessed());
    }

    /**
     * Implementation of the DiscoveryListener interface.
     */
    public void discoveryDone(DiscoveryInformation di) {
        this.di = di;
        
        // for versions above 0x100 the destination is taken from the security layer
        if(getVersion() > 0x100)
        {
            // For versions above 0x100 (256) the destination comes from the security layer's URL
            // string; if that string is null or malformed, the exception is swallowed and the
            // destination is set to null, replacing the one in di.
            URL url = null;
            try { url = new URL(getSecurityLayer().getDestinationURL()); } catch(Exception e) { }
            this.di.setDestination(url);
        }

        debug("Discovery done message received for: " + id);
        // Setting this before receivedNewInformation lets DiscoveryDoneFilter pass on this same
        // check.
        receivedDiscoveryDone = true;
        receivedNewInformation();
        addEvent(new DiscoveryProcessed());
    }
    
    public void versionDone(int connVersion) {
        // Stored before informing the layers so getVersion and the filters see the negotiated
        // value; informLayersOfVersion throws if no Facility_CC facility has been added yet.
        this.connVersion = connVersion;
        informLayersOfVersion();
    }

    private void disconnectPrivate() {
        // Stops the transport directly without sending a disconnect message, unlike disconnect and
        // redirect.
        transport.stop();
    }

    public void versionFailure()
    {
        // Listeners are told first, with id possibly still null, and then the transport is
        // stopped.
        informConnectionStateListenersOfFailure();
        disconnectPrivate();
    }


    public void addConnectionStateListener(ConnectionStateListener listener) {
        stateListeners.add( listener );
    }

    private void informConnectionStateListenersOfFailure() {
        // Listeners are called in registration order on the calling thread with the id the
        // security layer has set so far.
        Iterator iter = stateListeners.iterator();
        while (iter.hasNext()) {
            ConnectionStateListener listener = (ConnectionStateListener) iter.next();
            listener.connectionFailed(id);
        }
    }
    private void informConnectionStateListenersOfCompletion() {
        Iterator iter = stateListeners.iterator();
        while (iter.hasNext()) {
            ConnectionStateListener listener = (ConnectionStateListener) iter.next();
            listener.connectionComplete(id);
        }
    }


    public void setSecuritySchemeSource(SecuritySchemeSource securitySchemeSource) {
        this.securitySchemeSource = securitySchemeSource;
    }


    /**
     * Determine the security scheme specified for the destination of
     * the connection and validate that the correct settings were
     * used.
     */
    private void validateUsedSecurity() {
        // Requires di to be set; discoveryDestination assigns it just before calling here.
        URL destination = di.getDestination();
        SecuritySchemeSettings settings = null;

        if ( securitySchemeSource != null ) {
            settings = securitySchemeSource.getSecuritySchemeSettings(destination);
        }

        // With no source, or no settings for this destination, the settings already held stay in
        // force.
        if ( settings != null ) {
            this.settings.setIdVerification(settings.getAuthenticationScheme());
            this.settings.setNonMpSchema(settings.getDiscoveryScheme());
            this.settings.setMpSchema(settings.getMessagePassingScheme());
        }

        // The checks are exclusive: an authentication mismatch raises violation(true) and skips
        // the discovery check, so at most one violation is reported per call.
        if ( this.settings.getAuthenticationScheme() != this.security.getUsedAuthentication() ) {
            Log.log(this, "The authentication scheme used did not match the " +
                    " authentication scheme required.\nThe settings require '" +
                    this.settings.getAuthenticationScheme() +
                    "' but '" + this.security.getUsedAuthentication() +
                    "' was used.",
                    4, 8196);
            this.security.violation(true);
        }
        else if ( this.settings.getDiscoveryScheme() != this.discovery.getUsedSchema() ) {
            Log.log(this, "Discovery did not match the required security.\n" +
                    "Settings require '" +
                    this.settings.getDiscoveryScheme() +
                    "' but '" + this.discovery.getUsedSchema() +
                    "' was used.",
                    4, 8196);
            this.security.violation(false);
        }
    }



    private void validateUsedSecurityNew(URL url) {
        URL destinationUrl = url;
        SecuritySchemeSettings settings = null;

        if ( securitySchemeSource != null ) {
            settings = securitySchemeSource.getSecuritySchemeSettings(destinationUrl);
        }

        // Unlike validateUsedSecurity, this also copies the application-enforced flag and the
        // required key size.
        if ( settings != null ) {
            this.settings.setIdVerification(settings.getAuthenticationScheme());
            this.settings.setNonMpSchema(settings.getDiscoveryScheme());
            this.settings.setMpSchema(settings.getMessagePassingScheme());
            this.settings.setApplicationEnforcedMessagePassingSecurity(settings.isApplicationEnforcedMessagePassingSecurity());
            this.settings.setKeySize(settings.getEncryptionKeySize());
        }
        
        debug("Using application security settings: " + this.settings);

        // The authentication and key-size checks are independent, so one call can raise
        // violation(true) twice.
        if ( this.settings.getAuthenticationScheme() != this.security.getUsedAuthentication() ) {
            Log.log(this, "Authentication did not match the required security.\n" +
                          "Settings require '" +
                          this.settings.getAuthenticationScheme() +
                          "' but '" + this.security.getUsedAuthentication() +
                          "' was used.",
                          4, 8196);
            security.violation(true);
        }

        // Key size is only compared when the required authentication scheme is not 0; for example,
        // a required size of 16 against a used size of 8 logs the mismatch and raises a violation.
        if (this.settings.getAuthenticationScheme() != 0) {
            if(this.settings.getEncryptionKeySize() != this.security.getKeySize()) {
                Log.log (this, "Encryption key did not have the required size.\n" + 
                               "Settings require a size of " +
                               this.settings.getEncryptionKeySize() +
                               " bytes but a size of " + this.security.getKeySize() +
                               " bytes was used.", 
                               4, 8196);                               
                security.violation(true);
            }
        }
    }


    /**
     * Implementation of the ConnectionReportListener interface.
     */
    public void connectionReportArrived(ConnectionReportMessage crm) {
        // Each new report replaces the previous wrapper, so properties set on an earlier report or
        // on the empty one from getConnectionReport are lost.
        connectionReport = EDPConnectionReportMessage.create(crm);

        connectionReport.setProperty("protname","CDP");
        // Uses the version known at this moment, which is 0 if version negotiation has not
        // completed.
        connectionReport.setProperty("protvers",new Integer(getVersion()));


        // MT Specific options in the connection report
        if ( transport instanceof MT)
        {
            MT mt = (MT) getTransportLayer();

            // lastknownaddress is only set when the peer address seen by the transport equals the
            // address in the device's report; a mismatch or an unknown peer address leaves it
            // unset.
            InetAddress addr = mt.getPeerIPAddress();
            if(addr != null)
            {
                IPAddress vsAddr = new IPAddress(addr.getHostAddress());
                IPAddress cdpAddr = crm.getIPAddress();
                if(vsAddr != null && vsAddr.equals(cdpAddr))
                    connectionReport.setProperty("lastknownaddress",cdpAddr);
            }

            connectionReport.setProperty("commlayername","MT");
            connectionReport.setProperty("commlayervers",new Integer(mt.getVersion()));
            connectionReport.setProperty("commlayerrx",new Integer(mt.getKeepAliveRx()));
            connectionReport.setProperty("commlayertx",new Integer(mt.getKeepAliveTx()));
            connectionReport.setProperty("commlayerwait",new Integer(mt.getKeepAliveWait()));
            connectionReport.setProperty("devnetaddr",mt.getRemoteAddr());
        }

        // MDH Specific options in the connection report
        else if ( transport instanceof MDHConnection )
        {
            // Same keep-alive properties as the MT branch plus viaheader; other transport types
            // get no commlayer properties.
            MDHConnection mdh = (MDHConnection) transport;

            connectionReport.setProperty("commlayername","MDH");
            connectionReport.setProperty("commlayervers",new Integer(mdh.getVersion()));
            connectionReport.setProperty("commlayerrx",new Integer(mdh.getKeepAliveRx()));
            connectionReport.setProperty("commlayertx",new Integer(mdh.getKeepAliveTx()));
            connectionReport.setProperty("commlayerwait",new Integer(mdh.getKeepAliveWait()));
            connectionReport.setProperty("devnetaddr",mdh.getRemoteAddr());
            connectionReport.setProperty("viaheader",mdh.getViaHeader());
        }

        // A report may be the last missing piece for versions other than 1, so the filter is
        // checked again.
        receivedNewInformation();
        addEvent(new ConnectionReportProcessed());
    }

    public void redirectReportArrived() {
        // The flag is set before the check so NotVersionOneFilter sees it.
        redirectReportReceived = true;
        receivedNewInformation();
        addEvent(new RedirectReportProcessed());
    }

    /**
     * Every time a new piece of information arrives, run this method to determine if the
     * connection state listeners ought to be notified of the connection event.
     */
    private void receivedNewInformation() {
        // Passes only when all filters agree; because inDeviceConnectionManager is set inside,
        // later calls fail the first filter and registration happens once.
        if ( filter.satisfied() ) {

            informConnectionStateListenersOfCompletion();
            // Set before registering so transportClosed later knows to deregister this connection.
            inDeviceConnectionManager = true;
            debug("Notifying DCM of new connection: " + id);
            DeviceConnectionManager.getInstance().addDeviceConnection(id,this);
            Log.log(this,"Connection opened.",1,8196);
        }
    }


    public void addNotificationFilter(ConnectionNotificationFilter filter) {
        this.filter.add( filter );
    }

    public void shutdownConnection() {
        // maybe the connection should be stopped after a period of inactivity
        // schedule the inactive connection checker
        if ( "true".equals( System.getProperty(STOP_INACTIVE_CONNECTIONS) )) {
            // The checker is only scheduled when the system property is exactly "true".
            startInactiveConnectionChecker();
        }

        // close the connection explictly
        if ("true".equals(System.getProperty(FORCE_CONNECTION_REMOVAL))) {
            // The three checks are independent, so with forced removal and a pending remote close
            // the transport is stopped twice; closeTransport ignores any exception from the
            // repeated stop.
            closeTransport();
        }

        // shutdown during graceful disconnect - let's kill the connection
        if (expectingRemoteClose) {
            // After disconnect or redirect the device is expected to close, so the transport is
            // stopped from this side as well.
            closeTransport();
        }
    }


    private void startInactiveConnectionChecker() {
        try {
            // Jobs only fire once this scheduler has been started, which this method does not do.
            Scheduler scheduler = new StdSchedulerFactory().getScheduler();

            // The key returned for this protocol names the job and trigger and goes into the job
            // data under ACCKEY; a non-negative value also tells stopInactiveConnectionChecker
            // there is something to stop.
            accKey = ActivityCheckerJob.storeProtocol( this );

            // Names are Protocol_<key>; for example, key 7 gives job and trigger name Protocol_7,
            // both in group Protocol.
            String jobName = getJobName(accKey);
            String triggerName = getTriggerName(accKey);

            // config how the job should run
            int waitMsec = 0;
            {
                String waitMsecS;
                int waitMsecDef;
                // The interval is read in milliseconds from a system property; a missing value
                // yields 10000, and a non-numeric one such as "abc" falls back to 10000 too.
                waitMsecS = System.getProperty(INACTIVE_WAIT_PERIOD, INACTIVE_WAIT_PERIOD_DEF);
                waitMsecDef = INACTIVE_WAIT_MSEC;
                try {
                    waitMsec=Integer.parseInt(waitMsecS);
                }
                catch(NumberFormatException nfe) {
                    waitMsec = waitMsecDef;
                }
            }


            // Removing any trigger with the same name first avoids a clash when the same key is
            // scheduled again.
            scheduler.unscheduleJob(triggerName,TRIGGER_PROT);


            // The job class is loaded by name on first use and kept in the static field for later
            // connections.
            JobDetail jobDetail = new JobDetail(jobName,JOB_PROT,
                                        activityCheckerJobClass==null ?
                                            (activityCheckerJobClass = loadClass("net.syralia.edp.server.ActivityCheckerJob")) :
                                            activityCheckerJobClass);
            // Starts now, has no end time and repeats indefinitely every waitMsec milliseconds
            // until stopInactiveConnectionChecker unschedules it.
            SimpleTrigger trigger = new SimpleTrigger(triggerName, TRIGGER_PROT, jobName, JOB_PROT ,
                    new Date(), null, SimpleTrigger.REPEAT_INDEFINITELY, waitMsec);

            jobDetail.getJobDataMap().put(ACCKEY,accKey);

            scheduler.scheduleJob(jobDetail, trigger);
        }
        catch (SchedulerException e) {
            // Scheduling failures are logged and rethrown unchecked, so they propagate out of
            // shutdownConnection; accKey is already set by then.
            String msg = "Unable to start InactiveConnectionChecker: " + e.toString();
            Log.log(this, msg, 4, 4);
            throw new RuntimeException(msg);
        }

    }


    /**
     * Stays -1 until startInactiveConnectionChecker stores this protocol;
     * stopInactiveConnectionChecker does nothing while it is negative.
     */
    long accKey = -1;
    
    private void stopInactiveConnectionChecker() {
        if (accKey>=0) {
            try {
                // Drops the stored protocol before unscheduling; accKey is not reset, so a
                // repeated call repeats both steps.
                ActivityCheckerJob.dropProtocol(accKey);
                Scheduler scheduler = new StdSchedulerFactory().getScheduler();
                scheduler.unscheduleJob(getTriggerName(accKey), TRIGGER_PROT);
            }
            catch (SchedulerException e) {
                String msg = "Unable to stop InactiveConnectionChecker: " + e.toString();
                Log.log(this, msg, 4, 4);
                throw new RuntimeException(msg);
            }
        }
    }

    /**
     * Shared by start and stop so both address the same trigger; JOB_PROT and TRIGGER_PROT hold
     * the same string, so job and trigger names are equal.
     */
    protected static String getTriggerName(long accKey) {
        return TRIGGER_PROT +"_"+accKey;
    }

    protected static String getJobName(long accKey) {
        return JOB_PROT +"_"+accKey;
    }


    /**
     * Sends a disconnect message to the device and expects the device
     * to close the connection.
     */
    public void disconnect() {
        // The flag is set before sending so that the exception caused by the device closing is
        // treated as expected in run.
        expectingRemoteClose = true;
        getControl().sendDisconnect();
    }

    private ConnectionControl getControl() {
        // Throws a RuntimeException through getFacility if no facility was added under
        // Facility_CC.
        return (ConnectionControl) getFacility("Facility_CC");
    }

    /**
     * Get the <code>Facility</code> associated with the given name.
     *
     * @param name the name of the desired facility
     * @return the associated <code>Facility</code>
     *
     * @throws RuntimeException if the facility has not been registered.
     */
    public Facility getFacility(String name) {
        Facility facility = (Facility) facilities.get(name);
        // Unknown names fail with an exception instead of returning null.
        if ( facility == null ) {
            throw new RuntimeException("The facility \"" + name + "\" is not" +
                                        " registered with the Device Protocol");
        }
        return facility;
    }

    /**
     * Forces a disconnect from the device and tells the device to
     * contact the given servers.  This method sends a redirect instead of
     * a normal disconnect.
     *
     * @param newServers a List of URL
     */
    public void redirect(List newServers) {
        // Same expected-close handling as disconnect; only the message sent differs.
        expectingRemoteClose = true;
        getControl().sendRedirect(newServers);
    }



    public void run()
    {
        // Requires setTransport to have been called; the layer chain is only connected to the
        // transport here, not in the constructor.
        configureProtocol(transport);
        // Registered before start so that write errors from the start onward reach writeError.
        transport.addWriteErrorListener(this);
        transport.start();
        try {
            while(true)
            {
                // Blocking receive; the loop only ends through an exception, which is how both a
                // normal end of stream and failures leave the method.
                transport.receive(true);
            }
        }
        catch (EOFException eofe) {
            // the connection has reached its end of stream
        }
        catch(OverloadException oe) {
            // Overload is only logged; the transport is not stopped and listeners are not told.
            Log.log(this,oe.getMessage(),2, 8192);
        }
        catch(Exception e) {
            // A close this side requested through disconnect or redirect is not reported; any
            // other exception marks the device as having closed and notifies listeners of failure.
            if (!expectingRemoteClose) {
                connectionClosedByDevice =true;
                Log.log(this, "Unhandled exception while running device protocol:\n" +
                              ThrowableUtil.getStackTrace(e),
                              2, 9220);
                unexpectedConnectionClosure();
            }
            // The stop runs in both cases, and its exception is ignored because the connection may
            // already be down.
            try {
                transport.stop();
            }
            catch(Exception e2) {
                // the connection must have already been closed,
                // no need to notify anyone of the error
            }
        }
    }

    /**
     * Called when the transport has been closed.
     */
    public void transportClosed() {
        // If stopping the checker throws on a scheduler error, the deregistration below does not
        // run.
        Log.log(this,"Connection closed.", 1, 8196);

        // stop the activity checker
        stopInactiveConnectionChecker();

        // Only deregisters connections that receivedNewInformation registered.
        if (inDeviceConnectionManager) {
            DeviceConnectionManager.getInstance().removeDeviceConnection(id);
        }
        addEvent(new TransportClosed());
        // The event list is only logged when debug is enabled.
        dumpEventList();
    }

    /**
     * Implementation of the <code>TransportWriteErrorListener</code>
     * interface.
     */
    public void writeError(IOException e) {
        // Removal runs on a new thread so writeError returns at once; it uses id as it is at that
        // moment and does not check inDeviceConnectionManager.
        if(removeOnErrors)
            new Thread(new Runnable() {
                public void run() {
                    DeviceConnectionManager.getInstance().removeDeviceConnection(id);
                }
            }).start();
    }

    public void closeTransport() {
        // Any exception from stop is ignored, so calling this on an already stopped transport does
        // not throw.
        try {
            transport.stop();
        } catch (Exception e) {
            // we were attempting to close the transport, no need to worry
        }
    }


    public String toString() {
        return "Embrace Device Protocol";
    }


    private void logException(Exception e, int severity) {
        Log.log(this, e.getMessage(), severity, 8196);
    }

    private void debug(String message) {
        if (debugEnabled) {
            Log.log(this,message,1,8708);
        }
    }

    private void configureProtocol(Transport transport) {
        // Links the bottom traffic layer to the transport, completing the path from the transport
        // up to the multiplexer.
        MessageEndUtil.attach(stackBottom,transport);
    }

    private void informFacilitiesOfDeviceID() {
        // Each registered facility gets the same id; facilities added after securityDone are not
        // updated here.
        Iterator iter = facilities.keySet().iterator();
        while (iter.hasNext()) {
            Facility facility = (Facility) facilities.get((String)iter.next());
            facility.setDeviceID(id);
        }
    }

    private void informLayersOfVersion() {
        // getControl comes first and throws if Facility_CC is missing, in which case the security
        // and discovery layers never get the version.
        getControl().setVersion(connVersion);
        getSecurityLayer().setProtocolVersion(connVersion);
        getDiscoveryLayer().setProtocolVersion(connVersion);
    }

    private void unexpectedConnectionClosure()
    {
            informConnectionStateListenersOfFailure();
    }


    public void securityDone(DeviceID id)
    {
        // Only sets the id and tells the facilities; the notification filter is checked again at
        // the next discovery, connection report or redirect report callback.
        this.id = id;
        informFacilitiesOfDeviceID();
    }

    public void securityFailure() {
        // Same order as versionFailure: listeners first, then the transport is stopped.
        informConnectionStateListenersOfFailure();
        disconnectPrivate();
    }


    /**
     * Does nothing; the id is taken from securityDone instead.
     */
    public void deviceIDArrived(DeviceID id)    {}

    public TrafficReport getTrafficReport() {
        // A new report on each call, holding the byte counts at that moment.
        return new TrafficReport( traffic.getBytesIn(), traffic.getBytesOut() );
    }

    // events recorded in the event list
    class ProtocolConstructed extends ProtocolEventImpl {
        /**
         * Event labels recorded in eventTracker by addEvent at each stage.
         */
        public ProtocolConstructed() {super("Protocol constructed");}
    }

    class DiscoveryProcessed extends ProtocolEventImpl {
        public DiscoveryProcessed() {super("Discovery processed");}
    }

    class DestinationProcessed extends ProtocolEventImpl {
        public DestinationProcessed() {super("Destination processed");}
    }

    class RedirectReportProcessed extends ProtocolEventImpl {
        public RedirectReportProcessed() {super("Redirect report processed");}
    }

    class ConnectionReportProcessed extends ProtocolEventImpl {
        public ConnectionReportProcessed() {super("Connection report processed");}
    }

    class TransportClosed extends ProtocolEventImpl {
        public TransportClosed() {super("Transport closed");}
    }

    // these filter on when to inform the connection state listeners of
    // a successful connection
    public class InDeviceConnectionManagerFilter implements ConnectionNotificationFilter {
        /**
         * Fails once this connection has been registered, limiting registration to one.
         */
        public boolean satisfied() {return !inDeviceConnectionManager;}
    }

    public class DiscoveryDoneFilter implements ConnectionNotificationFilter {
        public boolean satisfied() {return receivedDiscoveryDone;}
    }

    public class VersionOneFilter implements ConnectionNotificationFilter {
        public boolean satisfied() {
            // Version 1 only needs the device id; for any other value, including 0 before
            // negotiation, this filter passes.
            if ( connVersion != 1 ) {
                return true;
            }
            else {
                return id != null;
            }
        }
    }

    public class NotVersionOneFilter implements ConnectionNotificationFilter {
        public boolean satisfied() {
            // Passes for version 1; otherwise, including 0 before negotiation, it needs the id, a
            // connection report and a redirect report. Example: version 2 with an id and a report
            // but no redirect report keeps listeners waiting.
            if ( connVersion == 1 ) {
                return true;
            }
            else {
                return id != null &&
                        connectionReport != null &&
                        redirectReportReceived;
            }
        }
    }

    public class NotificationFilter implements ConnectionNotificationFilter {
        private List filters;
        public NotificationFilter() {
            filters = new ArrayList();
        }
        public boolean satisfied() {
            // Logical AND of all added filters; an empty list passes, and every filter is
            // evaluated even after one fails.
            boolean satisfied = true;
            Iterator iter = filters.iterator();
            while (iter.hasNext()) {
                satisfied &= ((ConnectionNotificationFilter) iter.next()).satisfied();
            }
            return satisfied;
        }
        public void add(ConnectionNotificationFilter filter) {
            this.filters.add(filter);
        }
    }

    static Class activityCheckerJobClass;
    static Class loadClass(String name) {
        // A missing class becomes NoClassDefFoundError, an Error, so it escapes the
        // SchedulerException handler in startInactiveConnectionChecker.
        try {return Class.forName(name);}
        catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
    }
}
