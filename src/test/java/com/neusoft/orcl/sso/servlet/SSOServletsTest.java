/*
 * Runs the partner, sign-on and logout servlets and the JSP and servlet beans against Mockito
 * requests and responses, following the sign-in round trip. The partner redirects to the login URL
 * with site2pstoretoken. SSOServerStubServlet turns that token and a user name into a redirect to
 * /signon carrying urlc. SSOSignOnServlet then sets the PARTNER_APP cookie and redirects back to
 * the requested URL. JUnit makes a new instance for each test, so the output buffers and the
 * dispatcher collect everything written during a single test.
 */
package com.neusoft.orcl.sso.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

import com.neusoft.orcl.sso.SSOEnablerJspBean;
import com.neusoft.orcl.sso.SSOEnablerServletBean;

import oracle.security.sso.enabler.SSOEnablerException;
import oracle.security.sso.enabler.SSOEnablerUtil;
import ssoserver.SSOServerStubServlet;

/**
 * The servlets as a container joins them, on requests for localhost:8080, signing in through the
 * SSO server stand-in in stubs/.
 */
public class SSOServletsTest {
	/**
	 * redirect() checks these prefixes and strips them, so their host and port must match what
	 * request() reports: http, localhost, 8080.
	 */
	private static final String LOGIN = "http://localhost:8080/sso/login?site2pstoretoken=";
	private static final String SIGNON = "http://localhost:8080/signon?urlc=";

	/**
	 * Every response() in a test writes here through an autoflushing writer, so text shows up
	 * without a close.
	 */
	private final StringWriter m_body = new StringWriter();
	private final ByteArrayOutputStream m_bytes = new ByteArrayOutputStream();
	/**
	 * The same dispatcher is returned for any path, so a forward can be verified whatever page was
	 * asked for.
	 */
	private final RequestDispatcher m_dispatcher = mock(RequestDispatcher.class);

	/**
	 * The mocked config answers null to every getter, so init runs without init parameters.
	 */
	private static <T extends HttpServlet> T init(T p_servlet) throws Exception {
		p_servlet.init(mock(ServletConfig.class));
		return p_servlet;
	}

	private HttpServletRequest request(String p_uri, Cookie... p_cookies) {
		HttpServletRequest l_request = mock(HttpServletRequest.class);
		when(l_request.getScheme()).thenReturn("http");
		when(l_request.getServerName()).thenReturn("localhost");
		when(l_request.getServerPort()).thenReturn(8080);
		when(l_request.getRequestURI()).thenReturn(p_uri);
		when(l_request.getServletPath()).thenReturn(p_uri);
		when(l_request.getRemoteAddr()).thenReturn("127.0.0.1");
		// With no cookies this gives null rather than an empty array, as a container does for a
		// request without cookies.
		when(l_request.getCookies()).thenReturn(p_cookies.length == 0 ? null : p_cookies);
		when(l_request.getRequestDispatcher(anyString())).thenReturn(m_dispatcher);
		return l_request;
	}

	private HttpServletResponse response() throws Exception {
		HttpServletResponse l_response = mock(HttpServletResponse.class);
		when(l_response.getWriter()).thenReturn(new PrintWriter(m_body, true));
		// Only write(int) is overridden, and the inherited array writes go through it byte by
		// byte, so all output lands in m_bytes.
		when(l_response.getOutputStream()).thenReturn(new ServletOutputStream() {
			public void write(int p_byte) {
				m_bytes.write(p_byte);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener p_listener) {
			}
		});
		return l_response;
	}

	/**
	 * verify requires exactly one sendRedirect. The rest of the URL after the prefix is
	 * URL-decoded, so "...site2pstoretoken=T%7EX" gives "T~X". With prefix "" the whole URL comes
	 * back decoded.
	 */
	private static String redirect(HttpServletResponse p_response, String p_prefix) throws Exception {
		ArgumentCaptor<String> l_url = ArgumentCaptor.forClass(String.class);
		verify(p_response).sendRedirect(l_url.capture());
		assertTrue(l_url.getValue(), l_url.getValue().startsWith(p_prefix));
		return URLDecoder.decode(l_url.getValue().substring(p_prefix.length()), StandardCharsets.UTF_8);
	}

	/** Signs in at the SSO server stand-in with the token from p_login, and returns urlc. */
	private String login(HttpServletResponse p_login, String p_user) throws Exception {
		// The token is passed on already decoded, as a container would decode the query parameter.
		String l_token = redirect(p_login, LOGIN);
		HttpServletRequest l_request = request("/sso/login");
		when(l_request.getParameter("site2pstoretoken")).thenReturn(l_token);
		when(l_request.getParameter("ssousername")).thenReturn(p_user);
		HttpServletResponse l_response = response();
		// A non-blank user name is needed here; a blank one only gets the login form back, with no
		// redirect.
		init(new SSOServerStubServlet()).doPost(l_request, l_response);
		return redirect(l_response, SIGNON);
	}

	/** Signs on with urlc and returns the application cookie. */
	private Cookie signOn(String p_urlc, String p_requestedUrl) throws Exception {
		HttpServletRequest l_request = request("/signon");
		// urlc is read through getParameterValues, so only that getter is stubbed.
		when(l_request.getParameterValues("urlc")).thenReturn(new String[] { p_urlc });
		HttpServletResponse l_response = response();
		init(new SSOSignOnServlet()).doGet(l_request, l_response);
		ArgumentCaptor<Cookie> l_cookie = ArgumentCaptor.forClass(Cookie.class);
		verify(l_response).addCookie(l_cookie.capture());
		// The sign-on redirect must lead back to exactly the URL the partner first asked for.
		assertEquals(p_requestedUrl, redirect(l_response, ""));
		return l_cookie.getValue();
	}

