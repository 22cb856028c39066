/*
 * Loads one ad for a placement by walking an ordered list of network-specific ads, turns the
 * loaded ad into a view, and reports each step to subclasses through abstract callbacks. The path
 * starts at tryLoad, which hands the slot to the inner AdRotator. AdRotator.loadList copies the
 * slot's ads and calls showNext, and showNext passes each entry to showAd. showAd dispatches on
 * the runtime type to one per-network method. That method either marks an already loaded ad ready,
 * or attaches a listener and starts a load, and the listener advances to the next entry on
 * failure. The outer and inner classes share currentAd, state, adType, loadTime and showTime, and
 * both write them. createView is meant for after currentAd has been set by a load callback.
 */
package ad.placement;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

import dalnerex.ads.AdType;
import dalnerex.ad.bean.interstitial.AdMobInterstitialAd;
import dalnerex.ad.bean.interstitial.FacebookInterstitialAd;
import dalnerex.ad.bean.interstitial.MoPubInterstitialAd;
import dalnerex.ad.bean.interstitial.UnityInterstitialAd;
import dalnerex.ad.bean.reward.UnityRewardedAd;
import dalnerex.ad.ui.card.CommonNativeAdCardView;
import dalnerex.ad.ui.card.FbNativeAdCardView;
import dalnerex.ad.ui.card.SmallNativeAdCardView;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告位逻辑单元
 */
public abstract class AdPlacement extends BaseAdPlacement {
    /**
     * Milliseconds when loadList last started a round. It is read only by the 10-second guard
     * while state is 1; markReady and resetAll set it to 0, and reset sets it to -1.
     */
    public long loadTime = 0L;

    /**
     * When true, loadList skips its 10-second guard; nothing in this class sets it.
     */
    public boolean forceLoad = false;
    /**
     * The ad that finished loading, or was found already loaded, in the current round. Rotator
     * listeners set it; createView, hasAd and getAdKey read it; reset sets it back to null.
     */
    public BaseAd currentAd;
    /**
     * Created lazily by tryLoad and kept for later calls. loadList replaces its list and cursor
     * each round, and clearDispatcher empties them.
     */
    public AdRotator rotator;

    // 0：初始化
    // 1：尝试load
    // 2：已准备
    // 3：显示中
    public int state = 0;
    /**
     * Type passed to the most recent markReady. It is assigned only after onAdPrepared and
     * onAdReady have run.
     */
    public AdType adType;
    /**
     * Millis of the first markShowing since the last reset; -1 means not shown yet in this cycle.
     */
    public long showTime = -1L;

    public AdPlacement(dalnerex.base.app.AppBase app, int id, String key) {
        super(app, id, key);
    }

    /**
     * Builds the card for non-Facebook native ads in createNativeView; if it returns null,
     * createNativeView returns null and no view is shown.
     */
    public abstract CommonNativeAdCardView createCardView();

    /**
     * Default for Facebook native ads: with no override, createNativeView gets null and returns no
     * view for them.
     */
    public FbNativeAdCardView createFbCardView() {
        return null;
    }

    /**
     * Returns false for a null slot or a null ad list before any rotator exists. Otherwise it
     * returns loadList's answer: true while a recent round is still guarded or once an entry
     * accepted, false when every entry refused.
     */
    public boolean tryLoad(AdSlot adData) {
        if (adData == null) {
            return false;
        }

        if (adData.getAds() == null) {
            return false;
        }

        // Reusing one rotator keeps its list instance across rounds; loadList clears and refills
        // it rather than replacing it.
        if (rotator == null) {
            rotator = new AdRotator();
        }

        return rotator.loadList(adData);
    }

    /**
     * 广告展示后回调
     */
    public abstract void onAdShowing(AdType adType);

    /**
     * 广告请求回调
     */
    public abstract void onAdRequested(AdType adType);

    /**
     * Every click callback registered by the rotator methods routes here with its network's type.
     */
    public abstract void onAdSuccess(AdType adType);

    /**
     * 广告请求后准备完毕回调
     */
    public abstract void onAdPrepared(AdType adType);

    /**
     * 广告关闭后回调
     */
    public abstract void onAdClosed(AdType adType);

    /**
     * 广告播放完成后回调
     */
    public abstract void onAdCompleted();

    /**
     * 广告加载完毕后可展示时的回调
     */
    public abstract void onAdReady(AdType adType);

    /**
     * 广告请求失败后回调
     */
    public abstract void onAdFailed(AdType adType, int errorCode);

    /**
     * Sets state 2 and calls onAdPrepared before onAdReady. It then stores adType and zeroes
     * loadTime. A subclass reading this.adType inside those two callbacks still sees the previous
     * round's value.
     */
    public final void markReady(AdType adType) {
        state = 2;
        onAdPrepared(adType);
        onAdReady(adType);
        this.adType = adType;
        loadTime = 0;
    }

    /**
     * Sets state 3 on every call but records showTime only on the first. For example, impressions
     * at 1000 and then 5000 ms leave showTime at 1000 until reset restores -1.
     */
    public final void markShowing(AdType adType) {
        this.state = 3;
        if (showTime == -1) {
            showTime = System.currentTimeMillis();
        }

        onAdShowing(adType);
    }

    /**
     * 开始加载广告列表前调用
     */
    public void onBeforeLoad() {

    }

    /**
     * reset also sets state to 0, clears the rotator and destroys the slot's ad, so this method is
     * a full reset that happens to set state twice.
     */
    public void clearState() {
        this.state = 0;
        reset();
    }

    /**
     * Called by rotator listeners when the list is exhausted. reset leaves loadTime at -1, and
     * this overwrites it with 0.
     */
    public final void resetAll() {
        clearState();
        loadTime = 0;
    }

    /**
     * Empties the rotator's list and cursor but keeps the rotator object for the next tryLoad.
     */
    public final void clearDispatcher() {
        if (rotator != null) {
            rotator.clear();
        }
    }

