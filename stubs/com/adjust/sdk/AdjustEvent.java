// Stand-in for the Adjust attribution SDK's com.adjust.sdk.AdjustEvent: an event token with its revenue.
package com.adjust.sdk;

public class AdjustEvent {
    private String eventToken;
    private Double revenue;
    private String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}
