/*
 * Posts a chat request as JSON to a TIE server and returns the first intent of the reply. The
 * constructor checks the base URL, trims one trailing slash and builds a single HttpClientContext
 * with preemptive basic authentication. Every sendMessage call reuses that context but builds and
 * closes its own HttpClient. A 404 reply yields null, and any other non-200 status or an I/O
 * failure yields a TieClientException.
 */
package com.mimetro.touch.tbot.tie;

import com.mimetro.touch.utils.ValidationUtils;
import com.google.common.io.CharStreams;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Get bot response from TIE.
 */
public class TieClient {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private static final Gson GSON = new Gson();

    /**
     * Shared by all calls and holding the credentials and auth cache, it is set once in the
     * constructor and not changed afterwards.
     */
    private HttpClientContext httpClientContext;
    private String baseUrl;

    public TieClient(String baseUrl, String user, String password) {
        if (!ValidationUtils.isValidHttpUrl(baseUrl)) {
            throw new IllegalArgumentException("Invalid base URL: " + baseUrl);
        }
        // Must run before setHttpClientContext, which parses baseUrl to find the target host.
        setBaseUrl(baseUrl);
        setHttpClientContext(user, password);
    }

    public Intent sendMessage(String bot, TieRequest request) {
        HttpPost postRequest = null;
        HttpClient client = null;
        try {
            client = HttpClientBuilder.create().build();
            URIBuilder uriBuilder = new URIBuilder(baseUrl);
            String path = String.format("/tenants/%s/chats", bot);
            uriBuilder.setPath(path);
            postRequest = new HttpPost(uriBuilder.build());
            postRequest.setEntity(EntityBuilder.create().setText(GSON.toJson(request)).setContentType(ContentType.APPLICATION_JSON).build());
            // The shared context supplies the credentials and the cached Basic scheme for this
            // host.
            HttpResponse response = client.execute(postRequest, httpClientContext);
            int sc = response.getStatusLine().getStatusCode();
            if (sc == HttpStatus.SC_NOT_FOUND) {
                log.debug("Bot does not know what to say. Returning empty response.");
                return null;
            } else if (sc != HttpStatus.SC_OK) {
                throw new TieClientException(String.format("Obtained HTTP error code from TIE server: %d %s", sc, response.getStatusLine().getReasonPhrase()));
            }
            // The body is decoded as UTF-8 whatever charset the response declares, and malformed
            // JSON raises a Gson exception that is not wrapped here.
            TieResponse tieResponse = GSON.fromJson(CharStreams.toString(new InputStreamReader(response.getEntity().getContent(), StandardCharsets.UTF_8)),
                    TieResponse.class);
            IntentsResult intentsResult = tieResponse.getIntents_result();
            List<Intent> intents = intentsResult == null ? null : intentsResult.getIntents();
            // Returns null when the reply has no intents_result, no intent list or an empty list;
            // otherwise only the first intent is used and the rest are dropped.
            return intents == null || intents.isEmpty() ? null : intents.get(0);
        } catch (URISyntaxException e) {
            throw new TieClientException("Invalid URL", e);
        } catch (IOException e) {
            throw new TieClientException("Remote server communication exception", e);
        } finally {
            // Releases the connection and closes the client on every exit, including the 404
            // return and thrown exceptions.
            if (postRequest != null) {
                postRequest.releaseConnection();
            }
            HttpClientUtils.closeQuietly(client);
        }
    }

    private void setBaseUrl(final String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    private void setHttpClientContext(String user, String password) {
        try {
            URL url = new URL(baseUrl);
            // getPort is -1 when the URL has no explicit port, so the scheme default is used (443
            // for https, 80 for http) to match the host the requests will reach.
            int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
            HttpHost targetHost = new HttpHost(url.getHost(), port, url.getProtocol());

            CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            // AuthScope.ANY offers these credentials to any host and realm that asks for them.
            credentialsProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, password));

            // Create AuthCache instance
            AuthCache authCache = new BasicAuthCache();
            // Generate BASIC scheme object and add it to the local auth cache
            BasicScheme basicAuth = new BasicScheme();
            // A BasicScheme cached for the host makes HttpClient send the Authorization header on
            // the first request instead of waiting for a 401 challenge.
            authCache.put(targetHost, basicAuth);

            // Add AuthCache to the execution context
            httpClientContext = HttpClientContext.create();
            httpClientContext.setCredentialsProvider(credentialsProvider);
            httpClientContext.setAuthCache(authCache);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid base URL: " + baseUrl);
        }
    }
}
