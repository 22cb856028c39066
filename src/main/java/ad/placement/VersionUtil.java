/*
 * Reads the installed package's versionName through the PackageManager of the app singleton.
 */
package ad.placement;

import android.content.pm.PackageManager;

import dalnerex.base.app.AppBase;

/**
 * The app's version.
 */
public class VersionUtil {

    /** The package's versionName, "" when unknown. */
    public static String getVersionName() {
        AppBase app = AppBase.getInstance();
        try {
            // Flag 0 requests only the basic package info.
            String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
