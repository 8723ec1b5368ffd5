/*
 * Defines numeric error codes with their default texts and writes XML error replies over HTTP.
 * getErrMsg turns a code into its text by taking its offset into one of two arrays. The first
 * sendErrorMsg builds a fault element holding errmsg, runcode and details, fills an empty message
 * from getErrMsg, and sends the result with status 500. The second sends an already built DOM
 * document, converted to text by XMLUtil, with the same status.
 */
package net.syralia.appproto;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import net.syralia.util.XMLUtil;
import net.syralia.util.lang.XMLencode;

import javax.xml.transform.Source;
import org.w3c.dom.Document;
import javax.xml.transform.TransformerException;

//--------------------------------------------------------------------------------------------------
/**
 * Constants representing standard error codes.
 * Generate formatted error messages.
 */
//--------------------------------------------------------------------------------------------------
public class RemoteErr
  {
//--------------------------------------------------------------------------------------------------
//--- Class variables
//--------------------------------------------------------------------------------------------------
public static final String RUN_YES   = "Yes";
public static final String RUN_NO    = "No";
public static final String RUN_MAYBE = "Maybe";

/**
 * Base of the 4xx-style codes below and index zero of msg400; the constants must stay consecutive
 * from this value.
 */
protected static final int first400 = 420;
  /** Unrecognized Device ID */
public static final int UNRECOGNIZED_DEVICE_ID         = 420;
  /** Unrecognized User ID */
public static final int UNRECOGNIZED_USER_ID           = 421;
  /** Unrecognized Group ID */
public static final int UNRECOGNIZED_GROUP_ID          = 422;
  /** Illegal XML Message Syntax */
public static final int ILLEGAL_XML_MESSAGE_SYNTAX     = 423;
  /**  Missing Argument */
public static final int MISSING_ARGUMENT               = 424;
  /** Unrecognized Argument Value */
public static final int UNRECOGNIZED_ARGUMENT_VALUE    = 425;
  /** Request not authorized */
public static final int UNAUTHORIZED_REQUEST           = 426;

/**
 * Entries follow the code order, so msg400[k] is the text for code first400 + k.
 */
protected static final String msg400[] =
  {
  "Unrecognized Device ID",
  "Unrecognized User ID",
  "Unrecognized Group ID",
  "Illegal XML Message Syntax",
  "Missing Argument",
  "Unrecognized Argument Value",
  "Request not Authorized"
  };
  
/**
 * Same offset scheme as above, applied to the 5xx-style codes and msg500.
 */
protected static final int first500 = 520;
  /** Illegal XSLT Style Sheet Syntax */
public static final int ILLEGAL_XSLT_SYNTAX = 520;

protected static final String msg500[] =
  {
  "Illegal XSLT Style Sheet Syntax"
  };

//--------------------------------------------------------------------------------------------------
//--- getErrMsg method
//--------------------------------------------------------------------------------------------------
public static String getErrMsg (int errno)
  {
  String errmsg;
  int errIdx;

  errmsg = "";
  // Worked example: 423 falls in 420..426, giving index 3 and the text Illegal XML Message Syntax.
  // 427 or 500 match neither range and yield an empty string.
  if ((errno >= first400) && (errno < (first400 + msg400.length)))
    {
    errIdx = errno - first400;
    errmsg = msg400[errIdx];
    }
  else if ((errno >= first500) && (errno < (first500 + msg500.length)))
    {
    errIdx = errno - first500;
    errmsg = msg500[errIdx];
    }
  return(errmsg);
  }

//--------------------------------------------------------------------------------------------------
//--- sendErrorMsg method
//--------------------------------------------------------------------------------------------------
public static void sendErrorMsg (HttpServletResponse res, int errCode,
                          String errMessage, String runCode, String errDetails)
         throws IOException 
  {
  StringBuffer errVal;
    
  errVal = new StringBuffer();
  
  // A caller-supplied message wins. Only a null or empty one falls back to the text for errCode,
  // which may itself be empty.
  if (errMessage == null || errMessage.equals("")) 
    {
    errMessage = getErrMsg(errCode);
    }
  if (errDetails == null) 
    {
    errDetails = "";
    }
  errVal.append("<fault>\r\n");
  //--- Output error message
  errVal.append("   <");  errVal.append("errmsg");  errVal.append(">");
  // Message and details are passed through XMLencode.encode before being placed between the tags,
  // while runCode below is not.
  errVal.append(XMLencode.encode(errMessage));
  errVal.append("</"); errVal.append("errmsg"); errVal.append(">\r\n");
  //--- Output run status
  errVal.append("   <");  errVal.append("runcode");  errVal.append(">");
  // runCode is appended exactly as given; a null value appends the text null.
  errVal.append(runCode);
  errVal.append("</"); errVal.append("runcode"); errVal.append(">\r\n");
  //--- Output details
  errVal.append("   <");  errVal.append("details");  errVal.append(">");
  errVal.append(XMLencode.encode(errDetails));
  errVal.append("</"); errVal.append("details"); errVal.append(">\r\n");
  errVal.append("</fault>\r\n");
  
  //--- Send the result back
  res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
  // The status is 500 for every code, including the 4xx-style ones; the code only selects the
  // message text.
  res.setContentType("text/xml");
  // The content length counts the bytes of the buffer in the response's character encoding.
  res.setContentLength(errVal.toString().getBytes(res.getCharacterEncoding()).length);
  res.getWriter().print(errVal.toString());
  }

//--------------------------------------------------------------------------------------------------
//--- sendErrorMsg method
//--------------------------------------------------------------------------------------------------
public static void sendErrorMsg (HttpServletResponse res, Document doc)
        throws IOException
  {
  String resultXML;
  
  // The status is set before conversion, so it is already in place even when the converted text
  // turns out empty and no body is written.
  res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
  try
    {
    // The conversion is called with no stylesheet Source supplied.
    resultXML = XMLUtil.mapOutputXML(doc, (Source) null);
    // A null or empty result sends only the status, with no content type, length or body.
    if (resultXML != null && resultXML.length() > 0)
      {
      res.setContentType("text/xml");
      res.setContentLength(resultXML.getBytes(res.getCharacterEncoding()).length);
      res.getWriter().print(resultXML);
      }
    }
  catch (TransformerException se)
    {
    // A conversion failure is reported through sendError with the exception text instead of an XML
    // body.
    res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                  "Exception " + se.getMessage());
    }
  }

}
//--------------------------------------------------------------------------------------------------
