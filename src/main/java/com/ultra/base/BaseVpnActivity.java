package com.ultra.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.UltraApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ad.placement.AppMessage;
import ad.placement.CorTaskSign;
import ad.placement.NavigationMessage;

import ultra.vpn.ss.fre.R;

/**
 * Base of the app's screens: sets the layout, then initView and initData; takes bus messages
 * while the screen exists (ad messages to onAdMessage, the rest to onMessageEvent) and runs its
 * own delayed messages on the main thread (handleMessage).
 */
public abstract class BaseVpnActivity extends AppCompatActivity {

    /** Request code of the overlay permission screen (requestPermission(0)). */
    private static final int REQ_OVERLAY_PERMISSION = 4001;

    protected UltraApp app;
    protected boolean isSpecialPage;
    protected boolean adShowing;
    private boolean pageReady;
    private final Handler handler = new Handler(Looper.getMainLooper(), m -> {
        handleMessage(m.what);
        return true;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (UltraApp) getApplication();
        setContentView(getLayoutId());
        if (isRegisterEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        initData();
        // Runs once the decor view is attached, i.e. when the window is up.
        getWindow().getDecorView().post(() -> {
            if (!pageReady && !isPageClosed()) {
                pageReady = true;
                onPageReady();
            }
        });
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /** The one bus subscriber: ad messages carry the scene name ("" when none). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusMessage(AppMessage message) {
        if (message instanceof NavigationMessage) {
            Object scene = message.getData();
            onAdMessage(message.getId(), scene == null ? "" : scene.toString());
        } else {
            onMessageEvent(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_OVERLAY_PERMISSION) {
            onPermissionResult(0);
        }
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public void initData() {
    }

    public abstract void onMessageEvent(AppMessage messageEvent);

    public void onAdMessage(int id, String sceneName) {
        onAdEvent(id, sceneName);
    }

    public void onAdEvent(int id, String sceneName) {
    }

    public void handleMessage(int id) {
        onDelayMsg(id);
    }

    public void onDelayMsg(int id) {
    }

    public void sendMessageDelayed(long delayMs, int id) {
        handler.sendEmptyMessageDelayed(id, delayMs);
    }

    public void delayMsg(long delayMs, int id) {
        sendMessageDelayed(delayMs, id);
    }

    public void removeMessage(int id) {
        handler.removeMessages(id);
    }

    public String getStringById(int resId) {
        return getString(resId);
    }

    public String getStr(int resId) {
        return getStringById(resId);
    }

    public void onTaskComplete(CorTaskSign sign) {
        onCorTask(sign);
    }

    public void onCorTask(CorTaskSign sign) {
        onCorTaskSign(sign);
    }

    public void onCorTaskSign(CorTaskSign sign) {
    }

    public void onTaskError(int code, String msg) {
    }

    public boolean isPageClosed() {
        return isFinishing() || isDestroyed();
    }

    /** Called once, when the window is up. */
    public void onPageReady() {
    }

    public void onSecondaryMessage(int id) {
    }

    public boolean isRegisterEventBus() {
        return true;
    }

    /** id 0: the overlay permission screen; onPermissionResult(0) follows its return. */
    public void requestPermission(int id) {
        if (id == 0) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), REQ_OVERLAY_PERMISSION);
        }
    }

    /** id 0: the app shows the float window if the permission is granted and the flag is on. */
    public void onPermissionResult(int id) {
        if (id == 0) {
            app.postCode(R.id.msg_app_overlay_permission_delay);
        }
    }

    public void setToolbarVisible(boolean visible) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            if (visible) {
                bar.show();
            } else {
                bar.hide();
            }
        }
    }
}
