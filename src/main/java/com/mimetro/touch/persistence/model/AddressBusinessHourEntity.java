/*
 * JPA entity for one row of address_business_hour: it links to its owning address through the
 * required address_id column and stores a day of the week with a start and an end time. The id and
 * equality come from BaseIdEntity, so two unsaved periods are never equal to each other.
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
 * One opening period of an address on a day of the week.
 */
@Entity
@Table(name = "address_business_hour")
public class AddressBusinessHourEntity extends BaseIdEntity {

    /**
     * Fetched lazily, so the address is loaded on first access, which needs an open Hibernate
     * session.
     */
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "address_id", nullable = false)
    private AddressEntity address;

    /**
     * Stored by name, e.g. MONDAY; the longest name, WEDNESDAY, has nine characters, within the
     * length of 16.
     */
    @Column(name = "day_of_week", nullable = false, length = 16)
    @Enumerated(EnumType.STRING)
    private DayOfWeek dayOfWeek;

    @Column(name = "start_work_time", nullable = false)
    private LocalTime startWorkTime;

    @Column(name = "end_work_time", nullable = false)
    private LocalTime endWorkTime;

    public AddressEntity getAddress() {
        return address;
    }

    public void setAddress(AddressEntity address) {
        this.address = address;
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
