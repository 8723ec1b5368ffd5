/*
 * Serves the server side of the exchange that RemoteMessage drives as a client. The constructor
 * decides from the request's content type whether the body is XML or raw bytes. getRemoteMessage
 * reads that body once and wraps it in a RemoteMessage built in response mode. After the caller
 * fills that message's output, sendResponse writes it back as text/xml or
 * application/octet-stream. Read and mapping failures are answered through RemoteErr and reported
 * to the caller by a false return.
 */
package net.syralia.appproto;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.util.XMLUtil;

import javax.xml.transform.Source;
import org.w3c.dom.Document;
import javax.xml.transform.TransformerException;

public class RemoteServletSupport
{
	protected HttpServletRequest request;
	protected HttpServletResponse response;

	protected Document inXML = null;
	protected Document outXML = null;

	protected RemoteMessage remoteMessage = null;
	protected byte[] bodyIn = null;
	protected byte[] bodyOut = null;
	/**
	 * Fixed at construction, this chooses which read path getRemoteMessage takes, for example
	 * "text/xml; charset=utf-8" gives true and "application/octet-stream" gives false.
	 */
	protected boolean inIsXML = false;
	protected boolean outIsXML = false;


	public RemoteServletSupport(HttpServletRequest req,
	                            HttpServletResponse resp)
	{
		this.request = req;
		this.response = resp;
		// A request with no content type is handled as binary. Parameters such as a charset
		// are ignored when matching "text/xml".
		String contentType = req.getContentType();
		inIsXML = contentType != null
		          && contentType.split(";")[0].trim().equalsIgnoreCase("text/xml");
	}

	public HttpServletRequest getServletRequest()
	{
		return request;
	}

	public HttpServletResponse getServletResponse()
	{
		return response;
	}


	/**
	 * The message is built on the first call and cached, so later calls return the same object and
	 * the request body is read only once; sendResponse relies on this field having been set here
	 * first.
	 */
	public RemoteMessage getRemoteMessage()
	throws IOException
	{
		if (remoteMessage == null)
		{
			if (inIsXML)
			{
				if (inXML == null)
				{
					// A false result means getInXML has already sent an error response, so the
					// IOException only stops the caller from going on.
					if (! getInXML((Source) null))
					{
						throw new IOException("The XML request could not be read");
					}
				}
				// With an empty or unknown-length body getInXML returns true and leaves inXML
				// null, and the response-mode constructor then leaves the root element null, so
				// every getInArgument call returns null.
				remoteMessage = new RemoteMessage(inXML);
			}
			else
			{
				if (bodyIn == null)
				{
					bodyIn = getInBody();
				}
				remoteMessage = new RemoteMessage(bodyIn);
			}
		}

		return remoteMessage;
	}

	protected byte[] getInBody()
	throws IOException
	{
		if (bodyIn != null)
		{
			return bodyIn;
		}

		int i = 0;
		int len = request.getContentLength();
		// getContentLength is -1 when the length is unknown, so both 0 and -1 skip reading and
		// leave bodyIn null.
		if (len > 0)
		{
			// Parse the input into bodyIn.
			ByteArrayOutputStream bodyBuf = new ByteArrayOutputStream();
			// The body is read as raw bytes from the input stream. A body with no length gives null.
			InputStream in = request.getInputStream();
			for (i = 0; i < len; i ++)
			{
				int ch = in.read();
				if (ch < 0)
				{
					// A stream that ends early gives a shorter array, for example 3 bytes when the
					// length said 5, and no error.
					break;
				}
				bodyBuf.write(ch);
			}
			bodyIn = bodyBuf.toByteArray();
		}
		return bodyIn;
	}


	public boolean sendResponse()
	throws IOException
	{
		return sendResponse((Source) null);
	}


	public boolean sendResponse(Source outFilter)
	throws IOException
	{
		if (remoteMessage.outIsXML())
		{
			if (remoteMessage != null)
			{
				outXML = remoteMessage.getOutXML();
			}
			return sendOutXML(outFilter);
		}
		else
		{
			if (outFilter != null)
			{
				throw new IllegalArgumentException(
				    "Cannot apply an XSL Transformation to a binary message");
			}
			bodyOut = remoteMessage.getOutBody();
			response.setStatus(response.SC_OK);
			// The status, type and length are set before any body bytes are written, so the
			// headers go out ahead of the body.
			response.setContentType("application/octet-stream");
			response.setContentLength(bodyOut.length);
			DataOutputStream out =
				new DataOutputStream(response.getOutputStream());
			out.write(bodyOut);
			out.flush();
			return true;
		}
	}

	public void sendErrorResponse(int error,
	                              String errmsg,
	                              String runcode,
	                              String details)
	throws IOException
	{
		RemoteErr.sendErrorMsg(response, error, errmsg, runcode, details);
	}

	public void sendErrorResponse(Document inXML)
	throws IOException
	{
		RemoteErr.sendErrorMsg(response, inXML);
	}

	protected boolean getInXML(Source rootFilter)
	throws IOException
	{
		int bytesRead = 0;
		inXML = null;

		int contentLength = request.getContentLength();
		String contentType = request.getContentType();
		// A zero or unknown length skips parsing and returns true with inXML null.
		if (contentLength > 0)
		{
			// Check whether the content type is text/xml.  If not, then
			// return the appropriate error message.
			if (! contentType.split(";")[0].trim().equalsIgnoreCase("text/xml"))
			{
				RemoteErr.sendErrorMsg(response,
				                       400,
				                       "ContentType must be text/xml",
				                       "No",
				                       "Content Type was " + contentType);
				return false;
			}

			try
			{
				// Parse the input into the StringBuffer.
				StringBuffer sbuf = new StringBuffer();

				BufferedReader reader = request.getReader();
				// The loop stops after contentLength characters from the decoding reader or at the
				// end of the stream, whichever comes first.
				for (int i = 0; i < contentLength; i ++)
				{
					int ch = reader.read();
					if (ch < 0)
					{
						break;
					}
					sbuf.append((char) ch);
				}

				inXML = XMLUtil.mapInputXML(sbuf.toString(),
				                              rootFilter);
			}

			catch (TransformerException se)
			{
				// The error message is null and the runcode is "No", and the exception text goes
				// out as the details.
				RemoteErr.sendErrorMsg(response, RemoteErr.ILLEGAL_XML_MESSAGE_SYNTAX,
				                       null, "No", se.toString());
				return false;
			}
		}

		return true;
	}


	protected boolean sendOutXML(Source rootFilter)
	throws IOException
	{
		String xmlString = null;
		try
		{
			 xmlString = XMLUtil.mapOutputXML(outXML, rootFilter);
			 // A null result from the mapping skips the Latin-1 step and is answered below with
			 // 204 No Content.
			 xmlString = xmlString == null ? null : RemoteMessage.toLatin1(xmlString);
		}
		catch (TransformerException se)
		{
			RemoteErr.sendErrorMsg(response, RemoteErr.ILLEGAL_XSLT_SYNTAX,
			                       null, "No", se.getMessage());
			return false;
		}

		PrintWriter out = response.getWriter();
		if (xmlString != null)
		{
			response.setStatus(response.SC_OK);
			response.setContentType("text/xml");
			// The writer encodes one byte a char (ISO-8859-1), and toLatin1 left no char above
			// 0xFF, so the length counts the bytes sent.
			response.setContentLength(xmlString.length());
			out.print(xmlString);
		}
		else
		{
			response.setStatus(response.SC_NO_CONTENT);
		}
		out.flush();
		// Closing the writer after the flush ends the response body.
		out.close();
		return true;
	}

}
