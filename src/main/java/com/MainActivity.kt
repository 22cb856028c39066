/*
 * Runs the main VPN screen: a horizontal server carousel, a connect button whose look follows the
 * VPN manager's state, live speed and remaining-time readouts, and ad placements around connecting
 * and disconnecting. Control comes in through clicks, carousel selection, event-bus messages from
 * the VPN manager and the ad scenes, activity results and delayed handler messages. Connecting
 * goes through connectRequest, onStartConnect, connectStatus and onStartVpn to start the service,
 * and stopping goes through DisconnectDialog or disconnectIfConnected to onStopConnect. States
 * reported by the manager arrive in onConnectStateChanged, which stores them in curConnectState
 * and redraws through updateConnectionUi. curServer holds a carousel pick not yet applied, and the
 * flags taskRequest, interstitialShown, skipLinkAdOnce and vpnPermissionPending coordinate the
 * connected-ad flow with LinkActivity.
 */
package com

import android.animation.AnimatorSet
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.ultra.base.BaseVpnActivity
import com.ultra.bean.VpnServerBean

import dalnerex.base.app.CommonAdapter

import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager

import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

import kotlin.math.abs

import ad.placement.AdScene
import ad.placement.CorTaskListener
import ad.placement.CorTaskSign
import ad.placement.DisconnectDialog
import ad.placement.EventTracker
import ad.placement.ExitAppAd
import ad.placement.CountryFlags
import ad.placement.LoadingDialog
import ad.placement.AppMessage
import ad.placement.StartupDialog
import ad.placement.TimeFormat
import ad.placement.UnlockServerAd
import ad.placement.UnlockServerDialog
import ad.placement.UpgradeDialog
import ad.placement.VpnDomainTask

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import ultra.vpn.ss.fre.R

/**
 * Registers itself as drawer, click, check-change and task listener; the drawer callbacks are
 * empty, and of the task callbacks only onTaskComplete does anything.
 */
