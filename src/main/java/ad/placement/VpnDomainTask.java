package ad.placement;

import com.ultra.bean.VpnServerBean;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * "fetch_vpn": fetches the server list from the endpoint the system property ultra.vpn.url names,
 * else from the url given; on success stores it and puts it in VpnCache. A failed fetch keeps the
 * list in use and reports a status other than 0.
 */
public class VpnDomainTask extends VpnListTask {

    private final String url;

    public VpnDomainTask(CorTaskListener<Object> listener, String url) {
        super(listener, "fetch_vpn", "net");
        this.url = url;
    }

    @Override
    List<VpnServerBean> load() throws Exception {
        String json = new String(AdsConfigFetchTask.fetch(System.getProperty("ultra.vpn.url", url)), StandardCharsets.UTF_8);
        List<VpnServerBean> list = VpnCache.parse(json);
        Prefs.put(KEY_LIST, json);
        return list;
    }
}
