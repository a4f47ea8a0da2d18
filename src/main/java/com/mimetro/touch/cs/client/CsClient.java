package com.mimetro.touch.cs.client;

import com.google.common.base.Strings;
import com.google.common.io.Closeables;
import com.google.common.io.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Properties;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple client for CS server
 *
 */
public class CsClient {
    /**
     * Each sendMessage call opens a fresh TCP connection and writes three NUL-terminated fields.
     * It then reads the reply until the server closes the connection.
     */
    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Zero is allowed and means Socket.connect waits with no time limit.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 250; // msec

    public static final int DEFAULT_CS_PORT = 1024; // tcp port

    private static final char NULL_CHAR = '\0';

    private static final int DEFAULT_RETRY_MAX_COUNT = 5;

    private static final int DEFAULT_RETRY_DELAY = 1000; // msec

    private SocketAddress csServerAddress;

    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;

    private int retryMaxCount = DEFAULT_RETRY_MAX_COUNT;

    private int retryDelay = DEFAULT_RETRY_DELAY;

    /**
     * Construct the instance of CsClient
     *
     * @param csServerAddress       - server address
     * @param csServerPort          - server port
     * @param csServerConnectTimeoutMs  - timeout for connecting to CS server
     */
    public CsClient(String csServerAddress, int csServerPort, int csServerConnectTimeoutMs) {
        // Only the lower bound is checked here. InetSocketAddress rejects ports above 65535 and a
        // null host with IllegalArgumentException.
        if (csServerPort <= 0) {
            throw new IllegalArgumentException("Invalid CS server port: " + csServerPort);
        }

        if (csServerConnectTimeoutMs < 0) {
            throw new IllegalArgumentException("Invalid CS server connect timeout value: " + csServerConnectTimeoutMs +
                    ". Timeout should be >= 0");
        }

        // The host name is resolved once, at construction, and is not resolved again per message.
        this.csServerAddress = new InetSocketAddress(csServerAddress, csServerPort);
        this.connectTimeout = csServerConnectTimeoutMs;
    }

    /**
     * Construct the instance of CsClient
     *
     * @param csServerAddress       - server address
     * @param csServerPort          - server port
     * @param csServerConnectTimeoutMs  - timeout for connecting to CS server
     * @param csRetryMaxCount       - maximum number of retries for sending message to CS server
     * @param csRetryDelay          - interval between retries for sending message to CS server
     */
    public CsClient(String csServerAddress, int csServerPort, int csServerConnectTimeoutMs, int csRetryMaxCount, int csRetryDelay) {
        // The base fields are validated first. The three-argument form keeps the defaults of 5
        // attempts and a 1000 ms delay.
        this(csServerAddress, csServerPort, csServerConnectTimeoutMs);

        if (csRetryMaxCount <= 0) {
            throw new IllegalArgumentException("Invalid CS retry max count: " + csRetryMaxCount);
        }

        // Zero is accepted, so retries then follow each failure with no pause.
        if (csRetryDelay < 0) {
            throw new IllegalArgumentException("Invalid CS retry delay value: " + csRetryDelay + ". Delay should be > 0");
        }

        this.retryMaxCount = csRetryMaxCount;
        this.retryDelay = csRetryDelay;
    }

    public static CsClientBuilder builder() {
        return new CsClientBuilder();
    }
    
    /**
     * Send message to CS server
     * 
     * @param userName - sender user name
     * @param botName  - receiver bot name
     * @param message  - message to send
     * @return result  - remote server's reply
     * @throws CsClientException
     * 
     */
    public String sendMessage(final String userName, final String botName, final String message) throws CsClientException {
        // These handles are reassigned on every attempt and closed in finally after each one,
        // including the successful attempt.
        PrintWriter writer = null;
        BufferedReader reader = null;
        Socket csSocket = null;
        int retryCount = 0;

        // The loop ends only by returning the reply or by throwing CsClientException.
        while (true) {
            try {
                csSocket = new Socket();
                csSocket.connect(csServerAddress, connectTimeout);

                writer = new PrintWriter(new OutputStreamWriter(csSocket.getOutputStream()), true);
                reader = new BufferedReader(new InputStreamReader(csSocket.getInputStream()));

                // following the CS expected message format
                writer.println(String.format("%s%c%s%c%s%c", userName, NULL_CHAR, botName, NULL_CHAR, message, NULL_CHAR));

                // This blocks until the server closes its side. Lines are joined with "\n" without
                // the final terminator, so an empty reply gives "".
                return reader.lines().collect(Collectors.joining("\n"));

            } catch (IOException | UncheckedIOException e) {
                // retry message
                log.error("Exception when sending message to CS server, Do retry...", e);

                try {
                    Thread.sleep(retryDelay);
                } catch (InterruptedException e2) {
                    Thread.currentThread().interrupt();
                    throw new CsClientException("Interrupted while waiting to retry sending message to CS server", e2);
                }

                // Attempts are counted after the sleep. With the defaults, five failed attempts
                // mean at least 5 s of sleeping before the exception.
                retryCount++;

                if (retryCount == retryMaxCount) {
                    throw new CsClientException("Exception when sending message to CS server after " + retryMaxCount + " reties");
                }
            } finally {
                // This runs after every attempt. The reply has already been read when it runs on
                // the return path, and Closeables skips null handles.
                try {
                    Closeables.closeQuietly(reader);

                    Closeables.close(writer, true);
                    Closeables.close(csSocket, true);
                } catch (IOException e) {
                    log.warn("Unable to close socket to CS server", e);
                }
            }
        }
    }

