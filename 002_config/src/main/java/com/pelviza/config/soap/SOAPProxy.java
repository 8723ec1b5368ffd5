package com.pelviza.config.soap;

import java.net.URL;
import java.util.Vector;

import org.apache.soap.SOAPException;
import org.apache.soap.rpc.Response;
import org.apache.soap.transport.SOAPTransport;

/**
 *
 * Defines an interface that must be implemented by all SOAP proxies.
 *
 */
public interface SOAPProxy {

	/**
	 * Sets the server URL to use for the SOAP connection.
	 *
	 * @param url The SOAP endpoint.
	 */
	public void setEndPoint(URL url);

	/**
	 * Gets the current server URL to use for the SOAP connection, if any.
	 *
	 * @return The previously set SOAP endpoint, if any.
	 */
	public URL getEndPoint();

	/**
	 * Sets an application-specific SOAPTransport implementation. If one is not
	 * set then the transport will be selected by parsing the URL for the SOAP
	 * endpoint.
	 *
	 * @param tx  The new SOAPTransport
	 */
	public void setSOAPTransport(SOAPTransport tx);

	/**
	 * Invokes the specified SOAP method, passing in the given parameters.
	 * This generates the request SOAP envelope, makes the service request
	 * to the server, and returns the response from the server.
	 *
	 * @param method The name of the method to invoke.
	 * @param params The list of method parameters.
	 *
	 * @return A Response object.
	 */
	public Response invoke(String method, Vector params) throws SOAPException;

}
