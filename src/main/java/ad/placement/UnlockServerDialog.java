package ad.placement;

import androidx.appcompat.app.AlertDialog;

import com.MainActivity;
import com.UltraApp;
import com.ultra.bean.VpnServerBean;

/**
 * Offers the UNLOCK_SERVER reward ad for a VIP server. The ad's reward and close reach
 * MainActivity as ad messages; every dismiss of this dialog posts msg_unlock_dialog_dismiss.
 */
public class UnlockServerDialog {

    private final MainActivity activity;
    private final VpnServerBean server;

    public UnlockServerDialog(MainActivity activity, VpnServerBean server) {
        this.activity = activity;
        this.server = server;
    }

    public void show() {
        if (activity.isPageClosed()) {
            return;
        }
        AdScene.UNLOCK_SERVER.getScene().setAutoShow(false);
        AdScene.UNLOCK_SERVER.load(false);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setIcon(CountryFlags.getFlagRes(server.getCountry()))
                .setTitle(server.getName())
                .setMessage("This is a VIP server. Watch a video to unlock it.")
                .setPositiveButton("Watch", (d, which) -> watch())
                .setNegativeButton("Cancel", null)
                .create();
        dialog.setOnDismissListener(d -> UltraApp.getInstance().postCode(R.id.msg_unlock_dialog_dismiss));
        dialog.show();
    }

    /** Shows the reward ad, or lets it show itself as soon as it loads. */
    public void watch() {
        if (AdScene.UNLOCK_SERVER.isReady()) {
            AdScene.UNLOCK_SERVER.show();
        } else {
            AdScene.UNLOCK_SERVER.getScene().setAutoShow(true);
            AdScene.UNLOCK_SERVER.load(false);
        }
    }
}
