/*
 * Runs the persistence layer against a live PostgreSQL database. The class setup turns on the
 * database flag property and loads the schema script one statement at a time, and the class
 * teardown clears the flag again. The tests cover properties stored through PropertiesManager and
 * Table2, schema version and duplicate-key rules, replacement of closed pooled connections, a bean
 * round trip through the persistency manager, and the DBLogDestination archive with its filtering,
 * paging and trimming. Names get a System.nanoTime suffix so they differ on each run, and rows are
 * deleted in finally blocks so a failed assertion leaves none behind.
 */
package net.syralia.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import net.syralia.util.PropertiesManager;
import net.syralia.util.log.DBLogDestination;
import net.syralia.util.log.Log;
import net.syralia.util.log.LogArchiveFilter;
import net.syralia.util.log.LogEntry;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The persistence layer on the PostgreSQL of this machine: DB type 2 with the settings of the
 * module pom (dms/dms@localhost:5432/dmstest), the tables of home/db/util-postgres.sql.
 */
public class PostgresTest {

    /** A persistent class: its elements are reached through the accessors. */
    public static class Device {
        /**
         * Each field matches one PersistentElementInt of the same name in
         * persistencyManagerStoresAndReadsAnObject. Besides the identifier name, the fields cover
         * an int, a Date, a Blob and a long whose test value of 5000000000 is beyond int range.
         */
        private String name;
        private int port;
        private Date seen;
        private Blob data;
        private long total;
        public Device() { }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getPort() { return port; }
        public void setPort(int port) { this.port = port; }
        public Date getSeen() { return seen; }
        public void setSeen(Date seen) { this.seen = seen; }
        public Blob getData() { return data; }
        public void setData(Blob data) { this.data = data; }
        public long getTotal() { return total; }
        public void setTotal(long total) { this.total = total; }
    }

    @BeforeClass
    public static void schema() throws Exception {
        // The flag is set before the first DB is made, so every DB in this class works against the
        // database.
        System.setProperty(DB.HAS_DATABASE_PROP, "true");
        // The script path is relative to the working directory, so the module directory must sit
        // beside home.
        String script = new String(Files.readAllBytes(new File("../home/db/util-postgres.sql").toPath()));
        DB db = new DB();
        try {
            // (?m) makes ^ and $ match at each line, which blanks every line starting with --. The
            // split on ; then gives the statements, so the script may use semicolons only to end
            // statements.
            for (String sql : script.replaceAll("(?m)^--.*$", "").split(";")) {
                if (sql.trim().length() > 0) db.executeUpdate(sql);
            }
        } finally {
            // Closing in finally ends the connection even when a statement of the script fails.
            db.close();
        }
    }

    @AfterClass
    public static void noDatabase() {
        // Clearing the flag keeps it from reaching other test classes run later in the same JVM.
        System.clearProperty(DB.HAS_DATABASE_PROP);
    }

    @Test
    public void databasePropertiesAreStoredAndUpdated() throws Exception {
        assertTrue(new DB().ok());
        PropertiesManager pm = PropertiesManager.getInstance();
        pm.setDB();
        String name = "test.util.prop" + System.nanoTime();
        Property prop = new Property(name, "Test", "a database property", 1, 2, "one", "zero", false);
        try {
            pm.addProperty(prop);
            // The value read back is the sixth constructor argument, "one", not the seventh,
            // "zero".
            assertEquals("one", pm.getPropertyFromDB(name));
            pm.setPropertyInDB(name, "two");
            assertEquals("two", pm.getPropertyFromDB(name));
            // getProperty reads the database for a name the system properties lack
            System.clearProperty(name);
            assertEquals("two", pm.getProperty(name));
        } finally {
            // The delete runs in finally, so a failed assertion leaves no property row behind.
            new Table2(new DB(), new PropertyDB()).delete(prop);
            // Cleared again so the name stays out of the system properties however the try block
            // ended.
            System.clearProperty(name);
        }
    }

