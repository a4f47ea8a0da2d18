/*
 * Drives an AbstractAsyncCallback directly, with no server, through two outcomes that are not a
 * plain answer: the success handler throwing, and the waiting thread being interrupted. In both
 * cases checkException must throw XmppClientException after awaitTermination returns.
 */
package com.mimetro.touch.xmpp;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mimetro.touch.tbot.xmpp.AbstractAsyncCallback;
import com.mimetro.touch.tbot.xmpp.XmppClientException;

import org.junit.Test;

import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

/**
 * The blocking bridge behind XmppClient's requests: an outcome that is not the server's plain answer is not
 * reported as success.
 */
public class AbstractAsyncCallbackTest {

    @Test
    public void failingResponseHandlerIsReportedAsAnError() throws Exception {
        AbstractAsyncCallback callback = new AbstractAsyncCallback() {
            @Override
            public void onSuccessAction(Stanza responseStanza) {
                throw new IllegalStateException("unexpected response");
            }
        };
        // The handler's exception still reaches the caller of onSuccess, so it is caught here
        // before the recorded outcome is checked.
        try {
            callback.onSuccess(IQ.create());
        } catch (IllegalStateException expected) {
            // the library's thread sees the handler's failure as before
        }
        callback.awaitTermination();

        assertFails(callback);
    }

    @Test
    public void interruptedWaitIsReportedAsAnError() {
        AbstractAsyncCallback callback = new AbstractAsyncCallback() {
            @Override
            public void onSuccessAction(Stanza responseStanza) {
            }
        };
        // The interrupt flag is set before waiting and no outcome is ever delivered.
        // Thread.interrupted() below both checks the flag and clears it, proving the wait left the
        // flag set.
        Thread.currentThread().interrupt();
        callback.awaitTermination();

        assertTrue(Thread.interrupted());
        assertFails(callback);
    }

    private static void assertFails(AbstractAsyncCallback callback) {
        try {
            callback.checkException();
            fail("checkException reported success");
        } catch (XmppClientException expected) {
            // reported
        }
    }
}
