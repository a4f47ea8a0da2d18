package com.mimetro.touch.camunda.taf.client;

import com.mimetro.touch.camunda.taf.client.response.FlowResponse;
import com.mimetro.touch.camunda.taf.client.response.JsonResponseMessage;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP/JSON transport to the TAF Engine: each request is POSTed as JSON to a path under the
 * engine's base URL and the answer is read as a {@link FlowResponse} of
 * {@link JsonResponseMessage}s. Any status other than 200 becomes a {@link TAFEngineException}.
 * 
 */
public abstract class AbstractHttpTAFClient {

	private final Logger log = LoggerFactory.getLogger(getClass());

	private static final TypeReference<FlowResponse<JsonResponseMessage>> RESPONSE_TYPE = new TypeReference<FlowResponse<JsonResponseMessage>>() {
	};

	private final ObjectMapper mapper = new ObjectMapper();

	/**
	 * Base URL of the engine, for example http://127.0.0.1:8081; a trailing slash is dropped, as
	 * the paths start with one.
	 */
	private final String baseUrl;

	protected AbstractHttpTAFClient(String baseUrl) {
		this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
	}

	protected FlowResponse<JsonResponseMessage> post(String path, Object request) throws TAFEngineException, IOException {
		String json = mapper.writeValueAsString(request);
		log.debug("TAF request {} {}", path, json);
		HttpResponse response = Request.Post(baseUrl + path).bodyString(json, ContentType.APPLICATION_JSON).execute()
				.returnResponse();
		int status = response.getStatusLine().getStatusCode();
		String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
		log.debug("TAF response {} {}", status, body);
		if (status != HttpStatus.SC_OK) {
			throw new TAFEngineException("TAF engine answered " + status + " to " + path + ": " + body);
		}
		return mapper.readValue(body, RESPONSE_TYPE);
	}

}
