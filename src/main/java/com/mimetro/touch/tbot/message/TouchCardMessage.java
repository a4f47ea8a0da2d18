package com.mimetro.touch.tbot.message;

import com.mimetro.touch.tbot.exception.ResponseProcessorException;
import com.mimetro.touch.tbot.exception.TouchCardCreationException;
import com.mimetro.touch.xmpp.XmppStanzas;
import com.mimetro.touch.xmpp.XmppUtils;
import com.google.common.base.Strings;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

/**
 * This class is to abstract the tCard message elements.<br/>
 * The message carries a <code>tcard</code> element with a <code>tcard_name</code> attribute
 * and an optional <code>data</code> child holding JSON card data in a CDATA section.
 */
public class TouchCardMessage extends Message {

    private final Logger log = LoggerFactory.getLogger(getClass());

    /** Match any response: ${tcard: cardName : cardData $} */
    private static final Pattern matchResponsePattern = Pattern.compile(
            ".*\\$\\{tcard\\s*:\\s*(?<name>[^:]+)(\\s*:\\s*(?<data>.*)|)\\$\\s*\\}.*", Pattern.DOTALL);
    /** Card name placeholder */
    private static final String CARD_NAME_PLACEHOLDER = "name";
    /** Card data placeholder */
    private static final String CARD_DATA_PLACEHOLDER = "data";
    /** TCARD element name */
    private static final String TCARD_ELEMENT = "tcard";
    /** TCARD data element name */
    private static final String TCARD_DATA_ELEMENT = "data";
    /** TCARD name attribute name */
    private static final String TCARD_NAME = "tcard_name";
    /** Title option of tCard object */
    private static final String JSON_TITLE = "title";

    private static final JsonParser JSON_PARSER = new JsonParser();

    private final Element tCard;

    public static TouchCardMessage createTouchCardPrivateMessage(String body, JID toJID, String subject)
            throws JaxmppException {
        return new TouchCardMessage(XmppStanzas.createChatMessage(body, toJID, subject));
    }

    public static TouchCardMessage createTouchCardMessage(String body, BareJID roomJid) throws JaxmppException {
        return new TouchCardMessage(XmppStanzas.createMucMessage(body, roomJid));
    }

    public static TouchCardMessage createTouchCardMessage() throws JaxmppException {
        // A bare message element with no recipient or body, holding only the tcard child added by
        // the constructor.
        return new TouchCardMessage(ElementFactory.create(MessageConstants.MESSAGE));
    }

    public static final TouchCardMessage castFromMessage(Message message) throws XMLException {
        if (!isTCard(message)) {
            throw new TouchCardCreationException("Message stanza doesn't have tcard element");
        }
        return new TouchCardMessage(message.getWrappedElement());
    }

    /**
     * Check if message contains touch card element.
     *
     * @param message
     * @return <code>true</code> if supplied {@link Message} contains element named {@link TouchCardMessage TCARD_ELEMENT}
     * @throws XMLException
     */
    public static boolean isTCard(Message message) throws XMLException {
        return (null != message.getFirstChild(TouchCardMessage.TCARD_ELEMENT));
    }

    /**
     * Check if a message is a touch card message.<br/>
     * The method verifies if supplied message to match {@link TouchCardMessage#matchResponsePattern}.
     *
     * @param message
     * @return
     * @see {@link TouchCardMessage#matchResponsePattern TouchCardMessage pattern}
     */
    public static boolean isTCard(String message) {
        return matchResponsePattern.matcher(message).matches();
    }

    public static Pattern getMatchResponsePattern() {
        return matchResponsePattern;
    }

    /**
     * Creates message checking if it contains tcard element. If not, creates new one.
     */
    private TouchCardMessage(Element element) throws XMLException {
        super(element);

        // Reusing an existing tcard child keeps a received card's name and data readable.
        // Otherwise a new empty tcard child is appended.
        Element tc = element.getFirstChild(TCARD_ELEMENT);
        if (tc != null) {
            this.tCard = tc;
        }
        else {
            this.tCard = ElementFactory.create(TCARD_ELEMENT);
            element.addChild(tCard);
        }
    }

    /**
     * setValue and getValue act on the tcard child, not on the message element itself.
     */
    @Override
    public void setValue(String value) throws XMLException {
        this.tCard.setValue(value);
    }

    @Override
    public String getValue() throws XMLException {
        return this.tCard.getValue();
    }

