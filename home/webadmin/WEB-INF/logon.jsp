<%-- Logon screen: asks the browser for the user name and password of a web admin administrator. --%>
<%
  response.setStatus(401);
  response.setHeader("WWW-Authenticate", "Basic realm=\"webadmin\"");
%>
<html><head><title>Log on</title></head><body>
<p>Please log on to the web admin.</p>
</body></html>