    /**
     * Simple CsClientBuilder
     *
     *
     */
    public final static class CsClientBuilder {

        /**
         * The host has no default, so build() fails in InetSocketAddress unless withHost or
         * buildFromFile sets it.
         */
        private String csServerHost;
        private int csServerPort = DEFAULT_CS_PORT;
        private int csServerConnectTimeout = DEFAULT_CONNECT_TIMEOUT;
        private int csRetryMaxCount = DEFAULT_RETRY_MAX_COUNT;
        private int csRetryDelay = DEFAULT_RETRY_DELAY;

        /**
         * Set CS server host name
         *
         * @param csServerHost - host name
         * @return CsCLientBuilder
         */
        public CsClientBuilder withHost(String csServerHost) {
            this.csServerHost = csServerHost;

            return this;
        }

        /**
         * Set CS server port
         *
         * @param csServerPort - port number
         * @return CsClientBuilder
         */
        public CsClientBuilder withPort(int csServerPort) {
            this.csServerPort = csServerPort;

            return this;
        }

        /**
         * Set CS server connect timeout
         *
         * @param csServerConnectTimeout - connect timeout value
         * @return CsClientBuilder
         */
        public CsClientBuilder withConnectTimeout(int csServerConnectTimeout) {
            this.csServerConnectTimeout = csServerConnectTimeout;

            return this;
        }

        /**
         * Set max retries count after failure to send a message to CS server
         *
         * @param csRetryMaxCount  - retries count
         * @return CsClientBuilder
         */
        public CsClientBuilder withRetryMaxCount(int csRetryMaxCount) {
            this.csRetryMaxCount = csRetryMaxCount;

            return this;
        }

        /**
         * Set a delay before the next attempt to send message to CS server takes place
         *
         * @param csRetryDelay  - retry delay timeout (ms)
         * @return CsClientBuilder
         */
        public CsClientBuilder withRetryDelay(int csRetryDelay) {
            this.csRetryDelay = csRetryDelay;

            return this;
        }

        /**
         * Create the instance of CsClient
         *
         * @return CsClient
         */
        public CsClient build() {
            // All range checks live in the CsClient constructors, so bad builder values surface
            // here as IllegalArgumentException.
            return new CsClient(csServerHost, csServerPort, csServerConnectTimeout, csRetryMaxCount, csRetryDelay);
        }

        /**
         * Build the instance of CsClient using properties from the given property file
         *
         * @param propertyFile - property file to use
         *
         * @return CsClient
         */
        public CsClient buildFromFile(String propertyFile) {
            // The file is looked up on the classpath. Guava throws IllegalArgumentException when
            // it is absent, and the catch below does not wrap that.
            try (InputStream istream = Resources.asByteSource(Resources.getResource(propertyFile)).openStream()) {
                Properties props = new Properties();
                props.load(istream);

                // Only host is required. An empty port or timeout keeps the current builder value,
                // and retry settings are never read from the file.
                String host = props.getProperty(CsClientConstants.CS_HOST);

                if (Strings.isNullOrEmpty(host)) {
                    throw new CsClientBuilderException("host property is not defined or empty");
                }

                // The builder's own fields are overwritten, so it keeps the file values for later
                // build() calls.
                this.csServerHost = host;

                String portStr = props.getProperty(CsClientConstants.CS_PORT);

                if (!Strings.isNullOrEmpty(portStr)) {
                    this.csServerPort = Integer.parseInt(portStr);
                }

                // Connect timeout
                String timeoutStr = props.getProperty(CsClientConstants.CONNECT_TIMEOUT);

                if (!Strings.isNullOrEmpty(timeoutStr)) {
                    this.csServerConnectTimeout = Integer.parseInt(timeoutStr);
                }

                return build();
            } catch (IOException | NumberFormatException e) {
                // Read failures and non-numeric port or timeout values become
                // CsClientBuilderException. Range errors from the constructor pass through
                // unwrapped.
                throw new CsClientBuilderException(e);
            }
        }
        
        /**
         * Build the instance of CsClient using properties from cs-client.properties
         *
         * @return CsClient
         */
        public CsClient buildFromFile() {
            return buildFromFile(CsClientConstants.DEFAULT_CS_PROPERTY_FILE_NAME);
        }
    }
}
