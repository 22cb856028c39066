/*
 * Tracks the foreground activity and turns process-wide start and stop into messages posted to the
 * app. The constructor registers one instance both as a process lifecycle observer and as an
 * activity callback receiver. Per-activity starts and resumes set currentActivity, while the
 * process-level ON_STOP clears it. started stays false until the first process ON_START has posted
 * its message, and that flag picks between the first-start and later-start message ids.
 */
package com;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import dalnerex.base.app.AppBase;

import ad.placement.AuthMessage;

import ultra.vpn.ss.fre.R;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    public final AppBase app;
    public Activity currentActivity;
    /**
     * Counts process ON_START events; it is raised on each one and never lowered in this class.
     */
    public int startedCount = 0;
    public boolean started;

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    public AppOpenManager(AppBase app) {
        this.app = app;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        app.registerActivityLifecycleCallbacks(this);
        this.started = false;
    }

    public Activity getCurrentActivity() {
        return this.currentActivity;
    }

    public boolean hasCurrentActivity() {
        return this.currentActivity != null;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Both resume and start record the activity, so whichever activity came forward most
        // recently is the current one.
        this.currentActivity = activity;
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        this.currentActivity = activity;
    }

    // The first start of the process posts a different message than later returns to the foreground.
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        this.startedCount++;
        if (this.started) {
            AppBase app = this.app;
            if (app != null) {
                app.postEvent(new AuthMessage(R.id.msg_base_app_on_start, null));
            }
        } else {
            AppBase app2 = this.app;
            if (app2 != null) {
                app2.postEvent(new AuthMessage(R.id.msg_base_app_on_start_first, null));
            }
        }
        // Set only after the post, so the very first ON_START still sees false and sends the
        // first-start id.
        this.started = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // The process ON_STOP arrives once no activity is started, so no activity counts as
        // current until the next start.
        this.currentActivity = null;
        AppBase app = this.app;
        if (app != null) {
            app.postCode(R.id.msg_base_app_on_stop);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
    }
}
