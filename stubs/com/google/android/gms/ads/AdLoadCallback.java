// Stand-in for the Google Mobile Ads SDK: the outcome of a load. complete() is the stand-in's
// load: the ad arrives on the main looper, or a blank unit id fails with code 1.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public final void complete(String adUnitId, T ad) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id"));
            } else {
                onAdLoaded(ad);
            }
        });
    }
}
