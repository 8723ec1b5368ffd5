package net.syralia.stubs.server.dms;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Opcode;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;

/**
 * Small DNS server for the tests: takes RFC 2136 updates on a free UDP port of the loopback
 * address, applies them to its address records and answers with the code it is set to (none when
 * the code is negative).
 */
public class DnsListener implements Runnable {
	public final DatagramSocket socket;
	public final Map<String, Set<String>> records = new HashMap<String, Set<String>>();
	public volatile String zone;
	public volatile int rcode = Rcode.NOERROR;

	public DnsListener() throws Exception {
		socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this, "dns-listener");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public synchronized Set<String> get(String name) {
		Set<String> s = records.get(name);
		return (s != null) ? s : new TreeSet<String>();
	}

	public void run() {
		byte[] buf = new byte[4096];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				Message m = new Message(java.util.Arrays.copyOf(p.getData(), p.getLength()));
				if (rcode < 0)
					continue;
				zone = m.getQuestion().getName().toString();
				if (rcode == Rcode.NOERROR && m.getHeader().getOpcode() == Opcode.UPDATE)
					apply(m);
				Message r = new Message(m.getHeader().getID());
				r.getHeader().setFlag(Flags.QR);
				r.getHeader().setOpcode(m.getHeader().getOpcode());
				r.getHeader().setRcode(rcode);
				r.addRecord(m.getQuestion(), Section.ZONE);
				byte[] out = r.toWire();
				socket.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
			} catch (Exception e) {
				// closed, or a message it cannot read
			}
		}
	}

	private synchronized void apply(Message m) {
		for (Record rec : m.getSection(Section.UPDATE)) {
			String name = rec.getName().toString();
			// Class ANY drops all records of the name, whatever its type; RFC 2136 drops only the
			// given type's RRset unless the type is ANY.
			if (rec.getDClass() == DClass.ANY)
				records.remove(name);
			else if (rec.getDClass() == DClass.NONE)
				get(name).remove(rec.rdataToString());
			else if (rec instanceof ARecord) {
				Set<String> s = records.get(name);
				if (s == null)
					records.put(name, s = new TreeSet<String>());
				s.add(((ARecord) rec).getAddress().getHostAddress());
			}
		}
	}

	public void close() {
		socket.close();
	}
}
