package net.syralia.util.log;

import java.io.OutputStream;

/**
 * replacement for System.out or System.err that logs messages on a line basis with
 * severity and keywords INFO and OUT.
*/

public class LogOutputStream extends OutputStream
{
    private String name;

    /**
     * The name is what toString returns and so identifies this stream as the log caller.
     */
    public LogOutputStream(String name)
    {
        this.name = name;
    }

    public void write(int b)
    {
        // Single bytes are not logged as text; only a notice is logged, with severity 4 and
        // keywords 1032.
        Log.log(this, "Received write of a single byte.", Log.SEV_MINOR, 1032);
    }

    public void write(byte[] b, int off, int len)
    {
        String m = new String(b, off, len);
        String msg = m.trim();
        // Each write call becomes one entry, logged with severity 1 and keywords 8; blank chunks
        // are dropped.
        if (msg.length() != 0)
            Log.log(this, msg, Log.SEV_DEBUG, Log.KYW_UTIL);
    }

    public String toString()
    {
        return name;
    }
}
