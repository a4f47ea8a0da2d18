/*
 * Turns ChatEvents named TENANT_LEAD into saved TenantLeadEntity rows. The constructor's combined
 * filter selects them. doProcess copies the event time and the payload's ids and leadData field
 * into a new entity and saves it in a transaction. onError logs failures with their stack trace.
 */
package com.mimetro.touch.tbot.event;

import com.mimetro.touch.eventbus.Event;
import com.mimetro.touch.eventbus.EventFilters;
import com.mimetro.touch.eventbus.EventHandler;
import com.mimetro.touch.persistence.cassandra.model.ChatEvent;
import com.mimetro.touch.persistence.model.TenantLeadEntity;
import com.mimetro.touch.persistence.repository.TenantLeadRepository;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public class TenantLeadEventHandler extends EventHandler {
    private final Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    private TenantLeadRepository tenantLeadRepository;

    public TenantLeadEventHandler() {
        // The name condition casts its argument to ChatEvent and calls equals on getName().
        // Matching events therefore need a non-null name, and the exact, case-sensitive text
        // TENANT_LEAD.
        setEventFilter(EventFilters.and(
                EventFilters.withPayloadType(ChatEvent.class),
                EventFilters.withPayloadCondition((ChatEvent chatEvent) -> chatEvent.getName().equals("TENANT_LEAD"))
        ));
    }
 
    @Override
    @Transactional
    protected void doProcess(Event event) {
        log.debug("Saving tenant lead record into DB");
        ChatEvent payload = (ChatEvent) event.getPayload();
        TenantLeadEntity tenantLead = new TenantLeadEntity();
        // The timestamp comes from the event's getCreatedAt, not from the payload, and is passed
        // to Date(long) as epoch milliseconds.
        tenantLead.setTime(new Date(event.getCreatedAt()));
        tenantLead.setTenantId(payload.getTenantId());
        tenantLead.setClientId(payload.getClientId());
        tenantLead.setSessionId(payload.getSessionId());
        // If the fields map has no leadData key, a standard Map returns null, and the row is saved
        // with null lead data.
        tenantLead.setLeadData(payload.getFields().get("leadData"));
        tenantLeadRepository.save(tenantLead);
        log.debug("Successfully persisted tenant lead into DB");
    }

    @Override
    protected void onError(Exception e, Event event) {
        log.error("Failed to insert tenant lead event into DB", e);
    }
}
