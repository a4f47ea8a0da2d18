/*
 * Handles the follow-up marker by submitting a FOLLOW_UP_CHAT conversation event from the bot,
 * tagged with the current conversation id. On success it returns a result holding a new Message.
 * The pattern is compiled in setProcessorId, which must run before canProcess.
 */
package com.mimetro.touch.tbot.response.processor;

import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.exception.ResponseProcessorException;
import com.mimetro.touch.tbot.xmpp.TbotClient;
import com.google.common.collect.ImmutableMap;

import java.util.regex.Pattern;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

public class ChatFollowUpResponseProcessor implements ResponseProcessor {

    private String processorId;

    private Pattern matchResponsePattern;

    @Override
    public boolean canProcess(String response) {
        return matchResponsePattern.matcher(response).matches();
    }

    @Override
    public ProcessedResult process(String response, TBotContext context) {
        try {
            final TbotClient tbotClient = context.getTbotClient();
            // Only JaxmppException is wrapped into a ResponseProcessorException; other runtime
            // exceptions propagate unchanged.
            tbotClient.submitChatEvent(
                "FOLLOW_UP_CHAT",
                "BOT",
                "CONVERSATION",
                "Follow up action triggered by user",
                ImmutableMap.of("conversationId", tbotClient.getCurrentConversationId())
            );

            return new ProcessedResult(Message.createMessage());
        } catch (JaxmppException e) {
            throw new ResponseProcessorException("Error when processing respose", e);
        }
    }

    @Override
    public String getProcessorId() {
        return processorId;
    }

    @Override
    public void setProcessorId(final String processorId) {
        this.processorId = processorId;
        // Matches text such as "Sure ${follow-up$}" or "${ follow-up $ }" anywhere in a multi-line
        // response.
        matchResponsePattern = Pattern.compile("^.*\\$\\{\\s*follow-up\\s*\\$\\s*\\}.*$", Pattern.DOTALL);
    }

}
