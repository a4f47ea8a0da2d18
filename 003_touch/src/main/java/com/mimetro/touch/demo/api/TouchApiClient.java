/*
 * Wraps the Touch server's HTTP API with synchronous Apache fluent requests, all built on a base
 * URL that the constructor validates and forces to end in a slash. Each public method builds one
 * URL, sends at most one request and checks the status code. It then turns the body into a result
 * with the shared Gson instance (through convertJsonToEntity), as a Jackson tree, or as null.
 * Failures are logged and surface as the unchecked TouchApiClientException. callBlp instead
 * reports server errors through a synthetic JSON node that has the same statusCode/responseJson
 * shape as a real reply. The instance keeps no per-request state.
 */
package com.mimetro.touch.demo.api;

import com.mimetro.touch.utils.ValidationUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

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

public class TouchApiClient {

    private final Logger log = LoggerFactory.getLogger(getClass());

    // Touch API endpoints
    private static final String DEMO_SUBSCRIPTIONS_ENDPOINT = "demo_subscriptions";
    private static final String TENANT_JIDS_ENDPOINT        = "tenants/jids";
    private static final String TOUCH_CLIENT_ENDPOINT       = "touch_client/";
    /**
     * Leading slash because joinWorkgroupQueue sets this as the whole URI path rather than
     * appending it to baseUrl.
     */
    private static final String XMPP_WORKGROUP_ENDPOINT     = "/workgroups/join";
    private static final String BLP_INTEGRATION_ENDPOINT    = "business-blp/integrations/";
    /**
     * Put in front of the caller's params inside the form body that callBlp posts.
     */
    private static final String BLP_INTEGRATION_PREFIX      = "--context_param parameters=";
    private static final String CALL                        = "/call";
    private static final String AGENT_ENDPOINT              = "agents";

    /**
     * Form field name: callBlp posts a single field, params, whose value is BLP_INTEGRATION_PREFIX
     * followed by the caller's text.
     */
    private static final String PARAMS = "params=";

    /**
     * Keys of the two-field envelope that callBlp reads from BLP replies and that
     * createInternalErrorNode writes.
     */
    public static final String RESPONSE_JSON = "responseJson";
    public static final String STATUS_CODE   = "statusCode";

    private String baseUrl;

    /**
     * Shared by convertJsonToEntity and by the serialization of demo subscription requests.
     */
    private Gson gson = new Gson();

    /**
     * Rejects null or empty input first, then anything ValidationUtils does not accept as an HTTP
     * URL; both cases throw IllegalArgumentException.
     */
    public TouchApiClient(String baseUrl) {
        if (Strings.isNullOrEmpty(baseUrl)) {
            throw new IllegalArgumentException("baseUrl is empty");
        }

        if (!ValidationUtils.isValidHttpUrl(baseUrl)) {
            throw new IllegalArgumentException("Invalid baseUrl value: " + baseUrl);
        }

        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : (baseUrl + "/");
    }

    /**
     * Posts a form-encoded BLP integration call and returns the parsed JSON reply. It returns the
     * node from createInternalErrorNode instead when the HTTP status is not 200 or the reply's own
     * statusCode field is 500.
     */
    public JsonNode callBlp(String integrationName, String action, String params) {
        final String url = baseUrl + "v6/" + BLP_INTEGRATION_ENDPOINT + integrationName + "/" + action + CALL;

        // The caller's params are appended unchanged, so a=1 gives the body params=--context_param
        // parameters=a=1.
        final String blpParams = PARAMS + BLP_INTEGRATION_PREFIX + params;

        log.debug("BLP call URL {}", url);
        log.debug("BLP params {}", blpParams);

        try {
            HttpResponse httpResponse = Request.Post(url)
                                               .body(new StringEntity(blpParams, ContentType.APPLICATION_FORM_URLENCODED))
                                               .execute().returnResponse();

            int sc = httpResponse.getStatusLine().getStatusCode();

            if (sc == HttpStatus.SC_OK) {
                String result = IOUtils.toString(new InputStreamReader(httpResponse.getEntity().getContent()));

                ObjectMapper mapper = new ObjectMapper();

                JsonNode ctx = mapper.readValue(result, JsonNode.class);

                // statusCode is read from the JSON body, not the HTTP status line. A missing field
                // makes get return null and a non-numeric one fails parseInt; either exception is
                // wrapped by the catch below.
                if (Integer.parseInt(ctx.get(STATUS_CODE).asText()) != HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                    return ctx;
                }

                log.info("Response code 500, and body {}", ctx.get(RESPONSE_JSON));

                return createInternalErrorNode();
            }
        } catch (TouchApiClientException e) {
            log.error("Failed to send blp call request", e);
            throw e;
        } catch (Exception e) {
            log.error("Failed to send blp call request", e);
            throw new TouchApiClientException(e);
        }

        // Reached only for HTTP statuses other than 200: a 404, for example, yields the synthetic
        // 500 node rather than an exception.
        return createInternalErrorNode();
    }

