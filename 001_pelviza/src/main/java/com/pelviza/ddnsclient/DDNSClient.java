package com.pelviza.ddnsclient;

import java.time.Duration;

import net.syralia.util.PropertyConstants;

import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;
import org.xbill.DNS.Update;

/**
 * Sends RFC 2136 DNS UPDATE messages that bind a host name to an address, to the server named by
 * the ddns.* settings. The host name gets the ddns.suffix domain appended, which is also the zone
 * updated; without a suffix the zone is the host name's parent domain.
 */
public class DDNSClient {
	private String server;
	private int port;
	private boolean tcp;
	private String suffix;
	private boolean removeOnDisconnect;
	private int timeToLive;
	private int timeout;

	/** Response code of the last update, -1 when no answer came. */
	private int responseCode = -1;
	private String errorMessage = null;

	public DDNSClient(String server, int port, boolean tcp, String suffix,
			boolean removeOnDisconnect, int timeToLive, int timeout) {
		this.server = server;
		this.port = port;
		this.tcp = tcp;
		// A null suffix becomes empty, so update can test its length without a null check.
		this.suffix = (suffix != null) ? suffix : "";
		this.removeOnDisconnect = removeOnDisconnect;
		this.timeToLive = timeToLive;
		this.timeout = timeout;
	}

	/**
	 * Enabled when a DDNS server is set; the default address 0.0.0.0 means none.
	 */
	public boolean isDDNSEnabled() {
		return server != null && server.length() > 0
			&& !PropertyConstants.DDNS_HOST_IPADDR_DEF.equals(server);
	}

	public boolean isRemoveOnDisconnect() {
		return isDDNSEnabled() && removeOnDisconnect;
	}

	/**
	 * Replaces all address records of the host with the given address.
	 */
	public boolean supersede(String host, String ip) {
		return update(host, ip, true);
	}

	/**
	 * Deletes the host's address record with the given address.
	 */
	public boolean delete(String host, String ip) {
		return update(host, ip, false);
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	private boolean update(String host, String ip, boolean add) {
		// Cleared first, so results of an earlier update never survive a failure before the
		// answer.
		responseCode = -1;
		errorMessage = null;
		try {
			// Relative names are made absolute: host "dev1" with suffix "example.org" gives
			// dev1.example.org. in zone example.org.; a host ending in a dot stays as given.
			Name zone = (suffix.length() > 0) ? Name.fromString(suffix, Name.root) : null;
			Name name = Name.fromString(host, (zone != null) ? zone : Name.root);
			if (zone == null)
				zone = new Name(name, 1);

			Update update = new Update(zone);
			if (add)
				update.replace(name, Type.A, timeToLive, ip);
			else
				update.delete(name, Type.A, ip);

			SimpleResolver resolver = new SimpleResolver(server);
			resolver.setPort(port);
			resolver.setTCP(tcp);
			// The timeout setting is in seconds.
			resolver.setTimeout(Duration.ofSeconds(timeout));
			Message response = resolver.send(update);

			responseCode = response.getRcode();
			// Set on success too, to the rcode's mnemonic such as NOERROR.
			errorMessage = Rcode.string(responseCode);
			return responseCode == Rcode.NOERROR;
		} catch (Exception ex) {
			errorMessage = ex.toString();
			return false;
		}
	}
}
