/*
 * Stand-in for a device's connection control (device side of the server's
 * net.syralia.edp.server.ConnectionControl): it obeys disconnect and redirect, and sends the
 * connection report and the redirect report the server waits for.
 */
package net.syralia.stubs.device;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.syralia.edp.common.ConnectionControlConstants;
import net.syralia.edp.common.message.AbstractIncomingMessageEnd;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.util.lang.ByteUtil;
import net.syralia.util.log.Log;

class DeviceControl extends AbstractIncomingMessageEnd
{
    private final Session session;

    DeviceControl(Session session)
    {
        this.session = session;
    }

    public void processIncomingMessage(Message message)
    {
        byte[] m = message.getData();
        if (m.length < 1)
            return;
        switch (m[0])
        {
        case ConnectionControlConstants.OPCODE_DISCONNECT:
            session.disconnect();
            break;
        case ConnectionControlConstants.OPCODE_REDIRECT_TO_SDA:
            // count, then for each destination a 2-byte length and the URL
            List urls = new ArrayList();
            int index = 2;
            for (int i = 0; i < (m[1] & 0xff); i++)
            {
                int length = ByteUtil.getMultiByte(m, index, 2);
                urls.add(new String(m, index + 2, length));
                index += 2 + length;
            }
            session.redirect(urls);
            break;
        default:
            Log.log(this, "Connection control opcode " + m[0] + " ignored.", 2, 4);
            break;
        }
    }

    void sendConnectionReport(byte[] report)
    {
        byte[] m = new byte[report.length + 1];
        m[0] = ConnectionControlConstants.OPCODE_CONNECTION_REPORT;
        System.arraycopy(report, 0, m, 1, report.length);
        sendOutgoingMessage(new MessageImpl(m));
    }

    /**
     * The error text and the URL tried go with the unspecified-error code only.
     */
    void sendRedirectReport(byte code, String error, String url)
    {
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        m.write(ConnectionControlConstants.OPCODE_REDIRECT_REPORT);
        m.write(code);
        if (code == ConnectionControlConstants.RC_UNSPECIFIED_ERROR)
        {
            byte[] text = error.getBytes();
            m.write(text.length);
            m.write(text, 0, text.length);
            ByteUtil.writeMultiByte(m, 2, url.length());
            m.write(url.getBytes(), 0, url.length());
        }
        sendOutgoingMessage(new MessageImpl(m.toByteArray()));
    }
}
