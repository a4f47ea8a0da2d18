/*
 * Matches the invite-agent directive and answers it with the empty result, so the directive
 * produces no outgoing message. Unlike the other processors here, it implements ResponseProcessor
 * directly rather than extending AbstractPrivateResponseProcessor. The pattern exists only after
 * setProcessorId has run.
 */
package com.mimetro.touch.tbot.response.processor;

import com.mimetro.touch.persistence.repository.BusinessHoursRepository;
import com.mimetro.touch.persistence.repository.TenantConfigRepository;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.exception.ResponseProcessorException;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Deprecated
public class InviteAgentResponseProcessor implements ResponseProcessor {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private String processorId;
    private Pattern matchResponsePattern;

    @Autowired
    private TenantConfigRepository tenantConfigRepository;

    @Autowired
    private BusinessHoursRepository businessHoursRepository;


    @Override
    public boolean canProcess(String response) {
        return matchResponsePattern.matcher(response).matches();
    }

    @Override
    public ProcessedResult process(String response, TBotContext context) {
        try {
            // Returned for every matching response; neither argument is read.
            return ProcessedResult.EMPTY;

        } catch (Exception e) {
            throw new ResponseProcessorException("Error when post processing agent invite response", e);
        }
    }

    @Override
    public String getProcessorId() {
        return processorId;
    }

    @Override
    public void setProcessorId(String processorId) {
        this.processorId = processorId;
        // Accepts "${invite-agent$}", "${invite-agent:queue1$}" and "${ invite-agent : queue1 $
        // }"; the colon and a single whitespace-free token are both optional.
        matchResponsePattern = Pattern.compile(".*\\$\\{\\s*invite-agent\\s*\\:?\\s*(\\S+|)\\s*\\$\\s*\\}.*", Pattern.DOTALL);
    }
}