    @Test
    public void schemaVersionAndKeyRules() throws Exception {
        // Version holds 1.0: the major must be equal, the minor at most the stored one
        DB db = new DB();
        assertTrue(db.checkDB(1, 0));
        assertFalse(db.checkDB(1, 1));
        assertFalse(db.checkDB(2, 0));
        assertFalse(db.checkDB(0, 0));

        // a second add of the same key fails, unless updating is allowed
        Table2 t = new Table2(db, new PropertyDB());
        String name = "test.util.key" + System.nanoTime();
        try {
            assertTrue(t.add(new Property(name, "", "", 1, 2, "a", "", false), false));
            assertFalse(t.add(new Property(name, "", "", 1, 2, "b", "", false), false));
            assertEquals("a", ((Property) t.get(name)).getPropValue());
            // With updating allowed the whole row is replaced: the value becomes c, and the
            // restart flag, the last constructor argument, becomes true.
            assertTrue(t.add(new Property(name, "", "", 1, 2, "c", "", true), true));
            Property p = (Property) t.get(name);
            assertEquals("c", p.getPropValue());
            assertTrue(p.getRestart());
            // a select's rows can be read before the caller releases the connection
            TableSQLObj where = t.getTableSQLObj();
            where.setWhere("WHERE name = ?", new Object[] { name });
            // The selected column comes first, so the value is read with getString(1).
            ResultSet rows = t.getSelect("SELECT propValue", where);
            assertTrue(rows.next());
            assertEquals("c", rows.getString(1));
            // The connection is released only after the rows have been read.
            db.relConnection();
        } finally {
            // This Property differs from the stored row in every field but the name ("" and false
            // against "c" and true), so the cleanup works only if delete goes by name.
            t.delete(new Property(name, "", "", 1, 2, "", "", false));
        }
    }

    @Test
    public void aClosedPooledConnectionIsReplaced() throws Exception {
        DB db = new DB();
        // One query and release leave at least one idle connection in the pool.
        db.executeQuery("SELECT 1").close();
        db.relConnection();
        int total = DB.getTotalConnections();
        // toArray takes a snapshot, so closing connections does not disturb iteration over the
        // pool's own list.
        for (Object c : DB.getPooledConnectionList().toArray()) ((java.sql.Connection) c).close();
        ResultSet rows = new DB().executeQuery("SELECT 2");
        assertTrue(rows.next());
        assertEquals(2, rows.getInt(1));
        // An equal total shows that the closed connection was swapped for a new one, not added
        // beside it.
        assertEquals(total, DB.getTotalConnections());
    }

    @Test
    public void persistencyManagerStoresAndReadsAnObject() throws Exception {
        // The factory is initialized before getInstance is asked for a manager.
        PersistencyManagerFactory.initialize(new DB(), null);
        PersistencyManagerInt pm = PersistencyManagerFactory.getInstance().getPM(new DB());
        ArrayList elements = new ArrayList();
        // IDENTIFIER marks name as the key that getInstance later looks up, here "dev-1".
        elements.add(new PersistentElementInt("name", PersistentElementInt.IDENTIFIER, null));
        elements.add(new PersistentElementInt("port", PersistentElementInt.SIMPLE, null));
        elements.add(new PersistentElementInt("seen", PersistentElementInt.SIMPLE, null));
        elements.add(new PersistentElementInt("data", PersistentElementInt.SIMPLE, null));
        elements.add(new PersistentElementInt("total", PersistentElementInt.SIMPLE, null));
        assertTrue(pm.addPersistentClass(new PersistentClassInt(Device.class, null, elements, 1, 1)));
        try {
            Device d = new Device();
            d.setName("dev-1");
            d.setPort(8080);
            // A fixed millisecond value lets the read-back time be compared exactly.
            d.setSeen(new Date(1200000000000L));
            d.setData(new ByteArrayBlob(new byte[] {1, 2, 3}));
            // 5000000000 is more than 2147483647, so the stored value survives only if the column
            // holds a long.
            d.setTotal(5000000000L);
            pm.addInstance(d);

            Device r = (Device) pm.getInstance(Device.class, true, "dev-1");
            assertEquals("dev-1", r.getName());
            assertEquals(8080, r.getPort());
            assertEquals(1200000000000L, r.getSeen().getTime());
            assertEquals(3, r.getData().length());
            // Blob positions count from 1, so getBytes(1, 1) returns the first byte, which is 1.
            assertEquals(1, r.getData().getBytes(1, 1)[0]);
            assertEquals(5000000000L, r.getTotal());

            // the identifier is unique; an unknown one reads as null
            try {
                pm.addInstance(d);
                fail("second instance with the same identifier");
            } catch (SQLException expected) {
            }
            assertNull(pm.getInstance(Device.class, true, "dev-2"));
            // a class must be made persistent first
            try {
                pm.addInstance("not persistent");
                fail("instance of a class that is not persistent");
            } catch (IllegalArgumentException expected) {
            }
        } finally {
            // Runs even when an assertion fails, so Device stays registered only for the length of
            // this test.
            pm.removePersistentClass(Device.class);
        }
    }

    /**
     * Filters by message only. The trim test shows that a filter on the token also matches
     * messages that start with it, such as "trim… 1".
     */
    private static ArrayList entries(DBLogDestination archive, String token) {
        LogArchiveFilter f = new LogArchiveFilter();
        f.setMsg(token);
        return archive.getEntries(f);
    }

