/*
 * When Spring publishes a ContextStartedEvent, this collects every EventHandler bean in the
 * context and registers each one with the context's single EventBus bean.
 */
package com.mimetro.touch.tbot.event;

import com.mimetro.touch.eventbus.EventBus;
import com.mimetro.touch.eventbus.EventHandler;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.ContextStartedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
public class EventBusListenerInitializer {
    private Logger log = LoggerFactory.getLogger(getClass());
    
    @EventListener
    public void onContextStarted(ContextStartedEvent event) {
        ApplicationContext ctx = event.getApplicationContext();
        Map<String, EventHandler> eventHandlers = ctx.getBeansOfType(EventHandler.class);
        // getBean by type throws if the context holds no EventBus bean or more than one.
        EventBus eventBus = ctx.getBean(EventBus.class);
        eventHandlers.values().forEach(handler -> eventBus.addHandler(handler));
    }
}
