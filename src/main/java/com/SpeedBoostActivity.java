/*
 * Runs a timed boost or speed test screen, chosen by the ACTION extra, with a looping animation
 * while it runs and a result panel at the end. Each start loads an interstitial ad scene and posts
 * msg_delay_for_boost. The result shows on whichever comes first: the timer, an interstitial
 * closing, or all interstitials failing. The show flag lets showResult act once per run and keeps
 * a late-loading interstitial from appearing after the result. The result buttons start a
 * three-second rerun of either mode, but the boost button instead returns to the caller when the
 * VPN is not connected.
 */
package com;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.ultra.base.BaseVpnActivity;

import java.util.Objects;
import java.util.Random;

import ad.placement.AdScene;
import ad.placement.CorTaskSign;
import ad.placement.AppMessage;

import ultra.vpn.ss.fre.R;

public final class SpeedBoostActivity extends BaseVpnActivity {

    public int mode=0;//0 boost up; 1 speed test
    /**
     * True once the result panel is up for the current run; every start resets it to false after
     * posting its timer.
     */
    public boolean show;

    @Override
    public void initView() {
        Bundle bundle = getIntent().getExtras();
        // requireNonNull throws if the activity was started with no extras; with extras but no
        // ACTION key the mode falls back to boost, and any value other than 0 or 1 starts no run.
        mode = Objects.requireNonNull(bundle).getInt("ACTION", 0);

        switch (mode) {
            case 0:
                startBoost();
                break;
            case 1:
                startSpeedTest();
                break;
        }

        ((AppCompatImageView) findViewById(R.id.iv_bacK)).setOnClickListener(v -> {
            finish();
        });

        ((MaterialButton) findViewById(R.id.tv_test_speed)).setOnClickListener(v -> {
            mode = 1;
            showSpeedTesting();
            // Reruns from the result screen load no new ad scene and wait only three seconds, so
            // the timer normally ends them.
            sendMessageDelayed(3_000L, R.id.msg_delay_for_boost);
            show = false;

        });
        ((MaterialButton) findViewById(R.id.tv_boost_up)).setOnClickListener(v -> {
            if(app.getVpnManager().getState()!=MainActivity.STATE_CONNECTED){
                // Boosting needs a connection, so the activity closes with RESULT_CANCELED and
                // hands back its own intent carrying auto_con set to true.
                getIntent().putExtra("auto_con",true);
                setResult(RESULT_CANCELED,getIntent());
                finish();
            }else{
                mode = 0;
                showBoostProgress();
                sendMessageDelayed(3_000L, R.id.msg_delay_for_boost);
                show = false;
            }
        });

        // A ready native ad is added at once; otherwise it is loaded and added later when
        // onAdEvent sees msg_ad_common_scene_loaded for BOOST_NATIVE.
        if (app.getVpnManager().getState()==MainActivity.STATE_CONNECTED) {
            if (AdScene.BOOST_NATIVE.isReady())
                showNativeAd();
            else
                AdScene.BOOST_NATIVE.load(false);
        }
    }

    public final void showNativeAd() {
        View adView = AdScene.BOOST_NATIVE.getScene().createView();
        ((FrameLayout) findViewById(R.id.layout_ad_container)).addView(adView);
    }

    public final void showBoostProgress(){
        ((FrameLayout)findViewById(R.id.layout_boost)).setVisibility(View.VISIBLE);
        ((FrameLayout)findViewById(R.id.layout_speed_test)).setVisibility(View.GONE);
        ((LottieAnimationView)findViewById(R.id.lav_boost)).setRepeatCount(ValueAnimator.INFINITE);
        ((LottieAnimationView)findViewById(R.id.lav_boost)).playAnimation();
    }

    public final void startBoost() {
        mode = 0;
        showBoostProgress();
        AdScene.BOOST.load(false);
        // Twelve seconds is the longest the run waits for the BOOST interstitial before the result
        // shows anyway.
        sendMessageDelayed(12_000L, R.id.msg_delay_for_boost);
        show = false;
    }

    public final long randomPingMs(){
        // nextInt(120) gives 0 to 119 and % 41 folds that to 0 to 40, so the value is 50 to 90; a
        // draw of 100 gives 100 % 41 = 18, so 68 ms.
        return 50 + (new Random()).nextInt(120)%41;
    }