    @Test
    public void logDatabaseDestinationArchivesEntries() throws Exception {
        DBLogDestination archive = new DBLogDestination();
        // The archive is emptied first, so the counts below are this test's entries alone.
        assertTrue(archive.clear());
        String token = "dbdest" + System.nanoTime();
        StringBuffer longMsg = new StringBuffer(token);
        // The loop appends " 0 1 2 …" until the message is at least 9000 characters long.
        for (int i = 0; longMsg.length() < 9000; i++) longMsg.append(' ').append(i);
        Log.getInstance().addLogDestination("db", null, archive);
        try {
            Log.log(this, token + " started", Log.SEV_INFO, Log.KYW_CORE);
            Log.log(this, longMsg.toString(), Log.SEV_MAJOR, Log.KYW_DATABASE);
        } finally {
            // The destination is removed in finally, so later log calls do not reach the archive.
            Log.getInstance().removeLogDestination("db");
        }

        ArrayList list = archive.getEntries(new LogArchiveFilter());   // newest first
        // There are three rows: the start message, plus the long message split in two.
        assertEquals(3, list.size());
        // The newest entry comes first, so index 2 holds the oldest, the start message.
        LogEntry first = (LogEntry) list.get(2);
        assertEquals(token + " started", first.getMsg());
        assertEquals(Log.SEV_INFO, first.getSeverity());
        assertEquals(getClass().getName(), first.getCallerName());
        // the long message goes on in a second entry, with nothing lost between them
        String part1 = (String) ((LogEntry) list.get(1)).getMsg();
        String part2 = (String) ((LogEntry) list.get(0)).getMsg();
        assertTrue(part1.endsWith(" [continued]"));
        assertTrue(part2.startsWith("[from previous] "));
        // " [continued]" is 12 characters and "[from previous] " is 16, so dropping both and
        // joining the two parts must give back the whole message.
        assertEquals(longMsg.toString(), part1.substring(0, part1.length() - 12) + part2.substring(16));
        assertTrue(archive.getClassNames().contains(getClass().getName()));
    }

    @Test
    public void logArchiveFiltersPagesAndTrims() throws Exception {
        DBLogDestination archive = new DBLogDestination();
        assertTrue(archive.clear());
        String token = "trim" + System.nanoTime();
        Log.getInstance().addLogDestination("db", null, archive);
        try {
            Log.log(this, token + " 1", Log.SEV_DEBUG, Log.KYW_CORE);
            Log.log(this, token + " 2", Log.SEV_MINOR, Log.KYW_CORE | Log.KYW_ERROR);
            Log.log(this, token + " 3", Log.SEV_MAJOR, Log.KYW_DEVICE);
        } finally {
            Log.getInstance().removeLogDestination("db");
        }

        LogArchiveFilter f = new LogArchiveFilter();
        f.setMsg(token);
        // Severity works as a bit mask: MINOR or MAJOR selects entries 2 and 3.
        f.setSeverity(Log.SEV_MINOR | Log.SEV_MAJOR);
        assertEquals(2, archive.getEntries(f).size());
        // Severity 0 turns that filter off. Entries 1 and 2 then match, since each shares KYW_CORE
        // with the keyword filter.
        f.setSeverity(0);
        f.setKeywords(Log.KYW_CORE);
        assertEquals(2, archive.getEntries(f).size());
        // All the must-have bits are required, and only entry 2 carries both CORE and ERROR.
        f.setMustKeywords(Log.KYW_CORE | Log.KYW_ERROR);
        assertEquals(1, archive.getEntries(f).size());
        // an entry with more keywords than the must-have ones is listed too
        f.setMustKeywords(Log.KYW_CORE);
        assertEquals(2, archive.getEntries(f).size());

        // pages of two, newest first, going on after the last entry shown
        f = new LogArchiveFilter();
        f.setMsg(token);
        // Two per page, newest first, gives entries 3 and 2, so index 1 is entry 2.
        f.setMaxNb(2);
        ArrayList page = archive.getEntries(f);
        assertEquals(token + " 2", ((LogEntry) page.get(1)).getMsg());
        LogEntry last = (LogEntry) page.get(1);
        // The name and time of the last entry shown mark where the next page starts, which leaves
        // only entry 1.
        f.setLastShown(last.getName(), last.getTime());
        page = archive.getEntries(f);
        assertEquals(1, page.size());
        assertEquals(token + " 1", ((LogEntry) page.get(0)).getMsg());

        // trimming takes the oldest first
        assertEquals(1, archive.trim(1));
        assertEquals(2, entries(archive, token).size());
        assertEquals(2, archive.trim(new Date(System.currentTimeMillis() + 60000)));
        assertEquals(0, entries(archive, token).size());
    }
}
