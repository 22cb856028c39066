/*
 * Adapts a Google Mobile Ads interstitial to the shared interstitial placement API and relays SDK
 * events to a single InterstitialAdCallback. load requests an ad with the application context and
 * keeps it on success. showAd attaches a full-screen callback and then shows the ad in the given
 * or current activity. Call order matters: show does nothing until onAdLoaded has stored an ad,
 * and after a dismissal a new load is needed.
 */
package dalnerex.ad.bean.interstitial;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import ad.placement.BaseInterstitialAd;
import ad.placement.InterstitialAdCallback;
import dalnerex.base.app.AppBase;

/**
 * Wraps a Google Mobile Ads interstitial. The ad field is set only by a successful load and
 * cleared when the shown ad is dismissed, and isLoaded relies on that.
 */
public class AdMobInterstitialAd extends BaseInterstitialAd {
    /**
     * May be null. Every relay checks it before calling, and destroy clears it so SDK callbacks
     * that arrive later do nothing.
     */
    public InterstitialAdCallback listener;
    public String placementId;
    public InterstitialAd ad;

    public AdMobInterstitialAd(String placementId) {
        this.placementId = placementId;

        this.ad = null;
    }

    @Override
    public String getPlacementId() {
        return this.placementId;
    }

    @Override
    public String getPlatform() {
        return "am";
    }

    public boolean isLoaded() {
        return (this.ad != null);
    }

    public boolean isClickable() {
        return false;
    }

    public void setListener(InterstitialAdCallback listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        // Only the reference is dropped, which makes isLoaded report false afterwards.
        if (ad != null) {
            ad = null;
        }

        this.listener = null;
    }

    @Override
    public void load() {
        super.load();

        AdRequest.Builder builder = new AdRequest.Builder();
        // A failed load leaves the ad field as it was, so an earlier ad that was never shown still
        // counts as loaded.
        InterstitialAd.load(AppBase.getInstance(), this.placementId, builder.build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                // The ad is stored before the listener is told, so isLoaded already returns true
                // inside the listener's onAdLoaded.
                ad = interstitialAd;

                if (listener != null) {
                    listener.onAdLoaded(AdMobInterstitialAd.this);
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                if (listener != null) {
                    // Load failures reach the same onAdFailed as show failures, with the SDK error
                    // code and message.
                    listener.onAdFailed(AdMobInterstitialAd.this, loadAdError.getCode(),  loadAdError.getMessage());
                }
            }
        });
    }

    @Override
    public void show() {
        this.showAd(AppBase.getInstance().getAppOpenManager().getCurrentActivity());
    }

    public void showAd(Activity activity) {
        // With no loaded ad this returns without any callback, so a caller waiting on the listener
        // gets no event.
        if (ad == null) {
            return;
        }

        if (activity == null) {
            activity = AppBase.getInstance().getAppOpenManager().getCurrentActivity();
        }

        // The callback is attached before show so that show, dismiss and failure events from this
        // display are caught.
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed. The ad shows once, so it is dropped and the next
                // show needs a new load.
                ad = null;
                if (listener != null) {
                    listener.onAdDismissed(AdMobInterstitialAd.this);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // Called when ad failed to show.

                if (listener != null) {
                    // A show failure does not clear the ad, so isLoaded stays true and a retry
                    // shows the same ad object.
                    listener.onAdFailed(AdMobInterstitialAd.this, adError.getCode(), adError.getMessage());
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                if (listener != null) {
                    listener.onAdShown(AdMobInterstitialAd.this);
                }
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                super.onAdImpression();
            }
        });

        ad.show(activity);
    }

    /**
     * Returns the literal "error" when nothing is loaded; otherwise returns the mediation adapter
     * class name from the ad's response info.
     */
    public String getAdSource() throws Exception {
        if (ad == null) {
            return "error";
        }

        return ad.getResponseInfo().getMediationAdapterClassName();
    }
}
