// Stand-in for the MoPub SDK: a native ad request. makeRequest with an ad unit id completes on
// the main looper; a blank id fails with MISSING_AD_UNIT_ID. The assets name the unit.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.mobileads.MoPubErrorCode;

public class MoPubNative {
    private final String adUnitId;
    private MoPubNativeNetworkListener listener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void makeRequest() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onNativeFail(MoPubErrorCode.MISSING_AD_UNIT_ID);
            } else {
                listener.onNativeLoad(this);
            }
        });
    }

    public String getTitle() {
        return "Ad";
    }

    public String getText() {
        return adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public void destroy() {
        listener = null;
    }

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(MoPubNative nativeAd);

        void onNativeFail(MoPubErrorCode errorCode);
    }
}
