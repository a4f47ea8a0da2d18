package com.mimetro.touch.tbot.config;

/**
 * Plain holder for the three periods of the user activity checker; each stays 0 until its setter
 * is called, and no unit or range is checked here.
 */
public class UserActivityCheckerConfigBean {
    /**
     * Time period of sleep tasks manager
     */
    private long periodSleep;
    /**
     * Time period of inactivity tasks manager
     */
    private long periodInactivity;
    /**
     * Time period of command execution
     */
    private long periodCommand;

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

}
