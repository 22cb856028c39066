package dalnerex.ad.ui.card;

import android.content.Context;

/**
 * The card for Facebook native ads; its layout holds tv_fb_social_text.
 */
public class FbNativeAdCardView extends CommonNativeAdCardView {

    public FbNativeAdCardView(Context context) {
        super(context);
    }
}
