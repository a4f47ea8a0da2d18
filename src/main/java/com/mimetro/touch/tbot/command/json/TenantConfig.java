/*
 * Builds a snapshot of tenant settings for the bot: the constructor fills each matching property
 * from the entity, and the getters expose the values afterwards. It holds offer, inactivity and
 * waiting values as boxed Integers, plus a message and a timezone as strings.
 */
package com.mimetro.touch.tbot.command.json;

import com.mimetro.touch.persistence.model.TenantConfigEntity;

import org.springframework.beans.BeanUtils;

/**
 * Tenant configuration sent to the bot as JSON; the values are copied by name from the entity.
 */
public class TenantConfig {

    /**
     * Boxed Integers stay null when the entity's value is null or has no matching property, so
     * readers must not unbox them without a null check.
     */
    private Integer userWaitingTimeOfferMsg;
    private Integer userWaitingTimeOfferCard;
    private Integer agentInactivityTimeoutPreferredSec;
    private Integer agentInactivityTimeoutWarnSec;
    private Integer agentInactivityTimeoutMaxSec;
    private Integer agentWaitClientTimeoutMin;
    /**
     * Copied like the rest; the name must match the entity's property name exactly, including
     * case, for the copy to pick it up.
     */
    private Integer tbotWaitClientTimeoutMin;
    private Integer showSmCardTimeoutMin;
    /**
     * No range check is applied, so zero or negative values pass through to the bot unchanged.
     */
    private Integer agentOfferTimeoutSec;
    private Integer clientOfferTimeoutSec;
    private String userWaitingTimeMessage;
    /**
     * Plain string, not parsed or checked here.
     */
    private String timezone;

    /**
     * BeanUtils.copyProperties reads each getter of the entity and calls the setter of the same
     * name here when the types are assignable; a property renamed on either side, or one that
     * loses its setter, is silently left null. A null entity makes copyProperties throw
     * IllegalArgumentException.
     */
    public TenantConfig(TenantConfigEntity tenantConfigEntity) {
        BeanUtils.copyProperties(tenantConfigEntity, this);
    }

    public Integer getUserWaitingTimeOfferMsg() {
        return userWaitingTimeOfferMsg;
    }

    public void setUserWaitingTimeOfferMsg(Integer userWaitingTimeOfferMsg) {
        this.userWaitingTimeOfferMsg = userWaitingTimeOfferMsg;
    }

    public Integer getUserWaitingTimeOfferCard() {
        return userWaitingTimeOfferCard;
    }

    public void setUserWaitingTimeOfferCard(Integer userWaitingTimeOfferCard) {
        this.userWaitingTimeOfferCard = userWaitingTimeOfferCard;
    }

    public Integer getAgentInactivityTimeoutPreferredSec() {
        return agentInactivityTimeoutPreferredSec;
    }

    public void setAgentInactivityTimeoutPreferredSec(Integer agentInactivityTimeoutPreferredSec) {
        this.agentInactivityTimeoutPreferredSec = agentInactivityTimeoutPreferredSec;
    }

    public Integer getAgentInactivityTimeoutWarnSec() {
        return agentInactivityTimeoutWarnSec;
    }

    public void setAgentInactivityTimeoutWarnSec(Integer agentInactivityTimeoutWarnSec) {
        this.agentInactivityTimeoutWarnSec = agentInactivityTimeoutWarnSec;
    }

    public Integer getAgentInactivityTimeoutMaxSec() {
        return agentInactivityTimeoutMaxSec;
    }

    public void setAgentInactivityTimeoutMaxSec(Integer agentInactivityTimeoutMaxSec) {
        this.agentInactivityTimeoutMaxSec = agentInactivityTimeoutMaxSec;
    }

    public Integer getAgentWaitClientTimeoutMin() {
        return agentWaitClientTimeoutMin;
    }

    public void setAgentWaitClientTimeoutMin(Integer agentWaitClientTimeoutMin) {
        this.agentWaitClientTimeoutMin = agentWaitClientTimeoutMin;
    }

    public Integer getTbotWaitClientTimeoutMin() {
        return tbotWaitClientTimeoutMin;
    }

    public void setTbotWaitClientTimeoutMin(Integer tbotWaitClientTimeoutMin) {
        this.tbotWaitClientTimeoutMin = tbotWaitClientTimeoutMin;
    }

    public Integer getShowSmCardTimeoutMin() {
        return showSmCardTimeoutMin;
    }

    public void setShowSmCardTimeoutMin(Integer showSmCardTimeoutMin) {
        this.showSmCardTimeoutMin = showSmCardTimeoutMin;
    }

    public Integer getAgentOfferTimeoutSec() {
        return agentOfferTimeoutSec;
    }

    public void setAgentOfferTimeoutSec(Integer agentOfferTimeoutSec) {
        this.agentOfferTimeoutSec = agentOfferTimeoutSec;
    }

    public Integer getClientOfferTimeoutSec() {
        return clientOfferTimeoutSec;
    }

    public void setClientOfferTimeoutSec(Integer clientOfferTimeoutSec) {
        this.clientOfferTimeoutSec = clientOfferTimeoutSec;
    }

    public String getUserWaitingTimeMessage() {
        return userWaitingTimeMessage;
    }

    public void setUserWaitingTimeMessage(String userWaitingTimeMessage) {
        this.userWaitingTimeMessage = userWaitingTimeMessage;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
