package ad.placement;

import android.content.Intent;
import android.net.VpnService;

import com.MainActivity;
import com.UltraApp;
import com.ultra.bean.VpnServerBean;

import tunnel.Tunnel;

/**
 * The app's VpnService: on start (while VpnManager is connecting) it establishes the interface
 * and hands it to the tunnel engine; the engine's up and down go to VpnManager. Revoking the VPN
 * or destroying the service stops the tunnel.
 */
public class UltraVpnService extends VpnService implements Tunnel.Listener {

    private Tunnel tunnel;

    private VpnManager manager() {
        return UltraApp.getInstance().getVpnManager();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnManager manager = manager();
        if (tunnel != null || manager.getState() != MainActivity.STATE_CONNECTING) {
            if (tunnel == null) {
                stopSelf();
            }
            return START_NOT_STICKY;
        }
        manager.service = this;
        VpnServerBean server = manager.getCurrentVpnBean();
        tunnel = new Tunnel(this);
        tunnel.start(new Builder().setSession(getString(R.string.app_name)).establish(), server == null ? null : server.getServer());
        return START_NOT_STICKY;
    }

    /** Stops the tunnel; its down report ends the service. */
    public void stopTunnel() {
        if (tunnel != null) {
            tunnel.stop();
        } else {
            stopSelf();
        }
    }

    @Override
    public void onTunnelState(boolean up) {
        manager().onTunnelState(tunnel, up);
        if (!up) {
            tunnel = null;
            stopSelf();
        }
    }

    @Override
    public void onRevoke() {
        stopTunnel();
    }

    @Override
    public void onDestroy() {
        if (tunnel != null) {
            tunnel.stop();
        }
        super.onDestroy();
    }
}
