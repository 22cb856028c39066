/*
 * App-open ad events. Load failure and show failure are reported separately, each with its own
 * code.
 */
package ad.placement;

/**
 * App-open ad events.
 */
public interface OpenAdCallback {
    void onAdLoadFailed(BaseOpenAd ad, int errorCode, String errorMessage);

    void onAdLoaded(BaseOpenAd ad);

    void onAdShowFailed(BaseOpenAd ad, int errorCode, String errorMessage);

    void onAdShown(BaseOpenAd ad);

    void onAdClosed(BaseOpenAd ad);
}
