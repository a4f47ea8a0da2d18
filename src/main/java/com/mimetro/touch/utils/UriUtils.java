package com.mimetro.touch.utils;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UriUtils {

	/**
	 * Group 1 is an optional http, https, ftp or ftps scheme in any case, group 2 the host up to
	 * the first ':' or '/', and group 3 the rest, including port and path.
	 */
	private static final String PROTOCOL_PATTERN = "((?:[fF]|[hH][tT])[tT][pP][sS]?://)?([^:^/]*)(.*)?";
	private static final String DEFAULT_PROTOCOL = "http://";

	public static URI resolve(String baseUri, String uri){
		URI resourceUri = URI.create(uri);
		if (resourceUri.isAbsolute()) {
			return resourceUri;
		}
		baseUri = baseUri.endsWith("/") ? baseUri : baseUri + "/";
		return URI.create(baseUri).resolve(uri);
	}

	public static String normalize(String uri){
		return uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri;
	}

	public static String transformUrl(String url) {
		Pattern pattern = Pattern.compile(PROTOCOL_PATTERN);
		Matcher matcher = pattern.matcher(url);
		// Each group can match empty, so find() matches at the start of any input.
		matcher.find();
		String protocol = matcher.group(1);
		String domain = matcher.group(2);
		String uri = matcher.group(3);
		StringBuilder sb = new StringBuilder();
		sb.append(protocol == null ? DEFAULT_PROTOCOL : protocol.toLowerCase());
		sb.append(domain.toLowerCase());
		if (uri != null) {
			sb.append(uri);
		}
		return sb.toString();
	}

}
