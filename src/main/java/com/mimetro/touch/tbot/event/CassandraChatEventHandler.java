/*
 * Persists every event whose payload is a ChatEvent through ChatEventRepository. The constructor
 * installs the payload-type filter, doProcess casts the payload and saves it, and onError logs any
 * failure together with this handler's class.
 */
package com.mimetro.touch.tbot.event;

import com.mimetro.touch.eventbus.Event;
import com.mimetro.touch.eventbus.EventFilters;
import com.mimetro.touch.eventbus.EventHandler;
import com.mimetro.touch.persistence.cassandra.model.ChatEvent;
import com.mimetro.touch.persistence.cassandra.repository.ChatEventRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class CassandraChatEventHandler extends EventHandler {
    private final Logger log = LoggerFactory.getLogger(getClass());
    
    @Autowired
    private ChatEventRepository chatEventRepository;

    public CassandraChatEventHandler() {
        // The filter is set in the constructor, before field injection fills chatEventRepository.
        // The unchecked cast in doProcess relies on this filter letting only ChatEvent payloads
        // through.
        setEventFilter(EventFilters.withPayloadType(ChatEvent.class));
        log.info("Cassandra chat event handler created");
    }

    @Override
    protected void doProcess(Event event) {
        chatEventRepository.save((ChatEvent) event.getPayload());
    }

    @Override
    protected void onError(Exception e, Event event) {
        // Passing the exception as the extra last argument makes SLF4J log its stack trace rather
        // than use it as a placeholder value.
        log.error("Failed to process event in {}", getClass(), e);
    }
}
