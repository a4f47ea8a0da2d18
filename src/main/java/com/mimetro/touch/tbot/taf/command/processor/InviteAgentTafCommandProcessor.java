/*
 * Handles the INVITE_AGENT command. Inside the tenant's business hours it offers the chat to an
 * agent over XMPP; outside them it hands the context to TAFClientHandler's after-hours handling.
 * The offer id returned by the XMPP client is kept on the TbotClient, where the cancel processor
 * later reads it, and a chat event records the offer. Both repository fields are filled by Spring
 * injection, so process needs a container-managed instance.
 */
package com.mimetro.touch.tbot.taf.command.processor;

import com.mimetro.touch.camunda.taf.client.response.CommandType;
import com.mimetro.touch.component.kafka.messages.TbotChatInvitationMessage;
import com.mimetro.touch.persistence.model.BusinessHourEntity;
import com.mimetro.touch.persistence.model.TenantConfigEntity;
import com.mimetro.touch.persistence.repository.BusinessHoursRepository;
import com.mimetro.touch.persistence.repository.TenantConfigRepository;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.exception.TafCommandProcessorException;
import com.mimetro.touch.tbot.taf.TAFClientHandler;
import com.mimetro.touch.tbot.xmpp.TbotClient;
import com.mimetro.touch.tbot.xmpp.XmppClient;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;
import java.util.TimeZone;

import jodd.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;

public class InviteAgentTafCommandProcessor implements TafCommandProcessor {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final CommandType type = CommandType.INVITE_AGENT;

    @Autowired
    private TenantConfigRepository tenantConfigRepository;

    @Autowired
    private BusinessHoursRepository businessHoursRepository;

    @Override
    public void process(JsonNode data, TBotContext context) {
        log.debug("Evaluating InviteAgentTafCommandProcessor");
        try {
            if (isBusinessHourNow(context.getInvitationMessage().getTenantId())) {
                log.debug("Tbot inviting agent into chat room");
                inviteAgent(context, data);
            } else {
                //Handle being beyond working hours
                TAFClientHandler.handleBeyondWorkingHours(context);
            }
        } catch (Exception e) {
            throw new TafCommandProcessorException("Error when process InviteAgent TAF command", e);
        }
    }

    /**
     * Open means either no hours are configured for today or the current time falls strictly
     * inside at least one configured range. The day and time are taken in the tenant's timezone
     * when one is set, otherwise in the JVM default zone.
     */
    private boolean isBusinessHourNow(String tenantId) {
        LocalTime time = LocalTime.now();
        LocalDate date = LocalDate.now();
        TenantConfigEntity tenantConfigEntity = tenantConfigRepository.findByTenantId(tenantId);
        if (tenantConfigEntity != null && StringUtil.isNotBlank(tenantConfigEntity.getTimezone())) {
            // TimeZone.getTimeZone falls back to GMT for an unrecognised ID instead of failing, so
            // a mistyped timezone shifts the check without an error.
            time = LocalTime.now(TimeZone.getTimeZone(tenantConfigEntity.getTimezone()).toZoneId());
            date = LocalDate.now(TimeZone.getTimeZone(tenantConfigEntity.getTimezone()).toZoneId());
        }
        List<BusinessHourEntity> businessHourEntities = businessHoursRepository.findAllByTenantIdAndDayOfWeek(tenantId, date.getDayOfWeek());
        // A day with no entries is treated as open all day, not closed.
        if (businessHourEntities == null || businessHourEntities.isEmpty()) {
            return true;
        }
        for (BusinessHourEntity businessHour : businessHourEntities) {
            // Both bounds are exclusive: for 09:00 to 17:00, exactly 09:00 and exactly 17:00 are
            // outside while 09:00:01 is inside. A range crossing midnight, such as 22:00 to 02:00,
            // never matches, because no time is both after 22:00 and before 02:00.
            if (businessHour.getStartWorkTime().isBefore(time) && businessHour.getEndWorkTime().isAfter(time)) {
                return true;
            }
        }
        return false;
    }

    private void inviteAgent(TBotContext context, JsonNode data) {
        TbotClient tbotClient = context.getTbotClient();
        TbotChatInvitationMessage invitation = context.getInvitationMessage();

        XmppClient client = context.getXmppClient();
        String rosterJid = invitation.getRosterJid();
        String clientJid = invitation.getClientJid();
        String roomJid = invitation.getChatRoomJid();
        String clientId = invitation.getClientId();
        String sessionId = context.getSessionId();
        // findValue returns the first "department" field at any depth; a missing field or a JSON
        // null gives null, which is passed on as no department.
        String department = data.findValue("department") != null ? data.findValue("department").asText(null) : null;

        String offerId = client.inviteAgent(BareJID.bareJIDInstance(rosterJid), null,
                JID.jidInstance(clientJid), BareJID.bareJIDInstance(roomJid), clientId, sessionId, department);
        log.info("Created offer(id={})", offerId);
        // Stored so that a later CANCEL_AGENT_INVITATION command can cancel this exact offer.
        tbotClient.setAgentOfferId(offerId);
        tbotClient.submitChatEvent("AGENT_INVITE", "BOT",
                "OFFER", "TAF process initiated agent invitation", null);
    }

    @Override
    public CommandType getCommandType() {
        return type;
    }
}
