package ad.placement;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import com.MainActivity;
import com.UltraApp;
import com.ultra.bean.VpnServerBean;

import java.util.concurrent.TimeUnit;

import dalnerex.base.app.AppBase;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import tunnel.Tunnel;

/**
 * The VPN connection: states 1 connecting, 2 connected, 3 stopping, 4 resting. Every change posts
 * msg_app_vpn_state_update (AuthMessage, Integer state). startVpn starts UltraVpnService, whose
 * tunnel reports up (2) or down (4). While connected, UltraApp's traffic fields (the down/up
 * speeds and totals) are written each second from the tunnel's counters.
 */
public class VpnManager {

    private Context context;
    private int state = MainActivity.STATE_RESTING;
    private VpnServerBean currentVpnBean;
    private int connectId;
    /** The running service, set by it when it starts. */
    UltraVpnService service;
    private Tunnel tunnel;
    private Disposable sampler;
    private long lastRx;
    private long lastTx;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isServiceReady() {
        return context != null;
    }

    public int getState() {
        return state;
    }

    /** The system's VPN permission screen, or null when permission is granted. */
    public Intent getPrepareIntent() {
        return VpnService.prepare(context);
    }

    public VpnServerBean getCurrentVpnBean() {
        return currentVpnBean;
    }

    public void setCurrentVpnBean(VpnServerBean bean) {
        this.currentVpnBean = bean;
    }

    /** Counts the connection attempts of this run. */
    public int getConnectId() {
        return connectId;
    }

    public void startVpn() throws Exception {
        connectId++;
        setState(MainActivity.STATE_CONNECTING);
        context.startService(new Intent(context, UltraVpnService.class));
    }

    public void stopVpn() throws Exception {
        setState(MainActivity.STATE_STOPPING);
        if (service != null) {
            service.stopTunnel();
        } else {
            setState(MainActivity.STATE_RESTING);
        }
    }

    /** Called by UltraVpnService when its tunnel comes up or goes down. */
    void onTunnelState(Tunnel tunnel, boolean up) {
        if (sampler != null) {
            sampler.dispose();
        }
        UltraApp app = UltraApp.getInstance();
        app.setDownloadSpeed(0L);
        app.setUploadSpeed(0L);
        if (up) {
            this.tunnel = tunnel;
            lastRx = tunnel.getRxBytes();
            lastTx = tunnel.getTxBytes();
            sampler = Observable.interval(1, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(t -> sampleTraffic());
            setState(MainActivity.STATE_CONNECTED);
        } else {
            this.tunnel = null;
            service = null;
            setState(MainActivity.STATE_RESTING);
        }
    }

    private void sampleTraffic() {
        long rx = tunnel.getRxBytes();
        long tx = tunnel.getTxBytes();
        UltraApp app = UltraApp.getInstance();
        app.setDownloadSpeed(rx - lastRx);
        app.setUploadSpeed(tx - lastTx);
        app.setDownloadedBytes(app.getDownloadedBytes() + rx - lastRx);
        app.setUploadedBytes(app.getUploadedBytes() + tx - lastTx);
        lastRx = rx;
        lastTx = tx;
    }

    private void setState(int state) {
        this.state = state;
        AppBase.getInstance().postEvent(new AuthMessage(R.id.msg_app_vpn_state_update, state));
    }
}
