package com.anythink.core.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

/**
 * Stand-in for the reward-video ad SDK's entry point: the SDK is an outside ad service and is not
 * rebuilt here. It keeps the app id and key that init was given; ads load only when both are set.
 * On the test and example class path only.
 */
public class ATSDK {
    private static String appId;
    private static String appKey;

    public static void setNetworkLogDebug(boolean debug) {
    }

    public static String getSDKVersionName() {
        return "stub-1.0";
    }

    public static void testModeDeviceInfo(Context context, DeviceInfoCallback callback) {
        callback.deviceInfo(Build.MANUFACTURER + " " + Build.MODEL);
    }

    public static void init(Context context, String appId, String appKey) {
        ATSDK.appId = appId;
        ATSDK.appKey = appKey;
    }

    public static void start() {
    }

    public static void setChannel(String channel) {
    }

    public static boolean isInitialised() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
    }
}
