/*
 * Maps one working period of a tenant to a row of business_hour: a day of the week, a start time
 * and an end time, all required. A tenant with several periods on one day stores several rows.
 * Nothing here checks that a start precedes its end or that periods do not overlap.
 */
package com.mimetro.touch.persistence.model;

import com.mimetro.touch.persistence.base.model.BaseIdEntity;

import java.time.DayOfWeek;
import java.time.LocalTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * One working period of a tenant on a day of the week.
 */
@Entity
@Table(name = "business_hour")
public class BusinessHourEntity extends BaseIdEntity {

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "tenant_id", nullable = false)
    private TenantEntity tenant;

    /**
     * Stored as the enum name, for example WEDNESDAY, the longest at 9 characters, which fits in
     * 16. Reordering DayOfWeek constants does not change stored values.
     */
    @Column(name = "day_of_week", nullable = false, length = 16)
    @Enumerated(EnumType.STRING)
    private DayOfWeek dayOfWeek;

    @Column(name = "start_work_time", nullable = false)
    private LocalTime startWorkTime;

    /**
     * A LocalTime carries no date, so the end of a period past midnight, such as 02:00 after a
     * 22:00 start, compares as earlier than its start.
     */
    @Column(name = "end_work_time", nullable = false)
    private LocalTime endWorkTime;

    public TenantEntity getTenant() {
        return tenant;
    }

    public void setTenant(TenantEntity tenant) {
        this.tenant = tenant;
    }

    public DayOfWeek getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(DayOfWeek dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public LocalTime getStartWorkTime() {
        return startWorkTime;
    }

    public void setStartWorkTime(LocalTime startWorkTime) {
        this.startWorkTime = startWorkTime;
    }

    public LocalTime getEndWorkTime() {
        return endWorkTime;
    }

    public void setEndWorkTime(LocalTime endWorkTime) {
        this.endWorkTime = endWorkTime;
    }
}
