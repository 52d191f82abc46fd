/*
 * Maps each journey to the exact string stored in analytics properties.
 */
package com.dorvetec.tigomoney.analytics;

/**
 * Journey names sent with analytics events.
 */
public enum JourneyType {
    TOP_UP("Topup");

    public final String value;

    JourneyType(String value) {
        this.value = value;
    }
}
