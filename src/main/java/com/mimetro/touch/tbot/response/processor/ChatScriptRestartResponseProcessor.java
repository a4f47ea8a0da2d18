/*
 * Matches the restart marker and replays the bot's setup sequence on the TbotClient, using the
 * tenant and client ids from the invitation message in the context. It always returns the empty
 * result on success. Any failure surfaces as a ResponseProcessorException, and steps already sent
 * are not undone. The pattern is compiled in setProcessorId, which must run before canProcess.
 */
package com.mimetro.touch.tbot.response.processor;

import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.exception.ResponseProcessorException;
import com.mimetro.touch.tbot.factory.CommandFactory;
import com.mimetro.touch.tbot.xmpp.TbotClient;

import java.util.regex.Pattern;

/**
 * Processor responsible for the following actions:
 * - resets chat script state;
 * - re-sends user and tenant data;
 * - starts the chat script again;
 */
public class ChatScriptRestartResponseProcessor implements ResponseProcessor {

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

            // The reset is sent first so the data that follows goes into a freshly reset script
            // state. The start command is sent last, so the script begins only after the user,
            // tenant and config data have been delivered.
            tbotClient.call(CommandFactory.createResetCommand());
            tbotClient.sendUserMeta();
            // Tenant data and tenant config both use the invitation's tenant id, while user data
            // uses its client id.
            tbotClient.sendTenantData(context.getInvitationMessage().getTenantId());
            tbotClient.sendTenantConfig(context.getInvitationMessage().getTenantId());
            tbotClient.sendUserData(context.getInvitationMessage().getClientId());
            tbotClient.call(CommandFactory.createStartCommand());


            return ProcessedResult.EMPTY;
        } catch (ResponseProcessorException e) {
            // A ResponseProcessorException is rethrown as is, while any other failure is wrapped
            // with its cause.
            throw e;
        } catch (Exception e) {
            throw new ResponseProcessorException("Error when post processing response", e);

        }
    }

    @Override
    public String getProcessorId() {
        return processorId;
    }

    @Override
    public void setProcessorId(final String processorId) {
        this.processorId = processorId;
        // Matches "${restart$}" or "${ restart $ }" anywhere in the text.
        matchResponsePattern = Pattern.compile("^.*\\$\\{\\s*restart\\s*\\$\\s*\\}.*$", Pattern.DOTALL);
    }

}
