/*
 * Registers a new XMPP account through in-band registration over a TLS socket, using the Jaxmpp
 * client. registerAccount checks its arguments and configures the connection and its session. It
 * then attaches a handler that answers the server's requested-fields response with a register
 * request, and logs in to start the exchange. The outcome arrives asynchronously in
 * AgentRegisteredAsyncCallback, which logs it and, on success, error or timeout, closes the
 * connection it was given.
 */
package com.mimetro.touch.tbot.xmpp;

import com.mimetro.touch.utils.ValidationUtils;
import com.google.common.base.Strings;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.registration.InBandRegistrationModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.j2se.ConnectionConfiguration;
import tigase.jaxmpp.j2se.Jaxmpp;

/**
 * This class includes helper methods for registering new XMPP accounts via in-band registration.
 */
public class XmppRegistrationUtils {


    private static final Logger LOG = LoggerFactory.getLogger(XmppRegistrationUtils.class);


    private XmppRegistrationUtils(){

    }

    public static void registerAccount(String host, final int port,
                                       final String xmppDomain, String clientJid,
                                       String resource, String password) {
        Jaxmpp connection = new Jaxmpp();

        // Arguments are checked in the order host, port, domain. A null or empty host or domain,
        // or an invalid port, throws IllegalArgumentException before any network activity.
        if (!Strings.isNullOrEmpty(host)) {
            if (!ValidationUtils.isTcpPortValid(port)) {
                throw new IllegalArgumentException("Invalid port value " + port);
            }
            if (!Strings.isNullOrEmpty(xmppDomain)){
                try {
                    LOG.info("Configuring SSL context");
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    // Null key and trust managers make the context use the JVM defaults.
                    sslContext.init(null, null, new SecureRandom());

                    connection.getProperties().setUserProperty("socket#SSLSocketFactory",
                            sslContext.getSocketFactory());
                    LOG.info("SSL context configured");
                    connection.getProperties().setUserProperty("domainName", xmppDomain);

                    // Marks the session for in-band registration mode before login.
                    connection.getSessionObject().setProperty("IN_BAND_REGISTRATION_MODE_KEY", Boolean.TRUE);
                } catch (NoSuchAlgorithmException | KeyManagementException e) {
                    LOG.error("Failed to establish XMPP connection", e);
                    // Only SSL setup failures are wrapped in XmppClientException; login failures
                    // below are caught and not rethrown.
                    throw new XmppClientException(e);
                }

                ConnectionConfiguration conf = connection.getConnectionConfiguration();
                conf.setConnectionType(ConnectionConfiguration.ConnectionType.socket);
                // A null JID, resource or password leaves that configuration value unset.
                if (clientJid != null) {
                    conf.setUserJID(clientJid);
                }
                if (resource != null) {
                    conf.setResource(resource);
                }
                if (password != null) {
                    conf.setUserPassword(password);
                }
                conf.setDomain(xmppDomain);
                conf.setServer(host);
                conf.setPort(port);

                LOG.info("Registering InBandRegistration module");
                InBandRegistrationModule registerModule = connection.getModulesManager().register(new InBandRegistrationModule());

                // Runs when the server returns its registration fields. It sends the local part of
                // the bare JID as the username, the session's password user property, and the
                // whole bare JID string as the third argument. It also passes a callback that
                // takes over disconnecting. A failure to send is only logged.
                registerModule.addReceivedRequestedFieldsHandler((sessionObject, responseStanza) -> {
                    try {
                        connection.getModule(InBandRegistrationModule.class)
                                .register(sessionObject.getUserBareJid().getLocalpart(),
                                        sessionObject.getUserProperty("password"),
                                        sessionObject.getUserBareJid().toString(),
                                        new AgentRegisteredAsyncCallback(connection));
                    } catch (JaxmppException e1) {
                        LOG.error(e1.getMessage(), e1);
                    }
                });
                LOG.info("InBandRegistration module registered");

                try {
                    // A failure here is logged at debug level and not rethrown, so the caller gets
                    // no result; the outcome shows only in the callback's logs.
                    connection.login(true);
                } catch (JaxmppException e) {
                    LOG.debug("Catched JaxmppException, should be successful registration", e);
                }

            } else {
                throw new IllegalArgumentException("xmppDomain argument is required");
            }
        } else {
            throw new IllegalArgumentException("host argument is required");
        }
    }

    /**
     * Every outcome, success, error or timeout, is logged and disconnects.
     */
    private static class AgentRegisteredAsyncCallback extends AbstractAsyncCallback {

        private final Logger log = LoggerFactory.getLogger(this.getClass());

        private final Jaxmpp connection;

        /**
         * Holds the connection so that each outcome can disconnect it.
         */
        public AgentRegisteredAsyncCallback(Jaxmpp connection) {
            this.connection = connection;
        }

        @Override
        public void onError(Stanza responseStanza, XMPPException.ErrorCondition error) throws JaxmppException {
            log.info("Account registration error: " + error);
            connection.disconnect();
        }

        @Override
        public void onSuccess(Stanza responseStanza) throws JaxmppException {
            log.info("Registration success");
            connection.disconnect();
        }

        @Override
        public void onTimeout() throws JaxmppException {
            log.info("Account registration failed.");
            connection.disconnect();
        }

        @Override
        public void onSuccessAction(Stanza responseStanza) throws JaxmppException {
            log.info("Agent has been successfully registered {}",  responseStanza.getAsString());
        }
    }
}
