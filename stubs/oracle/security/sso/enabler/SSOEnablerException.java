package oracle.security.sso.enabler;

/**
 * Stand-in for the SSO enabler SDK's exception, which no registry serves.
 */
public class SSOEnablerException extends Exception {
	public SSOEnablerException(String p_message) {
		super(p_message);
	}
}
