/*
 * House native ad whose content comes from the config through its setters. load posts to the main
 * thread. It reports loaded when title is non-empty; otherwise it reports onAdLoadFailed with -1.
 * The getters return the stored fields directly, so any field never set comes back null.
 */
package ad.placement;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * House native ad whose content comes from the config; it is ready once it has a title.
 */
public class DirectNativeAd extends BaseNativeAd {
    public String title;
    public String description;
    public String packageName;
    public String targetApp;
    public String imageUrl;
    public String appUrl;
    public String callToAction;
    public String iconUrl;
    public boolean fallback;

    public DirectNativeAd(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public String getPlatform() {
        return "direct";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTargetApp(String targetApp) {
        this.targetApp = targetApp;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    @Override
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // With no listener the result is dropped, so a listener set after this task has run
            // gets no callback for that load.
            if (listener == null) {
                return;
            }
            // Only the title is checked, so an entry with no description, image or url still
            // counts as loaded.
            if (TextUtils.isEmpty(title)) {
                listener.onAdLoadFailed(this, -1, "No title");
            } else {
                listener.onAdLoaded(this);
            }
        });
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getBody() {
        return description;
    }

    @Override
    public String getCallToAction() {
        return callToAction;
    }
}
