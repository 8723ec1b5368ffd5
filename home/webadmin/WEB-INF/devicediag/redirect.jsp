<%-- Redirect page: the selected devices and the destination to redirect them to. --%>
<%@ page import="java.util.Iterator,net.syralia.rm.webadmin.DeviceForm" %>
<% DeviceForm devform = (DeviceForm) session.getAttribute("deviceForm"); %>
<html><head><title>Redirect</title></head><body>
<form method="post" action="saveDevice.do">
<p>Redirect the <%= devform.getDeviceCount() %> selected device(s):</p>
<ul>
<% for (Iterator i = devform.getSelectionList().iterator(); i.hasNext();) { %>
<li><%= i.next() %></li>
<% } %>
</ul>
<p>Destination: <input type="text" name="auxiliaryForm.destURL" value="${sessionScope.deviceForm.auxiliaryForm.destURL}"></p>
<input type="hidden" name="action" value="redirect">
<button type="submit">Redirect</button>
</form>
</body></html>
