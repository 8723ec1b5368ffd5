/*
 * Builds a home folder holding prop/server.properties with an old password and points the
 * application home property at it. It then runs ChangeDBPasswd.main with a new password and
 * decrypts the stored value with EncryptPasswd to see the password come back.
 */
package net.syralia.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import net.syralia.util.security.EncryptPasswd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ChangeDBPasswd's main writes the encrypted password as server.dbmgr.password into
 * ${embrace.application.home}/prop/server.properties, in the form DB decrypts.
 */
public class ChangeDBPasswdTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesTheEncryptedPassword() throws Exception {
        File home = tmp.newFolder("home");
        // The path matches the one main builds from the home property: prop/server.properties
        // below it.
        File props = new File(new File(home, "prop"), "server.properties");
        props.getParentFile().mkdirs();
        Files.write(props.toPath(),
            "# server settings\nserver.dbmgr.db=dms\nserver.dbmgr.password=old\n".getBytes());

        PrintStream out = System.out;
        InputStream in = System.in;
        // System properties, System.out and System.in are shared by the whole process, so the
        // finally puts each back for the tests that run afterwards.
        System.setProperty("embrace.application.home", home.getPath());
        System.setOut(new PrintStream(new ByteArrayOutputStream(), true));
        System.setIn(new ByteArrayInputStream("\n".getBytes()));   // "Hit enter to terminate."
        try {
            ChangeDBPasswd.main(new String[] {"s3cret"});
        } finally {
            System.setOut(out);
            System.setIn(in);
            System.clearProperty("embrace.application.home");
        }

        Properties p = new Properties();
        FileInputStream fin = new FileInputStream(props);
        p.load(fin);
        fin.close();
        assertEquals("s3cret", EncryptPasswd.decrypt(p.getProperty("server.dbmgr.password")));
        // The other setting, server.dbmgr.db, must survive the rewrite unchanged.
        assertEquals("dms", p.getProperty("server.dbmgr.db"));
    }
}
