/*
 * Answers four RCI report requests (get_connection, get_summary, get_sessions and
 * get_session_logs) by walking the children of a command's parameters and sending each to a
 * handler by its name. Each handler builds a KvpNode tree. The top node is named after the request
 * and has one child per device or device session, filled from ConnectionInfo, DevDetailActivity or
 * the log archive list. The tree is wrapped in an unnamed root node and handed to the command by
 * createResult followed by setResultData. Failures reported by the data sources become rci_error
 * children through addError from the base class.
 */
package com.pelviza.config.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import net.syralia.dp.db.ConnectionInfo;
import net.syralia.dp.db.DeviceInformationManager;
import net.syralia.dp.webadmin.DevDetailActivity;
import net.syralia.dp.webadmin.LogArchiveBean;
import net.syralia.dp.webadmin.LogEntryBean;
import net.syralia.dp.webadmin.LogFilterBean;
import net.syralia.dp.webadmin.LogListBean;
import net.syralia.dp.webadmin.ViewLogAction;
import net.syralia.rm.db.ManagedDeviceOffering;
import net.syralia.util.log.Log;
import net.syralia.util.log.LogArchive;
import net.syralia.util.log.LogDestination;
import net.syralia.util.log.LogEntry;

/**
 * Holds no working state of its own beyond the namespace given to the base class; every handler
 * keeps its data in locals.
 */
