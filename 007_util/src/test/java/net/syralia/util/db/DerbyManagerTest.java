/*
 * Builds a temporary home folder holding a copy of the database script, points the home system
 * property and the static DB fields at an embedded Derby database named dms, then starts and
 * initializes the DerbyManager singleton once for the whole class. The first test reads back rows
 * the script creates, checks the script log for errors and checks that a backup writes its files.
 * The second inserts a marker row, backs up, shuts the database down and deletes its folder, then
 * expects initialize to bring the row back. Both tests share the one database and the static state
 * set in createDatabase.
 */
package net.syralia.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DerbyManager creates the embedded database from ${embrace.application.home}/db/initDBderbyDMS.sql
 * (the script of home/db), backs it up under db/derby/backup, and brings a lost database back
 * from that backup.
 */
public class DerbyManagerTest {

    /**
     * A class rule wraps the BeforeClass and AfterClass methods, so the folder outlives both tests
     * and is deleted only after stopDerby has shut Derby down.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File home;
    private static boolean created;

    @BeforeClass
    public static void createDatabase() throws Exception {
        home = tmp.newFolder("home");
        new File(home, "db").mkdirs();
        // The relative path resolves against the working directory, so the test must run from the
        // module folder for ../home to reach the shared home folder.
        Files.copy(new File("../home/db/initDBderbyDMS.sql").toPath(),
                   new File(home, "db/initDBderbyDMS.sql").toPath());
        System.setProperty("embrace.application.home", home.getPath());
        DB.DB_NAME = "dms";
        DB.JDBC4_PATH = "jdbc:derby:";
        DerbyManager dm = DerbyManager.getInstance();
        assertTrue(dm.start());
        created = dm.initialize();
    }

    @AfterClass
    public static void stopDerby() {
        try {
            // Shutting down the whole Derby system always ends in an SQLException, so catching it
            // is the normal path.
            DriverManager.getConnection("jdbc:derby:;shutdown=true");
        } catch (SQLException expected) {
        }
        // Clearing the property keeps later tests in the same JVM from seeing a home folder that
        // the rule is about to delete.
        System.clearProperty("embrace.application.home");
    }

    /**
     * Shutting down one database closes its files so its folder can be deleted, while the Derby
     * engine keeps running for the next initialize.
     */
    private static void shutdown(String db) {
        try {
            DriverManager.getConnection("jdbc:derby:" + db + ";shutdown=true");
        } catch (SQLException expected) {   // 08006: the database is shut down
        }
    }

    /**
     * Children go first because File.delete fails on a non-empty directory; listFiles gives null
     * for a plain file, which ends the recursion.
     */
    private static void delete(File f) {
        File[] files = f.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) delete(files[i]);
        }
        f.delete();
    }

    @Test
    public void createsTheDatabaseFromItsScriptAndBacksItUp() throws Exception {
        assertTrue(created);
        Connection c = DriverManager.getConnection("jdbc:derby:dms");
        try {
            ResultSet rs = c.createStatement().executeQuery("SELECT major, minor FROM Version");
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
            assertEquals(0, rs.getInt(2));
            rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM PersistentClasses WHERE rtype = 4");
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
            // the DROP lines at the top of the script are not run on a new database
            String log = new String(Files.readAllBytes(new File(home, "derby/initSql.log").toPath()));
            assertFalse(log, log.contains("ERROR"));
        } finally {
            c.close();
        }
        assertTrue(DerbyManager.getInstance().backup());
        // The backup goes under home/db/derby/backup/dms, while the live database is
        // home/derby/dms, so deleting the live folder leaves the backup intact.
        assertTrue(new File(home, "db/derby/backup/dms/service.properties").isFile());
    }

    @Test
    public void aLostDatabaseIsRestoredFromTheBackup() throws Exception {
        Connection c = DriverManager.getConnection("jdbc:derby:dms");
        Statement s = c.createStatement();
        // The row is inserted before the backup, so only the backup holds it once the live folder
        // is gone.
        s.executeUpdate("INSERT INTO Property (name, propValue) VALUES ('restore.test', 'kept')");
        c.close();
        assertTrue(DerbyManager.getInstance().backup());
        shutdown("dms");
        delete(new File(home, "derby/dms"));

        // The database folder is missing here, so finding the marker row afterwards shows
        // initialize restored the backup.
        assertTrue(DerbyManager.getInstance().initialize());
        c = DriverManager.getConnection("jdbc:derby:dms");
        try {
            ResultSet rs = c.createStatement().executeQuery("SELECT propValue FROM Property WHERE name = 'restore.test'");
            assertTrue(rs.next());
            assertEquals("kept", rs.getString(1));
        } finally {
            c.close();
        }
    }
}