	@Test
	public void signInRoundTripForwardsTheUserToTheSuccessPage() throws Exception {
		// The same partner instance serves both the first request and the signed-in request.
		SSOPartnerServlet l_partner = init(new SSOPartnerServlet());
		HttpServletResponse l_login = response();
		l_partner.doGet(request("/partner"), l_login);
		Cookie l_cookie = signOn(login(l_login, "Alice"), "http://localhost:8080/partner");
		assertEquals("PARTNER_APP", l_cookie.getName());

		// An unrelated cookie comes first, so the partner has to pick PARTNER_APP by name rather
		// than by position.
		HttpServletRequest l_request = request("/partner", new Cookie("OTHER", "x"), l_cookie);
		l_partner.doGet(l_request, response());
		// The user name is expected in lower case: "Alice" signs in, "alice" is set.
		verify(l_request).setAttribute("l_userInfo", "alice");
		verify(l_request).setAttribute("l_sso_logout_url", "http://localhost:8080/sso/logout");
		verify(l_request).getRequestDispatcher("/success.jsp");
		verify(m_dispatcher).forward(eq(l_request), any());
	}

	@Test
	public void logoutClearsTheCookieAndSendsTheImage() throws Exception {
		HttpServletResponse l_response = response();
		init(new SSOPartnerLogoutServlet()).doGet(request("/logout"), l_response);
		ArgumentCaptor<Cookie> l_cookie = ArgumentCaptor.forClass(Cookie.class);
		verify(l_response).addCookie(l_cookie.capture());
		assertEquals("PARTNER_APP", l_cookie.getValue().getName());
		// A max age of 0 tells the browser to delete the cookie.
		assertEquals(0, l_cookie.getValue().getMaxAge());
		verify(l_response).setContentType("image/gif");
		verify(l_response).setHeader("Pragma", "no-cache");
		verify(l_response).setHeader("Cache-Control", "no-cache");
		assertArrayEquals(SSOEnablerUtil.getLogoutImage(), m_bytes.toByteArray());
	}

	@Test
	public void jspBeanGivesTheSignedInUserOrRedirects() throws Exception {
		SSOEnablerJspBean l_bean = new SSOEnablerJspBean();
		HttpServletResponse l_login = response();
		// With no cookie the bean gives null and redirects l_login to the login URL, which login()
		// then reads.
		assertNull(l_bean.getSSOUserInfo(request("/partner.jsp"), l_login));
		Cookie l_cookie = signOn(login(l_login, "Bob"), "http://localhost:8080/partner.jsp");
		assertEquals("bob", l_bean.getSSOUserInfo(request("/partner.jsp", l_cookie), response()));
		l_bean.destroy();
	}

	@Test
	public void errorsAreWrittenAndSetNoCookie() throws Exception {
		HttpServletResponse l_response = response();
		// No urlc is stubbed, so the mock gives null for it.
		init(new SSOSignOnServlet()).doPost(request("/signon"), l_response);
		verify(l_response, never()).addCookie(any());
		assertTrue(m_body.toString().startsWith("Error "));

		SSOPartnerServlet l_partner = init(new SSOPartnerServlet());
		// The buffer is cleared so the next check sees only the partner's output.
		m_body.getBuffer().setLength(0);
		l_response = response();
		// A cookie value that yields no user must write an error instead of redirecting to sign
		// in.
		l_partner.doGet(request("/partner", new Cookie("PARTNER_APP", "bm90IGEgY29va2ll")), l_response);
		verify(l_response, never()).sendRedirect(anyString());
		assertTrue(m_body.toString().startsWith("Error "));

		// An empty value, as logout leaves it, counts as no cookie: the user is sent to sign in.
		l_response = response();
		l_partner.doGet(request("/partner", new Cookie("PARTNER_APP", "")), l_response);
		redirect(l_response, LOGIN);
	}

	private static int openSessions() throws Exception {
		// Each count includes its own connection, so two counts taken the same way can be
		// compared.
		try (Connection l_conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:orcl", "sso", "sso");
				ResultSet l_rs = l_conn.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
			l_rs.next();
			return l_rs.getInt(1);
		}
	}

	@Test
	public void signOffUrlOfAnUnregisteredHostGivesBackItsConnection() throws Exception {
		SSOEnablerServletBean l_bean = new SSOEnablerServletBean();
		HttpServletRequest l_request = request("/partner");
		when(l_request.getServerName()).thenReturn("127.0.0.1");
		int l_sessions = 0;
		// The baseline is taken after the first failure, so connections opened once are counted in
		// it. If each failure kept a connection, the final count would be baseline plus 2.
		for (int i = 0; i < 3; i++) {
			try {
				l_bean.getSingleSignOffUrl(l_request);
				fail("no partner is registered for 127.0.0.1:8080");
			} catch (SSOEnablerException e) {
			}
			if (i == 0) {
				l_sessions = openSessions();
			}
		}
		assertEquals(l_sessions, openSessions());
		l_bean.destroy();
	}
}
