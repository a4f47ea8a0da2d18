/*
 * JPA entity for a row of the subscription_plan table: a named plan with SMS and MMS flags, daily
 * limits for each and a monthly price. Unlike the other entities it declares its own String id
 * instead of extending BaseEntity.
 */
package com.mimetro.touch.persistence.demo.model;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "subscription_plan")
public class UserSubscriptionEntity {
    /**
     * The Hibernate uuid strategy creates a 32-character hex string when the entity is first
     * saved, which is why the column length is 32; the id stays null until then.
     */
    @Id
    @GeneratedValue(generator = "system-uuid")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @Column(name = "id", unique = true, length = 32)
    private String id;

    /**
     * Primitive fields can never be null, so the non-null columns for the flags and limits default
     * to false and 0 when never set.
     */
    @Column(name = "sms_supported", nullable = false)
    private boolean smsSupported;

    @Column(name = "mms_supported", nullable = false)
    private boolean mmsSupported;

    @Column(name = "daily_sms_limit", nullable = false)
    private int dailySmsLimit;

    @Column(name = "daily_mms_limit", nullable = false)
    private int dailyMmsLimit;

    /**
     * A BigDecimal keeps exact decimal amounts; being an object, it can be null in Java even
     * though the column forbids null, and such a row fails at insert.
     */
    @Column(name = "price_per_month", nullable = false)
    private BigDecimal pricePerMonth;

    @Column(name = "plan_name", length = 255, nullable = false)
    private String planName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSmsSupported() {
        return smsSupported;
    }

    public void setSmsSupported(boolean smsSupported) {
        this.smsSupported = smsSupported;
    }

    public boolean isMmsSupported() {
        return mmsSupported;
    }

    public void setMmsSupported(boolean mmsSupported) {
        this.mmsSupported = mmsSupported;
    }

    public int getDailySmsLimit() {
        return dailySmsLimit;
    }

    public void setDailySmsLimit(int dailySmsLimit) {
        this.dailySmsLimit = dailySmsLimit;
    }

    public int getDailyMmsLimit() {
        return dailyMmsLimit;
    }

    public void setDailyMmsLimit(int dailyMmsLimit) {
        this.dailyMmsLimit = dailyMmsLimit;
    }

    public BigDecimal getPricePerMonth() {
        return pricePerMonth;
    }

    public void setPricePerMonth(BigDecimal pricePerMonth) {
        this.pricePerMonth = pricePerMonth;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    @Override
    public String toString() {
        return "UserSubscriptionEntity{" +
                "id='" + id + '\'' +
                ", smsSupported=" + smsSupported +
                ", mmsSupported=" + mmsSupported +
                ", dailySmsLimit=" + dailySmsLimit +
                ", dailyMmsLimit=" + dailyMmsLimit +
                ", pricePerMonth=" + pricePerMonth +
                ", planName='" + planName + '\'' +
                '}';
    }
}
