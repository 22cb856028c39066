/*
 * Wraps an Audience Network interstitial for the shared placement API. loadWithActivity creates
 * the SDK ad on first use, then loads it with a listener that maps every SDK event onto the
 * InterstitialAdCallback. Readiness comes from isAdReady rather than a stored flag. Placements
 * whose id contains the test string resource count as ready as soon as the ad object exists. show
 * calls the SDK directly, and the SDK uses the context the ad was created with.
 */
package dalnerex.ad.bean.interstitial;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import ultra.vpn.ss.fre.R;
import ad.placement.BaseInterstitialAd;
import ad.placement.InterstitialAdCallback;
import dalnerex.base.app.AppBase;

public class FacebookInterstitialAd extends BaseInterstitialAd {
    /**
     * Read at event time by the load-config listener. Clearing it in destroy silences any
     * callbacks still pending.
     */
    public InterstitialAdCallback listener;
    public String placementId;
    public InterstitialAd ad;

    public FacebookInterstitialAd(String placementId) {
        this.placementId = placementId;

        this.ad = null;
    }

    @Override
    public String getPlacementId() {
        return this.placementId;
    }

    @Override
    public String getPlatform() {
        return "fb";
    }

    public boolean isLoaded() {
        return this.isAdReady();
    }

    public boolean isClickable() {
        return false;
    }

    public void setListener(InterstitialAdCallback listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        // The listener is cleared before the SDK ad is destroyed, so no event from the teardown
        // reaches the caller.
        this.listener = null;

        if (ad == null) {
            return;
        }

        ad.destroy();
        ad = null;
    }

    @Override
    public void loadWithActivity(Activity activity) {
        // Exceptions from creating or loading the ad are caught below and only printed, so the
        // listener gets no onAdFailed for them.
        super.loadWithActivity(activity);

        try {
            createAd(activity);
            // The listener goes in through the load config, so each load call attaches a fresh one
            // to the same ad object.
            InterstitialAd.InterstitialAdLoadConfigBuilder builder = ad.buildLoadAdConfig();
            builder.withAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    if (listener != null) {
                        listener.onAdShown(FacebookInterstitialAd.this);
                    }
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    if (listener != null) {
                        listener.onAdDismissed(FacebookInterstitialAd.this);
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    if (listener != null) {
                        listener.onAdFailed(FacebookInterstitialAd.this, adError.getErrorCode(), adError.getErrorMessage());
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (listener != null) {
                        listener.onAdLoaded(FacebookInterstitialAd.this);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    if (listener != null) {
                        listener.onAdClicked(FacebookInterstitialAd.this);
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    if (listener != null) {
                        listener.onAdImpressed(FacebookInterstitialAd.this);
                    }
                }
            });

            ad.loadAd(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        // The activity argument is unused by showAd; the ad displays with the context it was built
        // with.
        showAd(null);
    }

    public void showAd(Activity activity) {
        // If the ad is not ready this returns quietly, with no failure callback.
        if (!isAdReady()) {
            return;
        }

        ad.show();
    }

    /**
     * An ad is built only while the field is null. After that, later calls reuse the same instance
     * even if a different activity is passed.
     */
    public final void createAd(Activity activity) throws Exception {
        if (ad == null) {
            // The activity context is used when one is given; otherwise the application context is
            // used.
            if (activity != null) {
                ad = new InterstitialAd(activity, this.placementId);
            } else {
                ad = new InterstitialAd(AppBase.getInstance(), this.placementId);
            }
        }
    }

    public final boolean isAdReady() {
        if (ad == null) {
            return false;
        }

        // default false
        boolean isReady = false;

        // for test ad
        if (this.placementId.contains(getString(R.string.fb_in_test))) {
            isReady = true;
        } else {
            isReady = !ad.isAdInvalidated(); //true:该广告已经呈现、已被点击或过期。
        }

        return isReady;
    }
}
