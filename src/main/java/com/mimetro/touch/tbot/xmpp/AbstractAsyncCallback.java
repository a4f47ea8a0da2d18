/*
 * Turns the Jaxmpp asynchronous callback into a blocking one for a single request. Each of the
 * three outcome handlers records its result in shared fields and then counts down one latch. A
 * caller thread blocks in awaitTermination and then calls checkException, which turns a timeout or
 * recorded error into an XmppClientException. Subclasses supply only onSuccessAction.
 */
package com.mimetro.touch.tbot.xmpp;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

public abstract class AbstractAsyncCallback implements AsyncCallback {

    private final Logger log = LoggerFactory.getLogger(AbstractAsyncCallback.class);


    /**
     * The count is one and is never reset, so after the first handler releases it every later
     * await returns at once; use one instance per request.
     */
    private CountDownLatch syncLatch = new CountDownLatch(1);

    protected XmppClientException xmppError;

    /**
     * Not volatile. The waiting thread still sees the write because countDown happens-before the
     * matching await returning.
     */
    private boolean timedOut;

    public abstract void onSuccessAction(Stanza responseStanza) throws JaxmppException;

    @Override
    public void onSuccess(Stanza responseStanza) throws JaxmppException {
        try {
            log.debug("Calling on success handler");
            onSuccessAction(responseStanza);
            log.info("On success handler called successfully");
        }
        catch (JaxmppException | RuntimeException e) {
            // Recorded before the latch is released, so checkException does not report success.
            xmppError = new XmppClientException("Failed to handle the response stanza", e);
            throw e;
        }
        //FIXME How to enforce to people that they're supposed to call our "countDown"
        finally {
            // In finally so the waiter is released even when onSuccessAction throws; otherwise
            // awaitTermination would block forever.
            syncLatch.countDown();
        }
    }

    @Override
    public void onError(Stanza responseStanza, XMPPException.ErrorCondition error) throws JaxmppException {
        try {
            log.error("Error response stanze was received {}", responseStanza.getAsString());
            xmppError = new XmppClientException(String.format("XMPP server returned error stanza (%s):\n%s", error, responseStanza.getAsString()));
        }
        finally {
            syncLatch.countDown();
        }
    }

    @Override
    public void onTimeout() throws JaxmppException {
        try {
            log.error("Request to XMPP server timed out");
            timedOut = true;
        }
        finally {
            syncLatch.countDown();
        }
    }

    /**
     * Blocks until one of the three handlers has run or the caller is interrupted; call
     * checkException afterwards to surface a timeout, error stanza or interruption.
     */
    public void awaitTermination() {
        try {
            log.debug("Waiting for termination");
            syncLatch.await();
            log.debug("Callback completed");
        }
        catch (InterruptedException e) {
            log.warn("Caller Thread was interrupted", e);
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here for code further up the stack.
            Thread.currentThread().interrupt();
            xmppError = new XmppClientException("Caller thread was interrupted before the XMPP server answered", e);
        }
    }

    public void checkException() throws XmppClientException {
        // Timeout is checked first, so it is reported even if an error was also recorded.
        if (timedOut) {
            throw new XmppClientException("Request to XMPP server timed out");
        }
        if (xmppError != null) {
            throw xmppError;
        }
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    public XmppClientException getXmppError() {
        return xmppError;
    }
}
