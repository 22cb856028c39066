package ad.placement;

import android.app.Activity;

import dalnerex.ads.AdType;
import ultra.vpn.ss.fre.R;

/**
 * The app-open ad shown over OpenActivity: msg_ad_open_loaded when it loads, msg_ad_open_closed
 * when it closes.
 */
public class OpenAdScene extends ScenePlacement {

    public OpenAdScene(dalnerex.base.app.AppBase app, int id, String sceneName) {
        super(app, id, sceneName);
    }

    /** Shows an ad that is already loaded over the given (current) activity. */
    public void attach(Activity activity) {
        show();
    }

    @Override
    public void onAdReady(AdType adType) {
        post(R.id.msg_ad_open_loaded);
    }

    @Override
    public void onAdClosed(AdType adType) {
        reset();
        post(R.id.msg_ad_open_closed);
    }
}
