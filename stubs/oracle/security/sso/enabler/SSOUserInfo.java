package oracle.security.sso.enabler;

/**
 * Stand-in for the SSO enabler SDK's user information, as decrypted from the SSO server's urlc.
 */
public class SSOUserInfo {
	private String m_userName = null;
	private String m_subscriberName = null;
	private String m_urlRequested = null;

	SSOUserInfo(String p_userName, String p_subscriberName, String p_urlRequested) {
		m_userName = p_userName;
		m_subscriberName = p_subscriberName;
		m_urlRequested = p_urlRequested;
	}

	public String getSSOUserName() {
		return m_userName;
	}

	public String getSubscriberName() {
		return m_subscriberName;
	}

	public String getUrlRequested() {
		return m_urlRequested;
	}
}
