package com.mimetro.touch.tbot;

import com.mimetro.touch.component.kafka.config.KafkaConsumerConfigBean;
import com.mimetro.touch.component.kafka.consumer.KafkaConsumerClient;
import com.mimetro.touch.persistence.model.ChatSessionEntity;
import com.mimetro.touch.persistence.model.TenantConfigEntity;
import com.mimetro.touch.persistence.model.enums.ChatSessionState;
import com.mimetro.touch.persistence.repository.ChatSessionRepository;
import com.mimetro.touch.persistence.repository.TenantConfigRepository;
import com.mimetro.touch.tbot.ServiceJobs.TestClient;
import com.mimetro.touch.tbot.message.TouchCardMessage;
import com.mimetro.touch.tbot.xmpp.TbotClient;
import com.mimetro.touch.xmpp.XmppStanzas;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;

import org.apache.kafka.clients.admin.AdminClient;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

import static com.mimetro.touch.tbot.ServiceJobs.TENANT;
import static com.mimetro.touch.tbot.ServiceJobs.await;
import static com.mimetro.touch.tbot.ServiceJobs.checker;
import static com.mimetro.touch.tbot.ServiceJobs.ctx;
import static com.mimetro.touch.tbot.ServiceJobs.invitation;
import static com.mimetro.touch.tbot.ServiceJobs.invite;
import static com.mimetro.touch.tbot.ServiceJobs.prefix;
import static com.mimetro.touch.tbot.ServiceJobs.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The tbot service (ServiceJobs): invitations, the client joining, idle/end/abandoned bots and
 * metadata/activation messages.
 */
public class TbotServiceJobsTest {

    @ClassRule
    public static final ExternalResource service = ServiceJobs.service("tbot.period.sleep=500", "tbot.period.command=2000");

    /** J1: an invitation makes the bot join the room; a repeat for the same key updates that bot. */
    @Test
    public void invitationMakesBotJoinAndRepeatUpdatesIt() throws Exception {
        String clientId = "j1-" + UUID.randomUUID();
        TBotKey key = new TBotKey(clientId, TENANT, room(clientId));
        TbotClient bot = invite(invitation(clientId, "IOS"));
        assertTrue(bot.isConnected());
        assertEquals(TouchApplication.IOS, bot.getApp());

        invite(invitation(clientId, "WEB"));
        await(bot::getApp, app -> app == TouchApplication.WEB);
        assertSame(bot, checker.getTbotClient(key));
    }

    /** J2: the client joining gets a SQL chat session, the bot-joined stanza and the flow's first messages. */
    @Test
    public void clientJoiningGetsSessionAndFirstMessages() throws Exception {
        String clientId = "j2-" + UUID.randomUUID();
        String meta = "{\"user-meta\":{\"page\":\"home\"}}";
        invite(invitation(clientId, "WEB").setUserMeta(meta));

        TestClient client = new TestClient(clientId);
        try {
            String sessionId = client.awaitJoined();
            client.awaitMessage(m -> m.getBody() != null && !m.getBody().isEmpty() && m.getFrom().getResource().startsWith("tbot-"));

            ChatSessionEntity session = ctx.getBean(ChatSessionRepository.class).findFirst1ByTenantIdAndClientIdOrderByStartedDateDesc(TENANT, clientId);
            assertEquals(sessionId, session.getSessionId());
            assertEquals(ChatSessionState.ACTIVE, session.getState());
            assertEquals(meta, session.getUserMeta());
            assertEquals(clientId, session.getChatroomJid());
        } finally {
            client.leave();
        }
    }

    /** J7: idle commands reach the bot, "/end" starts a new session, and a bot whose client left is disconnected. */
    @Test
    public void idleEndAndDisconnectOfAbandonedBot() throws Exception {
        withoutReconnectWait(() -> {
            String clientId = "j7-" + UUID.randomUUID();
            TBotKey key = new TBotKey(clientId, TENANT, room(clientId));
            TbotClient bot = invite(invitation(clientId, "WEB"));
            TestClient client = new TestClient(clientId);
            String firstSession = client.awaitJoined();
            ChatSessionRepository sessions = ctx.getBean(ChatSessionRepository.class);

            client.send("/end");
            ChatSessionEntity next = await(() -> sessions.findFirst1ByTenantIdAndClientIdOrderByStartedDateDesc(TENANT, clientId),
                    s -> !s.getSessionId().equals(firstSession));
            assertEquals(ChatSessionState.ACTIVE, next.getState());
            assertTrue(sessions.findAllByClientIdAndState(clientId, ChatSessionState.TERMINATED).stream()
                    .anyMatch(s -> s.getSessionId().equals(firstSession)));

            client.send("/mode:CS");
            client.awaitMessage(m -> m.getBody() != null && m.getBody().startsWith("Are you still there?"));

            client.leave();
            await(() -> checker.getTbotClient(key), b -> b == null);
            await(bot::isConnected, connected -> !connected);
        });
    }

