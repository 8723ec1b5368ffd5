/*
 * Holds the endpoint, service URI, encoding style and optional transport of a SOAP proxy, and
 * turns each invoke into a new Apache SOAP Call sent to the current endpoint.
 */
package com.pelviza.config.soap;

import java.net.URL;
import java.util.Vector;

import org.apache.soap.SOAPException;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Response;
import org.apache.soap.transport.SOAPTransport;

/**
 * Base of the SOAP proxies: sends RPC calls to one service (target object URI)
 * at the endpoint, with Apache SOAP's Call.
 */
public abstract class SOAPProxyBase implements SOAPProxy {
	private URL endPoint;
	private String targetObjectURI;
	private String encodingStyleURI;
	private SOAPTransport transport;

	protected SOAPProxyBase(URL endPoint, String targetObjectURI, String encodingStyleURI) {
		this.endPoint = endPoint;
		this.targetObjectURI = targetObjectURI;
		this.encodingStyleURI = encodingStyleURI;
	}

	public void setEndPoint(URL url) {
		this.endPoint = url;
	}

	public URL getEndPoint() {
		return endPoint;
	}

	public void setSOAPTransport(SOAPTransport tx) {
		this.transport = tx;
	}

	/**
	 * A fresh Call is built per request, so a later setEndPoint or setSOAPTransport affects only
	 * calls made after it.
	 */
	public Response invoke(String method, Vector params) throws SOAPException {
		Call call = new Call();
		call.setTargetObjectURI(targetObjectURI);
		call.setMethodName(method);
		call.setEncodingStyleURI(encodingStyleURI);
		call.setParams(params);
		// With no transport set, the Call keeps its own default transport.
		if (transport != null)
			call.setSOAPTransport(transport);
		return call.invoke(endPoint, "");
	}
}
