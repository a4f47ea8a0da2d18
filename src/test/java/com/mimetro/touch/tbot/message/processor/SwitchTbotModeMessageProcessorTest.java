/*
 * Drives SwitchTbotModeMessageProcessor with "/mode:" bodies against a bot client built on a
 * shared TBotContext. After each message it checks the client's mode and that the handled body is
 * marked ignore="true". It also checks that canProcess rejects a command that has no mode name.
 */
package com.mimetro.touch.tbot.message.processor;

import com.mimetro.touch.component.kafka.messages.TbotChatInvitationMessage;
import com.mimetro.touch.tbot.MessageContext;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.xmpp.TbotClient;
import com.mimetro.touch.tbot.xmpp.TbotMode;

import org.junit.Test;

import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * "/mode:<name>" switches the bot's mode and marks the command body ignored; an unknown name
 * leaves the mode as it was.
 */
public class SwitchTbotModeMessageProcessorTest {

    @Test
    public void modeCommandSwitchesKnownModesOnly() throws Exception {
        TbotChatInvitationMessage invitation = new TbotChatInvitationMessage()
                .setClientId("client-1").setTenantId("tenant-1")
                .setChatRoomJid("room-1@muc.chat.example").setRosterJid("roster-1@department.chat.example")
                .setTbotJid("bot-1@chat.example");
        // Only the invitation is set and every other collaborator is null, so these paths pass
        // only if the processor touches none of them.
        TBotContext context = new TBotContext(null, null, null, null, invitation, null, null, null, null, null);
        // The processor reaches the client only through the context, so this client, built on the
        // same context, is the one whose mode the assertions read.
        TbotClient tbotClient = new TbotClient(context, null, null, null, null, null, null, null, null, null, null, null);
        SwitchTbotModeMessageProcessor processor = new SwitchTbotModeMessageProcessor();
        processor.setProcessorId("mode");
        assertEquals(TbotMode.TAF, tbotClient.getTbotMode());

        Message toCs = message("/mode:CS");
        assertTrue(processor.canProcess(new MessageContext(toCs, "client-1", "client-1")));
        processor.process(new MessageContext(toCs, "client-1", "client-1"), context);
        assertEquals(TbotMode.CS, tbotClient.getTbotMode());
        assertEquals("true", toCs.getFirstChild("body").getAttribute("ignore"));

        Message unknown = message("/mode:XYZ");
        // XYZ names no TbotMode, so the mode stays CS from the previous step and is not reset.
        processor.process(new MessageContext(unknown, "client-1", "client-1"), context);
        assertEquals(TbotMode.CS, tbotClient.getTbotMode());

        // With nothing after the colon, the body is not taken as a mode command at all.
        assertFalse(processor.canProcess(new MessageContext(message("/mode:"), "client-1", "client-1")));
    }

    private static Message message(String body) throws Exception {
        Message message = Message.createMessage();
        message.setBody(body);
        return message;
    }
}
