package com.alrerix.clogic.out;

/**
 * The game's listener for rewarded-video events, each with the game's placement id.
 */
public interface IAdCallback {
    void onAdLoaded(String placementId);

    void onAdPlayStart(String placementId);

    void onAdPlayEnd(String placementId);

    void onAdReward(String placementId);

    void onAdClicked(String placementId);

    void onAdClosed(String placementId);

    void onAdFailed(String placementId, String errorInfo);
}
