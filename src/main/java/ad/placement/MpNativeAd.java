/*
 * Each load creates a new MoPubNative request for unitId. On success the returned object becomes
 * ad and the getters read from it; on failure the MoPub code and name are reported. cardLayout and
 * videoLayout are only stored here, and load does not read them.
 */
package ad.placement;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.nativeads.MoPubNative;

import dalnerex.base.app.AppBase;

/**
 * MoPub native ad; the placement sets the layouts of its small card and video card.
 */
public class MpNativeAd extends BaseNativeAd {
    public int cardLayout;
    public int videoLayout;
    public MoPubNative request;
    /**
     * Set only on success; while it is null the getters return empty strings.
     */
    public MoPubNative ad;

    public MpNativeAd(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public String getPlatform() {
        return "mp";
    }

    public void setCardLayout(int cardLayout) {
        this.cardLayout = cardLayout;
    }

    public void setVideoLayout(int videoLayout) {
        this.videoLayout = videoLayout;
    }

    @Override
    public void load() {
        loading = true;
        // A new request object is created on each load.
        request = new MoPubNative(AppBase.getInstance(), unitId, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(MoPubNative nativeAd) {
                loading = false;
                ad = nativeAd;
                if (listener != null) {
                    listener.onAdLoaded(MpNativeAd.this);
                }
            }

            @Override
            public void onNativeFail(MoPubErrorCode errorCode) {
                loading = false;
                if (listener != null) {
                    listener.onAdLoadFailed(MpNativeAd.this, errorCode.getIntCode(), errorCode.toString());
                }
            }
        });
        request.makeRequest();
    }

    @Override
    public String getTitle() {
        return ad == null ? "" : ad.getTitle();
    }

    @Override
    public String getBody() {
        return ad == null ? "" : ad.getText();
    }

    @Override
    public String getCallToAction() {
        return ad == null ? "" : ad.getCallToAction();
    }

    @Override
    public void destroy() {
        super.destroy();
        // request is null if load never ran. Clearing ad makes the getters fall back to empty
        // strings.
        if (request != null) {
            request.destroy();
        }
        request = null;
        ad = null;
    }
}
