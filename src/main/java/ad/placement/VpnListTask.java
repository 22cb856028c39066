package ad.placement;

import com.UltraApp;
import com.ultra.bean.VpnServerBean;

import java.nio.charset.StandardCharsets;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * "loadvpn": fills the app's VpnCache from the list the last fetch stored, else from the bundled
 * assets/servers.json. Works off the main thread and reports on it.
 */
public class VpnListTask {

    /** Prefs key of the list the last successful fetch stored. */
    static final String KEY_LIST = "vpn_list";

    private final CorTaskListener<Object> listener;
    private final String name;
    private final String source;

    public VpnListTask(CorTaskListener<Object> listener) {
        this(listener, "loadvpn", "local");
    }

    VpnListTask(CorTaskListener<Object> listener, String name, String source) {
        this.listener = listener;
        this.name = name;
        this.source = source;
    }

    public void execute(Object param) {
        listener.onTaskStart(new CorTaskSign(name, 0, source));
        Observable.fromCallable(this::load).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    UltraApp.getInstance().getVpnCache().setAllVpnServerList(list);
                    listener.onResult(list);
                    listener.onTaskComplete(new CorTaskSign(name, 0, source));
                }, e -> {
                    listener.onError(String.valueOf(e));
                    listener.onTaskComplete(new CorTaskSign(name, 1, source));
                });
    }

    /** Runs off the main thread. */
    List<VpnServerBean> load() throws Exception {
        String json = (String) Prefs.get(KEY_LIST, null);
        if (json == null) {
            json = new String(AdsConfigLoadTask.readAll(UltraApp.getInstance().getAssets().open("servers.json")), StandardCharsets.UTF_8);
        }
        return VpnCache.parse(json);
    }
}
