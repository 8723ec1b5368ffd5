package net.syralia.util.net.httpd;

/** Constants shared by the HTTP request, response and servlet classes.
  */
public interface HttpConstants {
}
