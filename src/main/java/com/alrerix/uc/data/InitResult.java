package com.alrerix.uc.data;

/**
 * What the SDK's init answered: here the orientation polling interval in seconds, as a string.
 */
public class InitResult {
    private final String interval;

    public InitResult(String interval) {
        this.interval = interval;
    }

    public String getInterval() {
        return interval;
    }
}
