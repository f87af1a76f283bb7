package ch.ethz.bioopera.common;

import org.apache.commons.codec.digest.UnixCrypt;

/**
 * UNIX crypt(3) of a password, handed on to commons-codec.
 */
public class JCrypt {

	/**
	 * The order differs from UnixCrypt.crypt: the salt comes first here and the password second.
	 */
	public static String crypt(String salt, String original) {
		return UnixCrypt.crypt(original, salt);
	}
}
