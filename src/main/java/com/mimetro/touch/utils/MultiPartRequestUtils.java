/*
 * Parses multipart bodies held fully in memory. extractBoundary takes the boundary from a
 * Content-Type value. getParts walks the body with Commons FileUpload's MultipartStream and turns
 * each section into a Part of headers and bytes. splitHeaderValue breaks a header value into
 * name=value pairs for Part.getHeaderPart.
 */
package com.mimetro.touch.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.fileupload.MultipartStream;

public class MultiPartRequestUtils {

	private static final int DEFAULT_BUF_SIZE = 4096;

	/**
	 * matches() must cover the whole string, and the boundary is everything after "boundary=", so
	 * "multipart/form-data; boundary=abc" gives "abc".
	 */
	private static final Pattern MULTIPART_BOUNDARY_PATTERN = Pattern.compile(".*boundary\\s*=\\s*(?<boundary>.+)");

	public static String extractBoundary(String contentType) {
		Matcher matcher = MULTIPART_BOUNDARY_PATTERN.matcher(contentType);
		if (matcher.matches()) {
			return matcher.group("boundary").trim();
		}
		return null;
	}

	public static Map<String, String> splitHeaderValue(String header) {
		String[] parts = header.split(";");
		// Collectors.toMap throws IllegalStateException if two segments share the same name.
		return Arrays.stream(parts)
				.map(part -> StringUtils.split(part, '='))
				.map(p -> Pair.of(p.getFirst(), StringUtils.unqoute(p.getSecond())))
				.collect(Collectors.toMap(Pair::getFirst, Pair::getSecond));
	}

	public static List<Part> getParts(byte[] content, String boundary) throws IOException {
		ByteArrayInputStream istream = new ByteArrayInputStream(content);
		List<Part> parts = new ArrayList<>();

		MultipartStream stream = new MultipartStream(istream, StringUtils.getBytes(boundary, "UTF-8"), DEFAULT_BUF_SIZE, null);
		// skipPreamble finds the first boundary and readBoundary returns false after the closing
		// one, so each pass reads exactly one part.
		for (boolean hasNextPart = stream.skipPreamble(); hasNextPart; hasNextPart = stream.readBoundary()) {
			parts.add(getPartData(stream));
		}

		return parts;
	}

	private static Part getPartData(MultipartStream stream) throws IOException {
		// MultipartStream reads in sequence, so the headers must be read before readBodyData.
		Map<String, List<String>> headers = extractHeaders(stream.readHeaders());

		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		stream.readBodyData(ostream);

		Part part = new Part(headers, ostream.toByteArray());
		ostream.close();

		return part;
	}

	/**
	 * A repeated header name is merged into one list in the order it appears; the LinkedHashMap
	 * keeps headers in the order they were first seen.
	 */
	private static Map<String, List<String>> extractHeaders(String rawHeaders) {
		return Arrays.stream(rawHeaders.split("\n"))
				.filter(s -> !s.trim().isEmpty())
				.map(s -> StringUtils.split(s, ':'))
				.collect(Collectors.toMap(Pair::getFirst,
						p -> new ArrayList<>(Arrays.asList(new String[]{p.getSecond()})),
						(a, b) -> {
							a.addAll(b);
							return a;
						}, LinkedHashMap::new));
	}

}
