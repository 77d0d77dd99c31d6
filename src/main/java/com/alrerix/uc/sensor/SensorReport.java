/*
 * Builds an orientation report whose fields go out in this order: type, gameId, userId, azimuth,
 * pitch, roll, with the game and user ids looked up when the report is built.
 */
package com.alrerix.uc.sensor;

import android.app.Activity;

import com.alrerix.uc.common.SdkIds;
import com.alrerix.uc.common.UserIds;
import com.alrerix.uc.report.Report;

/**
 * A device orientation report ("online"), with the angles in degrees.
 */
public class SensorReport extends Report {
    public SensorReport(Activity activity, String type, String azimuth, String pitch, String roll) {
        super(activity, "type", type, "gameId", SdkIds.getGameId(activity),
                "userId", UserIds.getUserId(activity), "azimuth", azimuth, "pitch", pitch, "roll", roll);
    }
}
