/*
 * Finds a ${lead: ...$} marker in a bot response and reports what it holds as a TENANT_LEAD chat
 * event through the context's TbotClient. setProcessorId must run before canProcess or process,
 * because it is the only place the match pattern is compiled. process matches the response again
 * itself and returns a new Message both on success and after an error.
 */
package com.mimetro.touch.tbot.response.processor;

import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.exception.ResponseProcessorException;
import com.mimetro.touch.tbot.xmpp.TbotClient;
import com.google.common.collect.ImmutableMap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

public class LeadResponseProcessor implements ResponseProcessor {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private String processorId;
    /**
     * Stays null until setProcessorId runs, so canProcess throws on a non-null response before
     * then.
     */
    private Pattern matchResponsePattern;

    @Override
    public boolean canProcess(String response) {
        // A null response is rejected before matching.
        return response != null && matchResponsePattern.matcher(response).matches();
    }

    @Override
    public ProcessedResult process(String response, TBotContext context) {
        // Any failure lands in the catch below and still yields a message, including a null
        // response or an error while submitting the event.
        try {
            Matcher m = matchResponsePattern.matcher(response);
            if(!m.matches()) {
                log.info("Skipping processing");
            } else {
                // Everything after "lead:" up to the last "$}" is forwarded verbatim as leadData.
                String data = m.group("data");
                TbotClient tbotClient = context.getTbotClient();
                tbotClient.submitChatEvent(
                    "TENANT_LEAD",
                    "BOT",
                    "CONVERSATION",
                    "Tenant lead generated",
                    ImmutableMap.of("leadData",data)
                );
            }
            // A fresh Message rather than EMPTY, so hasMessage() is true even when nothing
            // matched.
            return new ProcessedResult(Message.createMessage());
        } catch (Exception e) {
            log.error("Error when post processing response", e);
            try {
                return new ProcessedResult(Message.createMessage());
            } catch (JaxmppException jaXmppError) {
                // Reached only when building the fallback message also fails.
                throw new ResponseProcessorException("Failed to process response");
            }
        }
    }

    @Override
    public String getProcessorId() {
        return this.processorId;
    }

    @Override
    public void setProcessorId(String id) {
        this.processorId=id;
        // The greedy leading .* makes the last ${lead opening win, and DOTALL lets the match span
        // newlines; for example "hi ${lead: a=1$} x" gives data "a=1".
        matchResponsePattern = Pattern.compile(".*\\$\\{lead\\s*:\\s*(?<data>.*)\\$\\s*\\}.*", Pattern.DOTALL);
    }
}
