/*
 * Claims responses that are empty or contain only whitespace and turns them into the empty result.
 * The match pattern is compiled in setProcessorId, so that setter must run before canProcess.
 */
package com.mimetro.touch.tbot.response.processor;

import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.exception.ResponseProcessorException;

import java.util.regex.Pattern;

public class BlankResponseProcessor extends AbstractPrivateResponseProcessor {

    private String processorId;

    private Pattern matchResponsePattern;

    @Override
    public boolean canProcess(String response) {
        return matchResponsePattern.matcher(response).matches();
    }

    @Override
    public ProcessedResult process(String response, TBotContext context) {
        try {
            return ProcessedResult.EMPTY;
        } catch (ResponseProcessorException e) {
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
        // With DOTALL, "^\s*$" matches "", "   " and "\n\t", but any visible character, even ".",
        // makes the match fail.
        matchResponsePattern = Pattern.compile("^\\s*$", Pattern.DOTALL);
    }

}
