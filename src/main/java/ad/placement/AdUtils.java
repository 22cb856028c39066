package ad.placement;

import android.text.TextUtils;

/**
 * Helpers on ads.
 */
public final class AdUtils {

    /** True only for a Facebook native ad that has social text. */
    public static boolean hasSocialText(BaseAd ad) {
        return ad instanceof FbNativeAd && !TextUtils.isEmpty(((FbNativeAd) ad).getSocialText());
    }
}