class MainActivity : BaseVpnActivity(), DrawerLayout.DrawerListener, View.OnClickListener,
    CorTaskListener<Any>, CompoundButton.OnCheckedChangeListener {
    /**
     * Epoch milliseconds of the last accepted connectRequest; a new request within 1500 ms of it
     * is dropped.
     */
    var lastActionTime = 0L
    /**
     * True between onPause and onResume; updateConnectionStats returns at once while it is set,
     * which also stops the one-second countdown from posting its next tick.
     */
    var paused = false
    /**
     * Set once the connected interstitial is reported loaded and LinkActivity has been opened for
     * it; the 20-second wait message checks it so LinkActivity is not opened a second time.
     */
    var interstitialShown = false
    /**
     * True while the system VPN permission screen is open, so onResume returns early instead of
     * touching ads and readouts.
     */
    var vpnPermissionPending = false
    /**
     * Set when the 20-second wait opens LinkActivity by itself, so that a connected interstitial
     * loading afterwards is ignored once instead of opening LinkActivity again.
     */
    var skipLinkAdOnce = false
    /**
     * Assigned in initView before setupServerList reads it; because it is lateinit, reading it
     * earlier throws.
     */
    lateinit var galleryLayoutManager: GalleryLayoutManager
    /**
     * Server picked in the carousel but not yet made current, such as a VIP server waiting for an
     * unlock; null means the header shows the manager's current server.
     */
    var curServer: VpnServerBean? = null
    /**
     * Set by onStartVpn and cleared on the next STATE_CONNECTED, so the connected ad and
     * LinkActivity follow only connections started from this screen.
     */
    var taskRequest: Boolean = false
    /**
     * Created lazily by showLoadingDialog and reused; the connected UI mode dismisses it and drops
     * the reference.
     */
    var dialog: LoadingDialog? = null
    /**
     * The running add-time pulse, kept so the other UI modes and a new pulse can cancel it.
     */
    var pulseAnimator: AnimatorSet? = null
    /**
     * When true, the next onCheckedChanged call only clears it, so the switch can be changed from
     * code without starting or stopping the VPN.
     */
    var disableCheckChange = false
    /**
     * Last state received from the VPN manager, one of the STATE_ constants; most guards in this
     * class read it.
     */
    var curConnectState: Int = STATE_RESTING

    /**
     * Sets up the screen once: the optional upgrade dialog, click listeners, the carousel, the
     * first server, the banner for unsubscribed users, the UI for the manager's present state, and
     * a VpnDomainTask that reports back through the CorTaskListener callbacks.
     */
    @SuppressLint("CutPasteId")
    override fun initView() {
        EventTracker.getInstance(app).logEvent("enter_main")

        // The launching intent can ask for the upgrade dialog through this boolean extra.
        if (intent.getBooleanExtra("WITH_OPEN_UPGRADE", false)) {
            UpgradeDialog(this).show()
        }


        findViewById<AppCompatImageView>(R.id.iv_menu).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_upgrade).setOnClickListener(this)


        // The instance is stored in galleryLayoutManager inside apply, before attach, so
        // setupServerList can later register the selection listener on it.
        GalleryLayoutManager(0).apply {
            galleryLayoutManager = this
            // Shrink items the further they are from the center
            setItemTransformer { _, view, fraction ->
                view.pivotX = view.width / 2f
                view.pivotY = view.height / 2f
                // Scale drops by 0.3 per unit of offset: fraction 0 keeps full size, 0.5 gives
                // 0.85, and 1 gives 0.7.
                view.scaleX = 1f - 0.3f * abs(fraction)
                view.scaleY = 1f - 0.3f * abs(fraction)
            }
        }.attach(findViewById<RecyclerView>(R.id.rv_server), 2)

        // The list is bound before findServerToUse picks the default; both run again when the
        // server list arrives through onTaskComplete or msg_app_vpn_list_loaded.
        setupServerList()
        findServerToUse()
        if (!app.isSubscribed()) {
            AdScene.MAIN_BANNER.load(false)
        }
        // Seeds curConnectState and the UI from the manager's current state instead of waiting for
        // a state message; fromState is still STATE_RESTING here, so a resting start logs no
        // disconnect event.
        onConnectStateChanged(app.getVpnManager().getState())

        // Both add-time views lead to the same action, which does anything only while connected.
        findViewById<TextView>(R.id.tv_add_time).setOnClickListener {
            showAddTimeAd()
        }

        findViewById<TextView>(R.id.tv_add_time_watch).setOnClickListener {
            showAddTimeAd()
        }

        findViewById<AppCompatImageView>(R.id.iv_btn_connection).setOnClickListener(this)
        findViewById<View>(R.id.tv_setting).setOnClickListener(this)
        // Completion comes back to onTaskComplete, which acts only on the task name fetch_vpn.
        VpnDomainTask(this, app.getVpnDomain()).execute(null)

        // 初始化加速和测速按钮
        findViewById<TextView>(R.id.tv_boost).setOnClickListener { openSpeedBoost() }
        findViewById<TextView>(R.id.tv_speed_test).setOnClickListener { openSpeedTest() }
    }

    /**
     * Refreshes the readouts on return to the screen, except for subscribers, while the VPN
     * permission screen is pending, or during a connect or stop transition.
     */
    public override fun onResume() {
        super.onResume()
        paused = false
        if (app.isSubscribed()) return
        if(vpnPermissionPending) return
        if (curConnectState == STATE_CONNECTING
            || curConnectState == STATE_STOPPING
        ) {
            return
        }
        // Without an ad unlock the readouts refresh only when connected; with an unlock they
        // refresh in every case, which also hides the speed views when disconnected.
        if (!app.isAdUnlocked()) {
            if (app.isVpnConnected()) {
                updateConnectionStats()
            }
        } else {
            updateConnectionStats()
        }
        // The exit ad is disabled on return unless it is the one currently showing.
        val exitApp = AdScene.EXIT_APP.getScene() as ExitAppAd
        if (!exitApp.isShowing()) {
            exitApp.setEnabled(false)
        }
    }

    public override fun onPause() {
        super.onPause()
        paused = true
    }

    /**
     * Shows download and upload speed while connected and, for unsubscribed users, the time left
     * until the stored expire time. While connected it posts msg_app_vpn_count_down one second
     * ahead, and the handler calls this method again, so the readout updates every second until
     * the VPN drops, the time runs out, the user subscribes or the screen pauses.
     */
    fun updateConnectionStats() {
        if (paused) return

        if (app.isVpnConnected()) {
            findViewById<TextView>(R.id.tv_speed_download).apply {
                text = formatTraffic(UltraApp.instance.downloadSpeed) + " /s"
                visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.tv_speed_up).apply {
                text = formatTraffic(UltraApp.instance.uploadSpeed) + " /s"
                visibility = View.VISIBLE
            }
        } else {
            findViewById<TextView>(R.id.tv_speed_download).visibility = View.GONE
            findViewById<TextView>(R.id.tv_speed_up).visibility = View.GONE
        }

        if (!app.isSubscribed()) {
            // remain is in milliseconds; an expire time 90000 ms ahead gives 90000, and a passed
            // expire time gives zero or less, which skips the label and stops the tick.
            val remain = app.rocketPrefs.getExpireTime() - System.currentTimeMillis()
            if (!app.getVpnManager().getCurrentVpnBean().isVip()) {
                if (remain > 0) {
                    findViewById<TextView>(R.id.tv_time).text =
                        "Last time ${TimeFormat.formatDuration(remain)}."
                    if (app.isVpnConnected()) {
                        // The pending tick is removed before posting, so several calls in this
                        // branch still leave a single tick queued.
                        removeMessage(R.id.msg_app_vpn_count_down)
                        sendMessageDelayed(1000, R.id.msg_app_vpn_count_down)
                    }
                }
            } else if (remain > 0) {
                findViewById<TextView>(R.id.tv_time).text =
                    "Last time ${TimeFormat.formatDuration(remain)}."
                if (app.isVpnConnected()) {
                    sendMessageDelayed(1000, R.id.msg_app_vpn_count_down)
                }
            }
        }
    }

    /**
     * Checking starts a connect request; unchecking shows DisconnectDialog only when connected. A
     * flag set by disableNextCheckChange swallows exactly one call in either direction.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (disableCheckChange) {
            disableCheckChange = false
        } else {
            if (isChecked) {
                connectRequest()
            } else {
                if (app.isVpnConnected()) {
                    DisconnectDialog(this).show()
                }
            }
        }
    }

    /**
     * Dispatches delayed message ids; ids not listed are ignored.
     */
    override fun handleMessage(msgId: Int) {
        when (msgId) {
            R.id.msg_app_vpn_count_down -> {
                updateConnectionStats()
            }

            // Connects only if the VPN service is ready; otherwise the message has no effect.
            R.id.msg_app_vpn_switch_connnect_delay -> {
                if (app.getVpnManager().isServiceReady()) {
                    connectStatus()
                }
            }

            // Opens LinkActivity in its disconnected form (WITH_STATE 1) and stops the VPN; the
            // DISCONNECTED interstitial close path removes this message and does the same itself.
            R.id.action_delay_for_disconnected -> {
                val linkIntent = Intent(this@MainActivity, LinkActivity::class.java)
                linkIntent.putExtra("WITH_IN", false)
                linkIntent.putExtra("WITH_STATE", 1)
                startActivity(linkIntent)
                onStopConnect()
            }

            // Posted 20 seconds after a connect that requested the connected ad; if no
            // interstitial was reported loaded by then, LinkActivity opens without it and
            // skipLinkAdOnce turns the later load notice into a no-op.
            R.id.msg_app_connected_wait_ad -> {
                if (app.isVpnConnected() && !interstitialShown) {
                    findViewById<TextView>(R.id.tv_connection_state).text = "CONNECTED"
                    updateConnectionUi(UI_CONNECTED)
                    // setIntent replaces the activity's own intent, so the extra is added to the
                    // LinkActivity intent and later reads of intent return it.
                    setIntent(Intent(this, LinkActivity::class.java))
                    intent.putExtra("WITH_IN", false)
                    startActivity(intent)
                    skipLinkAdOnce = true  // 标记跳过
                }
            }

            R.id.msg_app_server_disconnect_delay -> {
                onStopConnect()
            }

        }
    }


    /**
     * Binds the cached server list to the carousel and registers the selection handler; with an
     * empty cache it returns before doing either.
     */
    fun setupServerList() {
        val app = UltraApp.instance
        if (app.vpnCache.getAllVpnServerList().isEmpty()) {
            return
        }
        findViewById<RecyclerView>(R.id.rv_server).adapter = CommonAdapter(
            R.layout.item_server,
            app.vpnCache.getAllVpnServerList()
        ) { vh, entity, position ->
            vh.findView<View>(R.id.root).setOnClickListener {
                // Tapping any card acts on the current connection, asking to disconnect when
                // connected and otherwise requesting a connect.
                if(curConnectState == STATE_CONNECTED) DisconnectDialog(this).show()
                else connectRequest()
            }
            vh.findView<ImageView>(R.id.iv_country).setImageResource(CountryFlags.getFlagRes(entity.getCountry()))
            vh.findView<View>(R.id.iv_upgrade).visibility = if (entity.isVip()) View.VISIBLE else View.GONE
            vh.findView<TextView>(R.id.tv_name).text = entity.getName()
            // The check mark compares ids with the manager's current server, so it moves only
            // after the adapter is refreshed, as onConnectStateChanged and the unlock reward do.
            vh.findView<ImageView>(R.id.iv_check)
                .setImageResource(if (entity.getId() == app.getVpnManager().getCurrentVpnBean().getId()) R.drawable.ic_server_check else R.drawable.shape_server_check_normal)
        }

        // onServerItemSelected looks the server up in the cache by position, so the cache must
        // list servers in the same order the adapter was bound with.
        galleryLayoutManager.setOnItemSelectedListener { parent, view, position ->
            onServerItemSelected(
                this@MainActivity,
                parent,
                view,
                position
            )
        }
    }

    /**
     * Applies a pending carousel pick, then connects directly for free servers, or for VIP servers
     * when subscribed or ad-unlocked; otherwise it opens UnlockServerDialog.
     */
    fun onStartConnect() {
        curServer?.let { app.getVpnManager().setCurrentVpnBean(it) }

        if (app.getVpnManager().getCurrentVpnBean().isVip()) {
            if (app.isSubscribed() || app.isAdUnlocked()) {
                connectIfReady()
            } else {
                val unlockDialog = UnlockServerDialog(this@MainActivity, app.getVpnManager().getCurrentVpnBean())
                unlockDialog.show()
                // This only draws the connecting UI; setConnectState never stores its argument, so
                // curConnectState stays as it was while the unlock dialog is open.
                setConnectState(STATE_CONNECTING)
            }
        } else {
            connectIfReady()
        }
    }
    /**
     * The button stays disabled until the ad closes and its countdown ends, or until all of the
     * scene's ads fail, as handled in onAdMessage.
     */
    fun showAddTimeAd() {
        // 当前状态是否为已连接
        if (curConnectState == STATE_CONNECTED) {
            AdScene.ADD_TIME_2.load(false)
            // 禁用按钮，避免多次点击
            findViewById<TextView>(R.id.tv_add_time).isEnabled = false
        }
    }
    /**
     * Stores the new state and redraws the screen for it; fromState keeps the previous value so
     * the resting branch can tell a real disconnect from a repeated resting report.
     */
    fun onConnectStateChanged(toState: Int) {
        val srvVpn = app.getVpnManager().getCurrentVpnBean()
        findViewById<AppCompatImageView>(R.id.iv_location).visibility = View.GONE
        val fromState = curConnectState
        curConnectState = toState
        // Draws the base UI for the stored state first; the branches below then set texts and
        // extra views on top.
        setConnectState()
        when (toState) {
            STATE_RESTING -> {
                AdScene.MAIN_BANNER.load(false)
                findViewById<TextView>(R.id.tv_connection_state).text =
                    "no connection".uppercase()
                updateConnectionUi(UI_IDLE)
                updateConnectionStats()
                findViewById<TextView>(R.id.tv_speed_download).visibility = View.GONE
                findViewById<TextView>(R.id.tv_speed_up).visibility = View.GONE
                if (fromState != STATE_RESTING) {
                    // Logs disconnect_down_5k when more than 5120 bytes were downloaded, otherwise
                    // disconnect_down_0k; nothing is logged when the previous state was already
                    // resting.
                    if (UltraApp.instance.downloadedBytes > 5 * 1024) {
                        EventTracker.getInstance(app).logEvent("disconnect_down_5k")
                    } else {
                        EventTracker.getInstance(app).logEvent("disconnect_down_0k")
                    }
                }
                dismissDialog()
            }

            STATE_STOPPING -> {
                findViewById<TextView>(R.id.tv_connection_state).text =
                    "stopping".uppercase()
                updateConnectionUi(UI_DISCONNECTING)

                findViewById<LinearLayout>(R.id.layout_add_time).visibility = View.INVISIBLE
            }

            STATE_CONNECTING -> {
                findViewById<TextView>(R.id.tv_connection_state).text =
                    "Connecting".uppercase()
                updateConnectionUi(UI_CONNECTING)
                findViewById<LinearLayout>(R.id.layout_add_time).visibility = View.INVISIBLE
            }

            STATE_CONNECTED -> {
                resetAdStates()
                EventTracker.getInstance(app).logEvent("connected")
                vpnPermissionPending = false
                findViewById<AppCompatImageView>(R.id.iv_country).setImageResource(CountryFlags.getFlagRes(srvVpn.getCountry()))
                findViewById<AppCompatTextView>(R.id.tv_name).text = srvVpn.getName()

                val addTimeScene = AdScene.ADD_TIME
                if (!addTimeScene.isReady()) addTimeScene.getScene().setEnabled(false)

                // Only a connection started from this screen runs the connected ad; the flags are
                // reset first so a repeated connected report does not run it again. The early
                // return skips the plain connected UI and the adapter refresh at the end.
                if (!app.isSubscribed() && taskRequest) {
                    interstitialShown = false
                    taskRequest = false
                    // When the load call returns true, a 20-second fallback is queued and either
                    // the ad's load notice or the fallback opens LinkActivity; otherwise
                    // LinkActivity opens at once.
                    if (AdScene.CONNECTED.load(false)) {
                        sendMessageDelayed(20 * 1000L, R.id.msg_app_connected_wait_ad)
                    } else {
                        // 广告未加载，跳转过渡页
                        findViewById<TextView>(R.id.tv_connection_state).text = "CONNECTED"
                        updateConnectionUi(UI_CONNECTED)
                        setIntent(Intent(this, LinkActivity::class.java))
                        startActivity(intent)
                    }
                    return
                }

                findViewById<AppCompatImageView>(R.id.iv_location)
                    .setImageResource(CountryFlags.getFlagRes(srvVpn.getCountry()))
                findViewById<AppCompatImageView>(R.id.iv_location)
                    .visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_connection_state).text =
                    "Connected".uppercase()
                updateConnectionStats()
                updateConnectionUi(UI_CONNECTED)

                if (!app.isSubscribed()) {
                    findViewById<LinearLayout>(R.id.layout_add_time).visibility = View.VISIBLE
                }
            }
        }
        // Refreshes the carousel after every state except the connected-ad path, so the check mark
        // follows the current server.
        findViewById<RecyclerView>(R.id.rv_server).adapter?.notifyDataSetChanged()
    }

    // -1 redraws the UI for the current state
    fun setConnectState(state: Int = -1) {
        val toState = if (state == -1) curConnectState else state
        when (toState) {
            STATE_CONNECTING -> {
                updateConnectionUi(UI_CONNECTING)
            }
            STATE_STOPPING -> {
                updateConnectionUi(UI_CONNECTING)
            }
            STATE_RESTING -> {
                updateConnectionUi(UI_IDLE)
            }
        }
    }

    /**
     * Outside the connected state this starts a connect request instead of opening the boost page.
     */
    fun openSpeedBoost() {
        if (curConnectState != STATE_CONNECTED) {
            connectRequest()
            return
        }

        val intent = Intent(this, SpeedBoostActivity::class.java).apply {
            putExtra("ACTION", 0) // 0 = Boost
        }
        startActivity(intent)
    }

    /**
     * The result can ask onActivityResult to connect through the auto_con extra.
     */
    fun openSpeedTest() {
        val intent = Intent(this, SpeedBoostActivity::class.java).apply {
            putExtra("ACTION", 1) // 1 = Test
        }
        startActivityForResult(intent, REQ_CODE_SPEED_CHECK)
    }


    /**
     * Switches the connect button, the Lottie spinner, the status text, the add-time row with its
     * pulse, and the loading dialog between the four UI_ modes; any other value changes nothing.
     */
    fun updateConnectionUi(toState: Int) {
        when (toState) {
            UI_CONNECTED -> {
                // Stops the spinner, starts the pulse for unsubscribed users and drops the loading
                // dialog, so the next connect builds a new one.
                findViewById<LottieAnimationView>(R.id.lav_connecting).apply {
                    visibility = View.GONE
                    cancelAnimation()
                }
                findViewById<AppCompatImageView>(R.id.iv_btn_connection)
                    .setImageResource(R.drawable.bg_connection_ed)
                if (!app.isSubscribed()) {
                    findViewById<LinearLayout>(R.id.layout_add_time).visibility = View.VISIBLE
                    val tvAddTime = findViewById<TextView>(R.id.tv_add_time)
                    startPulseAnimation(tvAddTime)
                }
                dialog?.dismiss()
                dialog = null
            }

            UI_DISCONNECTING -> {
                findViewById<AppCompatImageView>(R.id.iv_btn_connection)
                    .setImageResource(R.drawable.bg_connection_ing)
                findViewById<LottieAnimationView>(R.id.lav_connecting).apply {
                    visibility = View.VISIBLE
                    // Animation data and images come from the connect folder of the app assets,
                    // played at 0.6 speed and looped until another mode hides or cancels them.
                    setAnimation("connect/data.json")
                    setImageAssetsFolder("connect/images/")
                    speed = 0.6f
                    repeatCount = ValueAnimator.INFINITE
                    playAnimation()
                }
                findViewById<TextView>(R.id.tv_connection_state).text =
                    "Disconnecting...".uppercase()
                findViewById<LinearLayout>(R.id.layout_add_time).visibility = View.GONE
                findViewById<TextView>(R.id.tv_add_time).clearAnimation()
                pulseAnimator?.cancel()
            }

            UI_CONNECTING -> {
                findViewById<AppCompatImageView>(R.id.iv_btn_connection)
                    .setImageResource(R.drawable.bg_connection_ing)
                findViewById<LottieAnimationView>(R.id.lav_connecting).apply {
                    visibility = View.VISIBLE
                    setAnimation("connect/data.json")
                    setImageAssetsFolder("connect/images/")
                    speed = 0.6f
                    repeatCount = ValueAnimator.INFINITE
                    playAnimation()
                }
                findViewById<TextView>(R.id.tv_connection_state).text =
                    "Connecting...".uppercase()
                findViewById<LinearLayout>(R.id.layout_add_time).visibility = View.GONE
                findViewById<TextView>(R.id.tv_add_time).clearAnimation()
                pulseAnimator?.cancel()
                // Only the connecting mode shows the loading dialog; the disconnecting mode leaves
                // it alone.
                showLoadingDialog()
            }

            UI_IDLE -> {
                findViewById<AppCompatImageView>(R.id.iv_btn_connection)
                    .setImageResource(R.drawable.selector_connection)
                findViewById<LottieAnimationView>(R.id.lav_connecting).visibility = View.GONE
                findViewById<TextView>(R.id.tv_connection_state).text =
                    "no connection".uppercase()
                findViewById<LinearLayout>(R.id.layout_add_time).visibility = View.GONE
                findViewById<TextView>(R.id.tv_add_time).clearAnimation()
                pulseAnimator?.cancel()
                // The idle mode dismisses the dialog but keeps the instance, which
                // showLoadingDialog then reuses.
                dismissDialog()
            }
        }
    }

    fun showLoadingDialog() {
        if (dialog == null) {
            dialog = LoadingDialog(this@MainActivity)
        }
        dialog?.show()
    }

    fun dismissDialog() {
        dialog?.dismiss()
    }


    /**
     * The activity argument is this instance at its only call site. A free server becomes current
     * at once; a VIP server only waits in curServer until onStartConnect or the unlock reward
     * applies it.
     */
    private fun onServerItemSelected(
        activity: MainActivity,
        recyclerView: RecyclerView,
        child: View,
        position: Int
    ) {
        val entity = UltraApp.instance.vpnCache.getAllVpnServerList()[position]
        activity.curServer = entity
        if (!entity.isVip()) {
            activity.app.getVpnManager().setCurrentVpnBean(entity)
        }
        activity.updateServerInfo()
    }

    /**
     * Shows the flag and name of the pending pick when there is one, otherwise those of the
     * manager's current server.
     */
    fun updateServerInfo() {
        findViewById<AppCompatImageView>(R.id.iv_country).setImageResource(
            CountryFlags.getFlagRes(
                if (curServer != null)
                    curServer?.getCountry() else app.getVpnManager().getCurrentVpnBean().getCountry()
            )
        )
        findViewById<AppCompatTextView>(R.id.tv_name).text = if (curServer != null) curServer?.getName()
        else app.getVpnManager().getCurrentVpnBean().getName()
    }

    fun findServerToUse() {
        // Takes the last server flagged default, or a new empty VpnServerBean when none is flagged
        // or the cache is empty.
        val bean = UltraApp.instance.vpnCache.getAllVpnServerList().lastOrNull { it.isDefault() } ?: VpnServerBean()
        app.getVpnManager().setCurrentVpnBean(bean)
        updateServerInfo()
    }

    /**
     * Uses the largest binary unit the value reaches and one decimal: 1536 gives 1.5KB, 5242880
     * gives 5.0MB, 512 gives 512B, and zero or a negative count gives 0B.
     */
    fun formatTraffic(bytes: Long): String {
        var stringBuilder = StringBuffer()
        var decimalFormat = DecimalFormat("###.0")
        when {
            // The thresholds are Int products of at most 1073741824, which fit in Int and widen to
            // Long for the comparison.
            bytes >= 1024 * 1024 * 1024 -> {
                stringBuilder.append(decimalFormat.format(bytes.toDouble() / (1024 * 1024 * 1024)))
                stringBuilder.append("GB")
            }

            bytes >= 1024 * 1024 -> {
                stringBuilder.append(decimalFormat.format(bytes.toDouble() / (1024 * 1024)))
                stringBuilder.append("MB")
            }

            bytes >= 1024 -> {
                stringBuilder.append(decimalFormat.format(bytes.toDouble() / 1024))
                stringBuilder.append("KB")
            }

            bytes < 1024 -> {
                if (bytes <= 0) return "0B"
                stringBuilder.append("$bytes")
                stringBuilder.append("B")
                return stringBuilder.toString()
            }
        }

        return stringBuilder.toString()

    }

    /**
     * Rebinds the carousel and reselects the default server when the fetch_vpn task finishes;
     * other tasks are ignored.
     */
    override fun onTaskComplete(corTaskSign: CorTaskSign) {
        if (corTaskSign.getTaskName() == "fetch_vpn") {
            setupServerList()
            findServerToUse()
        }
    }

    /**
     * Shows the startup dialog only while the page is open and hasOpenedDialog is false;
     * resetUpgradeFlag lets it show again on the next ready call.
     */
    override fun onPageReady() {
        super.onPageReady()
        if (isPageClosed()) return
        if (!hasOpenedDialog) {
            hasOpenedDialog = true
            StartupDialog(this).show()
        }
    }

    override fun onSecondaryMessage(id: Int) {
    }

    override fun onTaskCancel() {}

    override fun onError(message: String) {}

    override fun onTaskStart(corTaskSign: CorTaskSign) {}

    override fun onResult(t: Any) {}

    override fun isRegisterEventBus(): Boolean = true

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Android attaches the base context before onCreate, so the VPN manager is initialised with
     * the application context before the screen is built.
     */
    public override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        initVpnCache(newBase.applicationContext)
    }

    fun initVpnCache(context: Context) {
        UltraApp.instance.getVpnManager().init(context)
    }

    /**
     * The menu and settings entries both start their pages with REQ_CODE_ABOUT, and
     * onActivityResult has no branch for that code.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_btn_connection -> {
                connectRequest()
            }

            R.id.iv_menu -> {
                startActivityForResult(Intent(this, AboutActivity::class.java), REQ_CODE_ABOUT)
            }

            R.id.iv_upgrade -> {
                UpgradeDialog(this).show()
            }
            R.id.tv_setting-> {
                startActivityForResult(Intent(this, SettingActivity::class.java), REQ_CODE_ABOUT)
            }
        }
    }

    override fun onDrawerStateChanged(newState: Int) {
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

    override fun onDrawerOpened(drawerView: View) {}

    override fun onDrawerClosed(drawerView: View) {}

    /**
     * When the manager returns a permission intent the user must approve it; otherwise permission
     * is already held and the result path runs directly, so both cases reach onStartVpn through
     * onActivityResult.
     */
    fun connectStatus() {
        EventTracker.getInstance(app).logEvent("pre_connect")

        var intent = app.getVpnManager().getPrepareIntent()

        intent?.let {
            vpnPermissionPending = true
            // This flag makes onResume return early when the system permission screen closes. It
            // is cleared on reaching STATE_CONNECTED or when the permission is refused.
            startActivityForResult(it, REQ_CODE_VPN)
        } ?: run {
            // Permission already granted
            onActivityResult(REQ_CODE_VPN, RESULT_OK, null)
        }
    }

    /**
     * Server list and state messages come through here; the state message carries the new state as
     * an Int that is cast directly.
     */
    override fun onMessageEvent(messageEvent: AppMessage) {
        when (messageEvent.getMsgId()) {
            R.id.msg_app_vpn_list_loaded -> {
                setupServerList()
                findServerToUse()
            }

            R.id.msg_app_vpn_state_update -> {
                val srvState = messageEvent.getData() as Int
                onConnectStateChanged(srvState)
            }
            // When the unlock dialog closes with no connection in progress, the idle UI is redrawn
            // over the connecting look that onStartConnect drew.
            R.id.msg_unlock_dialog_dismiss -> {
                if(curConnectState == STATE_CONNECTED ||
                    curConnectState == STATE_CONNECTING) return

                setConnectState(STATE_RESTING)
            }
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQ_CODE_VPN -> {
                // A refused permission clears vpnPermissionPending so onResume refreshes again.
                if (resultCode == RESULT_OK) onStartVpn() else vpnPermissionPending = false
            }

            REQ_CODE_SPEED_CHECK -> { // 测速页返回
                val extras = data?.extras
                // A missing result intent or missing auto_con extra leaves the VPN untouched.
                if (extras != null && extras.getBoolean("auto_con", false)) {
                    connectRequest() // 主动连 VPN
                }
            }
        }
    }

    /**
     * Single entry for user connect actions: throttles, ignores requests during a transition, then
     * either asks to disconnect or starts connecting.
     */
    fun connectRequest() {
        // 防止短时间内重复触发
        if (System.currentTimeMillis() - lastActionTime < 1500) return

        // 如果正在连接或断开中，不响应
        if (curConnectState == STATE_CONNECTING ||
            curConnectState == STATE_STOPPING
        ) return

        // The time is stored only after both guards pass, so a tap 800 ms after an accepted one is
        // dropped without extending the window, and one at 1600 ms passes.
        lastActionTime = System.currentTimeMillis()

        if (app.isVpnConnected()) {
            // 已连接 -> 启动断开流程
            DisconnectDialog(this).show()
        } else {
            // 未连接 -> 尝试连接
            onStartConnect()
        }
    }
    /**
     * taskRequest is set before startVpn so the STATE_CONNECTED that follows runs the connected ad
     * flow; an exception from startVpn is printed and the flag stays set.
     */
    fun onStartVpn() {
        EventTracker.getInstance(app).logEvent("start_connect")
        EventTracker.getInstance(app).logEvent("connect_server_${app.getVpnManager().getCurrentVpnBean().getId()}")
        try {
            taskRequest = true
            app.getVpnManager().startVpn()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stops only when the service is ready; exceptions are printed and swallowed.
     */
    fun onStopConnect() {
        if (app.getVpnManager().isServiceReady()) {
            try {
                app.getVpnManager().stopVpn()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Swaps the main banner for the online banner in the shared container, mirroring
     * showMainBanner: each releases the other scene, clears the container and adds the new view
     * with a default LayoutTransition so the change animates.
     */
    fun showOnlineBanner() {
        AdScene.MAIN_BANNER.release()
        findViewById<FrameLayout>(R.id.layout_ad_container).removeAllViews()
        val viewgroup = AdScene.MAIN_BANNER_ONLINE.getScene().createView()
        findViewById<FrameLayout>(R.id.layout_ad_container).layoutTransition = LayoutTransition()
        findViewById<FrameLayout>(R.id.layout_ad_container).addView(viewgroup)
    }

    fun showMainBanner() {
        AdScene.MAIN_BANNER_ONLINE.release()
        findViewById<FrameLayout>(R.id.layout_ad_container).removeAllViews()
        val viewgroup = AdScene.MAIN_BANNER.getScene().createView()
        findViewById<FrameLayout>(R.id.layout_ad_container).layoutTransition = LayoutTransition()
        findViewById<FrameLayout>(R.id.layout_ad_container).addView(viewgroup)
    }
    /**
     * Reacts to ad scene events by scene name: banner loads swap the banner, an unlock reward
     * applies the pending server, a rewarded unlock close connects, the connected interstitial
     * opens LinkActivity, the disconnect interstitial close stops the VPN, and the add-time close
     * extends the expire time.
     */
    override fun onAdMessage(msgId: Int, sceneName: String) {
        when (msgId) {
            R.id.msg_ad_common_scene_loaded -> {
                if (AdScene.MAIN_BANNER.getSceneName() == sceneName) {
                    showMainBanner()
                } else if (AdScene.MAIN_BANNER_ONLINE.getSceneName() == sceneName) {
                    showOnlineBanner()
                }
            }

            R.id.msg_ad_unlock_reward -> {
                // Copied to a local so the null check holds; curServer is cleared after use so
                // later connects use the manager's server.
                val server = curServer
                if (server != null) {
                    app.getVpnManager().setCurrentVpnBean(server)
                    updateServerInfo()
                    findViewById<RecyclerView>(R.id.rv_server).adapter?.notifyDataSetChanged()
                    curServer = null
                }
            }
            R.id.msg_ad_unlock_close -> {
                if (sceneName == AdScene.UNLOCK_SERVER.getSceneName()) {
                    // Connects only when the unlock ad reports the reward as earned.
                    if (AdScene.UNLOCK_SERVER.getScene() is UnlockServerAd && (AdScene.UNLOCK_SERVER.getScene() as UnlockServerAd).isRewarded()) {
                        onStartConnect()
                    }
                }
            }

            R.id.msg_ad_interstitial_loaded -> {


                if (sceneName == AdScene.CONNECTED.getSceneName()) {
                    if (skipLinkAdOnce) {
                        skipLinkAdOnce = false  // 清除标记
                        return  // 跳过，不启动 LinkActivity
                    }
                    // WITH_IN true with WITH_STATE 0 opens LinkActivity in its connected form;
                    // interstitialShown then keeps the 20-second fallback from opening it again.
                    val linkIntent = Intent(this, LinkActivity::class.java)
                    linkIntent.putExtra("WITH_IN", true)
                    linkIntent.putExtra("WITH_STATE", 0)
                    startActivity(linkIntent)
                    updateConnectionStats()
                    findViewById<TextView>(R.id.tv_connection_state).text = "Connected"
                    updateConnectionUi(UI_CONNECTED)
                    interstitialShown = true
                }

            }

            R.id.msg_ad_interstitial_closed -> {
                if (sceneName == AdScene.DISCONNECTED.getSceneName()) {
                    // Removing the pending delayed disconnect keeps LinkActivity from opening
                    // twice and the stop from running twice.
                    removeMessage(R.id.action_delay_for_disconnected)
                    val linkIntent = Intent(this, LinkActivity::class.java)
                    linkIntent.putExtra("WITH_IN", true)
                    linkIntent.putExtra("WITH_STATE", 1)
                    startActivity(linkIntent)
                    onStopConnect()
                } else if (sceneName == AdScene.ADD_TIME_2.getSceneName()) {
                    startAddTimeCountdown()
                    // 更新时间
                    val ts = app.rocketPrefs
                    // Adds the server's minutes in milliseconds: 30 minutes adds 30 * 60 * 1000 =
                    // 1800000 ms to the stored expire time.
                    ts.setExpireTime(ts.getExpireTime() + app.getVpnManager().getCurrentVpnBean().getAddTimeMinutes() * 60 * 1000)
                }
            }
            R.id.msg_ad_interstitial_all_failed -> {
                if (sceneName == AdScene.ADD_TIME_2.getSceneName()) {
                    findViewById<TextView>(R.id.tv_add_time).isEnabled = true
                }
            }
        }
    }

    /**
     * Pulses the view up to 20% wider and 3% taller, 1.3 s per cycle, looping until cancelled; the
     * set is returned and also stored in pulseAnimator.
     */
    fun startPulseAnimation(view: View): AnimatorSet {
        // The pulse of an earlier connected state is stopped, so one runs at a time.
        pulseAnimator?.cancel()
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.20f, 1f)
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.03f, 1f)

        scaleX.repeatCount = ObjectAnimator.INFINITE
        scaleY.repeatCount = ObjectAnimator.INFINITE

        return AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            interpolator = AccelerateDecelerateInterpolator()
            duration = 1300L
            start()
        }.also { pulseAnimator = it }
    }


    /**
     * Reads the countdown length in seconds from the extra of the FUNCTION_ADD_TIME_INTERVAL
     * scene's current ad and ticks once a second on the main thread; with 30 it emits 0 to 30,
     * showing 30 s down to 1 s, then Add with the button enabled again.
     */
    fun startAddTimeCountdown() {
        val totalTime = Integer.parseInt(
            AdScene.FUNCTION_ADD_TIME_INTERVAL.getScene().getCurrentAd().getExtra()
        )
        Observable.intervalRange(
            0, (totalTime + 1).toLong(), 0, 1, TimeUnit.SECONDS
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Long> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: Long) {
                // Ticks after the activity starts finishing change no views, while the interval
                // keeps emitting until its count ends.
                if (!isFinishing) {
                    if (t >= totalTime) {
                        findViewById<TextView>(R.id.tv_add_time).text = "Add"
                        findViewById<TextView>(R.id.tv_add_time).isEnabled = true
                    } else {
                        findViewById<TextView>(R.id.tv_add_time).text = "${totalTime - t} s"
                    }
                }
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }
        })
    }


    // 广告解锁后实际连接
    fun connectIfReady() {
        // When the service is not ready nothing happens here; msg_app_vpn_switch_connnect_delay
        // runs the same readiness check when it fires.
        if (app.getVpnManager().isServiceReady()) {
            connectStatus()
        }
    }

    /**
     * Makes the next onCheckedChanged call a no-op.
     */
    fun disableNextCheckChange() {
        disableCheckChange = true
    }

    /**
     * Does nothing when not connected; otherwise shows the DISCONNECTED interstitial when ready
     * and leaves the stop to its close event in onAdMessage, or stops at once.
     */
    fun disconnectIfConnected() {
        if (app.isVpnConnected()) {
            if (AdScene.DISCONNECTED.isReady()) {
                AdScene.DISCONNECTED.show()
            } else {
                onStopConnect()
            }
        }
    }

    /**
     * Guards the startup dialog in onPageReady; resetUpgradeFlag clears it.
     */
    var hasOpenedDialog = false

    fun resetUpgradeFlag() {
        hasOpenedDialog = false
    }

    /**
     * Runs on each STATE_CONNECTED: preloads the online banner and disables the exit, disconnected
     * and disconnect-ask scenes, the exit ad only when it is not showing.
     */
    fun resetAdStates() {
        AdScene.MAIN_BANNER_ONLINE.load(false)

        val exitApp = AdScene.EXIT_APP.getScene() as ExitAppAd
        if (!exitApp.isShowing()) exitApp.setEnabled(false)

        AdScene.DISCONNECTED.getScene().setEnabled(false)
        AdScene.DISCONNECT_ASK.getScene().setEnabled(false)
    }

    /**
     * The STATE_ values must match what the VPN manager reports, since onMessageEvent passes its
     * Int straight to onConnectStateChanged; the request codes tell results apart in
     * onActivityResult.
     */
    companion object {
        // States reported by the vpn manager
        const val STATE_CONNECTING = 1
        const val STATE_CONNECTED = 2
        const val STATE_STOPPING = 3
        const val STATE_RESTING = 4

        // Modes of updateConnectionUi
        const val UI_CONNECTED = 0
        const val UI_IDLE = 1
        const val UI_CONNECTING = 2
        const val UI_DISCONNECTING = 3

        const val REQ_CODE_VPN = 1
        const val REQ_CODE_ABOUT = 3001
        const val REQ_CODE_SPEED_CHECK = 3002
    }

}
