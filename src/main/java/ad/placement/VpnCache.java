package ad.placement;

import com.ultra.bean.VpnServerBean;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The server list in use, filled by VpnListTask and VpnDomainTask.
 */
public class VpnCache {

    private List<VpnServerBean> servers = Collections.emptyList();

    public List<VpnServerBean> getAllVpnServerList() {
        return servers;
    }

    public void setAllVpnServerList(List<VpnServerBean> servers) {
        this.servers = servers;
    }

    /** Reads a server-list JSON (an array of servers); an empty list is an error. */
    public static List<VpnServerBean> parse(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<VpnServerBean> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new VpnServerBean(array.getJSONObject(i)));
        }
        if (list.isEmpty()) {
            throw new JSONException("no servers");
        }
        return Collections.unmodifiableList(list);
    }
}
