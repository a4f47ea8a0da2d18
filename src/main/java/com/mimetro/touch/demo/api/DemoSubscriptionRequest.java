/*
 * Mutable holder for a user name and a subscription plan. TouchApiClient serializes it with Gson
 * into the JSON body of the PUT to demo_subscriptions, so its field names become the JSON keys.
 */
package com.mimetro.touch.demo.api;

public class DemoSubscriptionRequest {

    private String userName;
    private String subscriptionPlan;

    public DemoSubscriptionRequest(String userName, String subscriptionPlan) {
        this.userName = userName;
        this.subscriptionPlan = subscriptionPlan;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSubscriptionPlan() {
        return subscriptionPlan;
    }

    public void setSubscriptionPlan(String subscriptionPlan) {
        this.subscriptionPlan = subscriptionPlan;
    }
}
