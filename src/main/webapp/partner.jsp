<%@ page contentType="text/html; charset=utf-8" %>
<jsp:useBean id="ssoBean" class="com.neusoft.orcl.sso.SSOEnablerJspBean" scope="application" />
<%
	// Null means the bean has sent the redirect to the SSO server: the page writes nothing more.
	String l_userInfo = ssoBean.getSSOUserInfo(request, response);
	if (l_userInfo == null) {
		return;
	}
%>
<html><body>
<p>Signed in as <%= l_userInfo %></p>
<p><a href="<%= ssoBean.getSingleSignOffUrl(request) %>">Sign off</a></p>
</body></html>
