package ad.placement;

import android.content.Context;
import android.util.Log;

/**
 * Start-up of the third-party SDKs before the modules load. Only the ad SDKs (AdSdkInitializer)
 * and billing are used, so this only notes the start, once.
 */
public class SdkManager {

    private static final SdkManager INSTANCE = new SdkManager();
    private boolean initialized;

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, boolean debug) {
        if (!initialized) {
            initialized = true;
            Log.i("SdkManager", "init " + context.getPackageName() + (debug ? " debug" : ""));
        }
    }
}
