package oracle.security.sso.enabler;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;

/**
 * Stand-in for the SSO enabler SDK, which no registry serves. Everything it sends or reads is
 * encrypted under the partner's registered key by SSOEnablerUtil. site2pstoretoken is the site
 * token, '~' and the requested URL, cancel URL and force flag; urlc holds the client address,
 * subscriber, requested URL and user name. Fields are split by newlines.
 */
public class SSOEnabler {
	private Connection m_conn = null;

	public SSOEnabler(Connection p_conn) {
		m_conn = p_conn;
	}

	public String generateRedirect(String p_listenerToken, String p_requestedUrl, String p_cancelUrl, boolean p_forceAuth)
			throws SSOEnablerException {
		SSOEnablerConfig l_cfg = getConfig(p_listenerToken);
		String l_token = l_cfg.m_siteToken + "~"
				+ SSOEnablerUtil.seal(l_cfg.m_key, "site2pstoretoken", p_requestedUrl + "\n" + p_cancelUrl + "\n" + p_forceAuth);
		return l_cfg.m_loginUrl + "?site2pstoretoken=" + URLEncoder.encode(l_token, StandardCharsets.UTF_8);
	}

	public SSOUserInfo getSSOUserInfo(String p_listenerToken, String p_urlc, InetAddress p_clientIp) throws SSOEnablerException {
		String[] l_fields = SSOEnablerUtil.open(getConfig(p_listenerToken).m_key, "urlc", p_urlc).split("\n", 4);
		if (l_fields.length != 4 || !l_fields[0].equals(p_clientIp.getHostAddress())) {
			throw new SSOEnablerException("SSO user information was not issued for client " + p_clientIp.getHostAddress());
		}
		return new SSOUserInfo(l_fields[3], l_fields[1], l_fields[2]);
	}

	public String encryptCookie(String p_listenerToken, String p_text) throws SSOEnablerException {
		return SSOEnablerUtil.seal(getConfig(p_listenerToken).m_key, "cookie", p_text);
	}

	public String decryptCookie(String p_listenerToken, String p_text) throws SSOEnablerException {
		return SSOEnablerUtil.open(getConfig(p_listenerToken).m_key, "cookie", p_text);
	}

	private SSOEnablerConfig getConfig(String p_listenerToken) throws SSOEnablerException {
		try {
			return new SSOEnablerConfigMgr(m_conn).getEnablerConfig(p_listenerToken);
		} catch (SSOEnablerException e) {
			throw e;
		} catch (Exception e) {
			throw new SSOEnablerException(e.toString());
		}
	}
}