    /**
     * Builds {"statusCode":500,"responseJson":{"error":"Internal server error"}}, the same
     * envelope callBlp returns on success, so callers read both cases the same way.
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
     * Send demo subscription request to the Touch server
     *
     * @param subscriptionRequest - subscription request to the server
     *
     * @throws TouchApiClientException
     */
    public void sendDemoSubscriptionRequest(DemoSubscriptionRequest subscriptionRequest) throws TouchApiClientException {
        try {
            // PUT with the request serialized by Gson, whose field names become the JSON keys
            // userName and subscriptionPlan.
            HttpResponse httpResponse = Request.Put(baseUrl + DEMO_SUBSCRIPTIONS_ENDPOINT)
                    .body(new StringEntity(gson.toJson(subscriptionRequest), ContentType.APPLICATION_JSON))
                    .execute().returnResponse();

            int sc = httpResponse.getStatusLine().getStatusCode();

            // Only 201 counts as success; even a 200 raises TouchApiClientException, which the
            // first catch logs and rethrows.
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
     * Fetch demo subscription plans
     *
     * @return DemoUserSubscriptionListResponse
     *
     * @throws TouchApiClientException
     */
    public DemoUserSubscriptionListResponse getDemoSubscriptionPlans() {
        try {
            log.info("Fetching subscription list");

            HttpResponse httpResponse = Request.Get(baseUrl + DEMO_SUBSCRIPTIONS_ENDPOINT)
                    .execute().returnResponse();

            int sc = httpResponse.getStatusLine().getStatusCode();

            // A 404 is accepted alongside 200 and its body is still parsed with Gson, so the
            // caller receives whatever object that body maps to.
            if (sc != HttpStatus.SC_OK && sc != HttpStatus.SC_NOT_FOUND) {
                throw new TouchApiClientException("Error HTTP status code returned from server " + sc);
            }

            return convertJsonToEntity(httpResponse.getEntity().getContent(),
                    DemoUserSubscriptionListResponse.class);
        } catch (TouchApiClientException e) {
            log.error("Failed to get demo subscription planes", e);

            throw e;
        } catch (IOException e) {
            log.error("Failed to get demo subscription planes", e);
            throw new TouchApiClientException(e);
        }
    }

    /**
     * Fetch tenant JID's
     *
     * @return JidListResponse
     * @throws TouchApiClientException
     */
    public JidListResponse getTenantsJids() {
        try {
            log.info("Fetching tenant JID's from server");

            HttpResponse httpResponse = Request.Get(baseUrl + TENANT_JIDS_ENDPOINT)
                    .execute().returnResponse();

            int sc = httpResponse.getStatusLine().getStatusCode();

            if (sc != HttpStatus.SC_OK && sc != HttpStatus.SC_NOT_FOUND) {
                throw new TouchApiClientException("Error HTTP status code returned from server " + sc);
            }

            return convertJsonToEntity(httpResponse.getEntity().getContent(), JidListResponse.class);
        } catch (TouchApiClientException e) {
            log.error("Failed to get tenant JID's", e);

            throw e;
        } catch (IOException e) {
            log.error("Failed to get tenant JID's", e);
            throw new TouchApiClientException(e);
        }
    }

    /**
     * Get list of agents
     * @return ListAgentResponse
     */
    public ListAgentResponse getAgents() {
        try {
            HttpResponse httpResponse = Request.Get(baseUrl + AGENT_ENDPOINT)
                    .execute().returnResponse();

            int sc = httpResponse.getStatusLine().getStatusCode();

            if (sc != HttpStatus.SC_OK && sc != HttpStatus.SC_NOT_FOUND) {
                throw new TouchApiClientException("Error HTTP status code returned from server " + sc);
            }

            return convertJsonToEntity(httpResponse.getEntity().getContent(), ListAgentResponse.class);
        } catch (TouchApiClientException e) {
            log.error("Failed to get the list of agents", e);

            throw e;
        } catch (IOException e) {
            log.error("Failed to get the list of agents", e);
            throw new TouchApiClientException(e);
        }
    }

    /**
     *
     * Submit workgroup join request to Touch API
     *
     * @param tenantId - tenant Id
     * @param userJid  - authenticated user's id JID
     * @return XMPP chatroom JID
     *
     * @throws TouchApiClientException
     */
    public String joinWorkgroupQueue(String tenantId, String userJid) {
        try {
            log.info("Sending XMPP workgroup join request for tenant {}", tenantId);

            URIBuilder builder = new URIBuilder(baseUrl);

            builder.setPath(XMPP_WORKGROUP_ENDPOINT);
            // URIBuilder escapes the query values, so callers pass tenantId and userJid raw.
            builder.setParameter("tenantId", tenantId);
            builder.setParameter("clientJid", userJid);

            URI requestUri = builder.build();

            log.info("Request URL: {}", requestUri);

            HttpResponse httpResponse = Request.Get(requestUri).execute().returnResponse();

            int sc = httpResponse.getStatusLine().getStatusCode();

            // Here a 404 also throws, because only a 200 reply is parsed for the chatroom JID.
            if (sc != HttpStatus.SC_OK) {
                throw new TouchApiClientException("Error HTTP status code returned from server " + sc);
            }

            XmppChatroomResponse xmppChatroomResponse = convertJsonToEntity(httpResponse.getEntity().getContent(),
                    XmppChatroomResponse.class);

            return xmppChatroomResponse.getChatroomJid();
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

    public TouchClientResponse getTouchClient(String accountID) {
        if (Strings.isNullOrEmpty(accountID)) {
            return null;
        }

        try {
            HttpResponse httpResponse = Request.Get(baseUrl + TOUCH_CLIENT_ENDPOINT + accountID)
                    .execute().returnResponse();

            int sc = httpResponse.getStatusLine().getStatusCode();

            if (sc != HttpStatus.SC_OK && sc != HttpStatus.SC_NOT_FOUND) {
                throw new TouchApiClientException("Error HTTP status code returned from server " + sc);
            }

            if (sc == HttpStatus.SC_NOT_FOUND) {
                return null;
            }


            final Gson gson = new Gson();

            // Reads the whole entity into a string with EntityUtils before Gson maps it, rather
            // than streaming it through convertJsonToEntity.
            return gson.fromJson(EntityUtils.toString(httpResponse.getEntity()), TouchClientResponse.class);
        } catch (TouchApiClientException e) {
            log.error("Failed to get touch client", e);

            throw e;
        } catch (IOException e) {
            log.error("Failed to get touch client", e);
            throw new TouchApiClientException(e);
        }
    }

    /**
     * Closing the reader in try-with-resources also closes the response stream. InputStreamReader
     * without a charset decodes with the platform default.
     */
    private <T> T convertJsonToEntity(InputStream responseStream, Class<T> entityType) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(responseStream)) {
            return gson.fromJson(reader, entityType);
        }
    }
}
