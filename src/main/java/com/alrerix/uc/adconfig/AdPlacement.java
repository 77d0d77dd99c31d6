package com.alrerix.uc.adconfig;

/**
 * One ad placement of the session: the game's key for it, the ad network's real id, and the reward
 * type ("1" for a rewarded video).
 */
public class AdPlacement {
    private final String placementKey;
    private final String realPlacementId;
    private final String rewardType;

    public AdPlacement(String placementKey, String realPlacementId, String rewardType) {
        this.placementKey = placementKey;
        this.realPlacementId = realPlacementId;
        this.rewardType = rewardType;
    }

    public String getPlacementKey() {
        return placementKey;
    }

    public String getRealPlacementId() {
        return realPlacementId;
    }

    public String getRewardType() {
        return rewardType;
    }
}
