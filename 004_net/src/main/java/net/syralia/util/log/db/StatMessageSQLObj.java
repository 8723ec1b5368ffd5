/*
 * Builds the WHERE and ORDER BY tail of a query over StatMessage rows from optional filters held
 * in fields. Callers set filters through the setters, then call toString for the SQL text. If
 * isPreparedStatement is true, that text holds ? placeholders, and setPsValues must bind them on
 * the statement prepared from it. String filters are written in as quoted literals with their
 * quotes doubled by escapeSql, while the two time bounds go through placeholders. setLastItem
 * supports paging: the ID of the last row seen bounds the next page in the current sort direction.
 */
package net.syralia.util.log.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ListSQLObj;
import net.syralia.util.db.ServerIdentification;
import net.syralia.util.db.WhereSQLAbs;
import net.syralia.util.log.StatMessage;

/**
 * Each filter is applied only when its field is set. The order and skipOrder flags read by
 * toString are not declared here, so they come from WhereSQLAbs.
 */
public class StatMessageSQLObj extends WhereSQLAbs
        implements ListSQLObj
{
    protected StatMessage lastItem;

    public void setMaxId(int maxId)
    {
        this.maxId = maxId;
    }

    public void setDevId(String devId)
    {
        this.devId = devId;
    }

    public void setServerId(String serverId)
    {
        this.serverId = serverId;
    }

    public void setClusterId(String clusterId)
    {
        this.clusterId = clusterId;
    }

    public void setLastDevId(String lastDevId)
    {
        this.lastDevId = lastDevId;
    }

    public void setEventId(String eventId)
    {
        this.eventId = eventId;
    }

    public void setLastTime(Date lastTime)
    {
        this.lastTime = lastTime;
    }

    /**
     * Stores the value in firstTime, which toString turns into the exclusive lower time bound
     * "time > ?".
     */
    public void setSkipTime(Date firstTime)
    {
        this.firstTime = firstTime;
    }

    /**
     * A value of 0 or more filters on that one type, and toString then ignores whatever was given
     * to setTypes.
     */
    public void setType(int t)
    {
        type = t;
    }

    public void setTypes(int[] t)
    {
        types = t;
    }

    public void setClassFactory(String cf)
    {
        classFactory = cf;
    }

    public void setServers(ArrayList srvrs)
    {
        servers = srvrs;
    }

    /**
     * Only the two time bounds emit ? placeholders, so if either is set the text from toString
     * needs a PreparedStatement and a call to setPsValues.
     */
    public boolean isPreparedStatement()
    {
        return (lastTime != null) || (firstTime != null);
    }

    public String toString()
    {
        String where = "";
        String orderS = "";

        // A non-null lastDevId, even an empty one, switches sorting from ID to valueStr.
        if (lastDevId == null) {
            if (order) {
                orderS =
                    " ORDER BY ID ASC ";
            } else {
                orderS =
                    " ORDER BY ID DESC ";
            }
        } else {
            if (order) {
                orderS =
                    " ORDER BY valueStr ASC ";
            } else {
                orderS =
                    " ORDER BY valueStr DESC ";
            }
        }

        // Ascending order keeps IDs after the last item and descending order keeps IDs before it,
        // so the last item itself is not returned again.
        if (lastItem != null) {
            if (order) {
                where = appendWhere(where, " ID > " + lastItem.getId());
            } else {
                where = appendWhere(where, " ID < " + lastItem.getId());
            }
        }


        // maxId is the far bound in the sort direction: with ascending order and maxId 500, only
        // IDs up to 500 are kept. A value of 0 or less adds nothing.
        if (maxId > 0) {
            if (order) {
                where = appendWhere(where, " ID <= " + maxId);
            } else {
                where = appendWhere(where, " ID >= " + maxId);
            }
        }

        if (devId != null && !devId.equals("")) {
            where = appendWhere(where,
                new StringBuffer(" valueStr = '").append(escapeSql(devId)).append("' ").toString());
        }

        if (clusterId != null) {
            // an empty cluster id is matched as NULL on database type 3
            if (clusterId.equals("") && DB.dbMgrType == DB.ORACLE) {
                where = appendWhere(where, " clusterId is NULL");
            } else {
                where = appendWhere(where,
                    new StringBuffer(" clusterId = '")
                        .append(escapeSql(clusterId))
                        .append("' ").toString());
            }
        }

        if (serverId != null && !serverId.equals("")) {
            where = appendWhere(where,
                new StringBuffer(" serverId = '").append(escapeSql(serverId)).append("' ").toString());
        }

        if (lastDevId != null && !lastDevId.equals("")) {
            where = appendWhere(where,
                new StringBuffer(" valueStr > '")
                    .append(escapeSql(lastDevId))
                    .append("' ").toString());
        }

        if (eventId != null && !eventId.equals("")) {
            where = appendWhere(where,
                new StringBuffer(" evtId = '").append(escapeSql(eventId)).append("' ").toString());
        }

        // This placeholder must come before the one for firstTime, since setPsValues binds
        // lastTime first and firstTime after it.
        if (lastTime != null) {
            where = appendWhere(where, " time <= ? ");
        }

        if (firstTime != null) {
            where = appendWhere(where, " time > ? ");
        }

        // type takes precedence over types. For types {1, 4} the loop builds "( type = 1 OR  type
        // = 4)", and the parentheses keep the OR group inside the surrounding AND chain.
        if (type >= 0) {
            where = appendWhere(where,
                new StringBuffer(" type = ").append(type).append(" ").toString());
        } else if (types != null && types.length > 0) {
            String select = "";
            for (int i = 0; i < types.length; i++) {
                if (!select.equals("")) {
                    select += " OR ";
                }
                select += (" type = " + types[i]);
            }
            where = appendWhere(where, new StringBuffer("(").append(select).append(")").toString());
        }

        // Keeps rows whose event ID appears on any StatMessage row with the given classFactory,
        // including rows that do not carry that classFactory themselves.
        if (classFactory != null && !classFactory.equals("")) {
            where = appendWhere(where,
                new StringBuffer(" evtId IN " +
                      "(SELECT DISTINCT evtId FROM StatMessage " +
                      "WHERE classFactory = '")
                    .append(escapeSql(classFactory))
                    .append("')").toString());
        }

        // Each server becomes "(clusterId clause AND serverId = '...')", and the pairs are joined
        // with OR, so a row matches if it belongs to any listed cluster and server pair.
        if (servers != null) {
            String select = "";
            for (int i = 0; i < servers.size(); i++) {
                if (!select.equals("")) {
                    select += " OR ";
                }
                ServerIdentification si = (ServerIdentification)servers.get(i);
                String clusterClause = null;

                // Applies the same empty-cluster rule as the clusterId filter above, here to each
                // ServerIdentification.
                if (si.getClusterId().equals("") &&
                        DB.dbMgrType == DB.ORACLE) {
                    clusterClause = "clusterId is NULL";
                } else {
                    clusterClause = new StringBuffer("clusterId = '")
                        .append(escapeSql(si.getClusterId()))
                        .append("'").toString();
                }
                select += new StringBuffer("(")
                    .append(clusterClause)
                    .append(" AND serverId = '")
                    .append(escapeSql(si.getServerId()))
                    .append("')").toString();
            }
            where = appendWhere(where,
                new StringBuffer("(").append(select).append(")").toString());
        }

        // When skipOrder is set, the returned text ends after the filter clauses.
        if (!skipOrder)
            where += orderS;
        return where;
    }

    /**
     * Binds values in the order toString emitted the placeholders, lastTime then firstTime. With
     * only firstTime set, it goes to index 1.
     */
    public void setPsValues(PreparedStatement ps) throws SQLException
    {
        int i = 1;
        if (lastTime != null) {
            Timestamp ts = new Timestamp(lastTime.getTime());
            ps.setTimestamp(i++, ts);
        }
        if (firstTime != null) {
            Timestamp ts = new Timestamp(firstTime.getTime());
            ps.setTimestamp(i++, ts);
        }
    }

    /**
     * Returns lastTime's text, or an empty string when it is unset.
     */
    public String showValues()
    {
        String result = "";
        if (lastTime != null)
            result += lastTime.toString();
        return result;
    }

    public void setLastItem(net.syralia.util.db.IdbObj last)
    {
        // The argument must be a StatMessage or the cast throws ClassCastException; passing null
        // turns off the ID paging bound.
        this.lastItem = (StatMessage) last;
    }

    public net.syralia.util.db.IdbObj getLastItem()
    {
        return lastItem;
    }

    /**
     * Sorting is fixed inside toString, so the sort key methods do nothing and getSortKey always
     * returns 0.
     */
    public void setSortKey(int key)
    {
    }

    public int getSortKey()
    {
        return 0;
    }

    public void setSortKeyDefault()
    {
    }

    /**
     * The first clause gets the WHERE keyword and later ones are joined with AND. appendWhere("",
     * "a") gives " WHERE a", and then adding "b" gives " WHERE a AND b".
     */
    private String appendWhere(String where, String clause)
    {
        String ret = "";
        if (where.equals("")) {
            ret = " WHERE ";
        } else {
            ret = where + " AND ";
        }
        ret += clause;
        return ret;
    }

    // doubles single quotes so a value can't end its SQL string literal
    private static String escapeSql(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    public String getDevId()
    {
        return devId;
    }

    public String getEventId()
    {
        return eventId;
    }

    public ArrayList getServers()
    {
        return servers;
    }

    public int getType()
    {
        return type;
    }

    /**
     * 0 means no ID bound, because toString only applies values above 0.
     */
    protected int maxId = 0;
    protected String devId = null;
    protected String serverId = null;
    protected String clusterId = null;
    protected String lastDevId = null;
    protected String eventId = null;
    protected java.util.Date lastTime = null;
    protected java.util.Date firstTime = null;
    /**
     * -1 means no single-type filter, in which case toString checks types instead.
     */
    protected int type = -1;
    protected int[] types = null;
    protected String classFactory = null;
    protected ArrayList servers = null;
}
