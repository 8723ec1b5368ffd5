/*
 * Stand-in for a device's MDH transport (device side of MDH, the HTTP polling the server offers
 * at /mdh/request, /mdh/rx, /mdh/tx and /mdh/close): each outgoing message is one rx request, and
 * each tx poll the server answers with 200 brings one message from the server.
 */
package net.syralia.stubs.device;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import net.syralia.edp.common.MDHSequence;
import net.syralia.edp.common.Transport;
import net.syralia.edp.common.TransportWriteErrorListener;
import net.syralia.edp.common.message.IncomingMessageReceiver;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.ReceiverVisitor;
import net.syralia.protocol.common.ConnectionProperties;
import net.syralia.util.io.InputStreamUtil;
import net.syralia.util.log.Log;

class DeviceMDH implements Transport
{
    private final String host;
    private final int port;
    private final String path;
    private final int rx, tx, wait;
    private IncomingMessageReceiver imr;
    private String id;
    private final MDHSequence seqRx = new MDHSequence();
    private final MDHSequence seqTx = new MDHSequence();
    private volatile boolean stopped = false;
    private Timer pinger;
    private int keepAlivesReceived = 0;

    /**
     * rx and tx are the keep-alive intervals in seconds (server to device, device to server);
     * with tx 0 the connection has no keep-alives.
     */
    DeviceMDH(URL server, int rx, int tx, int wait)
    {
        host = server.getHost();
        port = server.getPort() > 0 ? server.getPort() : 80;
        path = (server.getPath().length() > 1 ? server.getPath() : "/mdh") + "/";
        this.rx = rx;
        this.tx = tx;
        this.wait = wait;
    }

    public void connect(ConnectionProperties properties) throws IOException
    {
        String query = (tx > 0) ? "?rx-intv=" + tx + "&tx-intv=" + rx + "&wait=" + wait : "";
        byte[][] answer = call("request" + query, null);
        if (answer == null || !"200".equals(new String(answer[0])))
            throw new IOException("The server refused the MDH connection"
                + (answer == null ? "." : " (" + new String(answer[0]) + ")."));
        id = new String(answer[1]).trim();
        if (tx > 0 && id.endsWith("K"))
            id = id.substring(0, id.length() - 1);
        if (tx > 0)
        {
            // An rx request without seq is the device's keep-alive.
            pinger = new Timer("MDH keep-alive " + id, true);
            pinger.schedule(new TimerTask()
            {
                public void run()
                {
                    try
                    {
                        call("rx?id=" + id, null);
                    }
                    catch (IOException e)
                    {
                        cancel();
                    }
                }
            }, tx * 1000L, tx * 1000L);
        }
    }

    public synchronized void receiveOutgoingMessage(Message msg)
    {
        if (stopped)
            return;
        try
        {
            byte[][] answer = call("rx?id=" + id + "&seq=" + seqRx.getSeq(), msg.getData());
            if (answer == null || !"200".equals(new String(answer[0])))
                throw new IOException("rx answered " + (answer == null ? "nothing" : new String(answer[0])));
            seqRx.bump();
        }
        catch (IOException e)
        {
            Log.log(this, "MDH send failed: " + e.getMessage(), 4, 4);
            stop();
        }
    }

    /**
     * One tx poll; the server answers when it has a message, with 204 for a keep-alive, and
     * closes without an answer when the connection has ended.
     */
    public void receive(boolean block) throws IOException
    {
        if (stopped)
            throw new EOFException();
        byte[][] answer;
        try
        {
            answer = call("tx?id=" + id + "&seq=" + seqTx.getSeq(), null);
        }
        catch (IOException e)
        {
            if (stopped)
                throw new EOFException();
            throw e;
        }
        String status = (answer == null) ? null : new String(answer[0]);
        if ("200".equals(status))
        {
            seqTx.bump();
            imr.receiveIncomingMessage(new MessageImpl(answer[1]));
        }
        else if ("204".equals(status))
            keepAlivesReceived++;
        else
        {
            stopped = true;
            if (pinger != null)
                pinger.cancel();
            throw new EOFException("The server ended the MDH connection" + (status == null ? "." : " (" + status + ")."));
        }
    }

    public void stop()
    {
        if (stopped)
            return;
        stopped = true;
        if (pinger != null)
            pinger.cancel();
        try
        {
            call("close?id=" + id, null);
        }
        catch (IOException e)
        {
            // the server is gone already
        }
    }

    /**
     * One HTTP POST on its own connection; returns the status and the body, or null when the
     * server closed the connection without an answer.
     */
    private byte[][] call(String request, byte[] body) throws IOException
    {
        Socket socket = new Socket(host, port);
        try
        {
            byte[] data = (body == null) ? new byte[0] : body;
            OutputStream os = socket.getOutputStream();
            os.write(("POST " + path + request + " HTTP/1.1\r\nHost: " + host + ":" + port
                + "\r\nConnection: close\r\nContent-Type: application/x-mdh\r\nContent-Length: "
                + data.length + "\r\n\r\n").getBytes("ISO-8859-1"));
            os.write(data);
            os.flush();
            InputStream is = new BufferedInputStream(socket.getInputStream());
            String line = readLine(is);
            if (line == null)
                return null;
            String status = line.split(" +")[1];
            int length = -1;
            while ((line = readLine(is)) != null && line.length() > 0)
            {
                if (line.toLowerCase().startsWith("content-length:"))
                    length = Integer.parseInt(line.substring(15).trim());
            }
            byte[] content = "204".equals(status) ? new byte[0]
                : (length >= 0) ? InputStreamUtil.readExactly(is, length) : InputStreamUtil.readAll(is);
            return new byte[][] { status.getBytes(), content };
        }
        finally
        {
            socket.close();
        }
    }

    private static String readLine(InputStream is) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = is.read()) != -1 && c != '\n')
        {
            if (c != '\r')
                line.write(c);
        }
        return (c == -1 && line.size() == 0) ? null : line.toString("ISO-8859-1");
    }

    int getKeepAlivesReceived()
    {
        return keepAlivesReceived;
    }

    public void setIncomingMessageReceiver(IncomingMessageReceiver imr)
    {
        this.imr = imr;
    }

    public void start()
    {
        imr.start();
    }

    public void apply(ReceiverVisitor visitor)
    {
        visitor.visit(imr);
    }

    public void addWriteErrorListener(TransportWriteErrorListener listener)
    {
    }

    public void removeWriteErrorListener(TransportWriteErrorListener listener)
    {
    }

    public String toString()
    {
        return "MDH (id " + id + ")";
    }
}
