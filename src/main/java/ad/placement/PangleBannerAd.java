/*
 * Wraps a Pangle express ad as a banner. load asks TTAdNative for the unit, keeps the returned
 * express ad and reports success or failure to the base class's listener. getAdView then hands out
 * that ad's view.
 */
package ad.placement;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import dalnerex.base.app.AppBase;

/**
 * Pangle express banner; the entry's token is not used.
 */
public class PangleBannerAd extends BaseBannerAd {
    public TTNativeExpressAd ad;

    public PangleBannerAd(String unitId, String token) {
        this.unitId = unitId;
    }

    @Override
    public String getPlatform() {
        return "pangle";
    }

    @Override
    public View getAdView() {
        // This is null until a load succeeds and again after destroy, so callers must handle a
        // missing view.
        return ad == null ? null : ad.getExpressAdView();
    }

    @Override
    public void load() {
        // loading stays true until one of the two callbacks below clears it.
        loading = true;
        new TTAdNative(AppBase.getInstance()).loadExpressAd(unitId, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                loading = false;
                if (listener != null) {
                    listener.onAdFailedToLoad(PangleBannerAd.this, code, message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(TTNativeExpressAd expressAd) {
                loading = false;
                ad = expressAd;
                if (listener != null) {
                    listener.onAdLoaded(PangleBannerAd.this);
                }
            }
        });
    }

    @Override
    public void destroy() {
        // The SDK ad is released and the reference dropped, so getAdView returns null afterwards.
        super.destroy();
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
    }
}
