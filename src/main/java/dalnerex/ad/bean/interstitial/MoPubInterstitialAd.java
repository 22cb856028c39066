/*
 * Wraps a MoPub interstitial for the shared placement API. createAd builds the SDK object once,
 * applies any keywords, and installs a listener that records lastEvent and forwards events to the
 * InterstitialAdCallback. load creates the ad with the application context and starts loading it.
 * show forwards to the SDK when an object exists. Keywords must be set before the first load,
 * because they are applied only when the object is built.
 */
package dalnerex.ad.bean.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import ad.placement.BaseInterstitialAd;
import ad.placement.InterstitialAdCallback;
import dalnerex.base.app.AppBase;

public class MoPubInterstitialAd extends BaseInterstitialAd {
    public InterstitialAdCallback listener;
    public String placementId;
    public MoPubInterstitial ad;

    /**
     * Applied only inside createAd, so a change after the first load does not reach the existing
     * SDK object.
     */
    public String keywords;
    public String userDataKeywords;

    public MoPubInterstitialAd(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return this.placementId;
    }

    @Override
    public String getPlatform() {
        return "mp";
    }

    public void setListener(InterstitialAdCallback listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        // The listener is cleared first, so a callback fired during the SDK destroy is not
        // forwarded.
        this.listener = null;
        if(ad == null) {
            return;
        }

        ad.destroy();
        ad = null;
    }

    @Override
    public void load() {
        super.load();

        try {
            // Passing null makes createAd use the application context, or reuse an instance that
            // already exists.
            createAd(null);

            // MoPubInterstitial ad
            ad.load();

        } catch (Exception e) {
            // Failures are only printed; no onAdFailed is sent for exceptions thrown here.
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        this.showAd(null);
    }

    public void showAd(Activity activity) {
        // Without an SDK object, show returns quietly. Once one exists, the call is handed to the
        // SDK whatever its load state.
        if(ad == null) {
            return;
        }

        ad.show();
    }

    public final void createAd(Activity activity) throws Exception {
        if(ad == null) {
            if (activity == null) {
                ad = new MoPubInterstitial(AppBase.getInstance(), this.placementId);
            } else {
                ad = new MoPubInterstitial(activity, this.placementId);
            }

            if (!TextUtils.isEmpty(this.keywords)) {
                ad.setKeywords(this.keywords);
            }

            if (!TextUtils.isEmpty(this.userDataKeywords)) {
                ad.setUserDataKeywords(this.userDataKeywords);
            }

            // The listener is installed once, when the object is built, and reads the listener
            // field at event time.
            ad.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    // lastEvent is recorded before the caller is notified, so the listener sees
                    // the updated value.
                    lastEvent = 9004;

                    if (listener != null) {
                        listener.onAdLoaded(MoPubInterstitialAd.this);
                    }
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    lastEvent = 6603;

                    if (listener != null) {
                        // The failure is reported with the SDK's integer code, and the error
                        // enum's text is used as the message.
                        listener.onAdFailed(MoPubInterstitialAd.this, errorCode.getIntCode(), errorCode.toString());
                    }
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    if (listener != null) {
                        listener.onAdShown(MoPubInterstitialAd.this);
                    }
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    if (listener != null) {
                        listener.onAdClicked(MoPubInterstitialAd.this);
                    }
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    if (listener != null) {
                        listener.onAdDismissed(MoPubInterstitialAd.this);
                    }
                }
            });
        }
    }
}
