package com.galronor;

import com.mimetro.touch.tbot.exception.XmppAccountRegistrationException;
import com.mimetro.touch.tbot.xmpp.XmppClient;

/**
 * Registers, through XmppClient's in-band registration, the accounts the tools log in with.
 */
public final class JobAccounts {

    public static final String HOST = "127.0.0.1";
    public static final String PASSWORD = "<password>";

    private JobAccounts() {
    }

    /**
     * An account left from an earlier run is kept: the server's refusal (conflict) is ignored.
     */
    public static void register(String domain, String user, String password) throws Exception {
        try {
            new XmppClient(HOST, 5222, domain, 30000).register(user, password, null);
        } catch (XmppAccountRegistrationException e) {
            if (!e.getMessage().contains("conflict")) {
                throw e;
            }
        }
    }
}