    /** J7: a bot whose client left while the flow was pulling for an agent stops pulling once disconnected. */
    @Test
    public void disconnectedBotStopsPullingTheFlow() throws Exception {
        withoutReconnectWait(() -> {
            String clientId = "j7p-" + UUID.randomUUID();
            TbotClient bot = invite(invitation(clientId, "WEB"));
            TestClient client = new TestClient(clientId);
            client.awaitJoined();
            client.send("agent");
            // the flow's pulled card, after which the pull goes on finding nothing
            client.awaitMessage(m -> TouchCardMessage.isTCard(m) && "navigation-card".equals(TouchCardMessage.castFromMessage(m).getTCardName()));

            client.leave();
            await(bot::isConnected, connected -> !connected);
            await(() -> tafPull(bot), Objects::isNull);
        });
    }

    /**
     * Runs the body with the tenant's wait for a client to come back at 0 minutes, so a bot whose
     * client left is disconnected at the checker's next pass.
     */
    private static void withoutReconnectWait(Body body) throws Exception {
        TenantConfigRepository configs = ctx.getBean(TenantConfigRepository.class);
        TenantConfigEntity config = configs.findByTenantId(TENANT);
        Integer waitMin = config.getTbotWaitClientTimeoutMin();
        config.setTbotWaitClientTimeoutMin(0);
        configs.save(config);
        try {
            body.run();
        } finally {
            config.setTbotWaitClientTimeoutMin(waitMin);
            configs.save(config);
        }
    }

    private interface Body {
        void run() throws Exception;
    }

    /** The bot's scheduled TAF pull, or null when none is scheduled. */
    private static Object tafPull(TbotClient bot) {
        try {
            Field field = TbotClient.class.getDeclaredField("tafPullMessagesTaskFuture");
            field.setAccessible(true);
            return field.get(bot);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** J1: the invitation's string form, as a log shows it, leaves out the bot password. */
    @Test
    public void invitationStringLeavesOutThePassword() {
        assertFalse(invitation("pw", "WEB").setTbotPassword("s3cret-pw").toString().contains("s3cret-pw"));
    }

    /** J1: the invitation consumer, stopped as at the service's end, leaves its consumer group at once. */
    @Test
    public void stoppedConsumerLeavesItsGroup() throws Exception {
        String group = prefix + "-stop";
        Properties properties = new Properties();
        properties.putAll(ctx.getBean(KafkaConsumerConfigBean.class).getConsumerProperties());
        properties.remove(KafkaConsumerConfigBean.KAFKA_CONSUMER_GROUP_ID);
        KafkaConsumerConfigBean config = new KafkaConsumerConfigBean();
        config.setConsumerProperties(properties);
        config.setConsumerGroup(group);
        config.setPrefix(prefix);
        config.setTopics(Collections.singletonList("stop"));
        config.setPollTimeoutMs(1000);
        config.setShutdownTimeoutMs(5000);
        config.setNumThreads(1);
        try (AdminClient admin = AdminClient.create(Collections.singletonMap("bootstrap.servers", properties.get("bootstrap.servers")))) {
            KafkaConsumerClient consumer = new KafkaConsumerClient(config);
            await(() -> members(admin, group), members -> members == 1);
            consumer.stop();
            await(() -> members(admin, group), members -> members == 0);
        }
    }

    private static int members(AdminClient admin, String group) {
        try {
            return admin.describeConsumerGroups(Collections.singleton(group)).all().get().get(group).members().size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** J11: a metadata message updates the session's user meta; activated/inactivated messages flip the client state. */
    @Test
    public void metadataAndActivationMessages() throws Exception {
        String clientId = "j11-" + UUID.randomUUID();
        TbotClient bot = invite(invitation(clientId, "WEB").setUserMeta("{\"user-meta\":{\"page\":\"home\"}}"));
        TestClient client = new TestClient(clientId);
        try {
            client.awaitJoined();
            ChatSessionRepository sessions = ctx.getBean(ChatSessionRepository.class);

            String meta = "{\"user-meta\":{\"page\":\"checkout\"}}";
            client.xmpp.sendRoomMessage(client.room, XmppStanzas.createMetaDataStanza(client.xmpp.getLoginJid(), client.room, meta));
            await(() -> sessions.findFirst1ByTenantIdAndClientIdOrderByStartedDateDesc(TENANT, clientId).getUserMeta(), meta::equals);

            client.sendData("client-inactivated");
            await(bot::isClientActivated, activated -> !activated);
            client.sendData("client-activated");
            await(bot::isClientActivated, activated -> activated);
        } finally {
            client.leave();
        }
    }

    /** Text from a room member that starts with a bot command (":") is refused. */
    @Test
    public void clientCommandIsRefused() throws Exception {
        String clientId = "cmd-" + UUID.randomUUID();
        invite(invitation(clientId, "WEB"));
        TestClient client = new TestClient(clientId);
        try {
            client.awaitJoined();
            client.send(":idle-time 1");
            client.awaitMessage(m -> "Command is not allowed here".equals(m.getBody()));
        } finally {
            client.leave();
        }
    }
}
