package com.mimetro.touch.xmpp;

import tigase.jaxmpp.core.client.BareJID;

public class XmppUtils {
    public final static char CHAR = '@';

    private XmppUtils() {

    }

    public static String getShortJidValue(BareJID bareJid) {
        return getShortJidValue(bareJid.toString());
    }

    /**
     * Returns the text before the first '@': "agent@domain" gives "agent". Without an '@' it
     * throws.
     */
    public static String getShortJidValue(String jid) {
        return jid.substring(0, jid.indexOf(CHAR));
    }


}
