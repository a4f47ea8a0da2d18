/*
 * Mutable holder for four long period values that a user activity checker reads through the
 * getters; each period stays at zero until its setter is called.
 */
package com.mimetro.touch.tbot.config;

/**
 * holds user activity checker config data.
 */
public class UserActivityCheckerConfigBean {

    // periods used by the user activity checker
    private long periodSleep;
    private long periodInactivity;
    private long periodCommand;
    private long periodUserReconnect;

    public long getPeriodSleep() {
        return periodSleep;
    }

    /**
     * Stores any long as given, including zero or negative values, because no setter in this class
     * checks or clamps its argument.
     */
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
}
