/*
 * Calls a conversational HTTP API with the Apache fluent client for BLP integration calls, demo
 * subscription create and list, tenant JID and agent lists, joining a workgroup queue and client
 * lookup. Each call builds a URL from the normalized base URL and checks the status code. It maps
 * the JSON body with Gson to a response type, or for BLP calls reads it as a Jackson tree. callBlp
 * returns a built error node for a non-200 status or a 500 in the body. Other failures are logged
 * and wrapped in TouchApiClientException, and an existing TouchApiClientException is logged and
 * rethrown as is.
 */
package com.mimetro.touch.demo.api;

import com.mimetro.touch.utils.ValidationUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.fluent.Request;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.core.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client for communicating with conversational API
 */
public class TouchApiClient {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private static final String DEMO_SUBSCRIPTIONS_ENDPOINT = "demo_subscriptions";
    private static final String TENANT_JIDS_ENDPOINT = "tenants/jids";
    private static final String TOUCH_CLIENT_ENDPOINT = "touch_client/";
    private static final String XMPP_WORKGROUP_ENDPOINT = "/workgroups/join";
    private static final String BLP_INTEGRATION_ENDPOINT = "business-blp/integrations/";
    private static final String BLP_INTEGRATION_PREFIX = "--context_param parameters=";
    private static final String CALL = "/call";
    private static final String AGENT_ENDPOINT = "agents";
    private static final String PARAMS = "params=";
    /**
     * Field names read from BLP response bodies and written by createInternalErrorNode.
     */
    public static final String RESPONSE_JSON = "responseJson";
    public static final String STATUS_CODE = "statusCode";

    /**
     * Always ends with a slash, so endpoint constants without a leading slash can be appended
     * directly.
     */
    private String baseUrl;
    /**
     * Shared by convertJsonToEntity and sendDemoSubscriptionRequest.
     */
    private Gson gson = new Gson();

    public TouchApiClient(String baseUrl) {
        // Null or empty values fail first, then any value ValidationUtils.isValidHttpUrl refuses;
        // both cases throw IllegalArgumentException.
        if (Strings.isNullOrEmpty(baseUrl)) {
            throw new IllegalArgumentException("baseUrl is empty");
        }

        if (!ValidationUtils.isValidHttpUrl(baseUrl)) {
            throw new IllegalArgumentException("Invalid baseUrl value: " + baseUrl);
        }

        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    /**
     * Sends the BLP request.
     *
     * @param integrationName the integration name
     * @param action          the action
     * @param params          the params
     * @return the server response
     */
    public JsonNode callBlp(String integrationName, String action, String params) {
        // Builds base + "v5/business-blp/integrations/{integrationName}/{action}/call", appending
        // the name and action without escaping.
        String url = new StringBuilder()
                .append(baseUrl)
                .append("v5/").append(BLP_INTEGRATION_ENDPOINT)
                .append(integrationName)
                .append("/")
                .append(action)
                .append(CALL).toString();
        // Form body "params=--context_param parameters=<params>", with the value form-encoded.
        String blpParams = PARAMS + UrlEscapers.urlFormParameterEscaper().escape(BLP_INTEGRATION_PREFIX + params);
        log.debug("BLP call URL {}", url);
        log.debug("BLP params {}", blpParams);
        try {
            // Posts the form body as UTF-8; a non-200 status skips the if below and falls through
            // to the built error node instead of throwing.
            HttpResponse httpResponse = Request.Post(url).body(new StringEntity(blpParams,
                    ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8))).execute().returnResponse();
            int sc = httpResponse.getStatusLine().getStatusCode();
            if (sc == HttpStatus.SC_OK) {
                String result = IOUtils.toString(new InputStreamReader(httpResponse.getEntity().getContent(), StandardCharsets.UTF_8));
                ObjectMapper mapper = new ObjectMapper();
                JsonNode ctx = mapper.readValue(result, JsonNode.class);
                // The body must carry a numeric statusCode field: if it is absent, get returns
                // null, and the NullPointerException or NumberFormatException that follows is
                // wrapped by the generic catch. A value of 500 is replaced by the generic error
                // node, and the original responseJson is only logged.
                if (Integer.parseInt(ctx.get(STATUS_CODE).asText()) != HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                    return ctx;
                } else {
                    log.info("Response code 500, and body {}", ctx.get(RESPONSE_JSON));
                    return createInternalErrorNode();
                }
            }
        } catch (TouchApiClientException e) {
            log.error("Failed to send blp call request", e);
            throw e;
        } catch (Exception e) {
            log.error("Failed to send blp call request", e);
            throw new TouchApiClientException(e);
        }
        // Reached only when the HTTP status is not 200.
        return createInternalErrorNode();
    }

