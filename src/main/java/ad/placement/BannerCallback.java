/*
 * Receives banner events; each method gets the banner that raised the event, and load failures
 * also carry the SDK error code and message.
 */
package ad.placement;

/**
 * Banner events.
 */
public interface BannerCallback {
    void onAdClicked(BaseBannerAd ad);

    void onAdFailedToLoad(BaseBannerAd ad, int errorCode, String errorMessage);

    void onAdLoaded(BaseBannerAd ad);

    void onAdImpressed(BaseBannerAd ad);
}
