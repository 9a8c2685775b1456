/*
 * Reads the SSO_PARTNER row for a listener token into a config, hex-decoding its key; no row
 * throws SSOEnablerException.
 */
package oracle.security.sso.enabler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HexFormat;

/**
 * Stand-in for the SSO enabler SDK's configuration manager: reads a partner's registration from
 * the SSO_PARTNER table (stubs/sso_registration.sql) by its listener token.
 */
public class SSOEnablerConfigMgr {
	private Connection m_conn = null;

	public SSOEnablerConfigMgr(Connection p_conn) {
		m_conn = p_conn;
	}

	public SSOEnablerConfig getEnablerConfig(String p_listenerToken) throws Exception {
		try (PreparedStatement l_stmt = m_conn.prepareStatement(
				"SELECT site_token, site_key, login_url, single_signoff_url FROM sso_partner WHERE listener_token = ?")) {
			l_stmt.setString(1, p_listenerToken);
			try (ResultSet l_rs = l_stmt.executeQuery()) {
				if (!l_rs.next()) {
					throw new SSOEnablerException("No SSO partner registered for listener token " + p_listenerToken);
				}
				SSOEnablerConfig l_cfg = new SSOEnablerConfig();
				l_cfg.m_siteToken = l_rs.getString(1);
				l_cfg.m_key = HexFormat.of().parseHex(l_rs.getString(2));
				l_cfg.m_loginUrl = l_rs.getString(3);
				l_cfg.m_logoutUrl = l_rs.getString(4);
				return l_cfg;
			}
		}
	}
}