    /**
     * Needs both a slot from the ad manager and a non-null currentAd. Banners come first, and the
     * MpNativeAd test precedes the general BaseNativeAd test, so an ad matching both takes the
     * small-card path. Any other type, such as interstitials or rewards, yields null.
     */
    @Override
    public View createView() {
        AdSlot ad = getCurrentAd();
        if (ad == null) {
            return null;
        }

        View result = null;
        if (currentAd == null) {
            return null;
        }

        if (currentAd instanceof BaseBannerAd) {
            result = createBannerView((BaseBannerAd) currentAd);
        } else if (currentAd instanceof MpNativeAd) {
            result = createMpCard(ad, (MpNativeAd) currentAd);
        } else if (currentAd instanceof BaseNativeAd) {
            result = createNativeView(ad, (BaseNativeAd) currentAd);
        }

        return result;
    }

    @Override
    public abstract CardController createCardController();

    @Override
    public AdSlot getCurrentAd() {
        // Looked up fresh on each call by this placement's id, so the result follows whatever the
        // manager holds now.
        return getAdManager().findAdById(id);
    }

    @Override
    public boolean hasAd() {
        // Checks only currentAd, not state, so an ad that was set but then shown still counts
        // until reset.
        return currentAd != null;
    }

    /**
     * Clears timing, state and currentAd, then empties the rotator, and last destroys the slot ad
     * fetched from the manager, not currentAd.
     */
    @Override
    public void reset() {
        showTime = -1;
        loadTime = -1;
        state = 0;
        currentAd = null;
        clearDispatcher();
        destroyCurrentAd();
    }

    /**
     * Acts on the AdSlot from the manager, not on currentAd; does nothing when the manager has no
     * slot for this id.
     */
    public final void destroyCurrentAd() {
        AdSlot ad = getCurrentAd();
        if (ad != null) {
            ad.destroy();
        }
    }

    /**
     * Fetches the module registered as "ad_m" and casts it; a module of another type there would
     * throw ClassCastException.
     */
    public final dalnerex.ads.AdSdkInitializer getAdManager() {
        return (dalnerex.ads.AdSdkInitializer) app.getModule("ad_m");
    }

    public BaseAd getAd() {
        return currentAd;
    }

