/*
 * Adds each URL-decoded name=value pair of s to params. A null s adds nothing, a pair with no name
 * before '=' is skipped, and a repeated name keeps its last value.
 */
package ch.ethz.bioopera.kernel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * Parses "name=value&amp;name2=value2" (URL-encoded) parameters.
 */
public class ParserParameters {

	public static void parseParameters(Map params, String s) throws UnsupportedEncodingException {
		if (s == null) return;
		String pairs[] = s.split("&");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8"),
					URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
			}
		}
	}
}
