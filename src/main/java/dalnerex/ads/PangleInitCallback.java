package dalnerex.ads;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import kotlin.jvm.internal.Intrinsics;

/**
 * Neither outcome changes initializer state, and ready does not wait for Pangle.
 */
public final class PangleInitCallback implements TTAdSdk.InitCallback {

    @Override
    public void fail(int i, String str) {
        Intrinsics.checkNotNullParameter(str, "errorMessage");
        StringBuilder sb = new StringBuilder();
        sb.append("errorCode -> ");
        sb.append(i);
        sb.append(" , errorMessage -> ");
        sb.append(str);
    }

    @Override
    public void success() {
    }
}