public final class RCIv2ReportMgrServer
extends RCIv2ServerStrategy
{
    public RCIv2ReportMgrServer( String userNamespace ) {
    super( userNamespace );
    }

    /**
     * Children are gathered in a HashSet, which has no set order, so several requests in one
     * command run in no fixed order; a child with any other name produces no output here. The
     * method is synchronized on the instance, so two commands sent to the same object never
     * interleave.
     */
    public synchronized void execute( RciCommand cmd ) {
    HashSet children = new HashSet();
    cmd.getParameters().getChildren( children );

    for ( Iterator it = children.iterator(); it.hasNext(); )
        {
            KvpNode node = (KvpNode) it.next();
            if ( node.getName().equals( "get_connection" ) )
            {
                doGetConnection( node, (RciCommandImpl)cmd );
            }
            else if ( node.getName().equals( "get_summary" ) )
            {
                doGetSummary( node, (RciCommandImpl)cmd );
            }
            else if ( node.getName().equals( "get_sessions" ) )
            {
                doGetSessions( node, (RciCommandImpl)cmd );
            }
            else if ( node.getName().equals( "get_session_logs" ) )
            {
                doGetSessionLogs( node, (RciCommandImpl)cmd );
            }
        }
    }

    /**
     * Reports the live connection state of each device that assembleDeviceList picks from the
     * request node, with an empty KvpNode passed as the filter argument. The output is
     * get_connection with one device child per device, each carrying the device id attribute.
     */
    private void doGetConnection( KvpNode node, RciCommandImpl cmd ) {
    KvpNode top  = new KvpNode();
    top.setName( "get_connection" );
    KvpNode devfilt = new KvpNode();

    ArrayList mdolist =
        (ArrayList) RCIv2DeviceMgrServer.assembleDeviceList( node, false, "", devfilt );

    // The one DeviceInformationManager instance serves the lookups for every listed device.
    DeviceInformationManager devInfoMgr = DeviceInformationManager.getInstance();
    for ( Iterator it = mdolist.iterator(); it.hasNext(); )
    {
        ManagedDeviceOffering mdo = (ManagedDeviceOffering) it.next();
        ConnectionInfo connInfo =
            devInfoMgr.getConnectionInfo( mdo.getDeviceID() );

        KvpNode devNode = new KvpNode();
        devNode.setName( "device" );
        devNode.setAttribute( "id", mdo.getDeviceID() );

        // Only a connected value starting with lowercase "y" gets the full detail. Any other
        // value, such as "no", gives a device node holding only that connected value.
        if ( connInfo.getConnected().startsWith( "y" ) )
        {
        // Each row is a child name and its text, and the rows become children in this order.
        // net_type falls back to "normal" when empty. The last rx/tx types map "ka" to
        // "keep-alive" and every other value to "regular message". session_id drops the leading
        // device id: device "D1" with session id "D1-7" gives "-7".
        String[][] kvtArray = {
        { "connected",        connInfo.getConnected() },
        { "source",           connInfo.getSource() },
        { "prot_name",        connInfo.getProtocolName() },
        { "prot_vers",        connInfo.getProtocolVersion() },
        { "net_addr",         connInfo.getNetAddress() },
        { "net_type",         (connInfo.getNetType().length() == 0) ? "normal" : connInfo.getNetType() },
        { "session_id",      connInfo.getSessionId().substring( mdo.getDeviceID().length() ) },
        { "datetime_connect", connInfo.getConnectionTime() },
        { "method",           connInfo.getConnectionMethod() },
        { "persistent_mdh",   connInfo.getPersistentMDH() },
        { "conn_name",        connInfo.getConnectionLayerName() },
        { "conn_vers",        connInfo.getConnectionLayerVersion() },
        { "conn_rx",          connInfo.getConnectionLayerRx() },
        { "conn_tx",          connInfo.getConnectionLayerTx() },
        { "conn_wait",        connInfo.getConnectionLayerWait() },
        { "last_rx_time",     connInfo.getLastRxTime() },
        { "last_rx_type",     connInfo.getLastRxType().equals( "ka" ) ? "keep-alive" : "regular message" },
        { "last_tx_time",     connInfo.getLastTxTime() },
        { "last_tx_type",     connInfo.getLastTxType().equals( "ka" ) ? "keep-alive" : "regular message" },
        { "upload_bytes",     connInfo.getUploadBytes() },
        { "download_bytes",   connInfo.getDownloadBytes() },
        { "speed_bps",        connInfo.getSpeed() },
        { "application",      connInfo.getApplication() },
        { "server",           connInfo.getServer() },
        { "via",              connInfo.getViaHeaders() }
        };
            for ( int i = 0; i < kvtArray.length; i++ )
        {
                KvpNode n = new KvpNode();
                n.setName( kvtArray[i][0] );
                n.setStringValue( kvtArray[i][1] );
                devNode.addChild( n );
            }
        }
        else
        {
            KvpNode n = new KvpNode();
            n.setName( "connected" );
            n.setStringValue( connInfo.getConnected() );
            devNode.addChild( n );
        }
        top.addChild( devNode );
    }

    // The top node is wrapped in an unnamed root node, the same shape every handler here passes to
    // setResultData after createResult.
    KvpNode result = new KvpNode();
    result.addChild( top );

    cmd.createResult();
    cmd.setResultData( result );
    }

    /**
     * Builds a usage summary per device for the same device selection as get_connection. One
     * activity instance is reused for every device, so request, id and page size are set again
     * before each process() call. The errors and getters read after that call refer to the current
     * device.
     */
    private void doGetSummary( KvpNode node, RciCommandImpl cmd ) {
        KvpNode top  = new KvpNode();
    top.setName( "get_summary" );
    KvpNode devfilt = new KvpNode();

    ArrayList mdolist =
        (ArrayList) RCIv2DeviceMgrServer.assembleDeviceList( node, false, "", devfilt );

    DevDetailActivity inst = new DevDetailActivity( null );
    for ( Iterator it = mdolist.iterator(); it.hasNext(); )
    {
        ManagedDeviceOffering mdo = (ManagedDeviceOffering) it.next();

        KvpNode devNode = new KvpNode();
        devNode.setName( "device" );
        devNode.setAttribute( "id", mdo.getDeviceID() );

        // Do action
        inst.setRequest( "Dev" );
        inst.setId( mdo.getDeviceID() );
        // A page size of 0 is passed here, while the session listing uses offset plus count.
        inst.setPageSize( 0 );
        inst.process();

        // Handle errors if any
        HashMap errors = inst.getErrors();
        // When the activity reports errors the device node carries one rci_error for each of
        // them instead of the data.
        if ( null != errors )
        {
                for ( Iterator it2 = errors.entrySet().iterator(); it2.hasNext(); )
        {
            Map.Entry en = (Map.Entry) it2.next();
            addError( devNode, (String) en.getValue() );
                }
        }
        else
        {
            // Collect the summary data
            String scope = "";
            // scope joins the server list values in TreeMap key order with no separator: values
            // "a" and "b" give "ab", and an empty list gives "".
            for ( Iterator iterator = ((TreeMap)inst.getServersList()).values().iterator(); iterator.hasNext(); )
            {
                scope += iterator.next();
            }
            // In every table, row 0 names a group node and the following rows are its children.
            // nodeArray has a null group name, so its rows go straight under the device node. Each
            // other table becomes one named group, for example device / connection_type_summary /
            // modem_or_pbx.
            String[][] nodeArray = {
        { null,                     null },
        { "timestamp",              inst.getCurrentTime() },
        { "scope",                  scope },
        { "device_type",            inst.getDeviceType() },
        { "status",                 inst.getStatusDisp() },
        { "number_sessions",        inst.getTotal() },
        { "sessions_duration",      inst.getTotalTime() },
        { "last_connection",        inst.getLastUsed() } };
            // total reads getTotal(), the same value already emitted as number_sessions at the top
            // level.
            String[][] connarray = {
        { "connection_type_summary", null },
        { "modem_or_pbx",            inst.getModem() },
        { "ethernet",                inst.getEthernet() },
        { "wireless",                inst.getWireless() },
        { "other",                   inst.getOther() },
        { "total",                   inst.getTotal() },
        };
            String[][] usagearray = {
        { "usage_summary",  null },
        { "upload",         inst.getUpload() },
        { "download",       inst.getDownload() },
        { "first_used",     inst.getFirstUsed() },
        { "last_used",      inst.getLastUsed() },
        { "total_time",     inst.getTotalTime() },
        };
            String[][] transarray = {
        { "transfer_summary", null },
        { "ethernet_min",     inst.getMinRateEthernet() },
        { "ethernet_max",     inst.getMaxRateEthernet() },
        { "dialup_min",       inst.getMinRateDialup() },
        { "dialup_max",       inst.getMaxRateDialup() }
        };
            // The two Ethernet speed fields are always the fixed text "N/A"; only the dial-up
            // values come from the activity.
            String[][] speedarray = {
        { "connection_speed",  null },
        { "ethernet_min",      "N/A"  },
        { "ethernet_max",      "N/A"  },
        { "dialup_min",        inst.getMinSpeed() },
        { "dialup_max",        inst.getMaxSpeed() }
        };

            // Tables are emitted in list order, so the device node gets its plain fields first and
            // then the four groups in this order.
            ArrayList todoList = new ArrayList();
            todoList.add( nodeArray );
            todoList.add( connarray );
            todoList.add( usagearray );
            todoList.add( transarray );
            todoList.add( speedarray );

            for ( Iterator it2 = todoList.iterator(); it2.hasNext(); )
        {
            String[][] kvtArray = (String[][]) it2.next();

            KvpNode parent = null;
            if ( null != kvtArray[0][0] )
            {
                parent = new KvpNode();
                parent.setName( kvtArray[0][0] );
            }
            for ( int i = 1; i < kvtArray.length; i++ )
            {
                KvpNode n = new KvpNode();
                n.setName( kvtArray[i][0] );
                n.setStringValue( kvtArray[i][1] );
                if ( null != parent )
                    {
                        parent.addChild( n );
                    }
                else
                    {
                        devNode.addChild( n );
                    }
            }
            if ( null != parent )
            {
                devNode.addChild( parent );
            }
        }
        }
        top.addChild( devNode );
    }

    KvpNode result = new KvpNode();
    result.addChild( top );

    cmd.createResult();
    cmd.setResultData( result );
    }

    /**
     * Lists the connection sessions of each device child in the request, addressed by its id
     * attribute rather than through assembleDeviceList. Each query yields a device node holding
     * device_session nodes with id, cluster_id and server_id attributes.
     */
    private void doGetSessions( KvpNode node, RciCommandImpl cmd ) {
    KvpNode top  = new KvpNode();
    top.setName( "get_sessions" );

    // Extract parameters
    ArrayList nodelist = new ArrayList();
    node.getChildren( "device", nodelist );
    for ( Iterator it = nodelist.iterator(); it.hasNext(); )
    {
        KvpNode n = (KvpNode) it.next();
        String devid = n.getAttribute( "id" );
        // A device child without an id attribute is skipped and adds nothing to the output.
        if ( null == devid )
        {
        continue;
        }
        // The offset sessions are skipped and at most count are listed after them; bad numbers
        // fall back to 0 and 100, and a negative offset counts as 0.
        long offset = 0;
        KvpNode o = n.getChild( "offset" );
        if ( null != o )
        {
            try
        {
                offset = Math.max( 0, Long.parseLong( o.getStringValue() ) );
            }
        catch ( NumberFormatException e )
        {
        }
        }
        long count = 100;
        KvpNode c = n.getChild( "count" );
        if ( null != c )
        {
            try
        {
                count = Long.parseLong( c.getStringValue() );
            }
        catch ( NumberFormatException e )
        {
        }
        }
        // ids_only and all_sessions are flags: only their presence counts, and any value they
        // carry is ignored.
        boolean ids_only = false;
        KvpNode i = n.getChild( "ids_only" );
        if ( null != i )
        {
            ids_only = true;
        }
        boolean all_sess = false;
        KvpNode a = n.getChild( "all_sessions" );
        if ( null != a )
        {
            all_sess = true;
        }
        ArrayList devlist = new ArrayList();
        // A single null entry makes the loop below run once with no session filter. Without
        // all_sessions, a device with no device_session child gets no device node at all.
        if ( all_sess )
        {
            devlist.add( null );
        }
        else
        {
            n.getChildren( "device_session", devlist );
        }
        for ( Iterator it2 = devlist.iterator(); it2.hasNext(); )
        {
            KvpNode ds = (KvpNode) it2.next();

            KvpNode devNode = new KvpNode();
            devNode.setName( "device" );
            devNode.setAttribute( "id", devid );

            // Do action
            DevDetailActivity inst = new DevDetailActivity( null );
            // A fresh activity is made for every query, so no event, cluster or server filter
            // carries over from a previous device_session.
            inst.setRequest( "Dev" );
            inst.setId( devid );
            // The page must also hold the skipped entries: offset 20 with count 10 asks for 30
            // entries, and the first 20 are then dropped below.
            inst.setPageSize( (int) ( offset + count ) );
            if ( null != ds )
            {
                String evt_id = ds.getAttribute( "id" );
                String clu_id = ds.getAttribute( "cluster_id" );
                String srv_id = ds.getAttribute( "server_id" );
                // The event, cluster and server filter is applied only when all three attributes
                // are present; otherwise the query covers the whole device list.
                if ( null != evt_id &&
                     null != clu_id &&
                     null != srv_id )
                {
                    // The device id is put in front of the event id, so device "D1" with id "42"
                    // gives "D142". This is the reverse of the prefix removal done for session_id
                    // in doGetConnection.
                    evt_id = devid + evt_id;
                    inst.setEventId( evt_id );
                    inst.setClusterId( clu_id );
                    inst.setServerId( srv_id );
                }
            }
            inst.process();

            // Handle errors if any
            HashMap errors = inst.getErrors();
            // A non-null error map replaces the session list for this query with rci_error
            // children.
            if ( null != errors )
                {
                    for ( Iterator it0 = errors.entrySet().iterator(); it0.hasNext(); )
                {
                    Map.Entry en = (Map.Entry) it0.next();
                    addError( devNode, (String) en.getValue() );
                }
                }
            else
            {
            // Collect the connections data
                for ( Iterator it1 = inst.getConnectionsList().listIterator( (int) Math.min( offset, inst.getConnectionsList().size() ) ); it1.hasNext(); )
            {
                // Entries come from index min(offset, size) onward, so an offset past the end
                // gives an empty device node instead of an exception: 25 sessions with offset 30
                // list nothing.
                DevDetailActivity.ConnectionEntry dc =
                            (DevDetailActivity.ConnectionEntry) it1.next();
                KvpNode connNode = new KvpNode();
                connNode.setName( "device_session" );
                connNode.setAttribute( "id", dc.getEvtIdSubs() );
                connNode.setAttribute( "cluster_id", dc.getClusterId() );
                connNode.setAttribute( "server_id", dc.getServerId() );
                // With ids_only, each session node keeps only its three identifying attributes.
                if ( !ids_only )
                {
                    String[][] kvtArray = {
                { "odd",                     dc.getOdd() },
                { "datetime_connect",        dc.getTime() },
                { "datetime_disconnect",     dc.getEndTime() },
                { "duration",                dc.getDuration() },
                { "method",                  dc.getMethod() },
                { "source",                  dc.getSource() },
                { "speed_bps",               dc.getSpeed() },
                { "upload_bytes",            dc.getUpload() },
                { "download_bytes",          dc.getDownload() },
                { "rate_bps",                dc.getRate() },
                { "conn_name",               dc.getClName() },
                { "conn_vers",               dc.getClVers() },
                { "conn_rx",                 dc.getClRx() },
                { "conn_tx",                 dc.getClTx() },
                { "conn_wait",               dc.getClWait() },
                { "prot_name",               dc.getProtName() },
                { "prot_vers",               dc.getProtVers() },
                { "net_addr",                dc.getRemAddr() },
                { "net_type",                dc.getNetwork() },
                { "via",                     dc.getVia() },
                { "error_count",             dc.getErrCount() },
                    };
                    for ( int k = 0; k < kvtArray.length; k++ )
                {
                        KvpNode n0 = new KvpNode();
                        n0.setName( kvtArray[k][0] );
                        n0.setStringValue( kvtArray[k][1] );
                        connNode.addChild( n0 );
                    }
                }
                devNode.addChild( connNode );
            }
            }
            // Each query adds its own device node, so a device with two device_session children
            // appears twice under get_sessions.
            top.addChild( devNode );
        }
    }
    KvpNode result = new KvpNode();
    result.addChild( top );

    cmd.createResult();
    cmd.setResultData( result );
    }


    /**
     * Fetches entries from the registered log archive for each device_session child. The entries
     * are filtered by the evt_id_tag value and by a server id derived from cluster_id and
     * server_id. The output is get_session_logs with device_session nodes that echo those three
     * attributes and hold session_log nodes.
     */
    private void doGetSessionLogs( KvpNode node, RciCommandImpl cmd ) {
    KvpNode top  = new KvpNode();
    top.setName( "get_session_logs" );

    // Extract parameters
    ArrayList nodelist = new ArrayList();
    node.getChildren( "device_session", nodelist );
    for ( Iterator it = nodelist.iterator(); it.hasNext(); )
    {
        KvpNode n = (KvpNode) it.next();
        String tag = n.getAttribute( "evt_id_tag" );
        String clid = n.getAttribute( "cluster_id" );
        String srid = n.getAttribute( "server_id" );
        // A session missing any one of the three attributes is skipped and adds nothing to the
        // output.
        if ( null == tag ||
         null == clid ||
         null == srid )
    {
            continue;
    }
        KvpNode connNode = new KvpNode();
        connNode.setName( "device_session" );
        connNode.setAttribute( "evt_id_tag", tag );
        connNode.setAttribute( "cluster_id", clid );
        connNode.setAttribute( "server_id", srid );

        // The offset entries are skipped and at most count are returned after them; bad numbers
        // fall back to 0 and 100, and a negative offset counts as 0.
        long offset = 0;
        KvpNode o = n.getChild( "offset" );
        if ( null != o )
    {
            try
        {
                offset = Math.max( 0, Long.parseLong( o.getStringValue() ) );
            }
        catch ( NumberFormatException e )
        {
        }
        }
        long count = 100;
        KvpNode c = n.getChild( "count" );
        if ( null != c )
        {
            try
        {
                count = Long.parseLong( c.getStringValue() );
            }
        catch ( NumberFormatException e )
        {
        }
        }
        // As in get_sessions, only the presence of ids_only and all_logs counts.
        boolean ids_only = false;
        KvpNode i = n.getChild( "ids_only" );
        if ( null != i )
    {
            ids_only = true;
    }
        boolean all_logs = false;
        KvpNode a = n.getChild( "all_logs" );
        if ( null != a )
        {
            all_logs = true;
        }

    // Do action

        // Get an access on the log archive persistence layer.
        LogArchiveBean logArchive = null;
    if ( null == logArchive )
    {
        // Scans the log destinations in the order they are returned and uses the first LogArchive
        // found. With none, a minor entry under the config keyword is logged and logArchive stays
        // null.
        Iterator it1 = Log.getInstance().getLogDestinations();
        LogArchive tmp = null;
            while ( it1.hasNext() )
            {
                LogDestination logDest = (LogDestination) it1.next();
                if ( logDest instanceof LogArchive )
                {
                    tmp = (LogArchive) logDest;
                    break;
                }
            }
        if ( null == tmp )
        {
                Log.log( this,
                     "RCIv2ReportMgrServer: No LogArchive is registered as a LogDestination",
                         Log.SEV_MINOR, Log.KYW_CONFIG );
        }
        else
        {
                logArchive = new LogArchiveBean( tmp );
        }
    }

    // Get the filter object
    LogFilterBean filter = null;
        if ( null == filter )
        {
            filter = new LogFilterBean();
        }

    // Get the log list instance
        LogListBean list = null;
    if ( list == null )
    {
        // The list is bound to the archive and to this one filter object, which is then changed in
        // place for every query of this session.
        list = new LogListBean( logArchive.getLogArchive(), filter );
    }

        int [] id = new int[1];
        // ViewLogAction.getServerID combines the cluster and server attributes into one int, and
        // the filter takes it as a one-element array.
        id[0] = ViewLogAction.getServerID( clid, srid );

        // Collect the session logs of the connection
        ArrayList sublist = new ArrayList();
        // With all_logs, one query runs with no session_log id. Otherwise one query runs per
        // session_log child, and a child without an id is queried by tag and server alone.
        if ( all_logs )
        {
            sublist.add( null );
        }
        else
        {
            n.getChildren( "session_log", sublist );
        }
        for ( Iterator it2 = sublist.iterator(); it2.hasNext(); )
        {
            KvpNode s = (KvpNode) it2.next();

        // Both are reset first, so an id set for a previous session_log does not narrow this
        // query.
        list.reset();
        filter.reset();
        filter.setServerDispI( id );
        filter.setTag( tag );
            if ( null != s )
            {
                String sl_id = s.getAttribute( "id" );
                if ( null != sl_id )
                {
                    filter.setId( sl_id );
                }
            }
        int newpsize = (int) ( offset + count );
        // At most offset plus count entries are fetched for each query.
        filter.setMaxNb( newpsize );
        list.setPopupMode( "y" );
        list.setFilter( filter );
        list.preparePage();

        // Handle errors if any
        HashMap errors = list.getErrors();
        // Errors are added to the session node but, unlike in the other handlers, they do not stop
        // the item collection below.
        if ( null != errors )
        {
                for ( Iterator it0 = errors.entrySet().iterator(); it0.hasNext(); )
        {
            Map.Entry en = (Map.Entry) it0.next();
            addError( connNode, (String) en.getValue() );
                }
        }
        ArrayList logitems = (ArrayList) list.getLogItems();
        // An empty result leaves the session node with no session_log children.
        if ( 0 == logitems.size() )
        {
        String errmsg = "Unable to find Log record for tag = " + tag;
        }
    else
        {
            // Create the log items for each returned item
            for ( Iterator it1 = logitems.listIterator( (int) Math.min( offset, logitems.size() ) ); it1.hasNext(); )
            {
                // Items before the offset are skipped: with maxNb 30 and offset 20, at most 10
                // items remain.
                LogEntry entry = (LogEntry) it1.next();
                LogEntryBean logentry = new LogEntryBean( entry );
                if ( null != logentry )
            {
                    // Add this log item to the device session entry
                    KvpNode logNode = new KvpNode();
                    logNode.setName( "session_log" );
                    // The id is turned into text by string concatenation.
                    logNode.setAttribute( "id", "" + logentry.getId() );
                    // With ids_only, each log node carries only its id attribute.
                    if ( !ids_only )
                    {
                        String[][] kvtArray = {
                            { "name",              logentry.getName() },
                            { "odd",               logentry.getOdd() },
                            { "msg_tips",          logentry.getMsgTips() },
                            { "message",           logentry.getMsgHtml() },
                            { "msg_trunc",         logentry.getMsgTrunc() },
                            { "tag_trunc",         logentry.getTagTrunc() },
                            { "severity",          logentry.getSeverityDisp() },
                            { "severity_img",      logentry.getSeverityImg() },
                            { "caller_name",       logentry.getCallerNameTrunc() },
                            { "caller_instance",   "TODO" },
                            { "caller_string",     "TODO" },
                            { "thread",            logentry.getThreadTrunc() },
                            { "time_disp_short",   logentry.getTimeDispShort() },
                            { "datetime",          logentry.getTimeDisp() },
                            { "keywords",          logentry.getKeywordsDisp() },
                            { "keywords_trunc",    logentry.getKeywordsTrunc() },
                            { "cluster_id_trunc",  logentry.getClusterIdTrunc() },
                            { "server_id_trunc",   logentry.getServerIdTrunc() }
                        };
                        for ( int k = 0; k < kvtArray.length; k++ )
                        {
                        KvpNode n0 = new KvpNode();
                        n0.setName( kvtArray[k][0] );
                        n0.setStringValue( kvtArray[k][1] );
                        logNode.addChild( n0 );
                    }
                    }
                    connNode.addChild( logNode );
                }
            }
        }
            top.addChild( connNode );
        }
    }
    KvpNode result = new KvpNode();
    result.addChild( top );

    cmd.createResult();
    cmd.setResultData( result );
    }
}
