package oracle.security.sso.enabler;

/**
 * Stand-in for the SSO enabler SDK's configuration: one partner's registration row, as read by
 * SSOEnablerConfigMgr.
 */
public class SSOEnablerConfig {
	String m_siteToken = null;
	byte[] m_key = null;
	String m_loginUrl = null;
	String m_logoutUrl = null;

	/** The SSO server's single sign-off URL. */
	public String getLogoutUrl() {
		return m_logoutUrl;
	}
}
