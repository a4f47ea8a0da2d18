/*
 * Holds six long timing values for the bot in mutable fields, each read and written through its
 * own getter and setter pair. It does no work of its own: code elsewhere sets the values, then
 * reads them back. No field depends on another.
 */
package com.mimetro.touch.tbot.config;

/**
 * Plain holder of the bot's timing settings with no validation. Any value never set reads as 0.
 * None of the names states a unit, so check the consumers before changing magnitudes.
 */
public class TBotClientConfigBean {
    
    private long periodSleep;

    private long periodInactivity;

    private long periodCommand;

    private long periodUserReconnect;
    
    /**
     * Kept apart from periodSleep, so changing one sleep value never changes the other.
     */
    private long tcardCheckerPeriodSleep;
    
    /**
     * Stored under this name as it stands; the setter below is its only writer here, and the last
     * value set is the one returned.
     */
    private long agentLeftWaitLockSes;

    public long getPeriodSleep() {
        return periodSleep;
    }

    public void setPeriodSleep(long periodSleep) {
        this.periodSleep = periodSleep;
    }

    public long getPeriodInactivity() {
        return periodInactivity;
    }

    public void setPeriodInactivity(long periodInactivity) {
        this.periodInactivity = periodInactivity;
    }

    public long getPeriodCommand() {
        return periodCommand;
    }

    public void setPeriodCommand(long periodCommand) {
        this.periodCommand = periodCommand;
    }

    public long getPeriodUserReconnect() {
        return periodUserReconnect;
    }

    public void setPeriodUserReconnect(long periodUserReconnect) {
        this.periodUserReconnect = periodUserReconnect;
    }

    public long getTcardCheckerPeriodSleep() {
        return tcardCheckerPeriodSleep;
    }

    public void setTcardCheckerPeriodSleep(long tcardCheckerPeriodSleep) {
        this.tcardCheckerPeriodSleep = tcardCheckerPeriodSleep;
    }

    public long getAgentLeftWaitLockSes() {
        return agentLeftWaitLockSes;
    }

    public void setAgentLeftWaitLockSes(long agentLeftWaitLockSes) {
        this.agentLeftWaitLockSes = agentLeftWaitLockSes;
    }
    
    
}
