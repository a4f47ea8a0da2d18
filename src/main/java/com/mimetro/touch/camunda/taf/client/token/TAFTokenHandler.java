/*
 * Encodes a small string key/value map into one flat text of "key:value;" entries and decodes it
 * back, so a business key, request type, task id or message id can travel together in one field.
 * The static helpers each build or parse a TAFToken. getFormatted and readFrom both read the
 * delimiter fields, so a change to either delimiter affects both directions.
 */
package com.mimetro.touch.camunda.taf.client.token;

import com.mimetro.touch.camunda.taf.client.request.FlowContinueRequestType;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.Map;

public class TAFTokenHandler {

	/**
	 * These fields are not final and are read at call time; readFrom passes them to String.split,
	 * which treats them as regular expressions.
	 */
	public static String TOKENS_DELIMITER = ";";
	public static String TOKEN_DELIMITER = ":";
	public static String BKEY = "businessKey";
	public static String RTYPE = "requestType";
	public static String TID = "taskId";
	public static String MID = "messageId";

	// Create

	public static TAFToken createToken() {
		return new TAFToken();
	}

	public static TAFToken createToken(String key, String value) {
		return new TAFToken().addToken(key, value);
	}

	public static TAFToken createBusinessKeyToken(String value) {
		return new TAFToken().addBusinessKey(value);
	}

	/**
	 * Example: ("a", "b") gives "a:b;", because a trailing separator is always appended.
	 */
	public static String buildSingleToken(String key, String value) {
		return new TAFToken().addToken(key, value).getFormatted();
	}

	// Parse

	public static TAFToken parseToken(String formatted) {
		return TAFToken.readFrom(formatted);
	}

	public static String parseBusinessKey(String formatted) {
		return TAFToken.readFrom(formatted).getBusinessKey();
	}

	public static FlowContinueRequestType parseRequestType(String formatted) {
		return TAFToken.readFrom(formatted).getRequestType();
	}

	public static String parseTaskId(String formatted) {
		return TAFToken.readFrom(formatted).getTaskId();
	}

	public static String parseMessageId(String formatted) {
		return TAFToken.readFrom(formatted).getMessageId();
	}

	public static class TAFToken {

		/**
		 * The map constructor and setTokens keep the caller's map itself, so later adds write into
		 * that map and getTokens exposes it.
		 */
		private Map<String, String> tokens;

		public TAFToken() {
			tokens = new HashMap<String, String>();
		}

		public TAFToken(Map<String, String> tokens) {
			this.tokens = tokens;
		}

		public TAFToken addToken(String key, String value) {
			tokens.put(key, value);
			return this;
		}

		public TAFToken addBusinessKey(String businessKey) {
			return addToken(TAFTokenHandler.BKEY, businessKey);
		}

		public TAFToken addRequestType(FlowContinueRequestType requestType) {
			return addToken(TAFTokenHandler.RTYPE, requestType.name());
		}

		public TAFToken addTaskId(String taskId) {
			return addToken(TAFTokenHandler.TID, taskId);
		}

		public TAFToken addMessageId(String messageId) {
			return addToken(TAFTokenHandler.MID, messageId);
		}

		@JsonIgnore
		public String getFormatted() {
			StringBuilder strFormatted = new StringBuilder();
			// HashMap iteration order is unspecified, so entry order in the output can vary;
			// readFrom does not depend on it.
			for (Map.Entry<String, String> token : tokens.entrySet()) {
				strFormatted.append(token.getKey()).append(TAFTokenHandler.TOKEN_DELIMITER)
						.append(token.getValue()).append(TAFTokenHandler.TOKENS_DELIMITER);
			}
			return strFormatted.toString();
		}

		@JsonIgnore
		public String getBusinessKey() {
			return getToken(TAFTokenHandler.BKEY);
		}

		@JsonIgnore
		public FlowContinueRequestType getRequestType() {
			// A missing requestType entry makes valueOf throw NullPointerException, and an unknown
			// name throws IllegalArgumentException.
			return FlowContinueRequestType.valueOf(getToken(TAFTokenHandler.RTYPE));
		}

		@JsonIgnore
		public String getTaskId() {
			return getToken(TAFTokenHandler.TID);
		}

		@JsonIgnore
		public String getMessageId() {
			return getToken(TAFTokenHandler.MID);
		}

		public String getToken(String key) {
			return tokens.get(key);
		}

		public Map<String, String> getTokens() {
			return tokens;
		}

		public void setTokens(Map<String, String> tokens) {
			this.tokens = tokens;
		}

		public static TAFToken readFrom(String tokensFormatted) {

			// split drops trailing empty strings, so the final ";" from getFormatted adds no
			// entry. Empty input gives an empty map, and null input throws NullPointerException.
			String[] tokens = tokensFormatted.split(TAFTokenHandler.TOKENS_DELIMITER);
			Map<String, String> tokensMap = new HashMap<String, String>();
			for (String token : tokens) {
				String[] parts = token.split(TAFTokenHandler.TOKEN_DELIMITER);
				// Entries without exactly one ":" are skipped. In main,
				// "navigation_input_name=option" is dropped, and a value containing ":" loses its
				// whole entry. For duplicate keys, the last one wins.
				if (parts.length == 2)
					tokensMap.put(parts[0], parts[1]);
			}
			return new TAFToken(tokensMap);
		}

		@Override
		public String toString() {
			return "TAFToken [tokens=" + tokens + "]";
		}

	}

	/**
	 * Prints a formatted token, its parsed business key and request type, and the parse of a
	 * literal string.
	 */
	public static void main(String[] args) {
		TAFToken token = TAFTokenHandler.createToken("bla-bla-key", "blba-bla-value")
				.addBusinessKey("tsts-dfgdfklg-businessKeyValue").addRequestType(FlowContinueRequestType.MESSAGE);
		String rstr = token.getFormatted();
		System.out.println(rstr);
		System.out.println(TAFTokenHandler.parseBusinessKey(rstr));
		System.out.println(TAFTokenHandler.parseRequestType(rstr));
		System.out.println(TAFToken.readFrom("requestType:MESSAGE;messageId:Next;navigation_input_name=option;businessKey:generaltaf-0o9upewullm3z8sxxepr"));
	}

}
