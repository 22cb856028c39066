/*
 * Receives the Pangle SDK's initialization result. Success and failure both end here, and failure
 * only checks that the message is non-null.
 */
package dalnerex.ads;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import kotlin.jvm.internal.Intrinsics;

public final class PangleInitCallback implements TTAdSdk.InitCallback {

    @Override
    public void fail(int errorCode, String errorMessage) {
        Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
    }

    @Override
    public void success() {
    }
}
