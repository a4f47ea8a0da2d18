package com.mimetro.touch.tbot.message;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

import static org.junit.Assert.assertEquals;

/**
 * What the message helpers make of the data that the bot sends and receives.
 */
public class MessageStanzasTest {

    /** Data for ChatScript keeps the values of an array of strings or numbers. */
    @Test
    public void chatScriptJsonKeepsScalarArrays() throws Exception {
        String json = MessageUtils.getJsonAsString4ChatScript(new ObjectMapper().readTree("{\"Tags\":[\"vip\",7],\"Items\":[{\"Id\":1}]}"));
        assertEquals("{\"tags\": [\"vip\", 7], \"items\": [{\"id\": 1}]}", json);
    }

    /** A received card whose data came in a CDATA section (so the parsed value has no markers) reads back whole. */
    @Test
    public void receivedCardDataReadsBackWhole() throws Exception {
        Message message = Stanza.createMessage();
        Element tcard = message.addChild(ElementFactory.create("tcard"));
        Element data = tcard.addChild(ElementFactory.create("data"));
        data.setValue("{\"title\":\"FAQ\"}");
        assertEquals("{\"title\":\"FAQ\"}", TouchCardMessage.castFromMessage(message).getTcardData());
    }
}
