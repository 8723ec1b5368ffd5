/*
 * Sends an RCI command to a server over a URLConnection and hands the reply stream back to the
 * command for parsing. The URL comes from a constructor argument, or else from the RciHost,
 * RciProtocol, RciPort and RciMultipart system properties. The multipart flag decides both the
 * server path and how the body is framed. In plain mode the command writes itself as a
 * form-urlencoded body; in multipart mode an action=rci field and the command's XML file part sit
 * between boundary lines. setUrl derives the flag from the path, while setMultipart rebuilds the
 * path from the flag.
 */
package com.pelviza.config.core;

import com.pelviza.config.util.SystemLog;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class RciHttpConnection implements RciConnection
{
    public static final String DEFAULT_RCI_SERVER_HOST = "localhost" ;
    public static final String DEFAULT_RCI_PROTOCOL    = "http";
    public static final int    DEFAULT_RCI_PORT        = 80;
    
    private static final String RCI_SERVER_PATH  = "/UE/rci";
    private static final String RCI_MULTIPART_SERVER_PATH  = "/Forms/rci_request_1";
    /**
     * Default boundary, kept until setMultipart supplies a non-empty one.
     */
    private static final String RCI_MULTIPART_BOUNDARY = "----------------------------987498";

    URL rciUrl;
    URLConnection connection;
    
    boolean multipart = false;
    String mpBoundary = RCI_MULTIPART_BOUNDARY;

    static final int BUFF_SIZE = 1024;
    /**
     * Shared by every instance, which is why writeMultipartFile locks on it while reading into it.
     */
    static final byte[] buffer = new byte[BUFF_SIZE];
     
    public RciHttpConnection() throws MalformedURLException
    {
    	this( null );
    }	 
	
    public RciHttpConnection(String protocol, String host, int port) throws MalformedURLException
    {
    	this( new URL(protocol, host, port, RCI_SERVER_PATH ) );
    }
	
    public RciHttpConnection(URL url) throws MalformedURLException
    {
    	if ( url == null )
    	{
    		// Set before createURL because createURL picks the path from this flag;
    		// Boolean.getBoolean is true only when the property equals "true", ignoring case.
    		multipart = Boolean.getBoolean("RciMultipart");

    		String host     = System.getProperty("RciHost", DEFAULT_RCI_SERVER_HOST );
    		String protocol = System.getProperty("RciProtocol", DEFAULT_RCI_PROTOCOL );
    		int    port     = Integer.getInteger("RciPort", DEFAULT_RCI_PORT ).intValue();
    		
    		url = createURL(protocol, host, port);
		}
    	else
    	{
    		// Only the exact path /Forms/rci_request_1 turns multipart on; any other path, even
    		// with a trailing slash, leaves it off.
    		multipart = url.getPath().equals( RCI_MULTIPART_SERVER_PATH );
    	}

    	rciUrl = url;
    }
	
    public void setMultipart( boolean multipart, String boundary )
    {
    	this.multipart = multipart;

    	if ( boundary != null && boundary.length() > 0 )
    	{
    		mpBoundary = boundary;
    	}
    	
    	try
		{	
			// Rebuilds the URL so its path matches the new flag; a port of -1 (none given) keeps
			// the protocol default.
			rciUrl = createURL( rciUrl.getProtocol(), rciUrl.getHost(), rciUrl.getPort() );
		}
		catch ( MalformedURLException murle )
		{System.out.println("RciHttpConnection error creating multipart URL");
			murle.printStackTrace();
		}
    }
    
    public void sendCommand(RciCommand command) throws Exception
    {
		try
		{
	        SystemLog.debug("Connecting to RCI Server at: " + rciUrl);
			connection = rciUrl.openConnection();
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			
	    	// Request properties must be set before getOutputStream connects, since URLConnection
	    	// rejects them afterwards.
	    	if ( !multipart )
	    	{
				connection.setRequestProperty("content-type", "application/x-www-form-urlencoded");
	    	}
	    	else 
	    	{
	    		connection.setRequestProperty("content-type", "multipart/form-data; boundary=" + mpBoundary);
			}
			
	        OutputStream os = connection.getOutputStream();
	        DataOutputStream outStream = new DataOutputStream(os);
	        
	    	if ( !multipart )
	    	{
	    		command.writeToStream(outStream);
	    	}
	    	else 
	    	{
	    		writeMultipartParam("action","rci",outStream,mpBoundary);
	    		writeMultipartRciCommand(command,outStream,mpBoundary);
	    		// The boundary wrapped in "--" on both sides marks the last part.
	    		outStream.writeBytes( "--" + mpBoundary + "--\r\n" );
			}
	    	
			outStream.flush();
			outStream.close();
			os.close();
			
	        // The body is fully written and closed before getInputStream waits for and returns the
	        // server's reply.
	        InputStream is = connection.getInputStream();
	        command.readResult(is);
	        is.close();
		}
        catch (Exception e)
        {
            SystemLog.debug("Error sending RciCommand through HttpRciConnection.", e);
            // Logged and rethrown unchanged, so callers still see the original exception.
            throw e;
        }

    }
    
    public URL getUrl()
    {
        return rciUrl;
    }
    
    public void setUrl( URL url )
    {
    	// Check if it is multipart connection.
    	this.rciUrl     = url;
    	this.multipart = (url.getPath().equals( RCI_MULTIPART_SERVER_PATH ));
    }

    public String getName()
    {
       return rciUrl.getHost();
    }
    
    private URL createURL( String protocol, String host, int port ) throws MalformedURLException
    {
	       String path = (multipart) ? RCI_MULTIPART_SERVER_PATH : RCI_SERVER_PATH;
	       return new URL(protocol, host, port, path);
    }

    // RCI multipart/form-data methods.
	
    private static void writeMultipartParam(String name, String value, DataOutputStream outStream, String mpBoundary)
	{
	   try
	   {
	       outStream.writeBytes("--" + mpBoundary + "\r\n");
	       outStream.writeBytes("content-disposition: form-data; name=\"" + name + "\"\r\n\r\n");
	       outStream.writeBytes(value + "\r\n");
	   }
	   catch(Exception e)
	   {
		   System.out.println(e.toString());
	   }
	}
	
	private static void writeMultipartRciCommand(RciCommand command, DataOutputStream outStream, String mpBoundary) {
	
	   try
	   {
	       outStream.writeBytes("--" + mpBoundary + "\r\n");
	       outStream.writeBytes("content-disposition: form-data; name=\"rci_request_data\"; filename=\"rcicommand.xml\"\r\n");
	       outStream.writeBytes("content-type: text/xml\r\n\r\n");

	       command.writeToStream(outStream);

	       outStream.writeBytes("\r\n");
	   }
	   catch(Exception e)
	   {
		   System.out.println(e.toString());
		   // Unlike writeMultipartParam, a failure here propagates, and sendCommand's catch logs
		   // and rethrows it.
		   throw new RuntimeException(e);
	   }

	}

	/**
	 * Writes a file part from a local path with the same framing as writeMultipartRciCommand;
	 * errors are printed and swallowed.
	 */
	private static void writeMultipartFile(String name, String fileName, String contentType, DataOutputStream outStream, String mpBoundary)
	{
	   try
	   {
	       outStream.writeBytes("--" + mpBoundary + "\r\n");
	       outStream.writeBytes("content-disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n");
	       outStream.writeBytes("content-type: " + contentType + "\r\n\r\n");
	       
	       FileInputStream fin = new FileInputStream(fileName);
	       
	       int read;
	       while (true)
	       {
	           synchronized (buffer)
	           {
	               read = fin.read(buffer);
	            
	               if (read == -1)
	                   break;
	               
	               outStream.write(buffer, 0, read);
	           }
	       }

	       fin.close();
	       
	       outStream.writeBytes("\r\n");
	   }
	   catch(Exception e)
	   {
	       System.out.println(e.toString());
	   }
	}
    
}
