/*
 * Decides whether a message carries a body and returns its text unless the body element is flagged
 * to be ignored. canProcess only checks that an element exists at the message/body path. process
 * reads that same element without a null check, so it expects canProcess to have returned true
 * first. It returns null both for an ignored body and when the body cannot be read.
 */
package com.mimetro.touch.tbot.message.processor.body;

import com.mimetro.touch.tbot.message.processor.MessageBodyProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

public class IgnoreBodyProcessor implements MessageBodyProcessor {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private String processorId;

    @Override
    public boolean canProcess(final Message message) {
        try {
            // Any exception during the search, not only XMLException, makes the message count as
            // unprocessable.
            Element body = message.findChild(new String[]{"message", "body"});
            if (body != null) {
                return true;
            }

        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    public String process(Message message) {

        try {
            Element body = message.findChild(new String[]{"message", "body"});
            // Boolean.valueOf returns true only for "true" in any letter case, so a missing
            // attribute or a value such as ignore="yes" keeps the body.
            Boolean ignore = Boolean.valueOf(body.getAttribute("ignore"));
            if (ignore) {
                return null;
            } else {
                return message.getBody();
            }

        } catch (XMLException e) {


            // When the attribute cannot be read, the plain body text is returned instead; if that
            // also fails, the error is logged and null is returned.
            try {
                return message.getBody();
            } catch (XMLException e2) {
                log.error("Error getting body from message", e2);
            }
        }

        return null;
    }

    @Override
    public String getProcessorId() {
        return processorId;
    }

    @Override
    public void setProcessorId(String id) {
        this.processorId = id;
    }

}
