/*
 * Holds one parsed multipart section: its headers, mapping names to values in order, and its raw
 * body bytes, with views of them as a stream, a trimmed string or a single parameter of a header.
 */
package com.mimetro.touch.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Part {

	private Map<String, List<String>> headers = new HashMap<>();
	private byte[] data;
	
	public Part(Map<String, List<String>> headers, byte[] data) {
		this.headers = headers;
		this.data = data;
	}
	
	public Map<String, List<String>> getHeaders(){
		return headers;
	}
	
	public InputStream getInputStream(){
		return new ByteArrayInputStream(data);
	}
	
	/**
	 * Decodes with the platform default charset and trims, which removes surrounding whitespace
	 * including line breaks.
	 */
	public String getPartBody() {
		return new String(data).trim();
	}
	
	public List<String> getHeader(String headerName) {
		return headers.get(headerName);
	}
	
	public byte[] getData() {
		return data;
	}
	
	/**
	 * Only the first value of a repeated header is parsed; an absent header or an empty value list
	 * gives null.
	 */
	public String getHeaderPart(String headerName, String partName) {
		List<String> header = headers.get(headerName);
		if (header != null && !header.isEmpty()) {
			String headerValue = header.get(0);
			Map<String, String> headerParts = MultiPartRequestUtils.splitHeaderValue(headerValue);
			return headerParts.get(partName);
		}
		return null;
	}
	
}
