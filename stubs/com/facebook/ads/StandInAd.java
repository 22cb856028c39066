// Stand-in for the Facebook Audience Network SDK: what its ads share. A load with a placement id
// completes on the main looper; a blank id fails with code 1002.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public abstract class StandInAd implements Ad {
    public final String placementId;
    public boolean loaded;

    protected StandInAd(String placementId) {
        this.placementId = placementId;
    }

    protected void load(AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = !TextUtils.isEmpty(placementId);
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, new AdError(1002, "Invalid placement id"));
            }
        });
    }

    public void destroy() {
        loaded = false;
    }
}
