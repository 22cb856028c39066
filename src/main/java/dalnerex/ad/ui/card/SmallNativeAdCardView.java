/*
 * A native ad card that binds exactly as its parent does but inflates small_mp_card_layout instead
 * of the common layout.
 */
package dalnerex.ad.ui.card;

import android.content.Context;

import ultra.vpn.ss.fre.R;

/**
 * The small card for MoPub native ads.
 */
public class SmallNativeAdCardView extends CommonNativeAdCardView {

    public SmallNativeAdCardView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.small_mp_card_layout;
    }
}
