<%-- Device list: the message of the last operation (shown once), the connected devices to select,
     and the operations the registered web admin configurations offer. --%>
<%@ page import="java.util.Iterator,java.util.Map" %>
<%@ page import="net.syralia.dp.webadmin.extension.UIComponentRegistry" %>
<%@ page import="net.syralia.protocol.server.DeviceConnectionManager" %>
<html><head><title>Devices</title></head><body>
<p id="message">${sessionScope.message}</p>
<% session.removeAttribute("message"); %>
<form method="post" action="editDevice.do">
<p>Connected devices:</p>
<% for (Iterator i = DeviceConnectionManager.getInstance().getDeviceIDs(); i.hasNext();) {
     String id = i.next().toString(); %>
<input type="checkbox" name="selection" value="<%= id %>"> <%= id %><br>
<% } %>
<% for (Iterator i = UIComponentRegistry.getComponents().iterator(); i.hasNext();) {
     Map c = (Map) i.next(); %>
<button type="submit" name="action" value="<%= c.get("name") %>" formaction="<%= c.get("action") %>"><%= c.get("label") %></button>
<% } %>
</form>
</body></html>
