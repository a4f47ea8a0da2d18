/*
 * Forwards each event with a ChatEvent payload to ChatEventTopic. The message key is built from
 * the tenant and client ids. It does not override onError, so failures are handled by whatever
 * EventHandler inherits.
 */
package com.mimetro.touch.tbot.event;

import com.mimetro.touch.component.kafka.topic.impl.ChatEventTopic;
import com.mimetro.touch.eventbus.Event;
import com.mimetro.touch.eventbus.EventFilters;
import com.mimetro.touch.eventbus.EventHandler;
import com.mimetro.touch.persistence.cassandra.model.ChatEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class KafkaChatEventHandler extends EventHandler {
    private final Logger log = LoggerFactory.getLogger(getClass());
    
    @Autowired
    private ChatEventTopic chatEventTopic;

    public KafkaChatEventHandler() {
        setEventFilter(EventFilters.withPayloadType(ChatEvent.class));
        log.info("Kafka event handler created");
    }

    @Override
    protected void doProcess(Event event) {
        ChatEvent chatEvent = (ChatEvent) event.getPayload();
        chatEventTopic.send(getKey(chatEvent), chatEvent);
    }

    /**
     * The key is formatted as tenantId@clientId, so tenant 7 with client abc gives "7@abc". A null
     * id is written as the text "null" rather than causing an error.
     */
    private String getKey(ChatEvent chatEvent) {
        return String.format("%s@%s", chatEvent.getTenantId(), chatEvent.getClientId());
    }
}
