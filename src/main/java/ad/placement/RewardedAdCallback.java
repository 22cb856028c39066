package ad.placement;

/**
 * Rewarded ad events. The wrappers' onAdShown, onAdDismissed and onAdFailed lead to the events the
 * placements implement; video start and skip have no counterpart there.
 */
public interface RewardedAdCallback {
    void onAdLoaded(BaseRewardAd ad);

    void onAdClicked(BaseRewardAd ad);

    void onAdClosed(BaseRewardAd ad);

    void onAdImpressed(BaseRewardAd ad);

    void onRewarded(BaseRewardAd ad);

    void onAdLoadFailed(BaseRewardAd ad, int errorCode, String errorMessage);

    default void onAdShown(BaseRewardAd ad) {
        onAdImpressed(ad);
    }

    default void onAdDismissed(BaseRewardAd ad) {
        onAdClosed(ad);
    }

    default void onAdFailed(BaseRewardAd ad, int errorCode, String errorMessage) {
        onAdLoadFailed(ad, errorCode, errorMessage);
    }

    default void onVideoStarted(BaseRewardAd ad) {
    }

    default void onVideoSkipped(BaseRewardAd ad) {
    }
}