    /**
     * Builds {"statusCode": 500, "responseJson": {"error": "Internal server error"}}, the same
     * fields callBlp reads from real responses.
     */
    private JsonNode createInternalErrorNode() {
        ObjectNode objectNode = new ObjectNode(JsonNodeFactory.instance);
        objectNode.put(STATUS_CODE, HttpStatus.SC_INTERNAL_SERVER_ERROR);
        ObjectNode errorNode = new ObjectNode(JsonNodeFactory.instance);
        errorNode.put("error", "Internal server error");
        objectNode.put(RESPONSE_JSON, errorNode);
        return objectNode;
    }

    /**
     * Sends a subscription request to API.
     *
     * @param subscriptionRequest DemoSubscriptionRequest instance
     * @throws TouchApiClientException When server returns status code different than expected or when request fails to be send to the server
     */
    public void sendDemoSubscriptionRequest(DemoSubscriptionRequest subscriptionRequest) throws TouchApiClientException {
        try {
            // PUT with the request serialized by Gson; only 201 Created counts as success, so even
            // a 200 raises an error.
            HttpResponse httpResponse = Request.Put(baseUrl + DEMO_SUBSCRIPTIONS_ENDPOINT)
                    .body(new StringEntity(gson.toJson(subscriptionRequest), ContentType.APPLICATION_JSON)).execute().returnResponse();

            int sc = httpResponse.getStatusLine().getStatusCode();
            if (sc != HttpStatus.SC_CREATED) {
                throw new TouchApiClientException("Error HTTP status code returned " + sc);
            }
        } catch (TouchApiClientException e) {
            log.error("Failed to send demo subscription request", e);
            throw e;
        } catch (Exception e) {
            log.error("Failed to send demo subscription request", e);
            throw new TouchApiClientException(e);
        }
    }

    /**
     * Gets the list of demo subscription plans from API.
     */
    public DemoUserSubscriptionListResponse getDemoSubscriptionPlans(){
        try {
            log.info("Fetching subscription list");
            HttpResponse httpResponse = Request.Get(baseUrl + DEMO_SUBSCRIPTIONS_ENDPOINT).execute().returnResponse();
            int sc = httpResponse.getStatusLine().getStatusCode();
            // A 404 is parsed like a 200 instead of raising an error, so callers get whatever that
            // body maps to, and Gson returns null for an empty body.
            if (sc == HttpStatus.SC_OK || sc == HttpStatus.SC_NOT_FOUND) {
                return convertJsonToEntity(httpResponse.getEntity().getContent(), DemoUserSubscriptionListResponse.class);
            } else {
                throw new TouchApiClientException("Error HTTP status code returned from server "+ sc);
            }
        } catch (TouchApiClientException e) {
            log.error("Failed to get demo subscription planes", e);
            throw e;
        } catch (IOException e) {
            log.error("Failed to get demo subscription planes", e);
            throw new TouchApiClientException(e);
        }
    }

    /**
     * Get JIDs of all tenants in the system.
     *
     * @throws TouchApiClientException in case when HTTP client fails to get response from server
     */
    public JidListResponse getTenantsJids() {
        try {
            log.info("Fetching tenant JID's from server");
            HttpResponse httpResponse = Request.Get(baseUrl + TENANT_JIDS_ENDPOINT).execute().returnResponse();

            int sc = httpResponse.getStatusLine().getStatusCode();
            // Same 200-or-404 rule as getDemoSubscriptionPlans.
            if (sc == HttpStatus.SC_OK || sc == HttpStatus.SC_NOT_FOUND) {
                return convertJsonToEntity(httpResponse.getEntity().getContent(), JidListResponse.class);
            } else {
                throw new TouchApiClientException("Error HTTP status code returned from server " + sc);
            }
        } catch (TouchApiClientException e) {
            log.error("Failed to get tenant JID's", e);
            throw e;
        } catch (IOException e) {
            log.error("Failed to get tenant JID's", e);
            throw new TouchApiClientException(e);
        }
    }

