package com.mimetro.touch.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mimetro.touch.xmpp.agentmanager.OfferStatus;
import com.mimetro.touch.xml.utils.XmlBuilder;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;

import org.junit.Test;

import tigase.jaxmpp.core.client.xml.Element;

public class XmppUtilsTest {

    @Test
    public void agentNicknameMapsBackToItsJid() {
        assertEquals("agent7@chat.example", XmppUtils.getJidFromNickName("agent-agent7", "chat.example"));
    }

    @Test
    public void botReplyIsCutAroundEachMarkup() {
        assertEquals(Arrays.asList("hi ", "${card a$}", " bye"),
                Utils.splitBotResponseToParts("hi ${card a$} bye"));
    }

    @Test
    public void offerStatusIsReadFromTheLowercaseText() {
        assertEquals(OfferStatus.ACCEPTED, OfferStatus.fromString("accepted"));
        assertNull(OfferStatus.fromString("ACCEPTED"));
    }

    @Test
    public void popReturnsToTheParentAndRootStaysTheFirstElement() throws Exception {
        XmlBuilder<Element> builder = new XmlBuilder<>(new TigaseClientXmlDomBuilder());
        builder.createAndPush("iq", ImmutableMap.of("type", "set"))
                .createChildAndPush("a", null)
                .createChild("b", "text", null)
                .popCurrentElement()
                .createChildAndPush("c", null)
                .setAttribute("k", "v");

        Element root = builder.getRootElement();
        assertEquals("set", root.getAttribute("type"));
        assertEquals(2, root.getChildren().size());
        assertEquals("text", root.getFirstChild("a").getFirstChild("b").getValue());
        assertEquals("v", root.getFirstChild("c").getAttribute("k"));
        assertNull(root.getFirstChild("c").getFirstChild("b"));
    }
}
