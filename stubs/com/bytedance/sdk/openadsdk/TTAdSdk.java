// Stand-in for the Pangle SDK: initialisation, which completes on the main looper; a blank app
// id fails with code 4000.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TTAdSdk {
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(config.appId)) {
                callback.fail(4000, "Invalid app id");
            } else {
                callback.success();
            }
        });
    }

    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }
}
