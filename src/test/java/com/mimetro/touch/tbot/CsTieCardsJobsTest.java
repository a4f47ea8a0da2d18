package com.mimetro.touch.tbot;

import com.mimetro.touch.component.redis.RedisClient;
import com.mimetro.touch.persistence.model.TenantLeadEntity;
import com.mimetro.touch.persistence.model.UserProfileEntity;
import com.mimetro.touch.persistence.repository.ChatSessionRepository;
import com.mimetro.touch.persistence.repository.TenantLeadRepository;
import com.mimetro.touch.persistence.repository.UserProfileRepository;
import com.mimetro.touch.service.CardCacheService;
import com.mimetro.touch.tbot.ServiceJobs.TestClient;
import com.mimetro.touch.tbot.message.TouchCardMessage;
import com.mimetro.touch.tbot.xmpp.TCardChecker;
import com.mimetro.touch.tbot.xmpp.TbotClient;
import com.mimetro.touch.tbot.xmpp.TbotMode;

import java.util.Set;
import java.util.UUID;
import java.util.stream.StreamSupport;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

import tigase.jaxmpp.core.client.JID;

import static com.mimetro.touch.tbot.ServiceJobs.TENANT;
import static com.mimetro.touch.tbot.ServiceJobs.await;
import static com.mimetro.touch.tbot.ServiceJobs.awaitIn;
import static com.mimetro.touch.tbot.ServiceJobs.body;
import static com.mimetro.touch.tbot.ServiceJobs.ctx;
import static com.mimetro.touch.tbot.ServiceJobs.invitation;
import static com.mimetro.touch.tbot.ServiceJobs.invite;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * ChatScript mode, private chat, TIE mode and the touch-card cache in the tbot service (ServiceJobs),
 * against the stand-ins' rules (stubs/chatscript/rules.txt, stubs/tie/intents.txt, stubs/touchapi/rules.txt).
 */
public class CsTieCardsJobsTest {

    @ClassRule
    public static final ExternalResource service = ServiceJobs.service();

    /** J4: in CS mode and in private chat, ChatScript replies go through the response processors. */
    @Test
    public void chatScriptModeAndPrivateChat() throws Exception {
        String clientId = "j4-" + UUID.randomUUID();
        invite(invitation(clientId, "WEB"));
        TestClient client = new TestClient(clientId);
        try {
            client.awaitJoined();
            client.send("/mode:CS");
            client.send("hello");
            client.awaitBody(("Hello " + clientId + "! How can I help you today?")::equals);
            client.send("show me the prices");
            assertEquals("price-list", TouchCardMessage.castFromMessage(client.awaitMessage(TouchCardMessage::isTCard)).getTCardName());
            client.send("menu");
            client.awaitMessage(m -> m.getFirstChild("items") != null);
            client.send("where is order 42");
            client.awaitBody(b -> b.startsWith("Action order-status answered:") && b.contains("\"status\":\"shipped\""));
            client.send("agent");
            client.awaitBody(b -> b.startsWith("Let me find an agent for you."));
            client.send("restart");
            client.awaitBody(b -> b.startsWith("Hello, I am harry."));

            String email = clientId + "@example.org";
            client.send("write to " + email);
            TenantLeadRepository leads = ctx.getBean(TenantLeadRepository.class);
            TenantLeadEntity lead = await(() -> StreamSupport.stream(leads.findAll().spliterator(), false)
                    .filter(l -> clientId.equals(l.getClientId())).findFirst().orElse(null), l -> l != null);
            assertTrue(lead.getLeadData().contains(email));

            client.send("my name is Jane Doe");
            UserProfileEntity profile = await(() -> ctx.getBean(UserProfileRepository.class).findOne(clientId), p -> p != null);
            assertEquals("Jane", profile.getFirstName());
            assertEquals("Doe", profile.getLastName());

            String botJid = ctx.getBean(ChatSessionRepository.class).findFirst1ByTenantIdAndClientIdOrderByStartedDateDesc(TENANT, clientId).getBotJid();
            client.xmpp.sendMessage(JID.jidInstance(botJid), null, "hello", null);
            awaitIn(client.chat, m -> body(m).equals("Hello " + clientId + "! How can I help you today?"));
            client.xmpp.sendMessage(JID.jidInstance(botJid), null, "prices", null);
            awaitIn(client.chat, TouchCardMessage::isTCard);
        } finally {
            client.leave();
        }
    }

    /** J5: in TIE mode the intent TIE finds is acted on through the tenant's mappings in MariaDB. */
    @Test
    public void tieModeActsOnMappedIntents() throws Exception {
        String clientId = "j5-" + UUID.randomUUID();
        TbotClient bot = invite(invitation(clientId, "WEB"));
        TestClient client = new TestClient(clientId);
        try {
            client.awaitJoined();
            client.send("/mode:TIE");
            client.awaitBody(b -> b.startsWith("Hello! Ask me about opening hours"));
            client.send("what are your opening hours?");
            client.awaitBody("We are open every day, around the clock."::equals);
            client.send("how much is the price?");
            assertEquals("price-list", TouchCardMessage.castFromMessage(client.awaitMessage(TouchCardMessage::isTCard)).getTCardName());
            client.send("I want to talk to a human");
            await(bot::getAgentOfferId, id -> id != null);
            client.send("my printer is broken");
            await(bot::getTbotMode, mode -> mode == TbotMode.TAF);
        } finally {
            client.leave();
        }
    }

    /** J12: the card checker stores the card names of each active tenant's bot in Redis. */
    @Test
    public void cardCheckerCachesCardNames() throws Exception {
        CardCacheService cache = ctx.getBean(CardCacheService.class);
        ctx.getBean(RedisClient.class).getMap("cacheCards").remove(TENANT);
        cache.setLastUpdateTime(0);
        ctx.getBean(TCardChecker.class).run();
        Set<String> cards = cache.getCardCacheByTenant(TENANT);
        assertTrue(String.valueOf(cards), cards != null && cards.contains("price-list") && cards.contains("password-reset"));
    }
}
