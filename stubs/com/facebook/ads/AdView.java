// Stand-in for the Facebook Audience Network SDK: a banner view. A load with a placement id
// completes on the main looper; a blank id fails with code 1002.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private final String placementId;

    public AdView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
        setText("Ad");
    }

    public void loadAd(AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                listener.onError(this, new AdError(1002, "Invalid placement id"));
            } else {
                listener.onAdLoaded(this);
            }
        });
    }

    public void destroy() {
    }
}
