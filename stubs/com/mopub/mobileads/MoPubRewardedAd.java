// Stand-in for the MoPub SDK: a rewarded ad of one ad unit. load with an ad unit id completes on
// the main looper; a blank id fails with MISSING_AD_UNIT_ID. show reports started, then the
// reward and closed.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MoPubRewardedAd {
    private final String adUnitId;
    private final RewardedAdListener listener;
    private boolean ready;

    public MoPubRewardedAd(String adUnitId, RewardedAdListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = !TextUtils.isEmpty(adUnitId);
            if (ready) {
                listener.onRewardedAdLoadSuccess(adUnitId);
            } else {
                listener.onRewardedAdLoadFailure(adUnitId, MoPubErrorCode.MISSING_AD_UNIT_ID);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> listener.onRewardedAdStarted(adUnitId));
        handler.post(() -> {
            listener.onRewardedAdCompleted(adUnitId);
            listener.onRewardedAdClosed(adUnitId);
        });
    }

    public interface RewardedAdListener {
        void onRewardedAdLoadSuccess(String adUnitId);

        void onRewardedAdLoadFailure(String adUnitId, MoPubErrorCode errorCode);

        void onRewardedAdStarted(String adUnitId);

        void onRewardedAdCompleted(String adUnitId);

        void onRewardedAdClosed(String adUnitId);
    }
}
