/*
 * Recognises a response carrying the ignore directive, such as "${ignore$}" or "${ ignore $ }". It
 * swallows the response by returning the shared empty result, which holds no message. The pattern
 * is compiled only in setProcessorId, so that must be called before canProcess.
 */
package com.mimetro.touch.tbot.response.processor;

import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.exception.ResponseProcessorException;

import java.util.regex.Pattern;

public class IgnoreResponseProcessor extends AbstractPrivateResponseProcessor {


    private String processorId;
    private Pattern matchResponsePattern;

    @Override
    public boolean canProcess(String response) {
        return matchResponsePattern.matcher(response).matches();
    }

    @Override
    public ProcessedResult process(String response, TBotContext context) {
        try {
            // hasMessage() is false on this result, so nothing is sent back.
            return ProcessedResult.EMPTY;
        } catch(ResponseProcessorException e) {
            throw e;
        } catch (Exception e ) {
            throw new ResponseProcessorException("Error when post processing response", e);
        }
    }

    @Override
    public String getProcessorId() {
        return processorId;
    }

    @Override
    public void setProcessorId(String processorId) {
        this.processorId=processorId;
        matchResponsePattern = Pattern.compile("^.*\\$\\{\\s*ignore\\s*\\$\\s*\\}.*$", Pattern.DOTALL);
    }
}
