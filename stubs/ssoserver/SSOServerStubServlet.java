package ssoserver;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HexFormat;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.security.sso.enabler.SSOEnablerUtil;

/**
 * Stand-in for the SSO server, which is not rebuilt: mapped at /sso/login and /sso/logout for the
 * Jetty run (stubs/sso-server.xml). The login page asks for a user name and sends the user back to
 * the partner's success URL with urlc; the logout page shows each partner's logout URL as an image
 * so that the partners clear their cookies. It reads the partner registration from the database
 * named in the "orcl" bundle and encrypts as the SSO enabler stand-in (stubs/oracle) does.
 */
public class SSOServerStubServlet extends HttpServlet {
	private static final String SUBSCRIBER = "default";

	public void doGet(HttpServletRequest p_request, HttpServletResponse p_response) throws ServletException, IOException {
		p_response.setContentType("text/html; charset=utf-8");
		PrintWriter l_out = p_response.getWriter();
		if (!"/sso/logout".equals(p_request.getServletPath())) {
			// The form posts back to this URL, site2pstoretoken included.
			l_out.println("<html><body><form method=\"post\">User name <input name=\"ssousername\">"
					+ " <input type=\"submit\" value=\"Sign in\"></form></body></html>");
			return;
		}
		l_out.println("<html><body>Signed off.");
		try (Connection l_conn = connect(); ResultSet l_rs = l_conn.createStatement().executeQuery("SELECT logout_url FROM sso_partner")) {
			while (l_rs.next()) {
				l_out.println("<img src=\"" + l_rs.getString(1) + "\" alt=\"\">");
			}
		} catch (Exception e) {
			throw new ServletException(e.toString());
		}
		l_out.println("</body></html>");
	}

	public void doPost(HttpServletRequest p_request, HttpServletResponse p_response) throws ServletException, IOException {
		String l_user = p_request.getParameter("ssousername");
		if (l_user == null || l_user.trim().isEmpty()) {
			doGet(p_request, p_response);
			return;
		}
		String[] l_token = p_request.getParameter("site2pstoretoken").split("~", 2);
		try (Connection l_conn = connect();
				PreparedStatement l_stmt = l_conn.prepareStatement("SELECT site_key, success_url FROM sso_partner WHERE site_token = ?")) {
			l_stmt.setString(1, l_token[0]);
			ResultSet l_rs = l_stmt.executeQuery();
			if (!l_rs.next()) {
				throw new ServletException("Unknown site " + l_token[0]);
			}
			byte[] l_key = HexFormat.of().parseHex(l_rs.getString(1));
			String l_requestedUrl = SSOEnablerUtil.open(l_key, "site2pstoretoken", l_token[1]).split("\n")[0];
			String l_clientIp = InetAddress.getByName(p_request.getRemoteAddr()).getHostAddress();
			String l_urlc = SSOEnablerUtil.seal(l_key, "urlc", l_clientIp + "\n" + SUBSCRIBER + "\n" + l_requestedUrl + "\n" + l_user);
			p_response.sendRedirect(l_rs.getString(2) + "?urlc=" + URLEncoder.encode(l_urlc, StandardCharsets.UTF_8));
		} catch (ServletException e) {
			throw e;
		} catch (Exception e) {
			throw new ServletException(e.toString());
		}
	}

	private static Connection connect() throws Exception {
		ResourceBundle l_rb = ResourceBundle.getBundle("orcl");
		Class.forName("oracle.jdbc.driver.OracleDriver");
		return DriverManager.getConnection("jdbc:oracle:thin:@" + l_rb.getString("M_dbHostName") + ":1521:" + l_rb.getString("M_dbSID"),
				l_rb.getString("M_dbSchemaName"), l_rb.getString("M_dbSchemaPasswd"));
	}
}
