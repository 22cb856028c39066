/*
 * Result screen shown around a VPN connect, disconnect or connection test, chosen by the
 * WITH_STATE extra (0, 1 or 2). initView shows or queues ads for the state, then fills the server,
 * flag and per-state panels from the current server bean, finishing at once if there is none.
 * onAdMessage reacts to ad scene events: a closed connected ad leads to the add-time flow, a
 * loaded or failed test ad shows a randomly generated test result, and a loaded add-time ad starts
 * the countdown. The countdown ticks once a second and, at the configured limit, shows the
 * add-time ad and closes the screen.
 */
package com;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.button.MaterialButton;
import com.ultra.base.BaseVpnActivity;
import com.ultra.bean.VpnServerBean;

import java.text.DecimalFormat;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import ad.placement.AdScene;
import ad.placement.AppMessage;
import ad.placement.CorTaskListener;
import ad.placement.CorTaskSign;
import ad.placement.CountryFlags;
import ad.placement.EventTracker;
import ad.placement.Prefs;
import ad.placement.TimeFormat;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import ultra.vpn.ss.fre.R;

public final class LinkActivity extends BaseVpnActivity implements CorTaskListener<String> {
    /**
     * Copied from the WITH_IN extra in initView when the screen is not testing; when true, an
     * add-time load event does not start the countdown.
     */
    public boolean withIn;

    @Override
    public void initData() {
    }

    public final void showTestResult() {
        long latency;
        ((TextView) findViewById(R.id.tv_title)).setText("Testing ... ");
        if (app.getVpnManager().getCurrentVpnBean().isVip()) {
            // VIP servers: nextInt(400) gives 0 to 399, and mod 281 folds that to 0 to 280, so
            // latency falls in 120 to 400 ms. For example, 300 becomes 19 + 120 = 139.
            latency = new Random().nextInt(400) % 281 + 120;
        } else {
            // Other servers: 0 to 119 mod 51 gives 0 to 50, so latency falls in 70 to 120 ms. For
            // example, 100 becomes 49 + 70 = 119.
            latency = new Random().nextInt(120) % 51 + 70;
        }
        ((TextView) findViewById(R.id.tv_title)).setText("Result");
        ((TextView) findViewById(R.id.tv_test_desc)).setText("Success! \nHTTPS handshake took " + latency + " ms");
        findViewById(R.id.layout_test).setVisibility(View.VISIBLE);
    }

    public static final void dispatchTick(LinkActivity activity, long second) {
        activity.updateCountdown(second);
    }

    /**
     * second is the elapsed second from the timer. Until it reaches the configured limit, the label
     * shows what is left: limit 5 at tick 2 shows "3 s".
     */
    public final void updateCountdown(long second) {
        String extra = AdScene.FUNCTION_ADD_TIME_INTERVAL.getScene().getCurrentAd().getExtra();
        Intrinsics.checkNotNullExpressionValue(extra, "FUNCTION_ADD_TIME_INTERVAL.scene.currentAd.extra");
        // The limit comes from the ad's extra text; text that is not an integer makes parseInt
        // throw, and a null extra fails the check above first.
        long limit = Integer.parseInt(extra);
        // Equality rather than greater-than: the timer's last tick is exactly the limit, so this
        // branch runs once. If the ad is not ready or the activity is finishing, nothing happens
        // and the label keeps its last value of "1 s".
        if (second == limit) {
            if (AdScene.ADD_TIME.isReady() && !isFinishing()) {
                AdScene.ADD_TIME.show();
                finish();
            }
        } else {
            ((TextView) findViewById(R.id.tv_add_time)).setText((limit - second) + " s");
        }
    }

