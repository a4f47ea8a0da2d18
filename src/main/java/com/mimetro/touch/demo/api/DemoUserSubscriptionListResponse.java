/*
 * Gson target for the demo_subscriptions GET. The list has no setter and stays null when the JSON
 * lacks userSubscriptions.
 */
package com.mimetro.touch.demo.api;

import java.util.List;

public class DemoUserSubscriptionListResponse {

    private List<DemoUserSubscriptionResponse> userSubscriptions;

    public List<DemoUserSubscriptionResponse> getUserSubscriptions() {
        return userSubscriptions;
    }

    @Override
    public String toString() {
        return "DemoUserSubscriptionListResponse{" +
                "userSubscriptions=" + userSubscriptions +
                '}';
    }
}
