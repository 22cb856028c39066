/*
 * Native wrapper events. A load failure carries the network's error code, or -1 from house ads.
 */
package ad.placement;

/**
 * Native ad events.
 */
public interface NativeCallback {
    void onAdLoadFailed(BaseNativeAd ad, int errorCode, String errorMessage);

    void onAdClicked(BaseNativeAd ad);

    void onAdLoaded(BaseNativeAd ad);

    void onAdImpressed(BaseNativeAd ad);
}