    public void setTCardName(String name) throws XMLException {
        setTCardAttribute(TCARD_NAME, name);
    }

    public String getTCardName() throws XMLException {
        return tCard.getAttribute(TCARD_NAME);
    }

    /**
     * Returns card name adjusted to use case for display to end-users.
     *
     * @return
     * @throws XMLException
     */
    public String getDisplayTCardName() throws XMLException {
        String tCardName = getTCardName();
        if (Strings.isNullOrEmpty(tCardName)) {
            return null;
        }

        // For example, _user-profile_ becomes "user profile" after the replacements and trim, then
        // "User profile". A name made only of dashes, underscores or spaces trims to empty and
        // yields null.
        String displayName = tCardName.replace("-", " ").replace("_", " ").trim();
        if (displayName.isEmpty()) {
            return null;
        }

        return displayName.substring(0, 1).toUpperCase() + displayName.substring(1);
    }

    /**
     * Each call appends a new data child, but getTcardData sees only the first.
     */
    public void setTcardData(String json) throws XMLException {
        Element tCardData = ElementFactory.create(TCARD_DATA_ELEMENT);
        tCardData.setValue(XmppUtils.createCDataElement(json));
        tCard.addChild(tCardData);
    }

    /**
     * Reads only the first data child and returns an empty string when none exists.
     */
    public String getTcardData() throws XMLException {
        if (tCard.getChildren(TCARD_DATA_ELEMENT).isEmpty()) {
            return "";
        }

        return clearCDATAAttribute(tCard.getChildren(TCARD_DATA_ELEMENT).get(0).getValue());
    }

    /**
     * Extracts title of touch card if present in card data.
     *
     * @return card title or <code>null</code> if title cannot be determined.
     * @throws XMLException
     */
    public String getTcardTitle() throws XMLException {
        // Unparsable data, a non-object, or a missing, null or non-primitive title all give null
        // rather than an exception. A numeric title comes back as text, so 3 becomes "3".
        try {
            String tCardData = getTcardData();
            if (Strings.isNullOrEmpty(tCardData)) {
                return null;
            }

            JsonElement data = JSON_PARSER.parse(tCardData);
            if (!data.isJsonObject()) {
                return null;
            }

            JsonObject dataObject = data.getAsJsonObject();
            JsonElement title = dataObject.get(JSON_TITLE);
            if (title == null || !title.isJsonPrimitive()) {
                return null;
            }

            return title.getAsString();

        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public void parseAndSetDataToTouchCard(String response) throws XMLException {
        // The pattern must match the whole string; text before and after the tcard marker is
        // ignored. For example, Hi ${tcard: survey : {"a":1} $} gives the name survey (with a
        // trailing space) and the data {"a":1} (with a trailing space). The name cannot contain a
        // colon, but the data can. The data runs greedily to the last closing $} in the text.
        Matcher matcher = matchResponsePattern.matcher(response);
        if (!matcher.matches()) {
            throw new ResponseProcessorException("Malformed input " + response);
        }

        // The name is trimmed here, so spaces around the colons never reach the tcard_name
        // attribute.
        String cardName = matcher.group(CARD_NAME_PLACEHOLDER).trim();
        log.debug("Card name is {}", cardName);
        setTCardName(cardName);

        // The data group is null when the marker has no second colon. In that case, or when the
        // data is empty, no data element is added.
        String cardData = matcher.group(CARD_DATA_PLACEHOLDER);
        if (Strings.isNullOrEmpty(cardData)) {
            log.debug("Card data is empty");
        }
        else {
            log.debug("Card data is {}", cardData);
            setTcardData(cardData.trim());
        }
    }

    /**
     * Removes every opening marker and a closing "]]>" at the end, so <![CDATA[{}]]> becomes {}.
     * A value without markers, as parsed from a CDATA section, is returned as is, and an empty
     * data child gives an empty string.
     */
    private String clearCDATAAttribute(String content) {
        if (content == null) {
            return "";
        }
        content = content.replace("<![CDATA[", "");
        if (content.endsWith("]]>")) {
            content = content.substring(0, content.length() - 3);
        }

        return content;
    }

    /**
     * A null value removes the attribute instead of setting it.
     */
    private void setTCardAttribute(String attrName, String value) throws XMLException {
        if (value == null) {
            tCard.removeAttribute(attrName);
        }
        else {
            tCard.setAttribute(attrName, value);
        }
    }
}
