package oracle.security.sso.enabler;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the SSO enabler SDK's utilities. The logout image is a blank placeholder. seal and
 * open are the encryption that SSOEnabler and the SSO server stand-in share: AES/GCM under the
 * partner's key, tagged with what the text is for (site2pstoretoken, urlc or cookie) so that one
 * can't pass for another, IV and cipher text in URL-safe Base64.
 */
public class SSOEnablerUtil {
	private static final SecureRandom RANDOM = new SecureRandom();
	/** A transparent 1x1 GIF. */
	private static final String BLANK_GIF = "R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7";

	public static byte[] getLogoutImage() {
		return Base64.getDecoder().decode(BLANK_GIF);
	}

	public static String seal(byte[] p_key, String p_purpose, String p_text) throws SSOEnablerException {
		try {
			byte[] l_iv = new byte[12];
			RANDOM.nextBytes(l_iv);
			Cipher l_cipher = Cipher.getInstance("AES/GCM/NoPadding");
			l_cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(p_key, "AES"), new GCMParameterSpec(128, l_iv));
			l_cipher.updateAAD(p_purpose.getBytes(StandardCharsets.UTF_8));
			byte[] l_sealed = l_cipher.doFinal(p_text.getBytes(StandardCharsets.UTF_8));
			byte[] l_out = new byte[l_iv.length + l_sealed.length];
			System.arraycopy(l_iv, 0, l_out, 0, l_iv.length);
			System.arraycopy(l_sealed, 0, l_out, l_iv.length, l_sealed.length);
			return Base64.getUrlEncoder().withoutPadding().encodeToString(l_out);
		} catch (Exception e) {
			throw new SSOEnablerException("Could not encrypt: " + e);
		}
	}

	public static String open(byte[] p_key, String p_purpose, String p_text) throws SSOEnablerException {
		try {
			byte[] l_in = Base64.getUrlDecoder().decode(p_text);
			Cipher l_cipher = Cipher.getInstance("AES/GCM/NoPadding");
			l_cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(p_key, "AES"), new GCMParameterSpec(128, l_in, 0, 12));
			l_cipher.updateAAD(p_purpose.getBytes(StandardCharsets.UTF_8));
			return new String(l_cipher.doFinal(l_in, 12, l_in.length - 12), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new SSOEnablerException("Could not decrypt " + p_purpose + ": " + e);
		}
	}
}
