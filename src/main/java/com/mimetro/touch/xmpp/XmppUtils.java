package com.mimetro.touch.xmpp;

import com.mimetro.touch.tbot.message.MessageUtils;
import com.mimetro.touch.tbot.xmpp.TBotConstants;

import java.util.Collections;
import java.util.Set;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

/**
 * Also carries, by inheritance, the message helpers of MessageUtils (createCDataElement,
 * correctXML, addMessageElement, ...), which callers reach as XmppUtils members.
 */
public class XmppUtils extends MessageUtils {
    public final static char DOMAIN_SEPARATOR = '@';

    /**
     * Every ChatScript command starts with ':', e.g. ":reset"; room members may not send them.
     */
    private static final Set<String> COMMANDS = Collections.singleton(":");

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
        return jid.substring(0, jid.indexOf(DOMAIN_SEPARATOR));
    }

    public static Set<String> getCommands() {
        return COMMANDS;
    }

    /**
     * Reverses the agent nickname: "agent-bob" with domain "domain" gives "bob@domain". A nickname
     * without the prefix is taken as the local part itself.
     */
    public static String getJidFromNickName(String nickName, String domain) {
        String localpart = nickName.startsWith(TBotConstants.AGENT_PREFIX) ? nickName.substring(TBotConstants.AGENT_PREFIX.length()) : nickName;
        return localpart + DOMAIN_SEPARATOR + domain;
    }

    /**
     * The text a person sees: the message body, null when there is none.
     */
    public static String getDisplayMessage(Message message) throws XMLException {
        return message.getBody();
    }

    public static Message createMessage(JID jid, String subject, String body) throws JaxmppException {
        return XmppStanzas.createChatMessage(body, jid, subject);
    }

}
