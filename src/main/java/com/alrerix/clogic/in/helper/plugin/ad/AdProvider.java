package com.alrerix.clogic.in.helper.plugin.ad;

import android.app.Activity;
import android.content.Context;

import com.alrerix.clogic.out.IAdCallback;

/**
 * A rewarded-video ad network, started with its app id and key.
 */
public interface AdProvider {
    void init(Context context, String appId, String appKey);

    void playAd(Activity activity, String placementId);

    void setAdCallback(IAdCallback adCallback);
}
