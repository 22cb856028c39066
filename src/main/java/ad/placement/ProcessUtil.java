package ad.placement;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import dalnerex.base.app.AppBase;

/**
 * Process checks.
 */
public class ProcessUtil {

    /** Whether this process is the app's main one (named after the package). */
    public static boolean isMainProcess() {
        AppBase app = AppBase.getInstance();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return app.getPackageName().equals(info.processName);
            }
        }
        return false;
    }
}
