/*
 * Stand-in for the host platform's web-admin base action (net.syralia.dp.webadmin.DefaultAction):
 * the logon check, the form kept for the next request, the message shown on the next screen, the
 * log, and the screens the plug-in actions go to (forwards "logon", "success" and "previous").
 */
package net.syralia.dp.webadmin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public abstract class DefaultAction extends Action {

  /** Session attribute holding the message shown on the next screen. */
  public static final String MESSAGE_KEY = "message";

  /**
   * A user is logged on when the request carries the HTTP basic credentials of an administrator
   * (the logon screen asks the browser for them).
   */
  protected boolean isLoggedOnUser(HttpServletRequest request) {
    String auth = request.getHeader("Authorization");
    if (auth == null || !auth.startsWith("Basic ")) {
      return false;
    }
    String userPass = new String(java.util.Base64.getDecoder().decode(auth.substring(6).trim()));
    int colon = userPass.indexOf(':');
    return colon > 0 && AuthenticationManager.getInstance().authenticate(
        new AdminIdentity(userPass.substring(0, colon), userPass.substring(colon + 1)));
  }

  protected ActionForward toLogonScreen() {
    return servlet.findForward("logon");
  }

  protected ActionForward toSuccessScreen(ActionMapping mapping) {
    return mapping.findForward("success");
  }

  protected ActionForward toPreviousScreen(ActionMapping mapping) {
    return mapping.findForward("previous");
  }

  /**
   * Keeps the form where Struts looks for it on the next request of this mapping.
   */
  protected void storeForm(ActionForm form, ActionMapping mapping, HttpServletRequest request) {
    if ("request".equals(mapping.getScope())) {
      request.setAttribute(mapping.getAttribute(), form);
    } else {
      request.getSession().setAttribute(mapping.getAttribute(), form);
    }
  }

  protected void showMessage(String message, HttpSession session) {
    session.setAttribute(MESSAGE_KEY, message);
  }

  protected void logInfo(String message) {
    Log.log(this, message, Log.SEV_INFO, Log.KYW_WEB);
  }

  protected void logMinor(String message, boolean exception) {
    Log.log(this, message, Log.SEV_MINOR, Log.KYW_WEB | (exception ? Log.KYW_EXCEPTION : 0));
  }
}
