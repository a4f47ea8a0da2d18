/*
 * One subscription plan inside DemoUserSubscriptionListResponse, filled by Gson from JSON keys
 * that match the field names. Absent keys leave the defaults: false for both support flags, 0 for
 * both daily limits, and null for id, price and plan name.
 */
package com.mimetro.touch.demo.api;

import java.math.BigDecimal;

public class DemoUserSubscriptionResponse {

    private String id;
    private boolean smsSupported;
    private boolean mmsSupported;
    private int dailySmsLimit;
    private int dailyMmsLimit;
    /**
     * BigDecimal keeps the monthly price exact, so 9.99 stays 9.99 rather than becoming a binary
     * approximation; Gson reads the JSON number into it directly.
     */
    private BigDecimal pricePerMonth;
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

    /**
     * Quotes only the two string fields, so a null id prints as id='null' while a null price
     * prints as pricePerMonth=null.
     */
    @Override
    public String toString() {
        return "DemoUserSubscriptionResponse{" +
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
