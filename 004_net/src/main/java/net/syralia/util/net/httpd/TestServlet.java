/*
 * Serves files from the process's working directory in answer to GET requests; POST is refused.
 * doGet turns the request URL into a relative path and checks with isInsideBase that it resolves
 * inside that directory. It then calls writeHeaders to set the status and headers, and writeFile
 * to fill the body with the file's bytes or, through listDirectory, an HTML directory listing. The
 * finished response is sent once at the end.
 */
package net.syralia.util.net.httpd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * A simple test implementation of a serlvet. Just like a 
 * webserver, it will serve any file to a get request. 
 *   
 */
public class TestServlet implements HttpServletItf, HttpConstants
{
	/**
	 * Handles a get request, responds with the file
	 */
  public boolean doGet( HttpRequest inRequest, HttpResponse inResponse )
  {
          // Stays false unless sendResponse returns; an IOException anywhere below is printed and
          // swallowed, so the caller only sees false.
          boolean _status = false;
    	
          System.out.println("GetRequestHandler received: " + inRequest );
          
      try 
      {
          // Remove / leading file separator
          String path = inRequest.getRequestURL().toLowerCase().replace('/', File.separatorChar);
          // The URL has already been lowercased and its slashes swapped for the platform
          // separator, so "/Docs/A.HTML" becomes "docs/a.html" on Unix once this leading separator
          // is cut, keeping the path relative to baseDir.
          if (path.startsWith(File.separator)) 
          {
              path = path.substring(1);
          }
          // Default to current directory
          File baseDir = new File(".");
          File file = new File(baseDir, path);
          // A URL such as "/../x" resolves above the working directory, so it falls into the 404
          // branch below and is never opened.
          boolean insideBase = isInsideBase(baseDir, file);
          if (insideBase && file.isDirectory()) 
          {
              // First look for index.html, if not, open directory listing
              File indexFile = new File(file, "index.html");
              // Without an index.html, file stays the directory and writeFile later answers with a
              // listing instead.
              if (indexFile.exists()) 
              {
                  file = indexFile;
              }
          }
          boolean found;
          if (insideBase)
          {
              // writeHeaders has already set 404 when it returns false.
              found = writeHeaders(file, inResponse);
          }
          else
          {
              // Sets the same status and headers as writeHeaders does for a missing file, so a
              // path outside the base and an absent file give the client the same answer.
              found = false;
              inResponse.setStatus(404, " not found");
              inResponse.setHeader("Server:", "Mini Web Server");
              inResponse.setHeader("Date:", new Date().toString());
          }
          if (found) 
          {
              writeFile(file, inResponse);
          }
          else
          {
        	  // Body for both the missing-file and outside-base cases.
        	  inResponse.setMsgBody(("Not Found\n\n" +
          		"The requested resource was not found.\n").getBytes());
          }
          // Send the response out
          inResponse.sendResponse();
          _status = true;
      } 
      catch (IOException ioe) 
      {
          System.out.println("Error handling GET request: " + ioe.getMessage());
          ioe.printStackTrace();        
      }
	
      return(_status);
  }

  public boolean doPost( HttpRequest inRequest, HttpResponse inResponse )
  {
    // POST is not handled; the result is always false and no response is written.
    return( false );
  }

  /**
   * Canonical paths resolve ".", ".." and symbolic links before comparing. The prefix gets a
   * trailing separator so that, with base "/srv/app", the target "/srv/app2/x" does not count as
   * inside while "/srv/app/x" and "/srv/app" itself do.
   */
  private boolean isInsideBase(File baseDir, File target) throws IOException
  {
      String basePath = baseDir.getCanonicalPath();
      String targetPath = target.getCanonicalPath();
      String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
      return targetPath.equals(basePath) || targetPath.startsWith(prefix);
  }

  /**
   * Status, Server and Date are always set; length, type and modification headers are added only
   * for an existing regular file. Returns whether the target exists.
   */
  private boolean writeHeaders(File targetFile, HttpResponse inResponse) throws IOException 
  {
      
      boolean _exists = true;
      
      int retCode = 0;
      int bytesRead = 0;

      if (!targetFile.exists()) 
      {
          _exists = false;
          inResponse.setStatus(404, " not found");
      }
      else
      {
    	  inResponse.setStatus(200, " OK");
      }
      // Send out the content-type and content length headers
      inResponse.setHeader("Server:", "Mini Web Server");
      inResponse.setHeader("Date:", new Date().toString());

      if ( _exists && !targetFile.isDirectory()) 
      {
    	  inResponse.setContentLength( (int )targetFile.length() );
    	  // Every file is labelled text/html, whatever its extension.
    	  inResponse.setContentType("text/html");
    	  inResponse.setHeader("Last Modified:", new Date(targetFile.lastModified()).toString());
      }
      return (_exists);
  }

	/**
	 * Reads the whole file into memory in 1024-byte chunks before handing it to the response as
	 * one body.
	 */
	private void writeFile(File targetFile, HttpResponse response) throws IOException 
	{
		Object streamIn = null;

		if (targetFile.isDirectory()) 
		{
			listDirectory(targetFile, response);
			return;
		} 
		else 
		{
			streamIn = new FileInputStream(targetFile.getAbsolutePath());
		}
		// Open file and transfer bytes
		if (streamIn != null) 
		{
			// The finally block closes the stream even when a read throws.
			try {
				byte[] buffer = new byte[1024];
				int bytesRead;
				ByteArrayOutputStream myReturn = new ByteArrayOutputStream();
				
				while ((bytesRead = ((InputStream) streamIn).read(buffer)) > 0) 
				{
					myReturn.write(buffer, 0, bytesRead);
				}
				// An empty file leaves setMsgBody uncalled.
				if (myReturn.size() > 0) 
				{
					response.setMsgBody(myReturn.toByteArray());
				}
			} finally {
				((InputStream) streamIn).close();
			}
		}
	}

  /**
   * Builds one HTML page with a title, a parent link, one anchor per entry and a footer stamped
   * with the current time. Subdirectory links get a trailing slash.
   */
  private void listDirectory(File inTargetFile, HttpResponse inResponse ) throws IOException
  {
      String head = "<TITLE>Directory listing</TITLE><P>\n";
      String pre = "<A HREF=\"..\">Parent Directory</A><BR>\n";
      String tail = "<P><HR><BR><I>" + new Date() + "</I>";

      String listing = "";
      String[] directoryList = inTargetFile.list();
      
      // list() returns null when the directory can't be read; the null check then yields a listing
      // with no entries.
      for (int i = 0; directoryList != null && i < directoryList.length; i++) 
      {
          File f = new File(inTargetFile, directoryList[i]);
          if (f.isDirectory()) 
          {
              listing += "<A HREF=\"" + directoryList[i] + "/\">" +
                      directoryList[i] + "/</A><BR>";
          } 
          else 
          {
              listing += "<A HREF=\"" + directoryList[i] + "\">" +
                      directoryList[i] + "</A><BR>";
          }
      }
      
      inResponse.setMsgBody( (head + pre + listing + tail).getBytes() );
  }
}
