/*
 * Wraps an AdMob AppOpenAd: load requests one with the app context and stores it, and show hands
 * it to the SDK once and then clears it. Every SDK event is forwarded to the OpenAdCallback given
 * to setListener, and each forward checks it for null, so events are reported only while a
 * listener is set. isLoaded is true from a successful load until show or destroy.
 */
package ad.placement;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import dalnerex.base.app.AppBase;

/**
 * AdMob app-open ad; it is shown once.
 */
public class AmAppOpenAd extends BaseOpenAd {
    public AppOpenAd ad;
    public OpenAdCallback listener;

    public AmAppOpenAd(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public String getPlatform() {
        return "am";
    }

    public boolean isLoaded() {
        return ad != null;
    }

    public void setListener(OpenAdCallback listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        // Marks the request as in flight; both load callbacks clear it, so isLoading reads false
        // again whether the load succeeds or fails.
        loading = true;
        AppOpenAd.load(AppBase.getInstance(), unitId, new AdRequest.Builder().build(), new AdLoadCallback<AppOpenAd>() {
            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
                loading = false;
                ad = appOpenAd;
                if (listener != null) {
                    listener.onAdLoaded(AmAppOpenAd.this);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loading = false;
                if (listener != null) {
                    listener.onAdLoadFailed(AmAppOpenAd.this, error.getCode(), error.getMessage());
                }
            }
        });
    }

    @Override
    public void show() {
        if (ad == null) {
            return;
        }
        // The ad is taken out of the field before showing, so a second show returns at once and
        // isLoaded turns false even if this display then fails.
        AppOpenAd shown = ad;
        ad = null;
        shown.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                if (listener != null) {
                    listener.onAdShown(AmAppOpenAd.this);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                if (listener != null) {
                    listener.onAdShowFailed(AmAppOpenAd.this, adError.getCode(), adError.getMessage());
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                if (listener != null) {
                    listener.onAdClosed(AmAppOpenAd.this);
                }
            }
        });
        // The full-screen callback is attached before show, so the shown, failed and dismissed
        // events of this display reach the listener.
        shown.show(AppBase.getInstance().getAppOpenManager().getCurrentActivity());
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing the listener as well means SDK callbacks that arrive after destroy report
        // nothing.
        ad = null;
        listener = null;
    }
}
