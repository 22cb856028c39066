// Stand-in for the Pangle SDK: loads an express ad (banner or interstitial). A load with a code
// id completes on the main looper; a blank id fails with code 40006.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TTAdNative {
    private final Context context;

    public TTAdNative(Context context) {
        this.context = context;
    }

    public void loadExpressAd(String codeId, NativeExpressAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(codeId)) {
                listener.onError(40006, "Invalid code id");
            } else {
                listener.onNativeExpressAdLoad(new TTNativeExpressAd(context));
            }
        });
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(TTNativeExpressAd ad);
    }
}
