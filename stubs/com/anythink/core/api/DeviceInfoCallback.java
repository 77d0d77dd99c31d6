package com.anythink.core.api;

/**
 * Stand-in for the ad SDK's device-info callback (an outside ad service, not rebuilt here).
 */
public interface DeviceInfoCallback {
    void deviceInfo(String deviceInfo);
}
