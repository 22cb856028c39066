/*
 * Keeps at most one overlay label in the top-end corner. show adds it using the application
 * context, and hide removes it. The view field records whether the label is attached.
 */
package ad.placement;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The float window: a small label with the app's name over other apps (needs the overlay
 * permission). show and hide may be called repeatedly.
 */
public class FloatWindowManager {

    private WindowManager windowManager;
    private TextView view;

    public void show(Context context) {
        // A second show while the label is attached is ignored, so repeated calls do not stack
        // windows.
        if (view != null) {
            return;
        }
        // The application context keeps the overlay from holding on to an activity.
        Context app = context.getApplicationContext();
        windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        view = new TextView(app);
        view.setText(app.getApplicationInfo().loadLabel(app.getPackageManager()));
        // From API 26 on, TYPE_PHONE is not allowed for app overlays, so TYPE_APPLICATION_OVERLAY
        // is used there. FLAG_NOT_FOCUSABLE leaves key input with whatever is underneath.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.END;
        windowManager.addView(view, lp);
    }

    public void hide() {
        if (view != null) {
            windowManager.removeView(view);
            view = null;
        }
    }
}
