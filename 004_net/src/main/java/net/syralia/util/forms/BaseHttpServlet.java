package net.syralia.util.forms;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
  * <p><strong>Description:</strong>
  * <code>BaseHttpServlet</code> is a base class that should be extended by all
  * specific servlets. This 
  * class also contains some utility functions for accessing servlet arguments
  * files, etc.
  * </p>
 **/
public class BaseHttpServlet extends HttpServlet 
{
    /**
      * Retrieves the value of an argument from a servlet and
      * returns it as a String. First the method looks for the
      * argument in the request parameters. If the argument is not found
      * there, then it looks in the request attributes.<p>
      * @param    request             a servlet request
      * @param    argName             the name of the argument
      * @param    defaultValue        a default value <p>
      * @return   String              the value corresponding to argName
      * @throws   ServletException    if an exception has occurred
      */
    public static String getArg(HttpServletRequest request, String argName, String defaultValue) throws ServletException
    {
        String result = null;
        // Request parameters win over attributes of the same name. An attribute that is not a
        // String throws ClassCastException here.
        if((result=request.getParameter(argName))==null){
          if((result=(String)request.getAttribute(argName))==null){
            return defaultValue;
          }
        }
        return result;
    }

    /**
     * Returns null when the argument is in neither the parameters nor the attributes.
     */
    public static String getArg(HttpServletRequest request, String argName) throws ServletException
    {
        return getArg(request, argName,null); 
    }

    /**
      * Retrieves the value of an argument from a servlet and
      * returns it as an int. The method looks for the
      * argument in request. If the argument is not found in
      * request, then it returns the default value passed in 
      * to the function.<p>
      *
      * @param    request             a servlet request
      * @param    argName             the name of the argument
      * @param    defaultValue        a default value<p>
      *
      * @return   int                 the value corresponding to argName
      * @exception   ServletException    if an exception has occurred
      *
      */
    public static int getIntegerArg(HttpServletRequest request, String argName, int defaultValue) throws ServletException
    {
        try{
          String argValue;
          // An empty value counts as missing and yields defaultValue. "12 " with a trailing space
          // still reaches parseInt and fails.
          if(isStrEmpty((argValue=getArg(request, argName)))){
            return defaultValue;
          }else{
            return Integer.parseInt(argValue);
          }
        }catch(Throwable e){
          // Every failure, whether a non-numeric value or a non-String attribute, reaches the
          // caller as ServletException.
          throw new ServletException(e);
        }
    }

    /**
      * Retrieves the value of an argument from a servlet and
      * returns it as a float. The method looks for the
      * argument in request. If the argument is not found in
      * request, then it returns the default value passed in 
      * to the function.<p>
      *
      * @param    request             a servlet request
      * @param    argName             the name of the argument
      * @param    defaultValue        a default value<p>
      *
      * @return   float               the value corresponding to argName
      * @exception   ServletException    if an exception has occurred
      *
      */
    public static float getFloatArg(HttpServletRequest request, String argName, float defaultValue) throws ServletException
    {
        try{
          String argValue;
          if(isStrEmpty((argValue=getArg(request, argName)))){
            return defaultValue;
          }else{
            // Float parsing trims surrounding whitespace, so " 1.5 " gives 1.5, unlike the integer
            // case.
            return (new Float(argValue)).floatValue();
          }
        }catch(Throwable e){
          throw new ServletException(e);
        }
    }

    /**
      * Retrieves the value of an argument from a servlet and
      * returns it as a boolean. Primarily used with html checkboxes
      * The method looks for the
      * argument in request. If the argument is not found in
      * request, then it returns the default value passed in 
      * to the function.<p>
      *
      * @param    request             a servlet request
      * @param    argName             the name of the argument
      * @param    defaultValue        a default value<p>
      *
      * @return   boolean             the value corresponding to argName
      * @exception   ServletException    if an exception has occurred
      *
      */
    public static boolean getBooleanArg(HttpServletRequest request, String argName, boolean defaultValue) throws ServletException
    {
        boolean value = false;
        try{
          String argValue;
          if(isStrEmpty((argValue=getArg(request, argName)))){
            return defaultValue;
          }else{
            // Only yes, true, 1 or on (ignoring case) give true. Any other non-empty value, such as
            // "off", gives false rather than defaultValue.
            if("yes".equalsIgnoreCase(argValue)||"true".equalsIgnoreCase(argValue)||"1".equalsIgnoreCase(argValue)||"on".equalsIgnoreCase(argValue)){
              value = true;
            }
            if("no".equalsIgnoreCase(argValue)||"false".equalsIgnoreCase(argValue)||"0".equalsIgnoreCase(argValue)){
              value = false;
            }
            return value;
          }
        }catch(Throwable ex){
          throw new ServletException(ex);
        }
    }

