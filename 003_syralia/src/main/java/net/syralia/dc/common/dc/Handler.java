/*
 * URL stream handler whose openConnection always returns null; install passes its parent package
 * prefix to URLUtil.addHandlerPackage.
 */
package net.syralia.dc.common.dc;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import net.syralia.util.net.URLUtil;

public class Handler extends URLStreamHandler {
    protected URLConnection openConnection(URL u) {
        return null;
    }

    public static void install() {
        URLUtil.addHandlerPackage("net.syralia.dc.common");
    }
}
