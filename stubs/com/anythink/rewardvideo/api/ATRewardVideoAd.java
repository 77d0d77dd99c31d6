package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

/**
 * Stand-in for the ad SDK's rewarded video (an outside ad service, not rebuilt here). Like the
 * real one it answers load() later on the main looper: loaded when ATSDK.init had an app id and
 * key, else failed. show() plays the ad: play start, reward, play end, closed.
 */
public class ATRewardVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ATSDK.isInitialised()) {
                    listener.onRewardedVideoAdFailed(new AdError("2001", "SDK not initialised, placement " + placementId));
                    return;
                }
                ready = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdPlayStart();
                listener.onReward();
                listener.onRewardedVideoAdPlayEnd();
                listener.onRewardedVideoAdClosed();
            }
        });
    }
}
