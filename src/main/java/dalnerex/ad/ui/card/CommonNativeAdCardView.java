package dalnerex.ad.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import ad.placement.AdSlot;
import ad.placement.BaseNativeAd;
import ad.placement.CardEventCallback;
import ultra.vpn.ss.fre.R;

/**
 * A card showing a native ad's title, body and call to action. The event listener hears when the
 * bound card is first shown (attached to a window).
 */
public class CommonNativeAdCardView extends FrameLayout {
    public CardEventCallback eventListener;
    public AdSlot slot;

    public CommonNativeAdCardView(Context context) {
        super(context);
    }

    public int getLayoutId() {
        return R.layout.native_ad_card_layout;
    }

    public void setEventListener(CardEventCallback listener) {
        this.eventListener = listener;
    }

    public void bind(AdSlot slot, BaseNativeAd ad) {
        this.slot = slot;
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        ((TextView) findViewById(R.id.tv_ad_title)).setText(ad.getTitle());
        ((TextView) findViewById(R.id.tv_ad_body)).setText(ad.getBody());
        ((TextView) findViewById(R.id.tv_ad_cta)).setText(ad.getCallToAction());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (eventListener != null && slot != null) {
            eventListener.onCardShown(slot);
        }
    }
}