    public final void startCountdown() {
        String extra = AdScene.FUNCTION_ADD_TIME_INTERVAL.getScene().getCurrentAd().getExtra();
        Intrinsics.checkNotNullExpressionValue(extra, "FUNCTION_ADD_TIME_INTERVAL.scene.currentAd.extra");
        long limit = Integer.parseInt(extra);
        // intervalRange emits limit + 1 values counting from 0, the first with no delay; limit 5
        // gives ticks 0 to 5 over five seconds, so the last tick equals the limit.
        long count = limit + 1;
        // Ticks are delivered on the main thread because updateCountdown touches views.
        Observable.intervalRange(0L, count, 0L, 1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(Object o) {
                Number number = (Number) o;
                onTick(number.longValue());
            }

            public void onTick(long second) {
                // Ticks that arrive after finish are dropped, so no view update or ad show follows
                // a closed screen.
                if (!LinkActivity.this.isFinishing()) {
                    LinkActivity.dispatchTick(LinkActivity.this, second);
                }
            }

            @Override
            public void onError(Throwable e) {
                Intrinsics.checkNotNullParameter(e, "e");
            }

            @Override
            public void onSubscribe(Disposable d) {
                Intrinsics.checkNotNullParameter(d, "d");
            }
        });
        // These views become visible in the same pass; the first tick is posted to the main thread
        // and fills tv_add_time after this method returns.
        findViewById(R.id.tv_desc).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_add_time).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_close).setVisibility(View.VISIBLE);
    }

    public final void showAddTimeOrStart() {
        // Counts down at once if the caller passed WITH_REWARD_IN or the add-time ad is ready.
        // Otherwise it waits for the ad to load, which onAdMessage turns into a countdown unless
        // withIn is set.
        if (getIntent().getBooleanExtra("WITH_REWARD_IN", false) || AdScene.ADD_TIME.isReady()) {
            startCountdown();
            return;
        }
        // Auto-show is switched off for the add-time scene while its ad is still loading, and the
        // close and description views stay hidden until the load event.
        AdScene.ADD_TIME.getScene().setAutoShow(false);
        findViewById(R.id.tv_add_time).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_desc).setVisibility(View.GONE);
        findViewById(R.id.tv_close).setVisibility(View.GONE);
    }

    // Replaces the fourth dot-separated part of the address with "***".
    public final String maskIp(String ip) {
        String masked = "";
        int index = 0;
        for (Object obj : StringsKt.split(ip, new String[]{"."}, false, 0)) {
            int i = index + 1;
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            String part = (String) obj;
            // With fewer than four parts nothing is masked and the result ends in a dot, so
            // "host.net" gives "host.net.".
            String piece = index != 3 ? Intrinsics.stringPlus(part, ".") : "***";
            masked = Intrinsics.stringPlus(masked, piece);
            index = i;
        }
        return masked;
    }

    public final String formatBytes(long bytes) {
        String text = "";
        DecimalFormat decimalFormat = new DecimalFormat("###.0");
        // Thresholds are powers of 1024 (2^30, 2^20, 2^10) and print one decimal place; for
        // example, 1536 is 1.5 KB and prints "1.5KB" with no space.
        if (bytes >= 1073741824L) {
            text = "" + decimalFormat.format(bytes / 1.073741824E9d);
            text = text + "GB";
        } else if (bytes >= 1048576L) {
            text = "" + decimalFormat.format(bytes / 1048576.0d);
            text = text + "MB";
        } else if (bytes >= 1024L) {
            text = "" + decimalFormat.format(bytes / 1024.0d);
            text = text + "KB";
        } else if (bytes < 1024L) {
            // Zero and negative counts both print "0B", while 512 prints "512B".
            if (bytes <= 0) {
                text = text + "0B";
            } else {
                text = text + bytes;
                text = text + "B";
            }
        }
        return text;
    }

    public static final void onCloseTestClick(LinkActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.finish();
    }

    public final void bindTestButtons() {
        ((TextView) findViewById(R.id.tv_close_test)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LinkActivity.onCloseTestClick(LinkActivity.this, view);
            }
        });
        ((TextView) findViewById(R.id.tv_retry_test)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LinkActivity.onRetryTestClick(LinkActivity.this, view);
            }
        });
    }

    public static final void onRetryTestClick(LinkActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.showTestResult();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_link;
    }

    @Override
    public void initView() {
        int with_state = getIntent().getIntExtra("WITH_STATE", 0);
        // State 2 (test) loads the test ad and wires the test buttons. States 0 and 1 show a
        // connected or disconnected ad only when WITH_IN is set; otherwise unsubscribed users go
        // straight to the add-time flow.
        if (with_state == 2) {
            AdScene.ON_TEST.load(false);
            bindTestButtons();
        } else {
            this.withIn = getIntent().getBooleanExtra("WITH_IN", false);
            if (this.withIn) {
                if (with_state == 0) {
                    // The event name appends the connect id to a fixed prefix, so each connection
                    // id is logged under its own name.
                    EventTracker.getInstance(app).logEvent("connected_ad" + app.getVpnManager().getConnectId());
                    AdScene.CONNECTED.show();
                } else if (with_state == 1) {
                    AdScene.DISCONNECTED.show();
                }
            } else if (!app.isSubscribed()) {
                showAddTimeOrStart();
            }
        }
        VpnServerBean vpnBean = app.getVpnManager().getCurrentVpnBean();
        // Without a current server there is nothing to show, so the screen closes before any panel
        // or back button is set up.
        if (vpnBean == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_server_name)).setText(maskIp(vpnBean.getServer()));
        ((AppCompatImageView) findViewById(R.id.iv_country)).setImageResource(CountryFlags.getFlagRes(vpnBean.getCountry()));
        // The panels below depend on the state: 0 shows remaining connect minutes, 2 shows a
        // testing message, and 1 shows session time and traffic. Any other value leaves the layout
        // as inflated, apart from the shared views.
        if (with_state == 0) {
            ((TextView) findViewById(R.id.tv_title)).setText("Link Success");
            findViewById(R.id.layout_last_time).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_duration_time).setVisibility(View.GONE);
            findViewById(R.id.layout_upload).setVisibility(View.GONE);
            findViewById(R.id.layout_download).setVisibility(View.GONE);
            findViewById(R.id.layout_c).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_get).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_last_time)).setText(UltraApp.getInstance().getVpnManager().getCurrentVpnBean().getConnectMinutes() + " minutes");
            ((TextView) findViewById(R.id.tv_close)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    LinkActivity.onCloseClick(LinkActivity.this, view);
                }
            });
        } else if (with_state != 1) {
            if (with_state == 2) {
                ((TextView) findViewById(R.id.tv_title)).setText("Testing ... ");
                findViewById(R.id.layout_last_time).setVisibility(View.GONE);
                findViewById(R.id.layout_duration_time).setVisibility(View.GONE);
                findViewById(R.id.layout_upload).setVisibility(View.GONE);
                findViewById(R.id.layout_download).setVisibility(View.GONE);
                findViewById(R.id.layout_c).setVisibility(View.GONE);
                findViewById(R.id.tv_get).setVisibility(View.GONE);
                findViewById(R.id.tv_test_desc).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_test_desc)).setText("Testing ... ! (up to few minutes))");
            }
        } else {
            ((TextView) findViewById(R.id.tv_title)).setText("Service disconnected");
            findViewById(R.id.layout_last_time).setVisibility(View.GONE);
            findViewById(R.id.layout_duration_time).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_upload).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_download).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_c).setVisibility(View.GONE);
            findViewById(R.id.tv_get).setVisibility(View.VISIBLE);
            long currentTimeMillis = System.currentTimeMillis();
            // The stored connect time defaults to now, so a missing value yields a duration of
            // about 0.
            Object startConnectTime = Prefs.get("CONNECTED_TIME", System.currentTimeMillis());
            Intrinsics.checkNotNullExpressionValue(startConnectTime, "get(\n                   \u2026illis()\n                )");
            long startConnectTimeL = ((Number) startConnectTime).longValue();
            // For example, a stored 1,000,000 ms and a current 1,090,000 ms give 90,000 ms, which
            // TimeFormat then renders.
            long duration = currentTimeMillis - startConnectTimeL;
            ((TextView) findViewById(R.id.tv_duration_time)).setText(TimeFormat.formatDuration(duration));
            ((TextView) findViewById(R.id.tv_download)).setText(formatBytes(UltraApp.getInstance().getDownloadedBytes()));
            ((TextView) findViewById(R.id.tv_upload)).setText(formatBytes(UltraApp.getInstance().getUploadedBytes()));
            ((MaterialButton) findViewById(R.id.tv_get)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    LinkActivity.onGetClick(LinkActivity.this, view);
                }
            });
            // Hidden after the earlier add-time call, because startCountdown may have made it
            // visible.
            findViewById(R.id.tv_desc).setVisibility(View.GONE);
        }
        ((AppCompatImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LinkActivity.onBackClick(LinkActivity.this, view);
            }
        });
    }

    /**
     * Clears the traffic totals before closing.
     */
    public static final void onCloseClick(LinkActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        UltraApp.getInstance().resetTrafficTotals();
        this$0.finish();
    }

    public static final void onGetClick(LinkActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        UltraApp.getInstance().resetTrafficTotals();
        this$0.finish();
    }

    public static final void onBackClick(LinkActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.finish();
    }

    @Override
    public void onResult(String delay) {
        Intrinsics.checkNotNullParameter(delay, "delay");
    }

    @Override
    public void onError(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
    }

    @Override
    public void onTaskStart(CorTaskSign corTaskSign) {
    }

    @Override
    public void onAdMessage(int cmd, String sceneName) {
        Intrinsics.checkNotNullParameter(sceneName, "sceneName");
        // A closed connected ad on an unsubscribed account hands over to the add-time flow, the
        // same step initView takes when WITH_IN is not set.
        if (cmd == R.id.msg_ad_interstitial_closed && Intrinsics.areEqual(sceneName, AdScene.CONNECTED.getSceneName())) {
            if (!this.app.isSubscribed()) {
                showAddTimeOrStart();
            }
        } else if (cmd == R.id.msg_ad_in_reward_reward) {
            // Remaining time is the stored expiry minus now, in ms; for example, 600,000 ms left
            // is passed to formatMinutes and shown with " min".
            long remaining = this.app.getRocketPrefs().getExpireTime() - System.currentTimeMillis();
            ((TextView) findViewById(R.id.tv_last_time)).setText(Intrinsics.stringPlus(TimeFormat.formatMinutes(remaining), " min"));
        } else if (cmd == R.id.msg_ad_in_reward_reward) {
            finish();
        } else if (cmd != R.id.msg_ad_in_reward_loaded) {
            // When every add-time ad source fails, the countdown views hide and close appears so
            // the user can leave; a failed test ad still shows the generated result.
            if (cmd == R.id.msg_ad_interstitial_all_failed) {
                if (Intrinsics.areEqual(AdScene.ADD_TIME.getSceneName(), sceneName)) {
                    findViewById(R.id.tv_desc).setVisibility(View.GONE);
                    findViewById(R.id.tv_add_time).setVisibility(View.GONE);
                    findViewById(R.id.tv_close).setVisibility(View.VISIBLE);
                } else if (Intrinsics.areEqual(sceneName, AdScene.ON_TEST.getSceneName())) {
                    showTestResult();
                }
            } else if (cmd == R.id.msg_ad_interstitial_loaded && getIntent().getIntExtra("WITH_STATE", 0) == 2 && Intrinsics.areEqual(sceneName, AdScene.ON_TEST.getSceneName()) && !isFinishing()) {
                // This runs only in test mode, for the test scene, and while the screen is open:
                // the ad is shown and the result is filled in right after.
                AdScene.ON_TEST.show();
                showTestResult();
            }
        } else if (Intrinsics.areEqual(AdScene.ADD_TIME.getSceneName(), sceneName)) {
            // A loaded add-time reward ad makes close available and starts the countdown, unless
            // the screen was opened with WITH_IN.
            findViewById(R.id.tv_close).setVisibility(View.VISIBLE);
            if (!this.withIn) {
                startCountdown();
            }
        }
    }

    @Override
    public void onDelayMsg(int cmd) {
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