    public final void showResult() {
        // The timer and the ad callbacks can both arrive for one run; whichever comes second
        // returns here without effect.
        if (show) {
            return;
        }
        show = true;
        ((FrameLayout)findViewById(R.id.layout_boost)).setVisibility(View.GONE);
        ((FrameLayout)findViewById(R.id.layout_speed_test)).setVisibility(View.GONE);
        switch (mode){
            case 0:
                ((LinearLayout)findViewById(R.id.layout_result_boost)).setVisibility(View.VISIBLE);
                ((LinearLayout)findViewById(R.id.layout_result_speed)).setVisibility(View.GONE);
                ((LottieAnimationView)findViewById(R.id.lav_success_boost)).playAnimation();
                break;
            case 1:
                ((LinearLayout)findViewById(R.id.layout_result_speed)).setVisibility(View.VISIBLE);
                ((LinearLayout)findViewById(R.id.layout_result_boost)).setVisibility(View.GONE);
                ((LottieAnimationView)findViewById(R.id.lav_success_speed)).playAnimation();
                break;
        }
    }

    public final void showSpeedTesting(){
        ((FrameLayout)findViewById(R.id.layout_boost)).setVisibility(View.GONE);
        ((FrameLayout)findViewById(R.id.layout_speed_test)).setVisibility(View.VISIBLE);
        long ms = randomPingMs();
        if(app.getVpnManager().getState()==MainActivity.STATE_CONNECTED) {
            ((AppCompatTextView)findViewById(R.id.tv_ping)).setTextColor(getResources().getColor(R.color.app_color_primary));
        }else{
            ((AppCompatTextView)findViewById(R.id.tv_ping)).setTextColor(getResources().getColor(R.color.tt_skip_red));
            // When not connected the figure is shown in red and raised by 50, so it falls in 100
            // to 140 ms.
            ms = ms + 50;
        }
        ((AppCompatTextView)findViewById(R.id.tv_ping)).setText(ms+"ms");
        ((LottieAnimationView)findViewById(R.id.lav_speed_test)).setRepeatCount(ValueAnimator.INFINITE);
        ((LottieAnimationView)findViewById(R.id.lav_speed_test)).playAnimation();
    }

    public final void startSpeedTest() {
        mode = 1;
        showSpeedTesting();
        // The scene loaded depends on the connection state; OFF_TEST is not among the scenes
        // onAdEvent accepts, so a disconnected test ends by the twelve-second timer.
        if(app.getVpnManager().getState()!=MainActivity.STATE_CONNECTED){
            AdScene.OFF_TEST.load(false);
        }else {
            AdScene.ON_TEST.load(false);
        }
        sendMessageDelayed(12_000L, R.id.msg_delay_for_boost);
        show = false;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onMessageEvent(AppMessage messageEvent) {

    }

    @Override
    public void onCorTaskSign(CorTaskSign corTaskSign) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_speed_boost;
    }

    @Override
    public void onAdEvent(int id, String s) {
        // Events whose scene name matches none of these four scenes are ignored.
        if (!(Objects.equals(AdScene.BOOST.getSceneName(), s) || Objects.equals(AdScene.ON_TEST.getSceneName(), s) || Objects.equals(AdScene.FAKE_PING.getSceneName(), s) || Objects.equals(AdScene.BOOST_NATIVE.getSceneName(), s))) {
            return;
        }
        switch (id) {
            case R.id.msg_ad_common_scene_loaded:
                if (Objects.equals(AdScene.BOOST_NATIVE.getSceneName(), s)) showNativeAd();
                break;
            case R.id.msg_ad_handler_loaded:
                // A loaded interstitial is shown while the run is in progress; its close brings up
                // the result.
                if (!show) {
                    // Once show is true the result is already up, so a load arriving that late is
                    // not shown.
                    if (Objects.equals(s, AdScene.BOOST.getSceneName())) {
                        AdScene.BOOST.show();
                    } else if (Objects.equals(s, AdScene.ON_TEST.getSceneName())) {
                        AdScene.ON_TEST.show();
                    } else if (Objects.equals(s, AdScene.FAKE_PING.getSceneName())) {
                        AdScene.FAKE_PING.show();
                    }
                }
                break;
            case R.id.msg_ad_interstitial_all_failed:
                showResult();
                break;
            case R.id.msg_ad_interstitial_closed:
                showResult();
                break;
        }
    }

    @Override
    public void handleMessage(int id) {
        // The delayed message is the fallback path to the result when no interstitial closes or
        // fails in time.
        if (id == R.id.msg_delay_for_boost) {
            showResult();
        }
    }
}
