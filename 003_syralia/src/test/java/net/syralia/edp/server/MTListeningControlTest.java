package net.syralia.edp.server;

import static net.syralia.edp.MessageQueue.hex;
import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import net.syralia.edp.common.CountersManager;

import org.junit.Test;

/**
 * A device that connects while the server is over its device limit gets the overload answer in
 * the framing it spoke (MT2: type 18; MT1: a version-overload message), and the answering thread
 * keeps serving later refusals.
 */
public class MTListeningControlTest {

    /** Connects, sends the opening, and returns what the server answers before closing. */
    private static byte[] open(int port, String opening) throws Exception {
        // Loopback matches the bindIPaddr property set in the test.
        Socket s = new Socket("127.0.0.1", port);
        try {
            // A server that never closes fails the read instead of hanging the test.
            s.setSoTimeout(10000);
            s.getOutputStream().write(hex(opening));
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            InputStream in = s.getInputStream();
            // Reads until the server closes the connection.
            for (int b; (b = in.read()) >= 0; ) {
                answer.write(b);
            }
            return answer.toByteArray();
        } finally {
            s.close();
        }
    }

    /**
     * The answer is only sent when the opening has arrived before the server looks; retry if not,
     * for up to 10 seconds.
     */
    private static byte[] refused(int port, String opening) throws Exception {
        // An empty answer means the server closed without answering, so another attempt is made.
        byte[] answer = new byte[0];
        long end = System.currentTimeMillis() + 10000;
        while (answer.length == 0 && System.currentTimeMillis() < end) {
            answer = open(port, opening);
        }
        return answer;
    }

    @Test
    public void overloadedServerAnswersAndCloses() throws Exception {
        // Port 0 gives an unused port, which is released so the server can bind it.
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        // Set before the listening control is created and started.
        System.setProperty("devproto.mt.port", String.valueOf(port));
        System.setProperty("devproto.mt.bindIPaddr", "127.0.0.1");
        System.setProperty("server.perf.devmax", "1");
        CountersManager cm = CountersManager.getInstance();
        cm.addDeviceMT();
        // The counters are shared, so both are removed again in the finally block.
        cm.addDeviceMT();                    // two devices connected, one allowed
        MTListeningControl control = MTListeningControl.getInstance();
        control.start();
        try {
            assertArrayEquals(hex("0012 0000"), refused(port, "0004 0004 00000002"));
            // A second refusal shows the answering thread still serves after the first.
            assertArrayEquals(hex("0012 0000"), refused(port, "0004 0004 00000002"));
            // An MT1 opening, answered in MT1 framing.
            assertArrayEquals(hex("0001 02"), refused(port, "0004 0000 0120"));
        } finally {
            control.stop();
            cm.delDeviceMT();
            cm.delDeviceMT();
            System.clearProperty("server.perf.devmax");
        }
    }
}
