package com.alrerix.clogic.in.helper.plugin.ad.topon;

import android.content.Context;

import com.alrerix.uc.common.SdkIds;
import com.alrerix.uc.report.Report;

/**
 * An ad failure for the report server, keyed by the ad placement key.
 */
public class ErrorReport extends Report {
    public ErrorReport(Context context, String key, String content) {
        super(context, "gameId", SdkIds.getGameId(context), "key", key, "content", content);
    }
}
