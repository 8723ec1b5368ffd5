package net.syralia.util.net.httpd;

/**
 * A single instance serves every request, so implementations may be called from several handler
 * threads at once.
 */
public interface HttpServletItf {
	/**
	 * HTTP Servlet implementations should handle both doGet() and doPost() HTTP
	 * requests
	 */
	boolean doGet(HttpRequest request, HttpResponse response);

	/**
	 * @see doGet
	 */
	boolean doPost(HttpRequest request, HttpResponse response);
}
