/*
 * Holds a screen open while the app-open ad is shown or loaded, then closes it. initView attaches
 * a ready ad or starts a load, and finishes at once if the load cannot start. onAdMessage closes
 * the screen when the ad closes or, on load, closes it and shows the ad, while the delayed message
 * ends the wait.
 */
package com;

import com.ultra.base.BaseVpnActivity;

import ad.placement.AdScene;
import ad.placement.AppMessage;
import ad.placement.CorTaskSign;
import ad.placement.OpenAdScene;

import kotlin.jvm.internal.Intrinsics;

import ultra.vpn.ss.fre.R;

public final class OpenActivity extends BaseVpnActivity {
    @Override
    public void initData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_open;
    }

    @Override
    public void initView() {
        // Sets the inherited ad-showing flag before any ad work begins.
        this.adShowing = true;
        AdScene open = AdScene.OPEN;
        if (open.isReady()) {
            ((OpenAdScene) open.getScene()).attach(this);
        } else if (!open.load(false)) {
            finish();
            return;
        }
        // Give up waiting for the open ad after six seconds.
        delayMsg(6000L, R.id.msg_ad_open_wait_delay);
    }

    @Override
    public void onAdMessage(int cmd, String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        if (cmd != R.id.msg_ad_open_closed) {
            if (cmd == R.id.msg_ad_open_loaded) {
                finish();
                ((OpenAdScene) AdScene.OPEN.getScene()).show();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onDelayMsg(int cmd) {
        // The six-second wait posted in initView ends here, whatever the state of the ad.
        if (cmd == R.id.msg_ad_open_wait_delay) {
            finish();
        }
    }

    @Override
    public void onCorTask(CorTaskSign corTaskSign) {
        Intrinsics.checkNotNullParameter(corTaskSign, "corTaskSign");
    }

    @Override
    public void onMessageEvent(AppMessage messageEvent) {
        Intrinsics.checkNotNullParameter(messageEvent, "messageEvent");
    }
}
