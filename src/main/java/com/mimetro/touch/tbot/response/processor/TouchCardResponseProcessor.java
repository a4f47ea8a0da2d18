/*
 * Builds a touch card message from a response that matches the pattern TouchCardMessage supplies.
 * process picks the recipient by chat mode. In a private chat the message goes to the context's
 * private chat JID; otherwise it goes to the bare JID of the chat room named in the invitation.
 * TouchCardMessage itself then parses the card content out of the raw response. setProcessorId
 * must run first, since it assigns the pattern.
 */
package com.mimetro.touch.tbot.response.processor;

import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.exception.ResponseProcessorException;
import com.mimetro.touch.tbot.message.TouchCardMessage;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.BareJID;

public class TouchCardResponseProcessor extends AbstractPrivateResponseProcessor {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private String processorId;
    private Pattern matchResponsePattern;

    @Override
    public boolean canProcess(String response) {
        return matchResponsePattern.matcher(response).matches();
    }

    @Override
    public ProcessedResult process(String response, TBotContext context) {
        try {
            TouchCardMessage tCardMessage;
            if (isPrivateChat()) {
                tCardMessage = TouchCardMessage.createTouchCardPrivateMessage("",
                        context.getPrivateChatJID(), "");
            } else {
                tCardMessage = TouchCardMessage.createTouchCardMessage("",
                        BareJID.bareJIDInstance(context.getInvitationMessage().getChatRoomJid()));
            }
            // Parsing errors other than ResponseProcessorException are wrapped by the generic
            // catch below.
            tCardMessage.parseAndSetDataToTouchCard(response);
            return new ProcessedResult(tCardMessage);
        } catch (ResponseProcessorException e){
            throw e;
        } catch(Exception e) {
            throw new ResponseProcessorException("Error when post processing response", e);
        }
    }

    @Override
    public String getProcessorId() {
        return processorId;
    }

    @Override
    public void setProcessorId(String processorId) {
        this.processorId = processorId;
        matchResponsePattern = TouchCardMessage.getMatchResponsePattern();
    }
}
