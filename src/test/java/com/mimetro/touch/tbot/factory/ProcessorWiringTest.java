/*
 * Loads the bean definitions from tbot-context.xml into a bare bean factory and takes the
 * tbotFactory bean from it. The test checks that every processor in its lists has a non-empty id,
 * or command type for TAF processors. It then sends sample reply parts through firstAccepting(),
 * which returns the id of the first processor in list order whose canProcess accepts the part. The
 * result is compared with the expected id, or with null when no processor should accept the part.
 */
package com.mimetro.touch.tbot.factory;

import com.mimetro.touch.tbot.response.processor.ResponseProcessor;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The processor lists of tbot-context.xml: every processor has an id, and each kind of bot reply
 * part reaches its own processor (the first one in list order whose pattern accepts it).
 */
public class ProcessorWiringTest {

    @Test
    public void replyPartsReachTheirProcessorInListOrder() {
        // Only a plain bean factory over the XML definitions, not an application context. The bean
        // is created when getBean asks for it.
        DefaultListableBeanFactory beanFactory = new DefaultListableBeanFactory();
        new XmlBeanDefinitionReader(beanFactory).loadBeanDefinitions("classpath:tbot-context.xml");
        TbotFactory tbotFactory = beanFactory.getBean("tbotFactory", TbotFactory.class);

        tbotFactory.getDefaultMessageProcessors().forEach(p -> assertFalse(p.getClass().getName(), p.getProcessorId().isEmpty()));
        tbotFactory.getDefaultAgentMessageProcessors().forEach(p -> assertFalse(p.getClass().getName(), p.getProcessorId().isEmpty()));
        // TAF command processors have no processor id, so the name of their command type is
        // checked instead.
        tbotFactory.getDefaultTafCommandProcessors().forEach(p -> assertFalse(p.getClass().getName(), p.getCommandType().name().isEmpty()));

        // Maps each sample part to the id expected from the default response processors. The
        // insertion order of LinkedHashMap means the parts are checked in the order they are
        // written here.
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("Here it is ${tcard: menu : {\"a\":1} $}", "tcard");
        expected.put("${get-tbutton-items: {\"items\":[\"a\",\"b\"]}$}", "get-tbutton-items");
        expected.put("${invite-agent$}", "invite-agent");
        expected.put("${lead: {\"email\":\"a@b.c\"}$}", "lead");
        expected.put("${crm: shop : order : {\"id\":1}$}", "crm");
        expected.put("${user-profile: collect: {\"inputdata\":[]}$}", "user-profile");
        expected.put("${flow-completed$}", "flow-completed");
        expected.put("${follow-up$}", "follow-up");
        expected.put("${restart$}", "restart");
        expected.put("${agents-busy-animation$}", "agents-busy-animation");
        expected.put("${cancel-offer$}", "cancel-offer");
        expected.put("${agent-offer-accepted-notification$}", "agent-offer-accepted-notification");
        expected.put("[response_processor_id=demo-subscription-plans] Plans:", "demo-subscription-plans");
        expected.put("[response_processor_id=demo-subscribe usr-ann plan-gold] Done", "demo-subscribe");
        expected.put("${ignore$}", "ignore");
        // Two spaces is expected to go to the processor with id "blank".
        expected.put("  ", "blank");
        // Plain text is expected to match no processor, so firstAccepting returns null.
        expected.put("Hello, how can I help?", null);
        // The part is used as the assertion message, so a failure shows which sample went to the
        // wrong processor.
        expected.forEach((part, id) -> assertEquals(part, id, firstAccepting(tbotFactory.getDefaultResponseProcessors(), part)));

        assertEquals("tcard", firstAccepting(tbotFactory.getDefaultResponsePrivateProcessors(), "${tcard: menu$}"));
        // For the private list, an empty part is also expected to go to "blank".
        assertEquals("blank", firstAccepting(tbotFactory.getDefaultResponsePrivateProcessors(), ""));
    }

    /**
     * Fails on an empty list. The id check runs only on processors up to and including the first
     * one that accepts the part. If none accepts it, the result is null.
     */
    private static String firstAccepting(List<ResponseProcessor> processors, String part) {
        assertFalse(processors.isEmpty());
        for (ResponseProcessor processor : processors) {
            assertFalse(processor.getClass().getName(), processor.getProcessorId().isEmpty());
            if (processor.canProcess(part)) {
                return processor.getProcessorId();
            }
        }
        return null;
    }
}
