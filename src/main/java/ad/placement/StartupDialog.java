package ad.placement;

import com.MainActivity;
import com.UltraApp;

/**
 * The upgrade offer shown once when the main page opens; a subscriber is not asked.
 */
public class StartupDialog extends UpgradeDialog {

    public StartupDialog(MainActivity activity) {
        super(activity);
    }

    @Override
    public void show() {
        if (!UltraApp.getInstance().isSubscribed()) {
            super.show();
        }
    }
}
