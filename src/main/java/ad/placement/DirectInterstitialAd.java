/*
 * House interstitial. load posts to the main thread, marks the ad loaded when url is non-empty,
 * and reports onAdLoaded or onAdFailed with -1. show opens the url in a full-screen WebView dialog
 * over the activity the app-open manager reports as current. Dismissing the dialog becomes
 * onAdDismissed, and the interface defaults turn these calls into the events placements implement.
 */
package ad.placement;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import dalnerex.base.app.AppBase;

/**
 * House interstitial from the config: it is ready once it has a url. Show opens the url and
 * reports shown; the user's close reports dismissed.
 */
public class DirectInterstitialAd extends BaseInterstitialAd {
    public final String url;
    public boolean fallback;
    /**
     * Set by load and cleared by show and destroy, so each load allows one show.
     */
    public boolean loaded;
    public InterstitialAdCallback listener;

    public DirectInterstitialAd(String unitId, String url) {
        this.unitId = unitId;
        this.url = url;
    }

    @Override
    public String getPlatform() {
        return "direct";
    }

    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    public void setListener(InterstitialAdCallback listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = !TextUtils.isEmpty(url);
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onAdLoaded(this);
            } else {
                listener.onAdFailed(this, -1, "No url");
            }
        });
    }

    /** Shows the url full-screen over the current activity; back closes it. */
    @Override
    public void show() {
        if (!loaded) {
            return;
        }
        // This is cleared before showing, so a second show without a new load returns at once.
        loaded = false;
        WebView page = new WebView(AppBase.getInstance().getAppOpenManager().getCurrentActivity());
        page.loadUrl(url);
        Dialog dialog = new Dialog(page.getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(page);
        // Any dismissal of the dialog, back included, is reported as closed.
        dialog.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onAdDismissed(this);
            }
        });
        dialog.show();
        // Through the interface defaults, onAdShown reaches both onAdShowed and onAdImpressed.
        if (listener != null) {
            listener.onAdShown(this);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        loaded = false;
        listener = null;
    }
}
