/*
 * Mutable bean for one weekday's opening and closing time of the tenant as a whole.
 */
package com.mimetro.touch.tbot.command.json;

import java.time.DayOfWeek;

/**
 * A tenant's business hours for one day, times as HH:mm text.
 */
public class TenantBusinessHour {

    /**
     * A java.time.DayOfWeek, so only the seven enum values fit; null means unset.
     */
    private DayOfWeek dayOfWeek;
    /**
     * Times are unchecked strings.
     */
    private String startWorkTime;
    private String endWorkTime;

    public DayOfWeek getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(DayOfWeek dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getStartWorkTime() {
        return startWorkTime;
    }

    public void setStartWorkTime(String startWorkTime) {
        this.startWorkTime = startWorkTime;
    }

    public String getEndWorkTime() {
        return endWorkTime;
    }

    public void setEndWorkTime(String endWorkTime) {
        this.endWorkTime = endWorkTime;
    }
}
