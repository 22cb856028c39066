/*
 * Shows a settings screen with two toggles, IPv6 and a floating window, whose selected state
 * mirrors flags kept in app.getRocketPrefs(). initView wires the row clicks and calls
 * refreshToggles, and onResume calls it again so the rows match the stored flags when the screen
 * comes back, for instance from a permission screen. A click flips the stored flag and the view's
 * selected state together. Turning the float window on shows it through the app's float window
 * manager only when overlay drawing is allowed; otherwise it requests permission.
 */
package com;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ultra.base.BaseVpnActivity;

import ad.placement.CorTaskSign;
import ad.placement.AppMessage;
import ad.placement.OverlayPermission;

import ultra.vpn.ss.fre.R;

public class SettingActivity extends BaseVpnActivity implements View.OnClickListener {

    public ImageView ipv6Icon;

    public View floatItem;

    @Override
    public int getLayoutId() {
        return R.layout.setting_layout;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.common_title_txt)).setText(getStr(R.string.nav_settings));
        ((TextView) findViewById(R.id.tv_ipv6_title)).setText(getStr(R.string.ipv6_label));
        ((TextView) findViewById(R.id.tv_ipv6_desc)).setText(getStr(R.string.ipv6_desc));
        ((TextView) findViewById(R.id.tv_float_title)).setText(getStr(R.string.setting_float_title));
        ((TextView) findViewById(R.id.tv_float_desc)).setText(getStr(R.string.setting_float_desc));

        ipv6Icon = findViewById(R.id.iv_ipv6);
        floatItem = findViewById(R.id.rl_float_item);

        findViewById(R.id.rl_ipv6_item).setOnClickListener(this);
        floatItem.setOnClickListener(this);
        findViewById(R.id.common_back).setOnClickListener(this);

        // Copies the stored flags into the views; the two fields must be looked up just above
        // first, or refreshToggles would hit null.
        refreshToggles();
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

    }

    @Override
    public void onPermissionResult(int id) {
        super.onPermissionResult(id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_ipv6_item:
                // The icon's selected state, not the stored pref, decides the new value, so the
                // two must stay in step here and in refreshToggles.
                if (ipv6Icon.isSelected()) {
                    ipv6Icon.setSelected(false);
                    app.getRocketPrefs().setIpv6Enabled(false);
                } else {
                    ipv6Icon.setSelected(true);
                    app.getRocketPrefs().setIpv6Enabled(true);
                }
                break;
            case R.id.rl_float_item:
                // Reads the stored flag with true as its default, so on a fresh install the first
                // click turns the float window off.
                boolean enabled = !app.getRocketPrefs().getFloatWindowEnabled(true);
                app.getRocketPrefs().setFloatWindowEnabled(enabled);
                floatItem.setSelected(enabled);
                if (!enabled) {
                    app.getFloatWindowManager().hide();
                } else {
                    if (OverlayPermission.canDrawOverlays(this)) {
                        app.getFloatWindowManager().show(app);
                    } else {
                        // The flag stays saved as on although nothing is shown yet; the permission
                        // result goes through onPermissionResult, which only defers to the base
                        // class.
                        requestPermission(0);
                    }
                }
                break;
            case R.id.common_back://返回
                finish();
                break;
        }
    }

    public final void refreshToggles() {
        // Selected is the state the layout draws as on; the float toggle uses the whole row view,
        // the IPv6 toggle only its icon.
        ipv6Icon.setSelected(app.getRocketPrefs().isIpv6Enabled());
        floatItem.setSelected(app.getRocketPrefs().getFloatWindowEnabled(true));
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshToggles();
    }
}
