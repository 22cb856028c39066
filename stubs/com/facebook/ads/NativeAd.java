// Stand-in for the Facebook Audience Network SDK: a native ad; it loads as StandInAd does and
// its assets name the placement it came from.
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends StandInAd {
    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    public void loadAd(AdListener listener) {
        load(listener);
    }

    public String getAdHeadline() {
        return "Ad";
    }

    public String getAdBodyText() {
        return placementId;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getAdSocialContext() {
        return "";
    }
}
