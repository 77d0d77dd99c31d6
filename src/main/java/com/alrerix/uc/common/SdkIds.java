package com.alrerix.uc.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game's ids and the SDK's other settings, read from the app manifest's meta-data.
 */
public class SdkIds {
    public static String getGameId(Context context) {
        return getSetting(context, "alrerix.game_id");
    }

    public static String getAdId(Context context) {
        return getSetting(context, "alrerix.ad_id");
    }

    /**
     * A meta-data value as a string (aapt stores a number as an Integer), or null when absent.
     */
    public static String getSetting(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
