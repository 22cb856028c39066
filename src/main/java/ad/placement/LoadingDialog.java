package ad.placement;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.MainActivity;

/**
 * The connecting/stopping spinner. It takes no touches or focus, so a dialog under it (the
 * unlock offer) stays usable; show and dismiss may be called any number of times.
 */
public class LoadingDialog extends Dialog {

    private final MainActivity activity;

    public LoadingDialog(MainActivity activity) {
        super(activity);
        this.activity = activity;
        setContentView(new ProgressBar(activity));
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void show() {
        if (!isShowing() && !activity.isPageClosed()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }
}
