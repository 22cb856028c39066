package ad.placement;

import androidx.appcompat.app.AlertDialog;

import com.MainActivity;
import com.UltraApp;

/**
 * Asks before a disconnect. Confirming hands on to MainActivity.disconnectIfConnected; when that
 * shows the DISCONNECTED ad, the page's fallback (stop and the result page) is armed in case the
 * ad's close never arrives. Cancelling leaves the VPN connected.
 */
public class DisconnectDialog {

    /** Longer than an interstitial stays up. */
    public static final long FALLBACK_DELAY_MS = 30_000L;

    private final MainActivity activity;

    public DisconnectDialog(MainActivity activity) {
        this.activity = activity;
    }

    public void show() {
        if (activity.isPageClosed()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("Disconnect from the VPN?")
                .setPositiveButton("Disconnect", (d, which) -> confirm())
                .setNegativeButton("Cancel", null)
                .show();
    }

    public void confirm() {
        boolean withAd = UltraApp.getInstance().isVpnConnected() && AdScene.DISCONNECTED.isReady();
        activity.disconnectIfConnected();
        if (withAd) {
            activity.sendMessageDelayed(FALLBACK_DELAY_MS, R.id.action_delay_for_disconnected);
        }
    }
}
