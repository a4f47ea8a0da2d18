package com.mimetro.touch.tbot.xmpp;

import com.mimetro.touch.component.kafka.messages.TbotChatInvitationMessage;
import com.mimetro.touch.json.JsonConverter;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.TBotKey;
import com.mimetro.touch.tbot.config.TBotClientConfigBean;
import com.mimetro.touch.tbot.factory.TbotFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * A second invitation with the same client, tenant and room finds the running bot by its
 * TBotKey and updates it; no new bot is made.
 */
public class TBotKeyReuseTest {

    private UserActivityChecker checker;

    @After
    public void stopChecker() {
        if (checker != null) {
            checker.interrupt();
        }
    }

    @Test
    public void repeatInvitationUpdatesTheRunningBot() throws Exception {
        TBotClientConfigBean config = new TBotClientConfigBean();
        config.setPeriodSleep(60000);
        Constructor<UserActivityChecker> constructor = UserActivityChecker.class.getDeclaredConstructor(TBotClientConfigBean.class);
        constructor.setAccessible(true);
        checker = constructor.newInstance(config);

        TbotChatInvitationMessage first = invitation("{\"page\":\"home\"}");
        TBotContext context = new TBotContext(null, null, null, null, first, null, null, null, null, config);
        TbotClient running = new TbotClient(context, checker, null, null, null, null, null, null, null, null, null, null);
        checker.addTbotClient(new TBotKey("client-1", "tenant-1", "room-1@muc.chat.example"), running);

        TbotFactory factory = new TbotFactory();
        Field field = TbotFactory.class.getDeclaredField("userActivityChecker");
        field.setAccessible(true);
        field.set(factory, checker);
        String repeat = JsonConverter.serialize(invitation("{\"page\":\"cart\"}"));
        factory.process(new ConsumerRecord<>("dev-tbot-chat-invitation", 0, 0L, null, repeat));

        assertSame(running, checker.getTbotClient(new TBotKey("client-1", "tenant-1", "room-1@muc.chat.example")));
        assertEquals("{\"page\":\"cart\"}", context.getInvitationMessage().getUserMeta());
    }

    private static TbotChatInvitationMessage invitation(String userMeta) {
        return new TbotChatInvitationMessage()
                .setClientId("client-1")
                .setTenantId("tenant-1")
                .setChatRoomJid("room-1@muc.chat.example")
                .setRosterJid("roster-1@department.chat.example")
                .setTbotJid("bot-1@chat.example")
                .setClientJid("client-1@chat.example/web")
                .setCsBotName("bot1")
                .setUserMeta(userMeta);
    }
}
