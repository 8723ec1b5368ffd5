package net.syralia.appproto;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import net.syralia.util.XMLUtil;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ServiceOpErr
{

  public static final String RUN_YES     = "Yes";
  public static final String RUN_NO      = "No";
  public static final String RUN_MAYBE   = "Maybe";

    // Request errors (4xx):
    // 420-429: client-side request errors

  protected static final int first400              = 420;
  public  static final int UNRECOGNIZED_DEVICE_ID  = 420;
  public  static final int UNRECOGNIZED_USER_ID    = 421;
  public  static final int UNRECOGNIZED_GROUP_ID   = 422;
  public  static final int UNRECOGNIZED_SERVICE_PROVIDER = 423;
  public  static final int UNRECOGNIZED_SERVICE_OPERATION= 424;
  public  static final int ILLEGAL_XML_MESSAGE_SYNTAX = 425;
  public  static final int DEVICE_REGISTERED_WITH_OTHER_SERVICE_PROVIDER = 426;
  public  static final int MISSING_ARGUMENT = 427;
  public  static final int UNRECOGNIZED_ARGUMENT_VALUE = 428;
  public  static final int PHOTO_SERVER_UNAVAILABLE    = 429;

  protected static final String [] msg400 = {
    "Unrecognized Device ID",
    "Unrecognized User ID",
    "Unrecognized Group ID",
    "Unrecognized Service Provider",
    "Unrecognized Service Operation",
    "Illegal XML Message Syntax",
    "Device Registered with Other Service Provider",
    "Missing Argument",
    "Unrecognized Argument Value",
    "Photo Server Unavailable"
  };

  // External errors (5xx):

  protected static final int first500             = 520;
  public  static final int ILLEGAL_XSLT_SYNTAX     = 520;

  protected static final String [] msg500 = {
    "Illegal XSLT Style Sheet Syntax"
  };

  /**
   * This function returns an error message string
   * given an error code.
   *
   * @param    code the error code
   * @return   java.lang.String The message that goes with a SDA error code, or "".
   */
  public static String getErrMsg (int code) {
      // The code is valid only inside [first400, first400 + msg400.length), for example 427 gives
      // msg400[7], "Missing Argument"; anything else, such as 430, falls through.
      if ((code >= first400) && (code < first400 + msg400.length)) {
        return msg400[code-first400];
      }
      if ((code >= first500) && (code < first500 + msg500.length)) {
        return msg500[code-first500];
      }
      return "";
    }


  /**
   * This method sends an error message to the output channel over a
   * HTTP connection.
   *
   * @param    resp HTTP servlet response.
   * @param    statusCode Error code.
   * @param    errmsg  Error message.
   * @param    runcode Runcode value
   * @param    details Details
   */
  public static void sendErrorMsg (HttpServletResponse resp,
                                   int     statusCode,
                                   String  errmsg,
                                   String  runcode,
                                   String  details)
      throws IOException
  {
  // Prepare the Fault XML
    StringBuffer b = new StringBuffer();
    // An empty or null message takes the default text for the code, which may itself be "".
    if (errmsg ==null || errmsg.equals(""))
      errmsg = getErrMsg(statusCode);
    if (details==null) details = "";
    b.append ( "<fault>\r\n");
    b.append ( "   <errmsg>"+escapeXml(errmsg)+"</errmsg>\r\n");
    // A null runcode stays null after escaping and is written as the text "null".
    b.append ( "   <runcode>"+escapeXml(runcode)+"</runcode>\r\n");
    b.append ( "   <details>"+escapeXml(details)+"</details>\r\n");
    b.append ( "</fault>\r\n");

  // Set headers and return
    resp.setStatus              (statusCode);
    resp.setContentType         ("text/xml");
    // The length counts chars, which matches the bytes written only when the writer's encoding
    // uses one byte per char.
    resp.setContentLength       (b.length());
    try {
      PrintWriter pw = resp.getWriter();
      pw.print(b.toString());
    } catch(IOException exc) {
      resp.sendError (HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                      "Exception "+exc.getMessage());
    }
  }

  // Escapes markup characters for use as element text; null stays null.
  private static String escapeXml (String s) {
    // Quotes are not escaped, which is enough for element text but not for attribute values.
    if (s == null) return null;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * This method sends an error document to the output channel over a
   * HTTP connection.
   *
   * @param    resp HTTP servlet response.
   * @param    statusCode Error code.
   * @param    errXML The fault document.
   */
  public static void sendErrorMsg (HttpServletResponse resp,
                                   int statusCode,
                                   Document errXML)
      throws IOException
  {
    resp.setStatus              (statusCode);
    try {
      String accumulator =
        XMLUtil.mapOutputXML(errXML,null);
      // An empty rendering still sets the status but sends no body or content type.
      if ((accumulator != null) && (accumulator.length()>0)) {
        resp.setContentType         ("text/xml");
        resp.setContentLength       (accumulator.length());
        PrintWriter pw = resp.getWriter();
        pw.print(accumulator);
      }
    } catch(IOException exc) {
      resp.sendError (HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                      "Exception "+exc.getMessage());
    }
    catch(SAXException exc) {
    }
  }
}
