/*
 * Wraps an Audience Network NativeAd. It is created once per unitId, and load sends the SDK's
 * error, load, click and impression events to the native listener. The text getters read from the
 * SDK object only after a successful load. destroy clears the flag and releases the SDK ad, so the
 * next load creates a new one.
 */
package ad.placement;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import dalnerex.base.app.AppBase;

/**
 * Audience Network native ad; its social text goes into the card's tv_fb_social_text.
 */
public class FbNativeAd extends BaseNativeAd {
    public NativeAd ad;
    public boolean loaded;

    public FbNativeAd(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public String getPlatform() {
        return "fb";
    }

    @Override
    public void load() {
        if (ad == null) {
            ad = new NativeAd(AppBase.getInstance(), unitId);
        }
        loading = true;
        ad.loadAd(new AdListener() {
            @Override
            public void onError(Ad nativeAd, AdError adError) {
                loading = false;
                if (listener != null) {
                    listener.onAdLoadFailed(FbNativeAd.this, adError.getErrorCode(), adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad nativeAd) {
                loading = false;
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(FbNativeAd.this);
                }
            }

            @Override
            public void onAdClicked(Ad nativeAd) {
                if (listener != null) {
                    listener.onAdClicked(FbNativeAd.this);
                }
            }

            @Override
            public void onLoggingImpression(Ad nativeAd) {
                if (listener != null) {
                    listener.onAdImpressed(FbNativeAd.this);
                }
            }
        });
    }

    @Override
    public String getTitle() {
        // Until a load succeeds the getters return empty strings, not SDK data. destroy clears
        // loaded before nulling ad, so a getter called after destroy returns "" and does not
        // dereference null.
        return loaded ? ad.getAdHeadline() : "";
    }

    @Override
    public String getBody() {
        return loaded ? ad.getAdBodyText() : "";
    }

    @Override
    public String getCallToAction() {
        return loaded ? ad.getAdCallToAction() : "";
    }

    public String getSocialText() {
        return loaded ? ad.getAdSocialContext() : "";
    }

    @Override
    public void destroy() {
        super.destroy();
        loaded = false;
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
    }
}
