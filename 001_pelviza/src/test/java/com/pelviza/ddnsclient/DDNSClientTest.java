package com.pelviza.ddnsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import net.syralia.util.PropertyConstants;

import org.junit.After;
import org.junit.Test;
import org.xbill.DNS.Rcode;

/**
 * The dynamic DNS client against a DNS listener on this machine.
 */
public class DDNSClientTest {
	private DnsListener dns;

	@After
	public void tearDown() {
		if (dns != null)
			dns.close();
		System.clearProperty(PropertyConstants.DDNS_HOST_IPADDR);
	}

	private DDNSClient client(String suffix, int timeout) throws Exception {
		dns = new DnsListener();
		return new DDNSClient("127.0.0.1", dns.getPort(), false, suffix, true, 3600, timeout);
	}

	@Test
	public void supersedeReplacesAndDeleteRemovesTheAddress() throws Exception {
		DDNSClient c = client("ddns.test", 5);
		assertTrue(c.supersede("dev1", "10.1.2.3"));
		assertTrue(c.supersede("dev1", "10.1.2.4"));
		assertEquals("ddns.test.", dns.zone);
		assertEquals(Collections.singleton("10.1.2.4"), dns.get("dev1.ddns.test."));

		assertTrue(c.delete("dev1", "10.1.2.4"));
		assertTrue(dns.get("dev1.ddns.test.").isEmpty());
		assertEquals(Rcode.NOERROR, c.getResponseCode());
	}

	@Test
	public void withoutSuffixTheZoneIsTheParentDomain() throws Exception {
		DDNSClient c = client("", 5);
		assertTrue(c.supersede("dev2.example.test", "10.0.0.2"));
		assertEquals("example.test.", dns.zone);
		assertEquals(Collections.singleton("10.0.0.2"), dns.get("dev2.example.test."));
	}

	@Test
	public void refusedOrUnansweredUpdatesFailWithTheirError() throws Exception {
		DDNSClient c = client("ddns.test", 1);
		dns.rcode = Rcode.REFUSED;
		assertFalse(c.supersede("dev1", "10.1.2.3"));
		assertEquals(Rcode.REFUSED, c.getResponseCode());
		assertEquals("REFUSED", c.getErrorMessage());

		dns.rcode = -1;
		assertFalse(c.delete("dev1", "10.1.2.3"));
		assertEquals(-1, c.getResponseCode());
		assertTrue(c.getErrorMessage(), c.getErrorMessage().length() > 0);
	}

	@Test
	public void disabledWithoutAServerSetting() {
		assertFalse(DDNSManager.getDDNSClient("00000000-00000000-00000000-00000001").isDDNSEnabled());
		assertFalse(DDNSManager.getDDNSClient("00000000-00000000-00000000-00000001").isRemoveOnDisconnect());
		System.setProperty(PropertyConstants.DDNS_HOST_IPADDR, "127.0.0.1");
		assertTrue(DDNSManager.getDDNSClient("00000000-00000000-00000000-00000001").isRemoveOnDisconnect());
	}
}
