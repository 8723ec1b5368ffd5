package net.syralia.stubs.server.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Set;

import com.pelviza.ddnsclient.DDNSClient;
import com.pelviza.ddnsclient.DDNSManager;

import net.syralia.stubs.device.Device;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xbill.DNS.Rcode;

/**
 * Dynamic DNS of the device-management plug-in against a DNS listener on this machine: the host
 * name of a device is bound to its address when it connects and deleted when it is lost.
 */
public class DdnsJobTest
{
    private static final String C = "00000000-00000000-00409DFF-FF00DD01";
    private static final String NAME = "dev-c.ddns.test.";
    private static DmsServer server;
    private static DnsListener dns;

    @BeforeClass
    public static void start() throws Exception
    {
        server = DmsServer.get();
        dns = new DnsListener();
        System.setProperty("ddns.host.ipaddr", "127.0.0.1");
        System.setProperty("ddns.host.port", String.valueOf(dns.getPort()));
        System.setProperty("ddns.suffix", "ddns.test");
        server.delete(C);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        server.delete(C);
        dns.close();
        System.clearProperty("ddns.host.ipaddr");
    }

    private static void await(Set<String> addresses) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while (!dns.get(NAME).equals(addresses) && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertEquals(dns.records.toString(), addresses, dns.get(NAME));
    }

    // Job 5: connect supersedes the host name with the device's address, loss deletes it, and
    // with ddns.remove.on.disconnect off it stays.
    @Test
    public void hostNameFollowsTheConnection() throws Exception
    {
        server.create(C, "<property class=\"server\" name=\"hostName\"><string>dev-c</string></property>");
        Device d = server.device(C);
        assertTrue(d.await("connected", 10000));
        await(Collections.singleton("127.0.0.1"));
        assertEquals("ddns.test.", dns.zone);
        d.stop();
        await(Collections.<String>emptySet());

        System.setProperty("ddns.remove.on.disconnect", "false");
        try
        {
            d = server.device(C);
            assertTrue(d.await("connected", 10000));
            await(Collections.singleton("127.0.0.1"));
            d.stop();
            Thread.sleep(500);
            assertEquals(Collections.singleton("127.0.0.1"), dns.get(NAME));
        }
        finally
        {
            System.clearProperty("ddns.remove.on.disconnect");
        }
    }

    @Test
    public void withoutSuffixTheZoneIsTheParentDomain() throws Exception
    {
        DDNSClient c = new DDNSClient("127.0.0.1", dns.getPort(), false, "", true, 3600, 5);
        assertTrue(c.supersede("dev2.example.test", "10.0.0.2"));
        assertEquals("example.test.", dns.zone);
        assertEquals(Collections.singleton("10.0.0.2"), dns.get("dev2.example.test."));
    }

    @Test
    public void refusedOrUnansweredUpdatesFailWithTheirError() throws Exception
    {
        DDNSClient c = new DDNSClient("127.0.0.1", dns.getPort(), false, "ddns.test", true, 3600, 1);
        try
        {
            dns.rcode = Rcode.REFUSED;
            assertFalse(c.supersede("dev1", "10.1.2.3"));
            assertEquals(Rcode.REFUSED, c.getResponseCode());
            assertEquals("REFUSED", c.getErrorMessage());

            dns.rcode = -1;
            assertFalse(c.delete("dev1", "10.1.2.3"));
            assertEquals(-1, c.getResponseCode());
            assertTrue(c.getErrorMessage(), c.getErrorMessage().length() > 0);
        }
        finally
        {
            dns.rcode = Rcode.NOERROR;
        }
    }

    @Test
    public void disabledWithoutAServerSetting() throws Exception
    {
        System.clearProperty("ddns.host.ipaddr");
        try
        {
            assertFalse(DDNSManager.getDDNSClient(C).isDDNSEnabled());
            assertFalse(DDNSManager.getDDNSClient(C).isRemoveOnDisconnect());
        }
        finally
        {
            System.setProperty("ddns.host.ipaddr", "127.0.0.1");
        }
    }
}
