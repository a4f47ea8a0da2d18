package com.galronor;

import com.mimetro.touch.tbot.exception.XmppAccountRegistrationException;
import com.mimetro.touch.tbot.xmpp.XmppClient;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import tigase.jaxmpp.core.client.xml.XMLException;

/**
 * Registers, through XmppClient's in-band registration, the accounts the tools log in with; records
 * what is said in the rooms a client is in.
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

    /** The lines with a body said in the client's rooms, as "nick: body". */
    public static BlockingQueue<String> said(XmppClient client) {
        BlockingQueue<String> said = new LinkedBlockingQueue<>();
        client.addMucMessageReceivedHandler((sessionObject, message, room, nickname, timestamp) -> {
            try {
                if (message.getBody() != null) {
                    said.add(nickname + ": " + message.getBody());
                }
            } catch (XMLException e) {
                throw new IllegalStateException(e);
            }
        });
        return said;
    }
}
