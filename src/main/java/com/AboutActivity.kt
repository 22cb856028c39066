/*
 * Runs the about screen. initView fills in the name, version, title and link texts, then sends
 * taps on the back, hidden, version, privacy and terms views to onClick, and taps on the feedback
 * view to sendFeedbackEmail. onClick opens the protocol screen for both privacy and terms, and
 * opens the internal test screen from the version label only once the "dev" preference is true.
 * onHideClick counts taps in a companion field, so the count carries over when this screen is
 * closed and reopened in the same process.
 */
package com

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.ultra.base.BaseVpnActivity
import ad.placement.CorTaskSign
import ad.placement.AppMessage
import ad.placement.Prefs
import ad.placement.VersionUtil
import ultra.vpn.ss.fre.R

class AboutActivity : BaseVpnActivity(), View.OnClickListener {
    companion object {
        /**
         * Shared by all instances and never reset, so after the tenth tap each further tap stores
         * "dev" again.
         */
        private var clickCount = 0
    }

    fun sendFeedbackEmail() {
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps; if none is installed,
        // startActivity throws and the catch only logs it.
        val intent = Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:feedback@mail.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, getStringById(R.string.nav_feed_back))
        try {
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View) {
        when (v.id) {
            // Tapping the version label does nothing until onHideClick has stored "dev" as true.
            R.id.about_us_version -> if (Prefs.getBoolean("dev", false)) {
                val intent = Intent(this, InnerTestActivity::class.java)
                startActivity(intent)
            }

            R.id.hide -> onHideClick()
            R.id.common_back -> finish()
            R.id.tv_privacy -> startActivity(Intent(this, ProtocolActivity::class.java))
            R.id.tv_terms -> {
                val intent = Intent(this, ProtocolActivity::class.java)
                // Terms differ from privacy only by this extra, since the privacy branch sends no
                // PROTOCOL_TYPE.
                intent.putExtra("PROTOCOL_TYPE", 1)
                startActivity(intent)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun onTaskError(code: Int, msg: String) {}
    override fun onTaskComplete(corTaskSign: CorTaskSign) {}
    override fun initView() {
        findViewById<TextView>(R.id.about_us_name).setText(R.string.app_name)
        // The version name is appended straight after the localized prefix, with no separator
        // added here.
        findViewById<TextView>(R.id.about_us_version).setText(getStringById(R.string.app_about_version) + VersionUtil.getVersionName())
        findViewById<TextView>(R.id.common_title_txt).text = getStringById(R.string.nav_about)
        findViewById<TextView>(R.id.tv_privacy)
            .setText(getStringById(R.string.about_us_privacy_policy))
        findViewById<TextView>(R.id.tv_terms).setText("Terms & Conditions")
        // The activity is the shared listener, so each id wired here needs a matching branch in
        // onClick for a tap to do anything.
        findViewById<View>(R.id.common_back).setOnClickListener(this)
        findViewById<View>(R.id.hide).setOnClickListener(this)
        findViewById<View>(R.id.about_us_version).setOnClickListener(this)
        findViewById<View>(R.id.tv_privacy).setOnClickListener(this)
        findViewById<View>(R.id.tv_terms).setOnClickListener(this)
        val view = findViewById<AppCompatTextView>(R.id.tv_feedback)
        view.setOnClickListener { sendFeedbackEmail() }
    }

    // Ten taps on the hidden view unlock the developer flag.
    fun onHideClick() {
        clickCount++
        if (clickCount >= 10) {
            Prefs.put("dev", true)
        }
    }

    override fun onMessageEvent(messageEvent: AppMessage) {}
    override fun initData() {}
}
