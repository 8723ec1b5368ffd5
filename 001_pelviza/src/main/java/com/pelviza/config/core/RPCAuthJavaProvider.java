package com.pelviza.config.core;

import java.io.StringWriter;
import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.soap.Constants;
import org.apache.soap.Envelope;
import org.apache.soap.SOAPException;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Response;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.server.DeploymentDescriptor;
import org.apache.soap.server.RPCRouter;
import org.apache.soap.server.ServiceManager;
import org.apache.soap.server.http.ServerHTTPUtils;
import org.apache.soap.util.Provider;

/**
 * SOAP provider that keeps state from locate() for invoke(). It also exposes the current HTTP
 * request to service code through getRequest(). The fields are per-instance, so one instance must
 * not serve two calls at once.
 */
public class RPCAuthJavaProvider
    implements Provider
{
    protected DeploymentDescriptor dd;

    protected Envelope envelope;

    protected Call call;

    protected String methodName;

    protected String targetObjectURI;

    protected HttpServlet servlet;

    protected HttpSession session;

    protected Object targetObject;

    protected static HashMap threadRequestMap;

    public RPCAuthJavaProvider() {
    }

    public void locate( DeploymentDescriptor dd,
                        Envelope envelope,
                        Call call,
                        String methodName,
                        String targetObjectURI,
                        SOAPContext sc )
        throws SOAPException
    {
        // Retrieve the servlet and session from the SOAPContext
        HttpServlet servlet = (HttpServlet) sc.getProperty
            (Constants.BAG_HTTPSERVLET);
        HttpSession session = (HttpSession) sc.getProperty
            (Constants.BAG_HTTPSESSION);

        // Save some state for the invoke() method
        this.dd = dd;
        this.envelope = envelope;
        this.call = call;
        this.methodName = methodName;
        this.targetObjectURI = targetObjectURI;
        this.servlet = servlet;
        this.session = session;

        // Retrieve the ServletConfig from the servlet to get the ServletContext
        ServletConfig servletConfig = null;
        ServletContext servletContext = null;
        // Servlet and config may be missing, so the context can stay null.
        if( this.servlet != null )
            servletConfig = servlet.getServletConfig();
        if( servletConfig != null )
            servletContext = servletConfig.getServletContext();

        // Get a handle to the SOAP ServiceManager
        ServiceManager serviceManager =
            ServerHTTPUtils.getServiceManagerFromContext( servletContext );

        // Rejects methods the deployment descriptor does not allow before the target object is
        // looked up.
        if( !RPCRouter.validCall( dd, call ) )
            throw new SOAPException
                ( Constants.FAULT_CODE_SERVER,
                  "Method '" + call.getMethodName() +
                  "' is not supported."
                  );

        // Attempt to get the target object for this call from the SOAP
        // ServiceManager
        this.targetObject =
            ServerHTTPUtils.getTargetObject( serviceManager,
                                             dd,
                                             targetObjectURI,
                                             servlet,
                                             session,
                                             sc,
                                             servletContext );
    }

    public void invoke( SOAPContext requestContext,
                        SOAPContext responseContext )
        throws SOAPException
    {
        // Retrieve the original HttpServletRequest so it can be bagged
        // for the duration of the call
        HttpServletRequest request = (HttpServletRequest) requestContext.
            getProperty( Constants.BAG_HTTPSERVLETREQUEST );

        // The request is bagged for the call, and the finally block always unbags it, even on
        // failure. This keeps a pooled thread from seeing a stale request.
        try {
            // Bag the HTTPServletRequest
            bagRequest( request );

            // Obtain the result
            Response res = RPCRouter.invoke( this.dd,
                                             this.call,
                                             this.targetObject,
                                             requestContext,
                                             responseContext );

            // Marshall the SOAPEnvelope to the response document
            Envelope outgoing = res.buildEnvelope();
            StringWriter sw = new StringWriter();
            outgoing.marshall( sw,
                               this.call.getSOAPMappingRegistry(),
                               responseContext );
            // Set the response body
            responseContext.setRootPart( sw.toString(),
                "text/xml;charset=utf-8" );

        } catch ( Exception e ) {
            // If it's a SOAP Exception throw it, otherwise catch
            // everything and return it as a generic Server Exception
            if ( e instanceof SOAPException ) {
                throw (SOAPException) e;
            } else {
                // Exceptions other than SOAPException are wrapped as server faults that carry only
                // their toString text.
                throw new SOAPException( Constants.FAULT_CODE_SERVER,
                                         e.toString());
            }
        } finally {
            // Unbag the HTTPServletRequest
            unbagRequest( request );
        }
    }

    /** Use to bag the request in a static MAP,
     * so the request can be extracted in the user service
     * implementations methods.
     */
    private synchronized static void bagRequest( HttpServletRequest request ) {
        if ( null == threadRequestMap ) {
            threadRequestMap = new HashMap();
        }
        threadRequestMap.put( Thread.currentThread(), request );
    }

    private synchronized static void unbagRequest( HttpServletRequest request ) {
        if ( null != threadRequestMap ) {
            threadRequestMap.remove( Thread.currentThread() );
        }
    }

    /**
     * Returns null outside a call or on a thread that has no request bagged.
     */
    public synchronized static HttpServletRequest getRequest() {
        return ( null == threadRequestMap ) ?
            null :
            (HttpServletRequest) threadRequestMap.get( Thread.currentThread() );
    }
}
