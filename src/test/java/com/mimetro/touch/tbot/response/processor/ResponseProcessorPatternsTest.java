/*
 * Calls each response processor's process with a bot reply already in the shape of its marker and
 * inspects the message it builds. The context's only settings are the room JID from the invitation
 * and a private chat JID, so the addressee shows which of the two a processor picked.
 */
package com.mimetro.touch.tbot.response.processor;

import com.mimetro.touch.component.kafka.messages.TbotChatInvitationMessage;
import com.mimetro.touch.demo.api.DemoSubscriptionRequest;
import com.mimetro.touch.demo.api.TouchApiClient;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.message.GetItemsMessage;
import com.mimetro.touch.tbot.message.TouchCardMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

import static org.junit.Assert.assertEquals;

/**
 * What the response processors take from the bot reply part their pattern accepted.
 */
public class ResponseProcessorPatternsTest {

    private static TBotContext context() {
        TBotContext context = new TBotContext(null, null, null, null,
                new TbotChatInvitationMessage().setChatRoomJid("room1@muc.chat.example"), null, null, null, null, null);
        // A full JID with a resource; the private card test expects it back unchanged, resource
        // included.
        context.setPrivateChatJID(JID.jidInstance("client1@chat.example/web"));
        return context;
    }

    /** The card name is trimmed, the data runs to the last "$}", and a private card goes to the private chat. */
    @Test
    public void touchCardNameDataAndAddressee() throws Exception {
        TouchCardResponseProcessor room = new TouchCardResponseProcessor();
        room.setProcessorId("tcard");
        // The name between the first two colons loses its surrounding spaces. The data keeps its
        // own nested braces, so it must end at the final "$}" and not at the first closing brace.
        TouchCardMessage card = (TouchCardMessage) room.process("${tcard: price-list : {\"title\":\"Prices\",\"n\":{\"a\":1}}$}", context()).getMessage();
        assertEquals("price-list", card.getTCardName());
        assertEquals("{\"title\":\"Prices\",\"n\":{\"a\":1}}", card.getTcardData());
        // Without setPrivateChat the card is a groupchat message addressed to the room JID taken
        // from the invitation.
        assertEquals(StanzaType.groupchat, card.getType());
        assertEquals("room1@muc.chat.example", card.getTo().toString());

        TouchCardResponseProcessor privateChat = new TouchCardResponseProcessor();
        privateChat.setProcessorId("tcard");
        privateChat.setPrivateChat(true);
        // A marker with a name and no data still yields a card; only its addressee is checked
        // here.
        Object to = privateChat.process("${tcard:survey$}", context()).getMessage().getTo();
        assertEquals("client1@chat.example/web", to.toString());
    }

    /** Get-items data {"items":[...]} becomes the items plus one action per item. */
    @Test
    public void getItemsBecomeItemsAndActions() throws Exception {
        GetItemsResponseProcessor processor = new GetItemsResponseProcessor();
        processor.setProcessorId("get-tbutton-items");
        GetItemsMessage message = (GetItemsMessage) processor.process("${get-tbutton-items: {\"items\":[\"Prices\",\"Agent\"]}$}", context()).getMessage();
        // Each item string becomes an action whose name and value are both that string, listed
        // after the items in the same order, so two items give two actions.
        assertEquals("{\"items\":[\"Prices\",\"Agent\"],\"actions\":[{\"name\":\"Prices\",\"value\":\"Prices\"},{\"name\":\"Agent\",\"value\":\"Agent\"}]}",
                message.getItemsData());
    }

    /** The demo subscription is asked for the user and plan as written, without the spaces between them. */
    @Test
    public void demoSubscriptionUserAndPlan() throws Exception {
        List<DemoSubscriptionRequest> sent = new ArrayList<>();
        DemoSubscribeActionResponseProcessor processor = new DemoSubscribeActionResponseProcessor();
        processor.setProcessorId("demo-subscribe");
        // The API client is a private field with no setter used here, so reflection puts in a
        // subclass whose send method records each request instead of sending it.
        Field apiClient = DemoSubscribeActionResponseProcessor.class.getDeclaredField("apiClient");
        apiClient.setAccessible(true);
        apiClient.set(processor, new TouchApiClient("http://127.0.0.1/") {
            @Override
            public void sendDemoSubscriptionRequest(DemoSubscriptionRequest request) {
                sent.add(request);
            }
        });
        // The bracketed header carries the processor id, then "usr-" and "plan-" tokens separated
        // by spaces. Their prefixes are stripped, giving user "ann" and plan "gold"; the text
        // after the bracket is not checked.
        processor.process("[response_processor_id=demo-subscribe usr-ann plan-gold] Done", context());
        assertEquals("ann", sent.get(0).getUserName());
        assertEquals("gold", sent.get(0).getSubscriptionPlan());
    }
}