    /**
     * Fetch list of agents
     */
    public ListAgentResponse getAgents() {
        try {
            HttpResponse httpResponse = Request.Get(baseUrl + AGENT_ENDPOINT).execute().returnResponse();

            int sc = httpResponse.getStatusLine().getStatusCode();
            // Same 200-or-404 rule as getDemoSubscriptionPlans.
            if (sc == HttpStatus.SC_OK || sc == HttpStatus.SC_NOT_FOUND) {
                return convertJsonToEntity(httpResponse.getEntity().getContent(), ListAgentResponse.class);
            } else {
                throw new TouchApiClientException("Error HTTP status code returned from server " + sc);
            }
        } catch (TouchApiClientException e) {
            log.error("Failed to get the list of agents", e);
            throw e;
        } catch (IOException e) {
            log.error("Failed to get the list of agents", e);
            throw new TouchApiClientException(e);
        }
    }

    /**
     * Call conversational API to join tenant's workgroup queue
     *
     * @param tenantId - ID of tenant to join queue for
     * @param userJid - JID of the client joining the queue
     * @return chatroom JID
     * @throws TouchApiClientException in case when HTTP client fails to get response from server
     */
    public String joinWorkgroupQueue(String tenantId, String userJid) {
        try {
            log.info("Sending XMPP workgroup join request for tenant {}", tenantId);
            URIBuilder builder = new URIBuilder(baseUrl);
            builder.setPath(XMPP_WORKGROUP_ENDPOINT);
            builder.setParameter("tenantId", tenantId);
            builder.setParameter("clientJid", userJid);
            URI requestUri = builder.build();
            log.info("Request URL: {}", requestUri);
            HttpResponse httpResponse = Request.Get(requestUri).execute().returnResponse();

            int sc = httpResponse.getStatusLine().getStatusCode();
            // Unlike the list calls, only 200 succeeds here, and a 404 raises
            // TouchApiClientException.
            if (sc == HttpStatus.SC_OK) {
                XmppChatroomResponse xmppChatroomResponse = convertJsonToEntity(httpResponse.getEntity().getContent(), XmppChatroomResponse.class);
                return xmppChatroomResponse.getChatroomJid();
            } else {
                throw new TouchApiClientException("Error HTTP status code returned from server " + sc);
            }
        } catch (TouchApiClientException e) {
            log.error("Failed to join XMPP workgroup", e);
            throw e;
        } catch (IOException e) {
            log.error("Failed to join workgroup queue", e);
            throw new TouchApiClientException(e);
        } catch (URISyntaxException e) {
            log.error("Invalid URI syntax", e);
            throw new TouchApiClientException(e);
        }
    }

    /**
     * Retrieve Touch Client data
     *
     * @param accountID the account identifier
     * @return Touch Client data
     */
    public TouchClientResponse getTouchClient(String accountID) {
        // A null or empty ID returns null without a request, the same result as a 404.
        if (Strings.isNullOrEmpty(accountID)) {
            return null;
        }
        try {
            // The ID is appended to "touch_client/" without escaping.
            HttpResponse httpResponse = Request.Get(baseUrl + TOUCH_CLIENT_ENDPOINT + accountID).execute().returnResponse();
            int sc = httpResponse.getStatusLine().getStatusCode();
            if (sc == HttpStatus.SC_OK || sc == HttpStatus.SC_NOT_FOUND) {
                if (sc == HttpStatus.SC_NOT_FOUND) {
                    return null;
                }
                // EntityUtils decodes with the charset from the response's Content-Type, or
                // ISO-8859-1 when none is given, unlike convertJsonToEntity, which always decodes
                // UTF-8.
                Gson gson = new Gson();
                String responseBody = EntityUtils.toString(httpResponse.getEntity());
                return gson.fromJson(responseBody, TouchClientResponse.class);
            } else {
                throw new TouchApiClientException("Error HTTP status code returned from server " + sc);
            }
        } catch (TouchApiClientException e) {
            log.error("Failed to get touch client", e);
            throw e;
        } catch (IOException e) {
            log.error("Failed to get touch client", e);
            throw new TouchApiClientException(e);
        }
    }

    /**
     * Shared by getDemoSubscriptionPlans, getTenantsJids, getAgents and joinWorkgroupQueue; Gson
     * parse errors are unchecked and pass through their IOException catches.
     */
    private <T> T convertJsonToEntity(InputStream responseStream, Class<T> entityType) throws IOException {
        // Closing the reader also closes the response stream. It decodes as UTF-8, as callBlp does.
        try (InputStreamReader reader = new InputStreamReader(responseStream, StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, entityType);
        }
    }

}
