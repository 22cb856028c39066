package ad.placement;

import android.content.Context;
import android.util.Log;

/**
 * Analytics events. No analytics service is wired, so events are only logged.
 */
public class EventTracker {

    private static EventTracker instance;

    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void logEvent(String name) {
        Log.i("EventTracker", name);
    }
}
