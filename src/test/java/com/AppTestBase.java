package com;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ad.placement.AdScene;
import ad.placement.Prefs;
import cloud.CloudStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: the cloud stand-in with the two endpoint settings pointed at it, the process
 * lifecycle, and a fresh bus, store and ad scenes for each test (statics outlive a test in the same
 * sandbox).
 */
public abstract class AppTestBase {

    protected static CloudStandIn cloud;
    protected UltraApp app;

    @BeforeClass
    public static void startCloud() throws Exception {
        if (cloud == null) {
            cloud = new CloudStandIn().start();
        }
        System.setProperty("ultra.cloud.url", cloud.url("ad_config.json"));
        System.setProperty("ultra.vpn.url", cloud.url("servers.json"));
    }

    @Before
    public void setUpApp() {
        app = (UltraApp) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "ultra.vpn.ss.fre.lifecycle-process");
    }

    @After
    public void resetStatics() throws Exception {
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(app.getAppOpenManager());
        clear(null, EventBus.class, "defaultInstance");
        clear(null, Prefs.class, "instance");
        for (AdScene scene : AdScene.values()) {
            clear(scene, AdScene.class, "scene");
        }
    }

    private static void clear(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, null);
    }

    /** Runs the main looper for the given seconds, letting background fetches finish. */
    public static void run(int seconds) {
        for (int i = 0; i < seconds * 4; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
            shadowOf(Looper.getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS);
        }
    }

    /** Starts the activity of an intent the app sent, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the manifest's launcher activity and follows the activities it starts until MainActivity. */
    public MainActivity launchToMain() throws Exception {
        Activity current = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (int i = 0; i < 40 && !(current instanceof MainActivity); i++) {
            run(1);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = launch(next);
            }
        }
        run(2);
        return (MainActivity) current;
    }

    /** The texts of the visible text views under a view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
