package ad.placement;

/**
 * Interstitial events. The wrappers report onAdFailed, onAdDismissed and onAdShown, which lead to
 * the events the placements implement.
 */
public interface InterstitialAdCallback {
    void onAdClicked(BaseInterstitialAd ad);

    void onAdShowed(BaseInterstitialAd ad);

    void onAdCompleted(BaseInterstitialAd ad);

    void onAdClosed(BaseInterstitialAd ad);

    void onAdLoaded(BaseInterstitialAd ad);

    void onAdImpressed(BaseInterstitialAd ad);

    void onAdLoadFailed(BaseInterstitialAd ad, int errorCode, String errorMessage);

    default void onAdFailed(BaseInterstitialAd ad, int errorCode, String errorMessage) {
        onAdLoadFailed(ad, errorCode, errorMessage);
    }

    default void onAdDismissed(BaseInterstitialAd ad) {
        onAdClosed(ad);
    }

    default void onAdShown(BaseInterstitialAd ad) {
        onAdShowed(ad);
        onAdImpressed(ad);
    }
}