    /**
      * Returns true if the string passed in is null or empty
      **/
    public static boolean isStrEmpty(String str)
    {
      // A string of only whitespace is not empty here.
      if(str==null||str.length()==0){
        return true;
      }
      return false;
    }

    /**
      *  A utility method that collects the values of the parameters passed in
      **/
    public static void printParameters(HttpServletRequest request)
    {
      Enumeration eparams = null;
      StringBuffer valueStr = new StringBuffer();

      eparams =  request.getParameterNames();
      while(eparams.hasMoreElements()){
         String name = (String)eparams.nextElement();
         String[] values = request.getParameterValues(name);
         for  (int i = 0; i < values.length; i++)  {
           valueStr.append(values[i]);
           valueStr.append(" : ");
         }
      }
    }

    /**
     * Returns each parameter or attribute name once. When both sets are non-empty the names come
     * out of a Hashtable, so their order is unspecified.
     */
    public static Enumeration getArgNames(HttpServletRequest request)
    {
      Enumeration params=request.getParameterNames(); 
      Enumeration attrs = request.getAttributeNames();

      if(!params.hasMoreElements()){
        return attrs;
      }
      if(!attrs.hasMoreElements()){
        return params;
      }
      Hashtable attrTable = new Hashtable();
      Object name = null;
      while(params.hasMoreElements()){
          name = params.nextElement();
          attrTable.put(name,name);
      }
      while(attrs.hasMoreElements()){
          name = attrs.nextElement();
          attrTable.put(name,name);
      }
      return attrTable.keys();
    }

    public void forwardToJsp(String filepath, HttpServletRequest req, HttpServletResponse res)
         throws IOException, ServletException
    {
      forwardToJsp(req, res, getServletContext(), filepath);
    }

    public static void forwardToJsp(HttpServletRequest request, HttpServletResponse response, 
                                    ServletContext context,String jspFilePath)
         throws IOException, ServletException
    {
      // The servlet API expects a context-relative path starting with "/", and returns null when
      // it cannot make a dispatcher for it.
      RequestDispatcher dispatcher =  context.getRequestDispatcher(jspFilePath);
      if(dispatcher==null){
        throw new ServletException("RequestDispatcher couldnt be initialized"); 
      }
      // With no content type set yet, forward takes over the response, which must still be
      // uncommitted. Otherwise the page is included, so output already written stays in place.
      if(!response.containsHeader("content-type")){
         response.setContentType("text/html");
         dispatcher.forward(request,response);
      }else{
         dispatcher.include(request,response);
      }
    }
    /**
     * reports the error in html or plain txt format
     * if msg is null then the
     * exception string representation will be reported
     **/
    public void reportError(HttpServletRequest request, HttpServletResponse response, 
                             String msg, PrintWriter out,Throwable exception, boolean isHTML)
    {
       // All failures are swallowed, so this method never throws. A null msg together with a null
       // exception writes nothing further.
       try
       {
          boolean markup = true;
          // The opening tags are written only when this call sets the content type. Otherwise the
          // message is appended to output already sent, and markup stays on, so the message is
          // escaped.
          if(!response.containsHeader("content-type")){
            if(isHTML){
              response.setContentType("text/html");
            }else{
              response.setContentType("text/plain");
              markup = false;
            }
            if(out==null){
              out = response.getWriter();
            }
            out.println("<HTML>");
            out.println("<BODY>");
          }else{
            if(out==null){
              out = response.getWriter();
            }
          }
          if(msg == null){
            msg = exception.toString();
          }
          if(markup){
            msg = escapeHtml(msg);
          }
          out.println("<B>" + msg + "</B>");
          out.println("</BODY>");
          out.println("</HTML>");
          // Closing the writer ends the response body, so nothing can follow. A writer passed in
          // by the caller is closed as well.
          out.close();
       }catch(Exception ex){}
    }

    /**
     * Escapes the five characters that matter in HTML text and attributes: a<b & "c" becomes
     * a&lt;b &amp; &quot;c&quot;. Null stays null.
     */
    private static String escapeHtml(String text)
    {
      if(text==null){
        return null;
      }
      StringBuffer sb = new StringBuffer(text.length());
      for(int i=0;i<text.length();i++){
        char c = text.charAt(i);
        switch(c){
          case '<': sb.append("&lt;"); break;
          case '>': sb.append("&gt;"); break;
          case '&': sb.append("&amp;"); break;
          case '"': sb.append("&quot;"); break;
          case '\'': sb.append("&#39;"); break;
          default: sb.append(c);
        }
      }
      return sb.toString();
    }
}
