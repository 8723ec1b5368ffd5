/*
 * URL stream handler whose openConnection returns null; install passes its parent package name to
 * URLUtil.addHandlerPackage.
 */
package net.syralia.edp.common.en;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import net.syralia.util.net.URLUtil;

public class Handler extends URLStreamHandler
{
  protected URLConnection openConnection(URL u) { return null; }

  public static void install() {
    URLUtil.addHandlerPackage("net.syralia.edp.common");
  }
}