    /**
     * Appends "_" plus the ad source only for AdMob-backed banner, interstitial or native ads. For
     * example, key "home" with source "net1" gives "home_net1". A source containing "admob" in any
     * case, equal to "error", null, empty, or one whose getter threw, gives just "home".
     */
    public String getAdKey() {
        String adSource = "";
        if (currentAd instanceof AmBannerAd) {
            try {
                adSource = ((AmBannerAd) currentAd).getAdSource();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (currentAd instanceof AdMobInterstitialAd) {
            try {
                adSource = ((AdMobInterstitialAd) currentAd).getAdSource();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (currentAd instanceof AmNativeAd) {
            try {
                adSource = ((AmNativeAd) currentAd).getAdSource();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(adSource) && !adSource.toLowerCase().contains("admob") && !adSource.toLowerCase().equals("error")) {
            adSource = "_" + adSource;
        } else {
            adSource = "";
        }

        return key + adSource;
    }

    /**
     * Layout given to each MpNativeAd by showMpNative before it loads; subclasses may override to
     * change the card.
     */
    public int getSmallCardLayout() {
        return R.layout.small_mp_card_layout;
    }

    /**
     * Always uses SmallNativeAdCardView, whatever createCardView returns. markShowing runs before
     * bind, so state 3 and showTime are set even if binding then throws.
     */
    public final View createMpCard(AdSlot adData, MpNativeAd mpAd) {
        CommonNativeAdCardView cardView = new SmallNativeAdCardView(app);
        markShowing(AdType.MP_NATIVE);
        cardView.bind(adData, mpAd);
        return cardView;
    }

    public int getSmallVideoLayout() {
        return R.layout.small_mp_video_ad_card_layout;
    }

    /**
     * Returns the network's own banner view. markShowing is deferred until the view first lays
     * out, so an attached but never laid out banner is not counted as showing.
     */
    public final View createBannerView(final BaseBannerAd banner) {
        final View view = banner.getAdView();
        if (view == null) {
            return null;
        }

        // A view can have only one parent, so it is detached before reuse; removeAllViews also
        // drops any siblings in that old parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so later layout passes do not mark the banner as showing again.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                String adNetworkName = banner.getPlatform();
                // Only the platform strings "am", "mp" and "pangle" are mapped; any other value
                // leaves state and showTime untouched.
                switch (adNetworkName) {
                    case "am":
                        markShowing(AdType.AM_BANNER);
                        break;
                    case "mp":
                        markShowing(AdType.MP_BANNER);
                        break;
                    case "pangle":
                        markShowing(AdType.PANGLE_BANNER);
                        break;
                }
            }
        });

        return view;
    }

    /**
     * Picks the card by the type of currentAd, not the nativeAd argument. Any exception is printed
     * and the card as built so far is returned, which may be null or bound only partly.
     */
    public final View createNativeView(AdSlot adData, BaseNativeAd nativeAd) {
        CommonNativeAdCardView cardView = null;
        try {
            if (currentAd instanceof FbNativeAd) {
                cardView = this.createFbCardView();
            } else {
                cardView = this.createCardView();
            }

            if (cardView == null) {
                return null;
            }

            final CommonNativeAdCardView listenedView = cardView;
            // Native card impressions call onAdShowing directly rather than markShowing, so state
            // and showTime do not change here.
            cardView.setEventListener(new CardEventCallback() {
                @Override
                public void onCardShown(AdSlot info) {
                    // Read when the card reports itself shown, so an ad cleared by reset in the
                    // meantime produces no callback.
                    if (currentAd == null) {
                        return;
                    }
                    if (currentAd instanceof FbNativeAd) {
                        onAdShowing(AdType.FB_NATIVE);
                    } else if (currentAd instanceof AmNativeAd) {
                        onAdShowing(AdType.AM_NATIVE);
                    } else if (currentAd instanceof MpNativeAd) {
                        onAdShowing(AdType.MP_NATIVE);
                    } else {
                        onAdShowing(AdType.UNKNOWN);
                    }

                    // Unregisters after the first report, so each card reports at most one
                    // impression.
                    listenedView.setEventListener(null);
                }
            });
            cardView.bind(adData, nativeAd);

            // The cast needs currentAd to be an FbNativeAd. Otherwise it throws, and the catch
            // below returns the card as already bound.
            if (AdUtils.hasSocialText(currentAd)) {
                TextView fbSocialTv = cardView.findViewById(R.id.tv_fb_social_text);
                fbSocialTv.setText(((FbNativeAd) currentAd).getSocialText());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cardView;
    }

    /**
     * Walks one round's ads in order, trying each until one loads. As an inner class it writes the
     * placement's currentAd, state and loadTime directly and calls its callbacks.
     */
    public class AdRotator {
        /**
         * Refilled from the slot on each loadList; holds the same ad objects, so listeners set
         * here stay on them.
         */
        public final List<BaseAd> ads;
        /**
         * Position of the entry being tried. showNext advances it when an entry refuses at once,
         * and failure listeners advance it when a load fails later; it returns to 0 when the list
         * runs out.
         */
        public int index = 0;

        public AdRotator() {
            ads = new ArrayList<>();
        }

        /**
         * Three outcomes: an ad already loaded is marked ready at once (true); one still loading
         * is refused (false), so showNext moves to the next entry; otherwise a listener is
         * attached and a load started (true).
         */
        public final boolean showMpReward(final MpRewardAd mpReward) {
            if (mpReward == null) {
                return false;
            }

            if (mpReward.isLoaded()) {
                currentAd = mpReward;
                markReady(AdType.MP_REWARD);
                return true;
            } else if (mpReward.isLoading()) {
                return false;
            } else {
                mpReward.setListener(new RewardedAdCallback() {
                    @Override
                    public void onAdLoaded(BaseRewardAd baseAd) {
                        currentAd = mpReward;
                        markReady(AdType.MP_REWARD);
                    }

                    @Override
                    public void onAdClicked(BaseRewardAd baseAd) {
                        onAdSuccess(AdType.MP_REWARD);
                    }

                    @Override
                    public void onAdClosed(BaseRewardAd baseAd) {
                        AdPlacement.this.onAdClosed(AdType.MP_REWARD);
                    }

                    @Override
                    public void onAdImpressed(BaseRewardAd baseAd) {
                        markShowing(AdType.MP_REWARD);
                    }

                    @Override
                    public void onAdLoadFailed(BaseRewardAd baseAd, int errorCode, String errMessage) {
                        AdPlacement.this.onAdFailed(AdType.MP_REWARD, errorCode);
                        // Moves past the failed entry and tries the rest; if none accepts, the
                        // whole placement is reset.
                        AdRotator.this.index++;
                        if (!showNext()) {
                            resetAll();
                        }
                    }

                    @Override
                    public void onRewarded(BaseRewardAd baseAd) {
                        onAdCompleted();
                    }
                });
                mpReward.load();
                onAdRequested(AdType.MP_REWARD);
                return true;
            }
        }

        /**
         * Within 10 seconds of a round that reached state 1, and without forceLoad, a new request
         * is a no-op that returns true. For example, loadTime 1000 and now 8000 gives 7000 < 10000
         * and returns early, while now 12000 starts a new round.
         */
        public boolean loadList(AdSlot adData) {
            if (state == 1
                    && System.currentTimeMillis() - loadTime < 10000L
                    && !forceLoad) {
                // 在 10 秒内不重复加载
                return true;
            }

            // Replaces the previous round's entries and restarts from the first, then lets
            // subclasses act through onBeforeLoad before any load starts.
            List<BaseAd> list = adData.getAds();
            ads.clear();
            index = 0;
            ads.addAll(list);
            onBeforeLoad();

            // Only when some entry accepted does the placement enter state 1 with a fresh
            // loadTime; if all refused, those fields keep their earlier values and false is
            // returned.
            if (showNext()) {
                state = 1;
                loadTime = System.currentTimeMillis();
                return true;
            } else {
                return false;
            }

        }

        /**
         * Reached through showAd for AmBannerAd. A null or still-loading banner is refused, and so
         * is any exception during load, so showNext tries the next entry.
         */
        public final boolean showAmBanner(final BaseBannerAd banner) {
            if (banner == null) {
                return false;
            }

            if (banner.isLoading()) {
                return false;
            }

            banner.setListener(new BannerCallback() {
                @Override
                public void onAdClicked(BaseBannerAd ad) {
                    onAdSuccess(AdType.AM_BANNER);
                }

                @Override
                public void onAdFailedToLoad(BaseBannerAd ad, int errorCode, String errorMessage) {
                    onAdFailed(AdType.AM_BANNER, errorCode);
                    AdRotator.this.index++;
                    if (!showNext()) {
                        resetAll();
                    }
                }

                @Override
                public void onAdLoaded(BaseBannerAd ad) {
                    currentAd = banner;
                    markReady(AdType.AM_BANNER);
                }

                @Override
                public void onAdImpressed(BaseBannerAd ad) {

                }
            });

            try {
                // 自定义尺寸的横幅按全宽、高 50 加载
                if (banner instanceof AmBannerAd) {
                    // Only the "CUSTOM" size type is resized; banners with other size types load
                    // at the size they already carry. The literal comes first, so a null size type
                    // is just a non-match.
                    if ("CUSTOM".equals(((AmBannerAd) banner).getSizeType())) {
                        ((AmBannerAd) banner).setAdSize(new AdSize(-1, 50));
                    }
                }
                banner.load();
                onAdRequested(AdType.AM_BANNER);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        /**
         * Has no null check. A loaded ad is made ready at once; otherwise it loads against the
         * current activity from the app open manager, and an exception there returns false so
         * showNext moves on.
         */
        public final boolean showAmInReward(final AmRewardedInterstitialAd inRewardAd) {
            if (inRewardAd.isLoaded()) {
                currentAd = inRewardAd;
                markReady(AdType.AM_IN_REWARD);
                return true;
            } else {
                inRewardAd.setListener(new InRewardCallback() {
                    @Override
                    public void onAdShow() {
                        // Calls onAdShowing directly, so this format leaves state and showTime
                        // unchanged when shown.
                        onAdShowing(AdType.AM_IN_REWARD);
                    }

                    @Override
                    public void onAdLoaded(AmRewardedInterstitialAd ad) {
                        currentAd = ad;
                        markReady(AdType.AM_IN_REWARD);
                    }

                    @Override
                    public void onClose() {
                        onAdClosed(AdType.AM_IN_REWARD);
                    }

                    @Override
                    public void onError(int errorCode, String errorDetail) {
                        onAdFailed(AdType.AM_IN_REWARD, errorCode);
                        AdRotator.this.index++;
                        if (!showNext()) {
                            resetAll();
                        }
                    }

                    @Override
                    public void onAdPlayFinish() {
                        onAdCompleted();
                    }
                });

                try {
                    inRewardAd.load(app.getAppOpenManager().getCurrentActivity());
                    onAdRequested(AdType.AM_IN_REWARD);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }

        /**
         * A clickable ad is refused, so showNext skips it. Only a loaded ad with a current
         * activity is made ready at once. A loaded ad without an activity takes the else branch
         * and is loaded again with the listener attached.
         */
        public final boolean showAmInterstitial(final AdMobInterstitialAd interstitialAd) {
            if (interstitialAd == null) {
                return false;
            }

            if (interstitialAd.isClickable()) {
                return false;
            }

            if (interstitialAd.isLoaded() && app.getAppOpenManager().hasCurrentActivity()) {
                currentAd = interstitialAd;
                markReady(AdType.AM_INTERSTITIAL);
                return true;
            } else {
                interstitialAd.setListener(new InterstitialAdCallback() {
                    @Override
                    public void onAdClicked(BaseInterstitialAd baseAd) {
                        onAdSuccess(AdType.AM_INTERSTITIAL);
                    }

                    @Override
                    public void onAdShowed(BaseInterstitialAd baseAd) {

                    }

                    @Override
                    public void onAdCompleted(BaseInterstitialAd baseAd) {

                    }

                    @Override
                    public void onAdClosed(BaseInterstitialAd baseAd) {
                        AdPlacement.this.onAdClosed(AdType.AM_INTERSTITIAL);
                    }

                    @Override
                    public void onAdLoaded(BaseInterstitialAd baseAd) {
                        currentAd = interstitialAd;
                        markReady(AdType.AM_INTERSTITIAL);
                    }

                    @Override
                    public void onAdLoadFailed(BaseInterstitialAd baseAd, int errorCode, String errorMessage) {
                        AdPlacement.this.onAdFailed(AdType.AM_INTERSTITIAL, errorCode);
                        AdRotator.this.index++;
                        if (!showNext()) {
                            resetAll();
                        }
                    }

                    @Override
                    public void onAdImpressed(BaseInterstitialAd baseAd) {
                        markShowing(AdType.AM_INTERSTITIAL);
                    }
                });

                interstitialAd.load();
                onAdRequested(AdType.AM_INTERSTITIAL);
            }

            // Reached only after a load was started, so any non-null, non-clickable ad counts as
            // accepted.
            return true;
        }

        /**
         * Has no already-loaded shortcut: every call attaches a listener and loads. The loaded
         * callback stores the callback's own ad argument as currentAd.
         */
        public final boolean showAmNative(final AmNativeAd amNative) {
            if (amNative == null) {
                return false;
            }

            try {
                amNative.setListener(new NativeCallback() {
                    @Override
                    public void onAdLoadFailed(BaseNativeAd ad, int errorCode, String errorMessage) {
                        onAdFailed(AdType.AM_NATIVE, errorCode);
                        AdRotator.this.index++;
                        if (!showNext()) {
                            resetAll();
                        }
                    }

                    @Override
                    public void onAdClicked(BaseNativeAd ad) {
                        onAdSuccess(AdType.AM_NATIVE);
                    }

                    @Override
                    public void onAdLoaded(BaseNativeAd nativeAd) {
                        currentAd = nativeAd;
                        markReady(AdType.AM_NATIVE);
                    }

                    @Override
                    public void onAdImpressed(BaseNativeAd ad) {

                    }
                });

                amNative.load();
                onAdRequested(AdType.AM_NATIVE);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        /**
         * Has no null check. Both failure callbacks only report the error without advancing the
         * cursor, so a failed open ad ends the round with no fallback and no reset.
         */
        public final boolean showAmOpen(final AmAppOpenAd openAd) {
            if (openAd.isLoaded()) {
                currentAd = openAd;
                markReady(AdType.AM_OPEN);
                return true;
            } else {
                openAd.setListener(new OpenAdCallback() {
                    @Override
                    public void onAdLoadFailed(BaseOpenAd ad, int errorCode, String errorMessage) {
                        onAdFailed(AdType.AM_OPEN, errorCode);
                    }

                    @Override
                    public void onAdLoaded(BaseOpenAd ad) {
                        currentAd = ad;
                        markReady(AdType.AM_OPEN);
                    }

                    @Override
                    public void onAdShowFailed(BaseOpenAd ad, int errorCode, String errorMessage) {
                        onAdFailed(AdType.AM_OPEN, errorCode);
                    }

                    @Override
                    public void onAdShown(BaseOpenAd ad) {
                        markShowing(AdType.AM_OPEN);
                    }

                    @Override
                    public void onAdClosed(BaseOpenAd ad) {
                        AdPlacement.this.onAdClosed(AdType.AM_OPEN);
                    }
                });
                openAd.load();
                onAdRequested(AdType.AM_OPEN);
            }

            return true;
        }

        /**
         * Same three-way rule as showMpReward: loaded means ready now, loading means refused and
         * skipped, otherwise listen and load.
         */
        public final boolean showAmReward(final AmRewardAd amReward) {
            if (amReward == null) {
                return false;
            }

            if (amReward.isLoaded()) {
                currentAd = amReward;
                markReady(AdType.AM_REWARD);
                return true;
            } else if (amReward.isLoading()) {
                return false;
            } else {
                amReward.setListener(new RewardedAdCallback() {
                    @Override
                    public void onAdClicked(BaseRewardAd ad) {
                        onAdSuccess(AdType.AM_REWARD);
                    }

                    @Override
                    public void onAdClosed(BaseRewardAd ad) {
                        AdPlacement.this.onAdClosed(AdType.AM_REWARD);
                    }

                    @Override
                    public void onAdLoaded(BaseRewardAd ad) {
                        currentAd = amReward;
                        markReady(AdType.AM_REWARD);
                    }

                    @Override
                    public void onAdLoadFailed(BaseRewardAd ad, int errorCode, String errorMessage) {
                        AdPlacement.this.onAdFailed(AdType.AM_REWARD, errorCode);
                        AdRotator.this.index++;
                        if (!showNext()) {
                            resetAll();
                        }
                    }

                    @Override
                    public void onAdImpressed(BaseRewardAd ad) {
                        markShowing(AdType.AM_REWARD);
                    }

                    @Override
                    public void onRewarded(BaseRewardAd ad) {
                        onAdCompleted();
                    }
                });

                amReward.load();
                onAdRequested(AdType.AM_REWARD);
                return true;
            }
        }

        /**
         * Has no null check and always accepts. Loading calls onAdReady directly, so onAdPrepared
         * is skipped and state and adType are not updated. Failures are ignored and onAdRequested
         * is never sent.
         */
        public final boolean showDirectBanner(final DirectBannerAd directAd) {
            directAd.setListener(new BannerCallback() {
                @Override
                public void onAdLoaded(BaseBannerAd banner) {
                    currentAd = directAd;
                    onAdReady(AdType.DIRECT_BANNER);
                }

                @Override
                public void onAdFailedToLoad(BaseBannerAd banner, int errorCode, String errorMessage) {

                }

                @Override
                public void onAdClicked(BaseBannerAd banner) {

                }

                @Override
                public void onAdImpressed(BaseBannerAd banner) {

                }
            });

            directAd.load();
            return true;
        }

        /**
         * Like showDirectBanner, ready skips markReady and failures neither advance nor reset;
         * impressions do go through markShowing.
         */
        public final boolean showDirectInterstitial(final DirectInterstitialAd interstitialDirectAd) {
            interstitialDirectAd.setListener(new InterstitialAdCallback() {
                @Override
                public void onAdClicked(BaseInterstitialAd callbackAd) {
                    onAdSuccess(AdType.DIRECT_INTERSTITIAL);
                }

                @Override
                public void onAdLoadFailed(BaseInterstitialAd callbackAd, int errorCode, String errorMessage) {

                }

                @Override
                public void onAdLoaded(BaseInterstitialAd callbackAd) {
                    currentAd = interstitialDirectAd;
                    onAdReady(AdType.DIRECT_INTERSTITIAL);
                }

                @Override
                public void onAdImpressed(BaseInterstitialAd callbackAd) {
                    markShowing(AdType.DIRECT_INTERSTITIAL);
                }

                @Override
                public void onAdShowed(BaseInterstitialAd callbackAd) {

                }

                @Override
                public void onAdClosed(BaseInterstitialAd callbackAd) {
                    AdPlacement.this.onAdClosed(AdType.DIRECT_INTERSTITIAL);
                }

                @Override
                public void onAdCompleted(BaseInterstitialAd callbackAd) {

                }
            });

            interstitialDirectAd.load();
            return true;
        }

        /**
         * Unlike showAmInterstitial, a clickable ad returns true here. showNext therefore stops on
         * this entry without starting a load.
         */
        public final boolean showFbInterstitial(final FacebookInterstitialAd
                                                   interstitialAd) {
            if (interstitialAd == null) {
                return false;
            }

            if (interstitialAd.isClickable()) {
                return true;
            }

            if (interstitialAd.isLoaded() && app.getAppOpenManager().hasCurrentActivity()) {
                currentAd = interstitialAd;
                markReady(AdType.FB_INTERSTITIAL);
                return true;
            } else {
                interstitialAd.setListener(new InterstitialAdCallback() {
                    @Override
                    public void onAdClicked(BaseInterstitialAd baseAd) {
                        onAdSuccess(AdType.FB_INTERSTITIAL);
                    }

                    @Override
                    public void onAdShowed(BaseInterstitialAd baseAd) {

                    }

                    @Override
                    public void onAdCompleted(BaseInterstitialAd baseAd) {

                    }

                    @Override
                    public void onAdLoaded(BaseInterstitialAd baseAd) {
                        currentAd = interstitialAd;
                        markReady(AdType.FB_INTERSTITIAL);
                    }

                    @Override
                    public void onAdLoadFailed(BaseInterstitialAd baseAd, int errorCode, String errorMessage) {
                        AdPlacement.this.onAdFailed(AdType.FB_INTERSTITIAL, errorCode);
                        AdRotator.this.index++;
                        if (!showNext()) {
                            resetAll();
                        }
                    }

                    @Override
                    public void onAdImpressed(BaseInterstitialAd baseAd) {
                        markShowing(AdType.FB_INTERSTITIAL);
                    }

                    @Override
                    public void onAdClosed(BaseInterstitialAd baseAd) {
                        AdPlacement.this.onAdClosed(AdType.FB_INTERSTITIAL);
                    }
                });

                // Requests the ad: with no activity, createAd uses the application instance.
                interstitialAd.loadWithActivity(null);
                onAdRequested(AdType.FB_INTERSTITIAL);
            }

            return true;
        }

        /**
         * Sends onAdRequested before load, the reverse of the other network methods. The loaded
         * callback stores the callback's ad as currentAd.
         */
        public final boolean showFbNative(final FbNativeAd fbNativeAd) {
            if (fbNativeAd == null) {
                return false;
            }

            fbNativeAd.setListener(new NativeCallback() {
                @Override
                public void onAdClicked(BaseNativeAd ad) {
                    onAdSuccess(AdType.FB_NATIVE);
                }

                @Override
                public void onAdLoadFailed(BaseNativeAd ad, int errorCode, String errorMessage) {
                    onAdFailed(AdType.FB_NATIVE, errorCode);
                    AdRotator.this.index++;
                    if (!showNext()) {
                        resetAll();
                    }
                    // Destroyed only after the rotator has moved on or reset, and any exception
                    // from destroy is printed and ignored.
                    try {
                        ad.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdLoaded(BaseNativeAd ad) {
                    currentAd = ad;
                    markReady(AdType.FB_NATIVE);
                }

                @Override
                public void onAdImpressed(BaseNativeAd ad) {
                }
            });

            onAdRequested(AdType.FB_NATIVE);
            fbNativeAd.load();
            return true;
        }

        /**
         * Has no null check and no failure callback. state is set to 2 as soon as load is called,
         * before onAdLoaded. The loaded callback calls onAdReady directly, without markReady.
         */
        public final boolean showGameH5(GameAd gameAd) {
            gameAd.setListener(new GameAdCallback() {

                @Override
                public void onAdLoaded(GameAd gameAd) {
                    AdPlacement.this.currentAd = gameAd;
                    AdPlacement.this.onAdReady(AdType.GAME_H5);
                }
            });
            gameAd.load();
            state = 2;
            AdPlacement.this.onAdRequested(AdType.GAME_H5);
            return true;
        }

        /**
         * Always loads when given a non-null banner; there is no loading or loaded check as in
         * showAmBanner.
         */
        public final boolean showMpBanner(final MpBannerAd mpBanner) {
            if (mpBanner == null) {
                return false;
            }

            mpBanner.setListener(new BannerCallback() {
                @Override
                public void onAdClicked(BaseBannerAd banner) {
                    onAdSuccess(AdType.MP_BANNER);
                }

                @Override
                public void onAdImpressed(BaseBannerAd banner) {

                }

                @Override
                public void onAdFailedToLoad(BaseBannerAd banner, int errorCode, String errorMessage) {
                    onAdFailed(AdType.MP_BANNER, errorCode);
                    AdRotator.this.index++;
                    if (!showNext()) {
                        resetAll();
                    }
                }

                @Override
                public void onAdLoaded(BaseBannerAd banner) {
                    currentAd = banner;
                    markReady(AdType.MP_BANNER);
                }
            });

            mpBanner.load();
            onAdRequested(AdType.MP_BANNER);
            return true;
        }

        /**
         * Always loads with a fresh listener; there is no already-loaded shortcut. The loaded
         * callback stores the callback's ad as currentAd.
         */
        public final boolean showMpInterstitial(final MoPubInterstitialAd interstitialAd) {
            if (interstitialAd == null) {
                return false;
            } else {
                interstitialAd.setListener(new InterstitialAdCallback() {
                    @Override
                    public void onAdClicked(BaseInterstitialAd baseAd) {
                        onAdSuccess(AdType.MP_INTERSTITIAL);
                    }

                    @Override
                    public void onAdShowed(BaseInterstitialAd baseAd) {

                    }

                    @Override
                    public void onAdCompleted(BaseInterstitialAd baseAd) {

                    }

                    @Override
                    public void onAdLoaded(BaseInterstitialAd baseAd) {
                        currentAd = baseAd;
                        markReady(AdType.MP_INTERSTITIAL);
                    }

                    @Override
                    public void onAdLoadFailed(BaseInterstitialAd baseAd, int errorCode, String errorMessage) {
                        AdPlacement.this.onAdFailed(AdType.MP_INTERSTITIAL, errorCode);
                        AdRotator.this.index++;
                        if (!showNext()) {
                            resetAll();
                        }
                    }

                    @Override
                    public void onAdImpressed(BaseInterstitialAd baseAd) {
                        markShowing(AdType.MP_INTERSTITIAL);
                    }

                    @Override
                    public void onAdClosed(BaseInterstitialAd baseAd) {
                        AdPlacement.this.onAdClosed(AdType.MP_INTERSTITIAL);
                    }
                });

                interstitialAd.load();
                onAdRequested(AdType.MP_INTERSTITIAL);
                return true;
            }
        }

        /**
         * Layouts come from the overridable getters and are set before load.
         */
        public final boolean showMpNative(final MpNativeAd mpNative) {
            if (mpNative == null) {
                return false;
            }

            mpNative.setListener(new NativeCallback() {
                @Override
                public void onAdClicked(BaseNativeAd ad) {
                    onAdSuccess(AdType.MP_NATIVE);
                }

                @Override
                public void onAdLoadFailed(BaseNativeAd ad, int errorCode, String errorMessage) {
                    onAdFailed(AdType.MP_NATIVE, errorCode);
                    AdRotator.this.index++;
                    if (!showNext()) {
                        resetAll();
                    }
                }

                @Override
                public void onAdLoaded(BaseNativeAd ad) {
                    currentAd = ad;
                    markReady(AdType.MP_NATIVE);
                }

                @Override
                public void onAdImpressed(BaseNativeAd ad) {

                }
            });

            // Set before load is called, so the ad has both layouts by the time it loads.
            mpNative.setCardLayout(getSmallCardLayout());
            mpNative.setVideoLayout(getSmallVideoLayout());
            mpNative.load();
            onAdRequested(AdType.MP_NATIVE);
            return true;
        }

        /**
         * Has no null check; a banner still loading is refused. A load reports onAdReady directly,
         * so state, adType and onAdPrepared are bypassed.
         */
        public final boolean showPangleBanner(final PangleBannerAd pangleBanner) {
            if (pangleBanner.isLoading()) {
                return false;
            }

            pangleBanner.setListener(new BannerCallback() {
                @Override
                public void onAdClicked(BaseBannerAd banner) {
                    onAdSuccess(AdType.PANGLE_BANNER);
                }

                @Override
                public void onAdImpressed(BaseBannerAd banner) {

                }

                @Override
                public void onAdFailedToLoad(BaseBannerAd banner, int errorCode, String errorMessage) {
                    onAdFailed(AdType.PANGLE_BANNER, errorCode);
                    AdRotator.this.index++;
                    if (!showNext()) {
                        resetAll();
                    }
                }

                @Override
                public void onAdLoaded(BaseBannerAd banner) {
                    currentAd = pangleBanner;
                    onAdReady(AdType.PANGLE_BANNER);
                }
            });

            pangleBanner.load();
            onAdRequested(AdType.PANGLE_BANNER);
            return true;
        }

        /**
         * Has no null check. An already loaded ad goes through markReady, but a later load only
         * calls onAdReady, and impressions call onAdShowing rather than markShowing.
         */
        public final boolean showPangleInterstitial(final PangleInterstitialAd interstitialAd) {
            if (interstitialAd.isLoaded()) {
                currentAd = interstitialAd;
                markReady(AdType.PANGLE_IN);
                return true;
            } else {
                interstitialAd.setListener(new InterstitialAdCallback() {

                    @Override
                    public void onAdClicked(BaseInterstitialAd baseAd) {
                        onAdSuccess(AdType.PANGLE_IN);
                    }

                    @Override
                    public void onAdShowed(BaseInterstitialAd baseAd) {

                    }

                    @Override
                    public void onAdCompleted(BaseInterstitialAd baseAd) {

                    }

                    @Override
                    public void onAdLoaded(BaseInterstitialAd baseAd) {
                        currentAd = baseAd;
                        onAdReady(AdType.PANGLE_IN);
                    }

                    @Override
                    public void onAdLoadFailed(BaseInterstitialAd baseAd, int errorCode, String errorMessage) {
                        AdPlacement.this.onAdFailed(AdType.PANGLE_IN, errorCode);
                        AdRotator.this.index++;
                        if (!showNext()) {
                            resetAll();
                        }
                    }

                    @Override
                    public void onAdImpressed(BaseInterstitialAd baseAd) {
                        onAdShowing(AdType.PANGLE_IN);
                    }

                    @Override
                    public void onAdClosed(BaseInterstitialAd baseAd) {
                        AdPlacement.this.onAdClosed(AdType.PANGLE_IN);
                    }
                });

                interstitialAd.load();
                onAdRequested(AdType.PANGLE_IN);
                return true;
            }
        }

        /**
         * The first matching instanceof wins, so reordering branches can change which method
         * handles an ad whose class matches more than one test. A null or unlisted type returns
         * false, and showNext then skips that entry.
         */
        public boolean showAd(BaseAd baseAd) {
            if (baseAd instanceof AmNativeAd) {
                return showAmNative((AmNativeAd) baseAd);
            } else if (baseAd instanceof AmBannerAd) {
                return showAmBanner((AmBannerAd) baseAd);
            } else if (baseAd instanceof AdMobInterstitialAd) {
                return showAmInterstitial((AdMobInterstitialAd) baseAd);
            } else if (baseAd instanceof AmRewardAd) {
                return showAmReward((AmRewardAd) baseAd);
            } else if (baseAd instanceof MpNativeAd) {
                return showMpNative((MpNativeAd) baseAd);
            } else if (baseAd instanceof MpBannerAd) {
                return showMpBanner((MpBannerAd) baseAd);
            } else if (baseAd instanceof MoPubInterstitialAd) {
                return showMpInterstitial((MoPubInterstitialAd) baseAd);
            } else if (baseAd instanceof MpRewardAd) {
                return showMpReward((MpRewardAd) baseAd);
            } else if (baseAd instanceof FbNativeAd) {
                return showFbNative((FbNativeAd) baseAd);
            } else if (baseAd instanceof WebInterstitialAd) {
                return showWebInterstitial((WebInterstitialAd) baseAd);
            } else if (baseAd instanceof DirectInterstitialAd) {
                return showDirectInterstitial((DirectInterstitialAd) baseAd);
            } else if (baseAd instanceof DirectBannerAd) {
                return showDirectBanner((DirectBannerAd) baseAd);
            } else if (baseAd instanceof FacebookInterstitialAd) {
                return showFbInterstitial((FacebookInterstitialAd) baseAd);
            } else if (baseAd instanceof AmAppOpenAd) {
                return showAmOpen((AmAppOpenAd) baseAd);
            } else if (baseAd instanceof GameAd) {
                return showGameH5((GameAd) baseAd);
            } else if (baseAd instanceof AmRewardedInterstitialAd) {
                return showAmInReward((AmRewardedInterstitialAd) baseAd);
            } else if (baseAd instanceof PangleInterstitialAd) {
                return showPangleInterstitial((PangleInterstitialAd) baseAd);
            } else if (baseAd instanceof PangleBannerAd) {
                return showPangleBanner((PangleBannerAd) baseAd);
            } else if (baseAd instanceof UnityInterstitialAd) {
                return showUnityInterstitial((UnityInterstitialAd) baseAd);
            } else if (baseAd instanceof UnityRewardedAd) {
                return showUnityReward((UnityRewardedAd) baseAd);
            } else {
                return false;
            }
        }

        /**
         * A null or still-loading ad is refused. Only a loaded ad with a current activity is made
         * ready at once; any other ad gets a listener and a fresh load.
         */
        public final boolean showUnityInterstitial(final UnityInterstitialAd unityInterstitial) {
            if (unityInterstitial == null) {
                return false;
            }

            if (unityInterstitial.isLoading()) {
                return false;
            }

            if (unityInterstitial.isLoaded() && app.getAppOpenManager().hasCurrentActivity()) {
                currentAd = unityInterstitial;
                markReady(AdType.UNITY_IN);
                return true;
            } else {
                unityInterstitial.setListener(new InterstitialAdCallback() {

                    @Override
                    public void onAdClicked(BaseInterstitialAd baseAd) {
                        onAdSuccess(AdType.UNITY_IN);
                    }

                    @Override
                    public void onAdShowed(BaseInterstitialAd baseAd) {

                    }

                    @Override
                    public void onAdCompleted(BaseInterstitialAd baseAd) {

                    }

                    @Override
                    public void onAdLoaded(BaseInterstitialAd baseAd) {
                        currentAd = unityInterstitial;
                        markReady(AdType.UNITY_IN);
                    }

                    @Override
                    public void onAdLoadFailed(BaseInterstitialAd baseAd, int errorCode, String errorMessage) {
                        AdPlacement.this.onAdFailed(AdType.UNITY_IN, errorCode);
                        AdRotator.this.index++;
                        if (!showNext()) {
                            resetAll();
                        }
                    }

                    @Override
                    public void onAdImpressed(BaseInterstitialAd baseAd) {
                        markShowing(AdType.UNITY_IN);
                    }

                    @Override
                    public void onAdClosed(BaseInterstitialAd baseAd) {
                        AdPlacement.this.onAdClosed(AdType.UNITY_IN);
                    }
                });

                unityInterstitial.load();
                onAdRequested(AdType.UNITY_IN);
                return true;
            }
        }

        /**
         * A loaded ad is ready at once. A clickable ad that is not loaded is refused, so showNext
         * skips it; otherwise the method listens and loads.
         */
        public final boolean showUnityReward(final UnityRewardedAd rewardedAd) {
            if (rewardedAd == null) {
                return false;
            }

            if (rewardedAd.isLoaded()) {
                currentAd = rewardedAd;
                markReady(AdType.UNITY_REWARD);
                return true;
            } else if (rewardedAd.isClickable()) {
                return false;
            } else {
                rewardedAd.setListener(new RewardedAdCallback() {
                    @Override
                    public void onAdLoaded(BaseRewardAd rewardWrapper) {
                        currentAd = rewardedAd;
                        markReady(AdType.UNITY_REWARD);
                    }

                    @Override
                    public void onAdClicked(BaseRewardAd baseAd) {
                        onAdSuccess(AdType.UNITY_REWARD);
                    }

                    @Override
                    public void onAdClosed(BaseRewardAd baseAd) {
                        AdPlacement.this.onAdClosed(AdType.UNITY_REWARD);
                    }

                    @Override
                    public void onAdImpressed(BaseRewardAd baseAd) {
                        markShowing(AdType.UNITY_REWARD);
                    }

                    @Override
                    public void onAdLoadFailed(BaseRewardAd baseAd, int errorCode, String errMessage) {
                        AdPlacement.this.onAdFailed(AdType.UNITY_REWARD, errorCode);
                        AdRotator.this.index++;
                        if (!showNext()) {
                            resetAll();
                        }
                    }

                    @Override
                    public void onRewarded(BaseRewardAd baseAd) {
                        onAdCompleted();
                    }
                });

                rewardedAd.load();
                onAdRequested(AdType.UNITY_REWARD);
                return true;
            }
        }

        /**
         * Recursive. Each entry that refuses at once advances the cursor and tries again, and the
         * first acceptance returns true. For example, with [A, B, C], A refusing and B accepting
         * leaves index at 1. If all three refuse, index reaches 3 and is reset to 0, and false is
         * returned.
         */
        public boolean showNext() {
            if (index >= ads.size()) {
                index = 0;
                return false;
            } else {
                BaseAd current = ads.get(index);
                if (!showAd(current)) {
                    index++;
                    return showNext();
                } else {
                    return true;
                }
            }
        }

        /**
         * Has no null check and always accepts. Load failures are ignored, so later entries are
         * not tried. Ready goes straight to onAdReady, and no onAdRequested is sent.
         */
        public final boolean showWebInterstitial(final WebInterstitialAd interstitialAd) {
            interstitialAd.setListener(new InterstitialAdCallback() {
                @Override
                public void onAdClicked(BaseInterstitialAd callbackAd) {
                    onAdSuccess(AdType.WEB_INTERSTITIAL);
                }

                @Override
                public void onAdLoadFailed(BaseInterstitialAd callbackAd, int errorCode, final String errorMessage) {

                }

                @Override
                public void onAdLoaded(BaseInterstitialAd callbackAd) {
                    currentAd = interstitialAd;
                    onAdReady(AdType.WEB_INTERSTITIAL);
                }

                @Override
                public void onAdImpressed(BaseInterstitialAd callbackAd) {
                    markShowing(AdType.WEB_INTERSTITIAL);
                }

                @Override
                public void onAdShowed(BaseInterstitialAd callbackAd) {

                }

                @Override
                public void onAdClosed(BaseInterstitialAd callbackAd) {
                    AdPlacement.this.onAdClosed(AdType.WEB_INTERSTITIAL);
                }

                @Override
                public void onAdCompleted(BaseInterstitialAd callbackAd) {

                }
            });

            interstitialAd.load();
            return true;
        }

        /**
         * Touches only the list and cursor. A load already in flight keeps its listener; if it
         * then fails, showNext sees an empty list, returns false and resetAll runs.
         */
        public void clear() {
            this.ads.clear();
            this.index = 0;
        }
    }
}
