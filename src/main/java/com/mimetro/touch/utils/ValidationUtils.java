package com.mimetro.touch.utils;

import java.net.MalformedURLException;
import java.net.URL;

public class ValidationUtils {

	private ValidationUtils() {
	}

	/**
	 * 0 is rejected: it is no port a client can connect to.
	 */
	public static boolean isTcpPortValid(int port) {
		return port > 0 && port <= 65535;
	}

	/**
	 * Only absolute http and https URLs with a host pass.
	 */
	public static boolean isValidHttpUrl(String url) {
		try {
			URL parsed = new URL(url);
			return ("http".equals(parsed.getProtocol()) || "https".equals(parsed.getProtocol()))
				&& !parsed.getHost().isEmpty();
		} catch (MalformedURLException e) {
			return false;
		}
	}
}
