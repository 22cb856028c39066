package tunnel;

import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * Stand-in for the VPN tunnel engine behind the app's VpnService. It connects nothing and
 * forwards nothing, so its counters stay 0; start reports up and stop reports down, each on the
 * main looper.
 */
public class Tunnel {

    /** Told when the tunnel comes up or goes down. */
    public interface Listener {
        void onTunnelState(boolean up);
    }

    private final Listener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ParcelFileDescriptor tun;
    private boolean running;

    public Tunnel(Listener listener) {
        this.listener = listener;
    }

    /**
     * @param tun    the established interface (null where the host establishes none)
     * @param server the address a real engine would connect to
     */
    public void start(ParcelFileDescriptor tun, String server) {
        this.tun = tun;
        running = true;
        main.post(() -> listener.onTunnelState(true));
    }

    /** Closes the interface and reports down; a pending up report is dropped. */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        main.removeCallbacksAndMessages(null);
        try {
            if (tun != null) {
                tun.close();
            }
        } catch (IOException ignored) {
        }
        main.post(() -> listener.onTunnelState(false));
    }

    /** Bytes received through the tunnel. */
    public long getRxBytes() {
        return 0L;
    }

    /** Bytes sent through the tunnel. */
    public long getTxBytes() {
        return 0L;
    }
}
