package ad.placement;

/**
 * Rewarded interstitial events: onAdPlayFinish is the reward.
 */
public interface InRewardCallback {
    void onAdShow();

    void onAdLoaded(AmRewardedInterstitialAd ad);

    void onClose();

    void onError(int errorCode, String errorMessage);

    void onAdPlayFinish();
}
