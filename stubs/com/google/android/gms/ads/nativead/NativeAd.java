// Stand-in for the Google Mobile Ads SDK: a native ad; it loads like the full-screen ads
// (AdLoadCallback.complete) and its assets name the unit it came from.
package com.google.android.gms.ads.nativead;

import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.ResponseInfo;

public class NativeAd {
    private final String adUnitId;

    NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, AdLoadCallback<NativeAd> callback) {
        callback.complete(adUnitId, new NativeAd(adUnitId));
    }

    public String getHeadline() {
        return "Ad";
    }

    public String getBody() {
        return adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo("AdMobAdapter");
    }
}
