/*
 * Loads a Pangle express ad as an interstitial and shows it over the current activity. load stores
 * the ad and notifies listener, so isLoaded is true only between a successful load and the next
 * show or destroy. show takes the ad out of the field before showing it, so each loaded ad is
 * shown at most once and the next showing needs another load.
 */
package ad.placement;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import dalnerex.base.app.AppBase;

/**
 * Pangle express interstitial; it is shown once.
 */
public class PangleInterstitialAd extends BaseInterstitialAd {
    public TTNativeExpressAd ad;
    public InterstitialAdCallback listener;

    public PangleInterstitialAd(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public String getPlatform() {
        return "pangle";
    }

    public boolean isLoaded() {
        return ad != null;
    }

    public void setListener(InterstitialAdCallback listener) {
        // Set this before load, since the load callbacks read the field when they fire.
        this.listener = listener;
    }

    @Override
    public void load() {
        loading = true;
        new TTAdNative(AppBase.getInstance()).loadExpressAd(unitId, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                loading = false;
                if (listener != null) {
                    listener.onAdFailed(PangleInterstitialAd.this, code, message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(TTNativeExpressAd expressAd) {
                loading = false;
                ad = expressAd;
                if (listener != null) {
                    listener.onAdLoaded(PangleInterstitialAd.this);
                }
            }
        });
    }

    @Override
    public void show() {
        if (ad == null) {
            return;
        }
        // ad is cleared before showing, so isLoaded turns false at once and a second show call
        // returns early instead of reusing the ad.
        TTNativeExpressAd shown = ad;
        ad = null;
        shown.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdShow() {
                if (listener != null) {
                    listener.onAdShown(PangleInterstitialAd.this);
                }
            }

            @Override
            public void onAdDismiss() {
                if (listener != null) {
                    listener.onAdDismissed(PangleInterstitialAd.this);
                }
            }
        });
        // The ad is shown over the activity that the app-open manager reports as current.
        shown.showInteractionExpressAd(AppBase.getInstance().getAppOpenManager().getCurrentActivity());
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing listener here also silences the interaction callbacks of an ad already shown,
        // since they read this field.
        ad = null;
        listener = null;
    }
}
