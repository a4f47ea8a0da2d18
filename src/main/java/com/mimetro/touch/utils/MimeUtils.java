package com.mimetro.touch.utils;

import net.sf.jmimemagic.Magic;
import net.sf.jmimemagic.MagicException;
import net.sf.jmimemagic.MagicMatch;
import net.sf.jmimemagic.MagicMatchNotFoundException;
import net.sf.jmimemagic.MagicParseException;

/**
 * Common utilities for mime-type manipulations
 *
 */
public final class MimeUtils {

	/**
	 * Detects mime type of supplied byte array
	 *
	 * @param contents
	 *            file contents
	 * @return mime-type or null if mime-type is not detected
	 */
	public static String getMimeType(byte[] contents) {
		try {
			// Returns null both when there is no match and when the library fails, so callers
			// cannot tell these cases apart.
			MagicMatch match = Magic.getMagicMatch(contents);
			return match == null ? null : match.getMimeType();
		} catch (MagicException | MagicParseException | MagicMatchNotFoundException e) {
			return null;
		}
	}
}
