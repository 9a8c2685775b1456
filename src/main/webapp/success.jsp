<%@ page contentType="text/html; charset=utf-8" %>
<%-- Reached from SSOPartnerServlet with the request attributes l_userInfo and l_sso_logout_url --%>
<html><body>
<p>Signed in as ${l_userInfo}</p>
<p><a href="${l_sso_logout_url}">Sign off</a></p>
</body></html>
