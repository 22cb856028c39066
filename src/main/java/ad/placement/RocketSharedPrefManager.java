package ad.placement;

import java.util.concurrent.TimeUnit;

import dalnerex.base.app.AppBase;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The app's state in Prefs: the free-time end (0 = none), the float-window, rated, IPv6 and
 * splash-ad flags.
 */
public class RocketSharedPrefManager {

    public long getExpireTime() {
        return (Long) Prefs.get("expire_time", 0L);
    }

    /**
     * A time above 0 arms the expiry: at that time msg_app_vpn_connect_expire is posted carrying
     * it, and UltraApp acts on it only while it is still the stored expiry.
     */
    public void setExpireTime(long time) {
        Prefs.put("expire_time", time);
        if (time > 0) {
            Observable.timer(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(t -> AppBase.getInstance().postEvent(new AuthMessage(R.id.msg_app_vpn_connect_expire, time)));
        }
    }

    public boolean getFloatWindowEnabled(boolean def) {
        return Prefs.getBoolean("float_window", def);
    }

    public void setFloatWindowEnabled(boolean enabled) {
        Prefs.put("float_window", enabled);
    }

    public void setRated(boolean rated) {
        Prefs.put("rated", rated);
    }

    public boolean isIpv6Enabled() {
        return Prefs.getBoolean("ipv6", false);
    }

    public void setIpv6Enabled(boolean enabled) {
        Prefs.put("ipv6", enabled);
    }

    public boolean isSplashAdEnabled() {
        return Prefs.getBoolean("splash_ad", true);
    }
}
