/*
 * Carries conversation counts and times plus a per-key map of closed-conversation counts; it
 * computes nothing, so each value is whatever a caller set.
 */
package com.mimetro.touch.model;

import java.util.HashMap;
import java.util.Map;

public class RealTimeAnalyticsResponse {

    /**
     * The boxed Long counters stay null until set, which lets a missing value differ from zero.
     */
    private Long openConversations;

    private Long pendingConversations;

    private Long totalConversations;

    private Long totalConversationsTime;

    /**
     * Stored independently of the total fields; no setter recalculates it, so a caller that
     * changes the totals must also update this value.
     */
    private Long averageConversationsTime;

    private Map<String, Long> closeConversationsPerHour;

    public RealTimeAnalyticsResponse() {
        // Starts as an empty map so callers can put entries directly; only
        // setCloseConversationsPerHour can make it null.
        this.closeConversationsPerHour = new HashMap<>();
    }

    public Long getOpenConversations() {
        return openConversations;
    }

    public void setOpenConversations(Long openConversations) {
        this.openConversations = openConversations;
    }

    public Long getPendingConversations() {
        return pendingConversations;
    }

    public void setPendingConversations(Long pendingConversations) {
        this.pendingConversations = pendingConversations;
    }

    public Long getTotalConversations() {
        return totalConversations;
    }

    public void setTotalConversations(Long totalConversations) {
        this.totalConversations = totalConversations;
    }

    public Long getTotalConversationsTime() {
        return totalConversationsTime;
    }

    public void setTotalConversationsTime(Long totalConversationsTime) {
        this.totalConversationsTime = totalConversationsTime;
    }

    public Long getAverageConversationsTime() {
        return averageConversationsTime;
    }

    public void setAverageConversationsTime(Long averageConversationsTime) {
        this.averageConversationsTime = averageConversationsTime;
    }

    public Map<String, Long> getCloseConversationsPerHour() {
        return closeConversationsPerHour;
    }

    public void setCloseConversationsPerHour(Map<String, Long> closeConversationsPerHour) {
        this.closeConversationsPerHour = closeConversationsPerHour;
    }
}
