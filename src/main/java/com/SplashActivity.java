/*
 * Plays a splash animation while trying to open a SPLASH interstitial, then starts MainActivity
 * with a WITH_AD flag and finishes. For non-subscribers with the splash ad enabled, the ad load
 * starts in initView and is tried again when the ad SDK reports it has finished initializing. An
 * interstitial load moves on with WITH_AD true and then shows the ad, while a failure or a close
 * moves on without it. An 18-second message is the fallback, subscribers also leave when the
 * animation ends, and back presses are swallowed so the wait cannot be skipped.
 */
package com;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Window;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.ultra.base.BaseVpnActivity;

import ad.placement.AdScene;
import ad.placement.CorTaskSign;
import ad.placement.AppMessage;
import ad.placement.Prefs;

import ultra.vpn.ss.fre.R;

public class SplashActivity extends BaseVpnActivity {

    /**
     * Set in onCreate and cleared in onDestroy; being static it is one flag shared by every
     * instance.
     */
    public static boolean isAlive;

    /**
     * Set once an ad load has been started, so tryShowSplashAd never starts a second one.
     */
    public boolean hasProceeded;

    @Override
    public void onBackPressed() {
    }

    @Override
    public void initView() {
        if (!app.isSubscribed()) {
            if (app.getRocketPrefs().isSplashAdEnabled()) {
                tryShowSplashAd();
            }
        }
        final LottieAnimationView lottieAnimationView = (LottieAnimationView) findViewById(R.id.splash_lottie);
        lottieAnimationView.setAnimation("splash/data.json");
        lottieAnimationView.setImageAssetsFolder("splash/images/");
        lottieAnimationView.playAnimation();
        lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(final Animator animator) {
            }

            @Override
            public void onAnimationRepeat(final Animator animator) {
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                // Subscribers leave when the animation ends, unless the splash has already moved
                // on; others wait for an ad event or the timer.
                if (!isFinishing() && ((UltraApp) app).isSubscribed()) {
                    jumpToMain(false);
                }
            }

            @Override
            public void onAnimationCancel(final Animator animator) {
            }
        });
        // After eighteen seconds handleMessage moves on whatever state the ad is in.
        sendMessageDelayed(18_000L, R.id.msg_splash_wait_delay);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initData() {
    }

    @Override
    public void onMessageEvent(@NonNull AppMessage messageEvent) {
    }

    @Override
    public void onCorTaskSign(CorTaskSign corTaskSign) {
    }

    @Override
    public void onAdEvent(int id, String s) {
        if (isFinishing()) {
            return;
        }
        if (id == R.id.msg_ad_sdk_init_finish) {
            if (!UltraApp.getInstance().isSubscribed()) {
                tryShowSplashAd();
            } else {
                // Subscribers get no ad, so the SDK becoming ready is enough to move on.
                proceed(false);
            }
        } else if (id == R.id.msg_ad_interstitial_loaded) {
            final AdScene splash = AdScene.SPLASH;
            if (splash.getSceneName().equals(s)) {
                // proceed finishes this activity before show() is called, so any later ad events
                // for it are skipped by the isFinishing check at the top.
                proceed(true);
                splash.show();
            }
        } else if (id == R.id.msg_ad_interstitial_all_failed || id == R.id.msg_ad_interstitial_closed) {
            if (AdScene.SPLASH.getSceneName().equals(s)) {
                proceed(false);
            }
        }
    }

    @Override
    public void handleMessage(final int id) {
        if (id == R.id.msg_splash_wait_delay) {
            if (!isFinishing()) {
                proceed(false);
            }
        }
    }

    public final void proceed(final boolean withAd) {
        // The carrier check only writes the L_CN_D pref; navigation goes ahead either way.
        if (isChinaCarrier()) {
            Prefs.put("L_CN_D", true);
        }
        jumpToMain(withAd);
    }

    public final boolean hasSimCard() {
        // TextUtils.isEmpty treats both null and an empty operator string as having no SIM.
        return !TextUtils.isEmpty(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator());
    }

    public final void tryShowSplashAd() {
        if (hasProceeded) {
            return;
        }
        try {
            final AdScene splash = AdScene.SPLASH;
            // A false from load means no load started, so the splash moves on at once; any
            // exception thrown is handled the same way.
            if (!splash.load(false)) {
                proceed(false);
            } else {
                hasProceeded = true;
            }
        } catch (Exception ignored) {
            proceed(false);
        }
    }

    public boolean isChinaCarrier() {
        if (!hasSimCard()) {
            return false;
        }
        final String simOperator = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
        // Returns true only for the listed operator codes; any other string, including an empty
        // one, falls through to false.
        switch (simOperator) {
            case "46000":
            case "46001":
            case "46002":
            case "46003":
            case "46004":
            case "46005":
            case "46006":
            case "46007":
            case "46009":
            case "46011": {
                return true;
            }
        }
        return false;
    }

    public final void jumpToMain(final boolean withAd) {
        Intent intent = new Intent(this, MainActivity.class);
        // This path opens main without the guide; TermsActivity opens it with WITH_OPEN_GUIDE set
        // to true.
        intent.putExtra("WITH_OPEN_GUIDE", false);
        intent.putExtra("WITH_AD", withAd);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        isSpecialPage = true;
        setToolbarVisible(false);
        isAlive = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isAlive = false;
    }
}
