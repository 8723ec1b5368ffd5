package net.syralia.stubs.server.dms;

import static org.junit.Assert.assertNotNull;

import com.pelviza.dms.main.Startup;

import net.syralia.dp.api.Server;
import net.syralia.dp.apicomp.ServerInfo;

/**
 * The device stand-in counts itself connected when its side of the handshake is done; the server's
 * session for it comes a moment later.
 */
class DeviceSessions
{
    static void await(String id) throws InterruptedException
    {
        Server server = ServerInfo.getInstance().getServer(Startup.getName());
        long end = System.currentTimeMillis() + 10000;
        while (server.getSession(id) == null && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertNotNull("no session of " + id, server.getSession(id));
    }
}
