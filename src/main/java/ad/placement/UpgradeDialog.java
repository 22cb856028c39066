/*
 * Shows an AlertDialog offering the subscription, unless the activity is finishing or destroyed.
 * StartupDialog overrides show to skip it for subscribers.
 */
package ad.placement;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.MainActivity;
import com.UpgradeActivity;

/**
 * Offers the subscription; "Upgrade" opens UpgradeActivity, where the plans are bought.
 */
public class UpgradeDialog {

    protected final MainActivity activity;

    public UpgradeDialog(MainActivity activity) {
        this.activity = activity;
    }

    public void show() {
        // This early return keeps a dialog from being attached to an activity whose window is
        // going away.
        if (activity.isPageClosed()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Go VIP")
                .setMessage("All servers, no ads and no time limit.")
                .setPositiveButton("Upgrade", (d, which) ->
                        activity.startActivity(new Intent(activity, UpgradeActivity.class)))
                .setNegativeButton("Later", null)
                .show();
    }
}
