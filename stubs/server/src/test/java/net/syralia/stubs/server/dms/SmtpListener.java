package net.syralia.stubs.server.dms;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;

/**
 * Small SMTP server for the tests on this machine. The alarm e-mail is sent to port 25 of the host
 * named by log.email.smtphost, so it listens on port 25 of a loopback address of its own
 * (127.x.y.z); binding that port needs root, as in CI: elsewhere the tests that need it are skipped.
 * Each mail is kept as its envelope (MAIL and RCPT lines) followed by its data.
 */
class SmtpListener implements Runnable
{
    private final ServerSocket socket;
    private final BlockingQueue<String> mails = new LinkedBlockingQueue<String>();

    SmtpListener() throws Exception
    {
        ServerSocket s = null;
        Exception failure = null;
        Random r = new Random();
        for (int i = 0; i < 5 && s == null; i++)
        {
            try
            {
                s = new ServerSocket(25, 5, InetAddress.getByAddress(new byte[] { 127, (byte) (1 + r.nextInt(250)), (byte) r.nextInt(250), (byte) (1 + r.nextInt(250)) }));
            }
            catch (Exception e)
            {
                failure = e;
            }
        }
        Assume.assumeNoException("no SMTP port 25 on a loopback address", s == null ? failure : null);
        socket = s;
        Thread t = new Thread(this, "smtp-listener");
        t.setDaemon(true);
        t.start();
    }

    String getHost()
    {
        return socket.getInetAddress().getHostAddress();
    }

    /** The next mail, or null if none comes within the time. */
    String take(long ms) throws InterruptedException
    {
        return mails.poll(ms, TimeUnit.MILLISECONDS);
    }

    void close() throws Exception
    {
        socket.close();
    }

    public void run()
    {
        while (!socket.isClosed())
        {
            try
            {
                Socket c = socket.accept();
                try
                {
                    session(c);
                }
                finally
                {
                    c.close();
                }
            }
            catch (Exception e)
            {
                // closed, or a client that went away
            }
        }
    }

    private void session(Socket c) throws Exception
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "ISO-8859-1"));
        Writer out = new OutputStreamWriter(c.getOutputStream(), "ISO-8859-1");
        StringBuilder mail = new StringBuilder();
        reply(out, "220 smtp-listener");
        String line;
        while ((line = in.readLine()) != null)
        {
            String verb = line.length() >= 4 ? line.substring(0, 4).toUpperCase() : line.toUpperCase();
            if (verb.equals("QUIT"))
            {
                reply(out, "221 bye");
                return;
            }
            if (verb.equals("MAIL") || verb.equals("RCPT"))
                mail.append(line).append('\n');
            if (verb.equals("DATA"))
            {
                reply(out, "354 end with .");
                mail.append('\n');
                while ((line = in.readLine()) != null && !line.equals("."))
                    mail.append(line.startsWith(".") ? line.substring(1) : line).append('\n');
                mails.add(mail.toString());
                mail.setLength(0);
            }
            // Every other line gets 250, even an unknown verb, a malformed address or RCPT before
            // MAIL; an SMTP server that follows the standard answers such lines with a 5xx error.
            reply(out, "250 ok");
        }
    }

    private static void reply(Writer out, String line) throws Exception
    {
        out.write(line + "\r\n");
        out.flush();
    }
}
