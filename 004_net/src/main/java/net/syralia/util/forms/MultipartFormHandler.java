package net.syralia.util.forms;

import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.upload.MultipartElement;
import org.apache.struts.upload.MultipartIterator;

/**
  * <p><strong>Description:</strong>
  * <code>MultipartFormHandler</code> is a utility class that lets the client
  * iteratively access the multipart form request passed in.<p>
  * <code>
  * <PRE>
  *     MultipartFormHandler handler = new MultipartFormHandler();
  *     handler.handleRequest(request);
  *     //Get form  elements that were text fields. 
  *     Hashtable textfields= handler.getTextElements();
  * </PRE>
  * </code>
  * </p>
 **/
public class MultipartFormHandler 
{
  /**
   * These tables live as long as the handler, so calling handleRequest again adds to them. A later
   * element with the same key replaces an earlier one.
   */
  private Hashtable _textElementTable = new Hashtable();
  private Hashtable _fileElementTable = new Hashtable();
  private MultipartIterator _requestIterator=null; 
  public MultipartFormHandler()
  {
  }

  public void handleRequest(HttpServletRequest request) throws ServletException
  {
      MultipartElement element=null;
      try{
        _requestIterator = new MultipartIterator(request);
        while((element=_requestIterator.getNextElement())!=null){
          element.getContentType();
          if(element.isFile()){
             // Files are keyed by file name, so two uploads with the same file name keep only the
             // last. A null key or value makes Hashtable throw, which surfaces as
             // ServletException.
             _fileElementTable.put(element.getFileName(),element.getFile());
          }else{
             _textElementTable.put(element.getName(),element.getValue());
          }
        }
      }catch(Exception ex){
          throw new ServletException(ex.toString());
      }
  }

  public Hashtable getFileElements()
  {
      // Returns the live table, not a copy.
      return _fileElementTable;
  }
  public Hashtable getTextElements()
  {
      return _textElementTable;
  }
  
}
